/*
 * Subclasses fill pendingItems and the two counters from process. flush then copies the pending
 * queue into the snapshot list under the object lock. takeSamples reports the two largest items in
 * that copy, along with the running count and byte total. removeItems takes entries out of the
 * copy, so samples taken after it skip them.
 */
package app.core;

import com.pelvorix.android.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class CountingSampler {
    protected final ConcurrentLinkedQueue<FileItem> pendingItems = new ConcurrentLinkedQueue<>();
    protected final AtomicInteger itemCount = new AtomicInteger(0);
    protected final AtomicLong totalSize = new AtomicLong(0);
    private final Snapshot snapshot = new Snapshot();

    public CountingSampler() {
        snapshot.items = new ArrayList<>();
    }

    public abstract void process(AnalyzeTask analyzeTask);

    public void reset() {
    }

    /**
     * This replaces the snapshot list with a fresh copy, so items removed earlier reappear if they
     * are still pending.
     */
    public void flush() {
        Logger.log(getClass().getSimpleName(), "finish!");
        synchronized (this) {
            this.snapshot.items = new ArrayList<>(this.pendingItems);
        }
    }

    /**
     * Sorts by size, largest first. A negative result therefore means the first item is bigger,
     * and equal sizes compare as 0.
     */
    protected Comparator<FileItem> createComparator() {
        return new Comparator<FileItem>() {
            @Override
            public int compare(FileItem o1, FileItem o2) {
                long size1 = o1.getSize();
                long size2 = o2.getSize();
                long diff = size2 - size1;
                if (diff == 0) {
                    return 0;
                }
                return diff < 0 ? -1 : 1;
            }
        };
    }

    /**
     * count is only checked for being positive; at most two items are ever returned.
     */
    public Snapshot takeSamples(int count) {
        if (count <= 0) {
            return new Snapshot();
        }
        int size = this.snapshot.items.size();
        if (size == 0) {
            return new Snapshot();
        }
        // The first two items are compared directly, so the scan starts at the third.
        int startIndex = 2;
        int sampleCount;
        if (size == 1) {
            sampleCount = 1;
        } else {
            sampleCount = 2;
        }
        List<FileItem> samples = new ArrayList<>(sampleCount);
        if (sampleCount > 1) {
            Comparator<FileItem> compare = createComparator();
            FileItem largest = this.snapshot.items.get(0);
            FileItem second = this.snapshot.items.get(1);
            // Seeds the pair so that largest is the larger of the first two.
            if (compare.compare(second, largest) < 0) {
                FileItem swap = largest;
                largest = second;
                second = swap;
            }
            // Example with sizes 5, 9, 3, 7: the seed pair is 9 and 5, the 3 changes nothing, and
            // the 7 displaces 5, giving 9 and 7. An item equal in size to either one never
            // replaces it.
            for (int index = startIndex; index < size; index++) {
                if (compare.compare(this.snapshot.items.get(index), largest) < 0) {
                    second = largest;
                    largest = this.snapshot.items.get(index);
                } else if (compare.compare(this.snapshot.items.get(index), second) < 0) {
                    second = this.snapshot.items.get(index);
                }
            }
            samples.add(largest);
            samples.add(second);
        } else {
            samples.add(this.snapshot.items.get(0));
        }
        // count and totalBytes come from the atomic counters, not from the sampled list.
        return new Snapshot(samples, this.itemCount.get(), this.totalSize.get());
    }

    /**
     * This always returns true, even when none of the items were present.
     */
    public boolean removeItems(List<FileItem> list) {
        synchronized (this) {
            for (FileItem fileItem : list) {
                this.snapshot.items.remove(fileItem);
            }
        }
        return true;
    }

    public void onExcluded(List<String> list) {
    }

    /**
     * items is not final because flush replaces the list; the no-argument form is an empty result
     * with zero totals.
     */
    public static class Snapshot {
        public List<FileItem> items;
        public final int count;
        public final long totalBytes;

        public Snapshot() {
            this(Collections.emptyList(), 0, 0L);
        }

        public Snapshot(List<FileItem> items, int count, long bytes) {
            this.items = items;
            this.count = count;
            this.totalBytes = bytes;
        }
    }
}
