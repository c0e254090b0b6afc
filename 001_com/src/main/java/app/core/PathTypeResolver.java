/*
 * Maps a path or page name to an integer type code by testing it against PathUtils2 predicates in
 * a fixed order, so the first match wins. normalizeType then folds a few of these codes into other
 * codes. For example, an FTP host root resolves to 3 and normalizes to 12.
 */
package app.core;

import com.pelvorix.android.util.PathUtils2;

public class PathTypeResolver
{
    // Returns the numeric type code of a path, -1 for a null or "New" path
    public static int resolveFileType(String pathOrName)
    {
        // Two exact page names are matched before any path predicate runs.
        if ("#home_page#".equals(pathOrName))
            return 25;
        if ("filesend://".equals(pathOrName))
            return 38;
        // LAN or net paths return 2 only at the host root; deeper paths fall through to the chain
        // below.
        if ((PathUtils2.isLanPath(pathOrName)) || (PathUtils2.isNetPath(pathOrName))) {
            if (PathUtils2.isHostRoot(pathOrName)) {
                return 2;
            }
        }

        int tr;
        // tr holds the code for branches that don't return directly; the share, DLNA server and
        // fallback branches return at once.
        if ((PathUtils2.isNfsPath(pathOrName)) && (PathUtils2.isHostRoot(pathOrName)))
            tr = 1;
        else if ((PathUtils2.isFtpPath(pathOrName)) && (PathUtils2.isHostRoot(pathOrName)))
            tr = 3;
        else if (PathUtils2.isBookmarkPath(pathOrName))
            tr = 6;
        else if (PathUtils2.isRecentPath(pathOrName))
            tr = 7;
        else if (PathUtils2.isQuickAccessPath(pathOrName))
            tr = 5;
        else if (PathUtils2.isAppPath(pathOrName))
            tr = 8;
        else if (PathUtils2.isBoxPath(pathOrName))
            tr = 4;
        else if ((PathUtils2.isDropboxPath(pathOrName)) || (PathUtils2.isDropboxRootPath(pathOrName)))
            tr = 9;
        else if (PathUtils2.isFtpServerPath(pathOrName))
            tr = 14;
        else if (PathUtils2.isNfsServerPath(pathOrName))
            tr = 15;
        else if ((pathOrName == null) || (pathOrName.equals("New")))
            tr = -1;
        else if ((PathUtils2.isDlnaPath(pathOrName)) && (!PathUtils2.isDropboxRootPath(pathOrName))) {
            // A DLNA server path returns 24 directly; other DLNA paths get 16.
            if (PathUtils2.isDlnaServerPath(pathOrName)) {
                return 24;
            }
            tr = 16;
        }
        else if (PathUtils2.isGoogleAccountPath(pathOrName)) {
            tr = 17;
        }
        else if (PathUtils2.isGalleryPath(pathOrName)) {
            tr = 37;
        }
        else if (PathUtils2.isGDrivePath(pathOrName)) {
            tr = 18;
        }
        else if ((PathUtils2.isWebdavPath(pathOrName)) || (pathOrName.contains("PCS_DRIVE_Js1a7M5e_9yAcTvFX"))){
            // A path containing the fixed marker string is also given the WebDAV code; the null
            // check above keeps contains from being called on null.
            tr = 20;
        }
        else if (PathUtils2.isGooglePlusPath(pathOrName))
            tr = 21;
        else if (PathUtils2.isGooglePhotoPath(pathOrName))
            tr = 22;
        else if ((PathUtils2.isRecyclePath(pathOrName)) || (PathUtils2.isRecycleRootPath(pathOrName))) {
            tr = 23;
        }
        else if ((PathUtils2.isSftpPath(pathOrName)) || ((PathUtils2.isSubPath(pathOrName)) && (PathUtils2.isSftpPath(PathUtils2.getParentPath(pathOrName)))))
            tr = 26;
        else if (PathUtils2.isFtpsPath(pathOrName))
            tr = 27;
        else if (PathUtils2.isSharePath(pathOrName)) {
            // Share paths are split by shape: a host root gives 28, the local host 30, other host
            // paths 0, and anything else 31.
            if (PathUtils2.isHostRoot(pathOrName))
                return 28;
            if (PathUtils2.isLocalHost(pathOrName))
                return 30;
            if (PathUtils2.isHostPath(pathOrName))
                return 0;
            return 31;
        }
        else {
            if (PathUtils2.isWifiPath(pathOrName))
                return 32;
            if (PathUtils2.isGamePath(pathOrName))
                return 33;
            if (PathUtils2.isImagePath(pathOrName))
                return 34;
            if (PathUtils2.isAudioPath(pathOrName))
                return 35;
            if (PathUtils2.isGoogleDrivePath(pathOrName))
                return 36;
            if ((PathUtils2.isSearchPath(pathOrName)) || (PathUtils2.isSearchResultPath(pathOrName)))
                return 39;
            if ("favorite://".equals(pathOrName))
                return 40;
            return 0;
        }

        return tr;
    }

    /**
     * Codes 1, 2, 3 and 4 map to 10, 11, 12 and 13, and 28 maps to 29; every other code, including
     * -1, is returned unchanged.
     */
    public static final int normalizeType(int type) {
        if (type == 1)
            type = 10;
        else if (type == 2)
            type = 11;
        else if (type == 3)
            type = 12;
        else if (type == 4)
            type = 13;
        else if (type == 28) {
            type = 29;
        }

        return type;
    }
}
