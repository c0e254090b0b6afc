/*
 * Walks the given paths through a FileSystemManager and gathers matching files: in mode 0 playable
 * audio files and playlists not ending in .m3u, in mode 1 video files. Directories in the list are
 * listed; their subdirectories are walked depth-first only when recursive is set. doWork collects,
 * sorts the results by file name with a Collator after lowercasing, then calls CollectNotifier.
 * getResults and getPaths both return that same list.
 */
package app.core;

import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Collects the supported music (mode 0) or video (mode 1) files from the given paths.
 */
public class FileCollectTask extends Task implements PlaylistTask {
    /**
     * Filled in visit order and sorted in place by doWork.
     */
    LinkedList<String> results = new LinkedList<String>();
    private FileSystemManager source;
    private int mode;
    private List<String> paths;
    private boolean recursive;
    Collator collator = Collator.getInstance();

    public FileCollectTask(FileSystemManager fileSystemManager, int mode, List<String> paths, boolean recursive) {
        this.source = fileSystemManager;
        this.mode = mode;
        this.paths = paths;
        this.recursive = recursive;
    }

    private void collectFiles(List<String> selectedList) {
        // Any exception ends the walk at this level without being reported; results found so far
        // stay.
        try {
            LinkedList<String> dirToDo = new LinkedList<String>();
            for (int i = 0; i < selectedList.size(); i++) {
                // Stops the walk, keeping what was found, when resumeIfRequested returns true;
                // checked again after each entry.
                if (resumeIfRequested()) {
                    return;
                }
                // Holds the subdirectories of the current entry only, so each entry's subtree is
                // finished before the next entry.
                dirToDo.clear();
                if (source.isDirectory(selectedList.get(i))) {
                    List<FileObject> files = source.listFiles(selectedList.get(i), true);
                    // An unlisted directory is skipped instead of ending the walk.
                    if (files == null) {
                        continue;
                    }
                    for (FileObject f : files) {
                        String path = f.getDisplayPath();
                        if (f.getFileType().isDirectory()) {
                            String name = PathUtils2.getFileName(path);
                            // . and .. are skipped so the walk doesn't revisit the same or parent
                            // directory.
                            if (!name.equals(".") && !name.equals("..") && recursive) {
                                dirToDo.add(path);
                            }
                        } else if (mode == 0 && isSupportedFile(path)) {
                            results.add(path);
                        } else if (mode == 1 && MimeUtils.isVideoFile(path)) {
                            results.add(path);
                        }
                    }
                } else {
                    if (mode == 0 && isSupportedFile(selectedList.get(i))) {
                        results.add(selectedList.get(i));
                    } else if (mode == 1 && MimeUtils.isVideoFile(selectedList.get(i))) {
                        results.add(selectedList.get(i));
                    }
                }
                if (resumeIfRequested()) {
                    return;
                }
                // Recurses into this entry's subdirectories with the same mode and filters.
                if (dirToDo.size() > 0) {
                    collectFiles(dirToDo);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * && binds tighter than ||: a file passes when playable and either an audio file or a playlist
     * whose path doesn't end in ".m3u"; the check is case-sensitive, so ".M3U" passes.
     */
    public static boolean isSupportedFile(String source) {
        return MimeUtils.isPlayable(source)
                && (PathUtils2.isAudioFile(source) || PathUtils2.isPlaylistFile(source) && !source.endsWith(".m3u"));
    }

    @Override
    public boolean doWork() {
        collectFiles(paths);
        Collections.sort(results, new Comparator<String>() {
            @Override
            public int compare(String item1, String item2) {
                // A comparison that throws counts as equal, so sorting continues.
                try {
                    return collator.compare(PathUtils2.getFileName(item1).toLowerCase(), PathUtils2.getFileName(item2).toLowerCase());
                } catch (Throwable ignored) {
                }
                return 0;
            }
        });
        // Reported after sorting, so listeners see the final order.
        CollectNotifier.getInstance().notifyCollected();
        return true;
    }

    public List<String> getResults() {
        return results;
    }

    @Override
    public List<String> getPaths() {
        return results;
    }
}
