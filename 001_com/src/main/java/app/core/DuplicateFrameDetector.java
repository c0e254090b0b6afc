/*
 * Finds groups of media files taken in quick succession with equal dimensions. process collects
 * qualifying items into frames, and flush keeps one item per file size, then sorts by time and
 * chains neighbours under 1000 time units apart into groups, counting each grouped item once in
 * count and totalSize2. takeSamples reports the first group together with the overall totals.
 * removeItems keeps those totals in step as items are deleted. process must run before flush, and
 * the sampling methods read what flush has built.
 */
package app.core;

import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class DuplicateFrameDetector extends CountingSampler {
    private final List<MediaFileItem> frames;
    private long totalSize2;
    /**
     * Minimum size that process keeps: 300 * 1024 = 307200, compared with getSize().
     */
    private final long threshold;
    private int count;
    private final List<Set<MediaFileItem>> groups;

    private final Comparator<FileItem> sizeComparator = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem lhs, FileItem rhs) {
            // Subtracting lhs from rhs puts larger sizes first: with lhs 500 and rhs 400 the
            // distance is -100, so lhs sorts ahead.
            final long distance = rhs.getSize() - lhs.getSize();

            if (distance == 0) {
                return 0;
            } else if (distance < 0) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    private final Comparator<MediaFileItem> timeComparator = new Comparator<MediaFileItem>() {
        @Override
        public int compare(MediaFileItem lhs, MediaFileItem rhs) {
            final long distance = rhs.getTime() - lhs.getTime();

            if (distance == 0) {
                return 0;
            } else if (distance < 0) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    public DuplicateFrameDetector() {
        threshold = 300 * 1024;
        frames = new LinkedList<>();
        groups = new ArrayList<>();
        totalSize2 = 0;
        count = 0;
    }

    @Override
    public void process(AnalyzeTask task) {
        for (LocalFileItem entry : task.getEntries()) {
            if (entry instanceof MediaFileItem) {
                MediaFileItem fileItem = (MediaFileItem) entry;
                if (fileItem.getSize() < threshold) continue;

                if (fileItem.getTime() == 0
                        || (fileItem.getTime() == fileItem.getLastModified() && fileItem.getTime() % 1000 == 0))
                    continue;

                String ext = PathUtils2.getExtension(fileItem.getPath());
                if (ext == null || ext.equalsIgnoreCase(".gif"))
                    continue;

                frames.add(fileItem);
            }
        }
    }

    @Override
    public void flush() {
        Logger.log(DuplicateFrameDetector.class.getSimpleName(),
                "finish!");

        // find duplicate frames
        // find by size
        Collections.sort(frames, sizeComparator);
        List<MediaFileItem> duplicateFrames = new ArrayList<>();
        // After the descending size sort, equal sizes sit next to each other, so each run keeps
        // its first item and the rest are queued for removal; lastSize starting at 0 never
        // matches, because kept sizes are at least the threshold.
        long lastSize = 0;
        for (MediaFileItem frameItem : frames) {
            if (frameItem.getSize() != lastSize) {
                lastSize = frameItem.getSize();
            } else {
                duplicateFrames.add(frameItem);
            }
        }
        // Removal happens after the loop because removing from frames while iterating it would
        // throw ConcurrentModificationException.
        for (MediaFileItem frameItem : duplicateFrames) {
            frames.remove(frameItem);
        }

        Collections.sort(frames, timeComparator);
        // newBucket records whether the previous pair broke the chain, so a matching pair either
        // opens a new group or extends the last one.
        boolean newBucket = true;

        // find duplicate pictures
        for (int i = 0; i < frames.size() - 1; ++i) {
            // After the descending time sort, t1 is never negative.
            long t1 = frames.get(i).getTime() - frames.get(i + 1).getTime();
            int d1 = frames.get(i).getWidth() - frames.get(i + 1).getWidth();
            int d2 = frames.get(i).getHeight() - frames.get(i + 1).getHeight();

            boolean isDuplicate = (d1 == d2 && d1 == 0);

            Logger.log(DuplicateFrameDetector.class.getSimpleName(),
                    "t1:" + frames.get(i).getTime() + "/" + t1);
            if (t1 < 1000 && isDuplicate) {
                Set<MediaFileItem> selectedItems = null;
                if (newBucket) {
                    selectedItems = new HashSet<>();
                    groups.add(selectedItems);
                } else {
                    selectedItems = groups.get(groups.size() - 1);
                }

                // HashSet.add returns false for an item already in the group, so an item shared by
                // two consecutive pairs is counted once: times 5000, 4500 and 4200 with equal
                // dimensions give one group of three and a count of 3.
                if (selectedItems.add(frames.get(i))) {
                    totalSize2 += frames.get(i).getSize();
                    count++;
                }

                if (selectedItems.add(frames.get(i + 1))) {
                    totalSize2 += frames.get(i + 1).getSize();
                    count++;
                }

                newBucket = false;
            } else {
                newBucket = true;
            }
        }

        // Only frames is cleared; groups, count and totalSize2 carry over into later calls.
        frames.clear();
    }

    @Override
    public final synchronized Snapshot takeSamples(int limit) {
        // limit only decides whether anything is returned; when something is, the snapshot holds
        // the whole first group, whatever its size.
        int sampleCount = (limit > count ? count : limit);

        if (sampleCount > 0 && !groups.isEmpty()) {
            List<FileItem> items = new ArrayList<FileItem>(groups.get(0));
            return new Snapshot(items, count, totalSize2);
        } else {
            return new Snapshot();
        }
    }

    @Override
    public synchronized boolean removeItems(List<FileItem> items) {
        // An item is taken off the totals once for each group that holds it; group.remove(null),
        // reached when nothing matched, leaves the set unchanged.
        for (FileItem item : items) {
            for (Set<MediaFileItem> group : groups) {
                MediaFileItem selected = null;
                for (MediaFileItem sample : group) {
                    if (sample.equals(item)) {
                        selected = sample;
                        --count;
                        totalSize2 -= sample.getSize();
                        break;
                    }
                }
                group.remove(selected);
            }
        }

        List<Set<MediaFileItem>> deletedGroups = new ArrayList<>();
        // A group left with fewer than two members no longer forms a duplicate set, so its
        // remaining members are taken off the totals and the group is dropped.
        for (Set<MediaFileItem> group : groups) {
            if (group.size() < 2) {
                for (MediaFileItem item : group) {
                    --count;
                    totalSize2 -= item.getSize();
                }
                deletedGroups.add(group);
            }
        }

        for (Set<MediaFileItem> group : deletedGroups) {
            groups.remove(group);
        }

        // Returns true whether or not any item was found.
        return true;
    }

    public final List<Set<MediaFileItem>> getGroups() {
        return groups;
    }
}
