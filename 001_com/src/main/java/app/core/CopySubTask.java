/*
 * Walks a set of starting files and directories depth-first and adds up counts and byte sizes per
 * directory. The walk uses a stack of Node entries. doWork lists each directory, and every listed
 * entry goes through processEntry, which adds file sizes to the listing Node and, through
 * propagateToParents, to every ancestor. Subdirectories become child Nodes that are pushed after
 * the listing finishes. Entries can also arrive through handleEvent message 11; that sets
 * listingDone so the returned list is not counted twice. getTotals merges the root Nodes once the
 * walk is done.
 */
package app.core;

import com.pelvorix.android.pop.app.log.LogFileEntry;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.local.LocalFileObject;
import com.pelvorix.fs.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class CopySubTask extends Task {
/**
 * One scanned file or directory. Its counters include its own files plus, through
 * propagateToParents, those of all descendants. listCount is 1 for the node's own listing plus one
 * for each subdirectory found anywhere below it.
 */
public static class Node {
    public String path;
    public FileObject file;
    public long totalLength = 0;
    public long weightedSize = 0;
    public int visitCount = 0;
    public int listCount = 0;
    public long documentSize = 0;
    public long documentCount = 0;
    public long videoSize = 0;
    public long videoCount= 0;
    public long audioSize = 0;
    public long audioCount= 0;
    public long imageSize = 0;
    public long imageCount= 0;
    public long miscSize = 0;
    public long miscCount= 0;
    public long plainSize = 0;
    public long plainCount= 0;
    /**
     * Only root Nodes from the archive-path constructor, and children listed while the flag stays
     * set, carry true here. It makes doWork match the directory against storage roots.
     */
    public boolean checkPresence = false;
    /**
     * done marks a Node whose listing or visit has finished. The Node stays on the stack until it
     * is at the top again, and then it is popped with expanded set.
     */
    public boolean done = false;
    public ArrayList<Node> children = new ArrayList<>();
    public Node parent = null;
    public boolean expanded;
}

/**
 * Bit values tested with & against scanFlags. The default MODE_SIMPLE (1) has no FLAG_CATEGORIES
 * (2) bit, since 1 & 2 == 0, so category totals are off unless setScanFlags adds 2.
 */
public static int MODE_SIMPLE = 1;
public static int FLAG_CATEGORIES = 2;

/**
 * Hook that subclasses override. A false result for a root file makes doWork return false, and for
 * a listed file it triggers cancelWith.
 */
protected boolean canVisit(FileObject item) {
    return true;
}

Node currentItem;

private FileSystemManager fileSystem;

private int scanFlags = MODE_SIMPLE;
private boolean keepChildren = true;
private boolean rootFlag = false;
private boolean useFilter = false;

private int filterMode;


/**
 * Starts at item.parent, so item itself is untouched. A directory only raises each ancestor's
 * listCount. A file adds one visit, its size, the block-rounded size when hasTotal is set, and its
 * category when FLAG_CATEGORIES is set. Example: a 10-byte file listed in C, under B under A, adds
 * 1 and 10 to both B and A here.
 */
void propagateToParents(Node item, boolean isDirectory, long size, int mime) {
    for (Node p = item.parent; p != null; p = p.parent) {
        if(isDirectory) {
            p.listCount++;
        } else {
            p.visitCount++;
            p.totalLength += size;
            if (hasTotal)
                p.weightedSize += FileUtils.roundToBlock(size, totalBytes);

            if ((scanFlags & FLAG_CATEGORIES) != 0) {
                addSizeToCategory(p, mime, size);
            }
        }
    }
}

/**
 * Each ArchiveEntry becomes a root Node in results and on pending. An entry whose path lookup
 * throws is skipped, and virtual paths are stored by display path. scanAllowed and the block size
 * come from the first entry only, and the block size is read only when that entry's display path
 * is local.
 */
public CopySubTask(FileSystemManager fileSystem, List<ArchiveEntry> items) {
    this.fileSystem = fileSystem;
    stats.finished = false;
    if (items != null && items.size() >= 1) {
        stats.scanAllowed = !PathUtils2.isNetworkPath(items.get(0).file.getPath());
    }
    sendEvent(10, 1);

    for (int i = 0; i < items.size(); i++) {
        Node e = new Node();
        try {
            e.path = items.get(i).file.getPath();
            if (PathUtils2.isVirtualPath(e.path)) {
                e.path = items.get(i).file.getDisplayPath();
            }
            e.file = items.get(i).file;
        } catch (Exception f) {
            f.printStackTrace();
            continue;
        }
        results.add(e);
        pending.push(e);
    }

    type = 1;
    restartable = true;

    if (items.size() > 0 && PathUtils2.isLocalPath(items.get(0).file.getDisplayPath())) {
        hasTotal = true;
        totalBytes = FileUtils.getBlockSize(items.get(0).file.getDisplayPath());
    }
}
/**
 * isArchivePath is copied into every root's checkPresence, so these roots are matched against the
 * storage root names in doWork.
 */
public CopySubTask(List<FileObject> items, FileSystemManager fileSystem, boolean isArchivePath) {
    this.rootFlag = isArchivePath;
    this.fileSystem = fileSystem;
    stats.finished = false;

    if (items != null && items.size() >= 1) {
        stats.scanAllowed = !PathUtils2.isNetworkPath(items.get(0).getPath());
    }
    sendEvent(10, 1);

    for (int i = 0; i < items.size(); i++) {
        Node e = new Node();
        try {
            e.path = items.get(i).getPath();
            e.file = items.get(i);
            e.checkPresence = rootFlag;
        } catch (Exception f) {
            f.printStackTrace();
            continue;
        }
        results.add(e);
        pending.push(e);
    }

    type = 1;
    restartable = true;

    if (items.size() > 0 && PathUtils2.isLocalPath(items.get(0).getDisplayPath())) {
        hasTotal = true;
        totalBytes = FileUtils.getBlockSize(items.get(0).getDisplayPath());
    }
}
public CopySubTask(List<FileObject> items, FileSystemManager fileSystem) {
    this(items, fileSystem, false);
}

/**
 * useFilter makes directory listings use fileSystem.getFilter(mode), and it also stops handleEvent
 * from feeding entries through message 11.
 */
public CopySubTask(FileSystemManager fileSystem, List<ArchiveEntry> items, boolean useFilter, int mode) {
    this(fileSystem, items);
    this.useFilter = useFilter;
    this.filterMode = mode;
}

@Override
public boolean doWork() {
    // Storage root names not yet walked. A match removes its name, so a later directory that maps
    // to the same root is popped without being listed.
    List x = new ArrayList();
    x.addAll(PathUtils2.getStorageRoots());
    while (pending.size() > 0) {
        if (resumeIfRequested()) {
            return false;
        }

        // The top Node is peeked rather than popped. A directory's children are pushed above it,
        // so it leaves the stack, with expanded set, only after all of them are finished.
        Node current = pending.peek();

        if (current.done) {
            current.expanded = true;
            pending.pop();
            continue;
        }

        boolean isPresence = current.checkPresence;
        if (current.file.getFileType().isDirectory()) {
            // A checked directory whose path maps to a storage root name still in x is listed once
            // and its name is removed. An unknown root name drops it unlisted. Once matched, or
            // when the path maps to an external storage root, its children get checkPresence
            // false.
            if (isPresence) {
                // each storage root is only walked once
                String dirName = PathUtils2.getStorageRootName(current.file.getDisplayPath());
                if (dirName != null) {
                    int i;
                    for (i = 0; i < x.size(); i++) {
                        if (dirName.equals(x.get(i))) {
                            break;
                        }
                    }
                    if (i >= x.size()) {
                        pending.pop();
                        continue;
                    } else {
                        x.remove(i);
                        isPresence = false;
                    }
                } else {
                    dirName = PathUtils2.getExternalStorageRoot(current.file.getDisplayPath());
                    if (dirName != null) {
                        isPresence = false;
                    }
                }
            }
            current.listCount++;
            notifyHandlers(stats);

            List<FileObject> items = null;

            // currentItem, currentFlag and listingDone are set before listing so that entries
            // arriving through handleEvent message 11 go to this Node. In that case listingDone
            // becomes true and the returned list is skipped.
            try {
                currentItem = current;
                currentFlag = isPresence;
                listingDone = false;
                // A LogFileEntry is listed through a new LocalFileObject built from its display
                // path, not through the entry itself.
                if (current.file instanceof LogFileEntry) {
                    LocalFileObject fileObject = new LocalFileObject(new File(current.file.getDisplayPath()));
                    items = fileSystem.listFiles(fileObject, true, FileObjectFilter.ACCEPT_ALL);
                } else {
                    if (useFilter) {
                        items = fileSystem.listFiles(current.file, true, fileSystem.getFilter(filterMode));
                    } else {
                        items = fileSystem.listFiles(current.file, true, FileObjectFilter.ACCEPT_ALL);
                    }
                }


                if (!listingDone && items != null) {
                    for (FileObject item : items) {
                        processEntry(currentItem, item, currentFlag);
                    }
                }

                currentItem = null;
            } catch (Exception e) {
                return false;
            }

            // A null listing marks the directory done with no children pushed.
            if (items == null) {
                current.done = true;
                continue;
            }

            if (resumeIfRequested()) {
                notifyHandlers(stats);
                return false;
            }


            // Children are pushed in list order, so the last child found is processed first.
            for (int i = 0; i < current.children.size(); ++i) {
                pending.push(current.children.get(i));
            }

            current.done = true;
            continue;
        }

        if (!canVisit(current.file)) {
            return false;
        }

        // Child Nodes are created only for directories, so only root Nodes that are files reach
        // this point. Their parent is null, which makes propagateToParents below add nothing.
        current.done = true;
        ++current.visitCount;
        ++stats.visited;

        long size = current.file.length();
        current.totalLength += size;
        if (hasTotal) {
            current.weightedSize += FileUtils.roundToBlock(size, totalBytes);
        }
        stats.bytes += size;
        int mime = MimeUtils.getTypeId(current.file.getDisplayPath());

        if ((scanFlags & FLAG_CATEGORIES) != 0) {
            addSizeToCategory(current, mime, size);
        }

        propagateToParents(current, false, size, mime);

        notifyHandlers(stats);
    }

    // Reached only when the stack has emptied without a cancel or exception.
    setResult(0, null);
    return true;
}

boolean listingDone = false;
boolean currentFlag;
/**
 * Counts one listed entry of current. A directory raises counts and, when keepChildren is set,
 * becomes a child Node that doWork pushes later. A file adds its size to current and to all
 * ancestors. If any step throws, the method returns quietly, so that entry's counting stops where
 * it failed.
 */
void processEntry(Node current, FileObject item, boolean isArchivePath) {
    try {
        stats.path = item.getDisplayPath();

        if (item.getFileType().isDirectory()) {
            current.listCount++;
            ++stats.visited;
            // With keepChildren false, subdirectories are counted but never pushed, so the walk
            // stops one level below each root.
            if (keepChildren) {
                Node child = new Node();
                child.path = item.getDisplayPath();
                child.parent = current;
                child.file = item;
                child.checkPresence = isArchivePath;
                current.children.add(child);
            }

            propagateToParents(current, true, 0, 0);

            notifyHandlers(stats);
            return;
        }

        // cancelWith receives the data of the current result, or null when there is no result yet.
        if (!canVisit(item)) {
            cancelWith(getResult() == null ? null : getResult().data);
        }

        current.visitCount++;
        ++stats.visited;

        long size = item.length();
        current.totalLength += size;
        if (hasTotal) {
            current.weightedSize += FileUtils.roundToBlock(size, totalBytes);
        }

        int dbType = MimeUtils.getTypeId(item.getDisplayPath());

        if ((scanFlags & FLAG_CATEGORIES) != 0) {
            addSizeToCategory(current, dbType, size);
        }

        stats.bytes += size;

        propagateToParents(current, false, size, dbType);

        notifyHandlers(stats);

    } catch (Exception e) {
        return;
    }
}

/**
 * The checks run in order and the first match wins, so each file counts in exactly one category. A
 * type matching none of them goes to plain.
 */
private void addSizeToCategory(Node current, int mime, long size) {
    if (MimeUtils.isImage(mime)) {
        current.imageSize += size;
        current.imageCount++;
    } else if (MimeUtils.isVideo(mime)) {
        current.videoSize += size;
        current.videoCount++;
    } else if (MimeUtils.isAudio(mime)) {
        current.audioSize += size;
        current.audioCount++;
    } else if (MimeUtils.isDocument(mime)) {
        current.documentSize += size;
        current.documentCount++;
    } else if (MimeUtils.isApk(mime)
            ||MimeUtils.isArchive(mime)
            ||MimeUtils.isEbook(mime)
            ||MimeUtils.isText(mime)
            ||MimeUtils.isWebPage(mime)
            ){
        current.miscSize += size;
        current.miscCount++;
    } else {
        current.plainSize += size;
        current.plainCount++;
    }
}

/**
 * Root Nodes in constructor order; getResults returns this same list and getTotals sums it.
 */
volatile List<Node> results = new ArrayList<>();
/**
 * Depth-first work stack shared by the constructors, which push the roots, and doWork, which
 * pushes children.
 */
Stack<Node> pending = new Stack<>();
/**
 * Block size used to round each file size for weightedSize. It is set, together with hasTotal,
 * only when the first item's display path is local.
 */
private long totalBytes = 0;
private boolean hasTotal = false;

@Override
public void handleEvent(int message, Object... params) {
    // Message 10 stores params[0], which must be an Integer, as progress; the constructors send it
    // with 1. Message 11 counts one FileObject against currentItem when no filter is in use. Other
    // codes go to the superclass.
    switch (message) {
    case 10:
        stats.progress = ((Integer) params[0]).intValue();
        notifyHandlers(stats);
        break;
    case 11:
        if(!useFilter) {
            listingDone = true;
            FileObject item = (FileObject) params[0];
            if (currentItem != null && item != null)
                processEntry(currentItem, item, currentFlag);
        }
        break;
    default:
        super.handleEvent(message, params);
        break;
    }
}

public List<Node> getResults() {
    return results;
}

/**
 * Returns null for no roots and the single root itself for one root. Otherwise it returns a new
 * Node that sums the counters and leaves path, file and children unset. Example: roots with 3 and
 * 5 files give visitCount 8.
 */
public Node getTotals() {
    if (results.size() == 0)
        return null;
    if (results.size() == 1)
        return results.get(0);
    Node root = new Node();
    for (int i = 0; i < results.size(); ++i) {
        Node cur = results.get(i);
        root.totalLength += cur.totalLength;

        if (hasTotal) {
            root.weightedSize += cur.weightedSize;
        }
        root.visitCount += cur.visitCount;
        root.listCount += cur.listCount;
        root.documentSize += cur.documentSize;
        root.documentCount += cur.documentCount;
        root.videoSize += cur.videoSize;
        root.videoCount += cur.videoCount;
        root.audioSize += cur.audioSize;
        root.audioCount += cur.audioCount;
        root.imageSize += cur.imageSize;
        root.imageCount += cur.imageCount;
        root.miscSize += cur.miscSize;
        root.miscCount += cur.miscCount;
        root.plainSize += cur.plainSize;
        root.plainCount += cur.plainCount;
    }
    return root;
}

/**
 * The flags are read on each file visit, so a change during a scan applies only to later entries.
 */
public void setScanFlags(int flags) {
    scanFlags = flags;
}

public void setKeepChildren(boolean flag) {
    keepChildren = flag;
}
}
