package app.core;

import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the duplicate groups of a DupResultStore into the results the analysis screens show.
 * Files deleted since the scan are left out.
 */
public class DupResultFactory {

    /** Every group with its files. */
    public static DupFileInfo createFileInfo(DupResultStore store) {
        List<List<FileObject>> groups = new ArrayList<>();
        int count = 0;
        long size = 0;
        for (List<FileItem> group : store.getGroups()) {
            List<FileObject> files = new ArrayList<>(group.size());
            for (FileItem item : group) {
                if (item.exists()) {
                    files.add(item.toFileObject());
                }
            }
            if (files.size() < 2) {
                continue;
            }
            groups.add(files);
            count += files.size();
            size += group.get(0).getSize() * files.size();
        }
        return new DupFileInfo(groups, count, size);
    }

    /** The card's summary: the counts, with the first file of at most sampleCount groups. */
    public static DupGroupResult createGroupResult(DupResultStore store, int sampleCount) {
        DupFileInfo info = createFileInfo(store);
        List<FileObject> samples = new ArrayList<>(info.getFiles());
        while (samples.size() > sampleCount) {
            samples.remove(samples.size() - 1);
        }
        return new DupGroupResult(samples, info.getFolderCount(), info.getFileCount(), info.getTotalSize());
    }
}
