/*
 * Orders file entries for a browser listing. When both entries are network server roots, they are
 * ordered by location type, then by account or host. Otherwise directories precede files, priority
 * directories precede the rest, and files are grouped by extension. sortOrder, getSortName,
 * compareNames, isDirectory and isPriorityItem are inherited, and the descending flag is passed on
 * to FileBrowserHost.
 */
package app.core;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;

public class FileSortComparator extends FileBrowserHost {
    public FileSortComparator(boolean descending) {
        super(descending);
    }

    @Override
    public int compare(FileObject first, FileObject second) {
        String name1 = getSortName(first);
        String name2 = getSortName(second);
        String displayPath = first.getDisplayPath();
        String displayPath2 = second.getDisplayPath();
        // Null sort names become empty strings so the extension lookup below cannot fail.
        if (name1 == null) {
            name1 = "";
        }
        if (name2 == null) {
            name2 = "";
        }
        boolean isNetwork1 = PathUtils2.isNetworkPath(displayPath);
        boolean isNetwork2 = PathUtils2.isNetworkPath(displayPath2);
        if (isNetwork1 && isNetwork2) {
            int type1 = PathUtils2.getPathType(displayPath);
            int type2 = PathUtils2.getPathType(displayPath2);
            String relativePath1 = PathUtils2.getRelativePath(displayPath, type1);
            String relativePath2 = PathUtils2.getRelativePath(displayPath2, type2);
            // Two server roots: order by type, then by account and host
            if (relativePath1 != null && relativePath2 != null && relativePath1.equals("/") && relativePath2.equals("/")) {
                int result = 0;
                if (type1 == type2) {
                    // For type 4 the account name is compared first, and the host is used only to
                    // break a tie; other types compare the host alone.
                    if (type1 == 4) {
                        result = compareNames(PathUtils2.getAccountName(displayPath), PathUtils2.getAccountName(displayPath2));
                    }
                    if (type1 != 4 || result == 0) {
                        result = compareNames(PathUtils2.getHostPath(displayPath), PathUtils2.getHostPath(displayPath2));
                    }
                } else {
                    // Different types are ordered by their numeric difference times sortOrder:
                    // types 2 and 5 with sortOrder 1 give -3.
                    result = (type1 - type2) * sortOrder;
                }
                // A tie is turned into -1, so two equal roots never compare as 0.
                return result != 0 ? result : -1;
            }
        }
        boolean isDirectory1 = isDirectory(first);
        boolean isDirectory2 = isDirectory(second);
        if (isDirectory1 && isDirectory2) {
            boolean isPriority1 = isPriorityItem(first);
            boolean isPriority2 = isPriorityItem(second);
            // Priority decides first and ignores sortOrder: a non-priority directory against a
            // priority one gives 1, the reverse gives -1, and two of the same kind fall back to
            // the names.
            if (!isPriority1 && isPriority2) {
                return 1;
            }
            if (!isPriority1 || isPriority2) {
                return compareNames(name1, name2);
            }
            return -1;
        } else if (isDirectory1 || isDirectory2) {
            if (isDirectory1 || !isDirectory2) {
                return -1;
            }
            return 1;
        } else {
            // 46 is '.', and the extension keeps the dot: "a.tar.gz" gives ".gz", "README" gives
            // none.
            int dotIndex1 = name1.lastIndexOf(46);
            String extension1 = dotIndex1 != -1 ? name1.substring(dotIndex1) : null;
            int dotIndex2 = name2.lastIndexOf(46);
            String extension2 = dotIndex2 != -1 ? name2.substring(dotIndex2) : null;
            // A name without an extension sorts before one with, scaled by sortOrder: "README"
            // against "a.txt" gives -sortOrder.
            if (extension1 == null || extension2 == null) {
                if (extension1 != null && extension2 == null) {
                    return sortOrder * 1;
                }
                if (extension1 == null && extension2 != null) {
                    return sortOrder * -1;
                }
                return compareNames(name1, name2);
            } else if (extension1.equals(extension2)) {
                return compareNames(name1, name2);
            } else {
                // Different extensions are compared by extension alone, so files cluster by
                // extension before name.
                return compareNames(extension1, extension2);
            }
        }
    }
}
