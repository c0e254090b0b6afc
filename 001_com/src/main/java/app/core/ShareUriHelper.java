/*
 * Builds content URIs for sharing recorded image and video files with other apps, and ranks target
 * packages for a share list. getImageShareUri and getVideoShareUri first require the file to
 * exist. For the packages accepted by isImageSpecialApp or isVideoSpecialApp they try a MediaStore
 * URI, found by path or newly inserted. Otherwise, or when that yields null, they fall back to a
 * FileProvider URI. getShareIndex picks one fixed package-to-rank table from the value
 * CountryUtils.detectCountryCode returns. All methods are static and share no state, so no call
 * order is required.
 */
package app.core;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;

import com.fenlerex.screen.recorder.utils.CountryUtils;
import com.fenlerex.screen.recorder.utils.FileUtils;

/**
 * Holds no fields; every helper depends only on its arguments, the Context and the content
 * providers it queries.
 */
public class ShareUriHelper {

    /**
     * Maps a package name to its rank: the four listed packages get 0 to 3 in case order, and any
     * other package gets 4, so the result is always in 0..4. The second switch only passes the
     * index through and turns the initial -1 into 4. A null appPkg throws NullPointerException,
     * because a Java switch on a String calls hashCode.
     */
    private static int shareIndexSetA(String appPkg) {
        int index = -1;
        switch (appPkg) {
            case "com.whatsapp":
                index = 0;
                break;

            case "com.google.android.youtube":
                index = 1;
                break;

            case "com.instagram.android":
                index = 2;
                break;

            case "com.facebook.katana":
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Same scheme as shareIndexSetA, but with a different package at rank 3; getShareIndex uses it
     * for every region type it does not match explicitly.
     */
    private static int shareIndexSetB(String appPkg) {
        int index = -1;
        switch (appPkg) {
            case "com.whatsapp":
                index = 0;
                break;

            case "com.google.android.youtube":
                index = 1;
                break;

            case "com.instagram.android":
                index = 2;
                break;

            case "com.facebook.orca":
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Returns null at once if the file is missing. For packages accepted by isImageSpecialApp it
     * prefers a MediaStore content URI; if that is null, or the package is not listed, it returns
     * a FileProvider URI.
     */
    public static Uri getImageShareUri(Context context, String appPkg, File imageFile) {
        if (!imageFile.exists()) {
            return null;
        }
        if (isImageSpecialApp(appPkg)) {
            Uri uri = queryImageUri(context, imageFile);
            if (uri != null) {
                return uri;
            }
        }
        try {
            // FileProvider throws IllegalArgumentException for a file outside its configured
            // roots; the catch turns any failure into null and prints the stack only when
            // DebugFlags.debugEnabled is set.
            Uri uri = FileProvider.getUriForFile(context,
                    "com.fenlerex.screen.recorder.fileprovider", imageFile);
            return uri;
        } catch (Exception ex) {
            if (DebugFlags.debugEnabled) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Finds the MediaStore image row whose DATA column equals the absolute path and returns
     * EXTERNAL_CONTENT_URI with that row's _ID appended. With no match, it asks
     * MediaStoreUtils.insertImageRecord for a new record. On any exception it falls through and
     * returns imageUri, which is still null unless the insert had already assigned it.
     */
    private static Uri queryImageUri(Context context, File imageFile) {
        Uri imageUri = null;
        String imagePath = imageFile.getAbsolutePath();
        try {
            ContentResolver cr = context.getContentResolver();
            // The "=? " selection binds the path as an argument, so characters in the path are not
            // read as SQL.
            Cursor cursor = cr.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{imagePath}, null);
            // Only the first matching row is used when several rows share the same path.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Images.Media._ID));
                cursor.close();
                return Uri.withAppendedPath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // Reached when the query returned no cursor or an empty one; the inserted record's
                // URI, possibly null, becomes the result.
                imageUri = MediaStoreUtils.insertImageRecord(context, imagePath);
                if (imageUri != null) {
                    return imageUri;
                }
            }
        } catch (Exception ex) {
            if (DebugFlags.debugEnabled) {
                ex.printStackTrace();
            }
        }
        return imageUri;
    }

    /**
     * Table used when the region type is 3; ranks 0 to 3 in case order, 4 for anything else.
     */
    private static int shareIndexSetC(String appPkg) {
        int index = -1;
        switch (appPkg) {
            case "com.whatsapp":
                index = 0;
                break;

            case "com.google.android.youtube":
                index = 1;
                break;

            case "com.google.android.apps.docs":
                index = 2;
                break;

            case "com.instagram.android":
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Table used when the region type is 4; same shape as the others with its own order, unlisted
     * packages get 4.
     */
    private static int shareIndexSetD(String appPkg) {
        int index = -1;
        switch (appPkg) {
            case "com.whatsapp":
                index = 0;
                break;

            case "com.instagram.android":
                index = 1;
                break;

            case "com.google.android.youtube":
                index = 2;
                break;

            case "com.facebook.katana":
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Table used when the region type is 7; the four listed packages rank 0 to 3, any other gets
     * 4.
     */
    private static int shareIndexSetE(String appPkg) {
        int index = -1;
        switch (appPkg) {
            case "com.whatsapp":
                index = 0;
                break;

            case "com.instagram.android":
                index = 1;
                break;

            case "com.tencent.mm":
                index = 2;
                break;

            case "com.google.android.youtube":
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Table used when the region type is 5; ranks 0 to 3 in case order, 4 for anything else.
     */
    private static int shareIndexSetF(String appPkg) {
        int index = -1;
        switch (appPkg) {
            case "com.whatsapp":
                index = 0;
                break;

            case "com.google.android.youtube":
                index = 1;
                break;

            case "com.facebook.orca":
                index = 2;
                break;

            case "com.instagram.android":
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Table used when the region type is 8; unlike most tables, its rank 0 is not the first
     * package of the other tables, and unlisted packages get 4.
     */
    private static int shareIndexSetG(String appPkg) {
        int index = -1;
        switch (appPkg) {
            case "com.google.android.youtube":
                index = 0;
                break;

            case "com.whatsapp":
                index = 1;
                break;

            case "com.vkontakte.android":
                index = 2;
                break;

            case "com.instagram.android":
                index = 3;
                break;

        }
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Public table that getShareIndex does not select; its package-to-rank mapping is the same
     * case for case as shareIndexSetI.
     */
    public static int shareIndexSetH(String appPkg) {
        int index = -1;
        switch (appPkg) {
            case "com.whatsapp":
                index = 0;
                break;

            case "com.facebook.orca":
                index = 1;
                break;

            case "com.instagram.android":
                index = 2;
                break;

            case "com.facebook.katana":
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Public table not selected by getShareIndex; ranks the four listed packages 0 to 3 and
     * returns 4 otherwise.
     */
    public static int shareIndexSetI(String appPkg) {
        int index = -1;
        switch (appPkg) {
            case "com.whatsapp":
                index = 0;
                break;

            case "com.facebook.orca":
                index = 1;
                break;

            case "com.instagram.android":
                index = 2;
                break;

            case "com.facebook.katana":
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Public table not selected by getShareIndex; its ranks 2 and 3 name packages that appear in
     * no other table.
     */
    public static int shareIndexSetJ(String appPkg) {
        int index = -1;
        switch (appPkg) {
            case "com.whatsapp":
                index = 0;
                break;

            case "com.facebook.katana":
                index = 1;
                break;

            case "com.twitter.android":
                index = 2;
                break;

            case "jp.naver.line.android":
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                return 4;
        }
    }

    /**
     * Dispatches on the integer from CountryUtils.detectCountryCode: 3 to C, 4 to D, 5 to F, 6 to
     * K, 7 to E, 8 to G, 9 to A, and any other value, including 0 or negatives, to B. The result
     * lies in 0..4 for every table except K, which can return up to 7. For example, type 6 with an
     * unlisted package gives 7, while type 2 with an unlisted package gives 4.
     */
    public static int getShareIndex(Context context, String appPkg) {
        // the region type picks the preferred order of share targets
        int type = CountryUtils.detectCountryCode(context);
        if (type == 3) {
            return shareIndexSetC(appPkg);
        } else if (type == 4) {
            return shareIndexSetD(appPkg);
        } else if (type == 5) {
            return shareIndexSetF(appPkg);
        } else if (type == 6) {
            return shareIndexSetK(appPkg);
        } else if (type == 7) {
            return shareIndexSetE(appPkg);
        } else if (type == 8) {
            return shareIndexSetG(appPkg);
        } else if (type == 9) {
            return shareIndexSetA(appPkg);
        } else {
            return shareIndexSetB(appPkg);
        }
    }

    /**
     * The only table with seven listed packages, so known packages rank 0 to 6 and any other
     * package returns 7.
     */
    private static int shareIndexSetK(String appPkg) {
        int index = -1;
        switch (appPkg) {
            case "com.google.android.youtube":
                index = 0;
                break;

            case "com.whatsapp":
                index = 1;
                break;

            case "com.zhiliaoapp.musically":
                index = 2;
                break;

            case "com.google.android.apps.photos":
                index = 3;
                break;

            case "com.google.android.apps.messaging":
                index = 4;
                break;

            case "com.instagram.android":
                index = 5;
                break;

            case "com.facebook.orca":
                index = 6;
                break;
        }
        switch (index) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            default:
                return 7;
        }
    }

    /**
     * Mirrors getImageShareUri for video: returns null if the file is missing, tries a MediaStore
     * video URI for packages accepted by isVideoSpecialApp, and falls back to the FileProvider
     * URI.
     */
    public static Uri getVideoShareUri(Context context, String appPkg, File videoFile) {
        if (!videoFile.exists()) {
            return null;
        }
        if (isVideoSpecialApp(appPkg)) {
            Uri uri = queryVideoUri(context, videoFile);
            if (uri != null) {
                return uri;
            }
        }
        try {
            // Uses the same FileProvider authority as the image path; any exception becomes a null
            // return.
            Uri uri = FileProvider.getUriForFile(context,
                    "com.fenlerex.screen.recorder.fileprovider", videoFile);
            return uri;
        } catch (Exception ex) {
            if (DebugFlags.debugEnabled) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Looks up the MediaStore video row by absolute path in DATA and appends its _ID to
     * EXTERNAL_CONTENT_URI. With no row it inserts a record through
     * MediaStoreUtils.insertVideoRecord, and any exception leaves the returned videoUri as it was,
     * null unless already assigned.
     */
    private static Uri queryVideoUri(Context context, File videoFile) {
        Uri videoUri = null;
        String videoPath = videoFile.getAbsolutePath();
        try {
            ContentResolver cr = context.getContentResolver();
            // The path is bound through the selection argument, like the image query; only the _ID
            // column is fetched.
            Cursor cursor = cr.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + "=? ",
                    new String[]{videoPath}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor
                        .getColumnIndex(MediaStore.Video.Media._ID));
                cursor.close();
                return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // The duration is read from the file by FileUtils.getVideoDuration only when no
                // row exists, so the lookup path does not pay for reading the file.
                videoUri = MediaStoreUtils.insertVideoRecord(context, videoPath,
                        FileUtils.getVideoDuration(videoPath));
                if (videoUri != null) {
                    return videoUri;
                }
            }
        } catch (Exception ex) {
            if (DebugFlags.debugEnabled) {
                ex.printStackTrace();
            }
        }
        return videoUri;
    }

    /**
     * TextUtils.equals treats null as a valid argument, so a null package simply returns false.
     * Five packages are accepted, and four of them also appear in isVideoSpecialApp.
     */
    private static boolean isImageSpecialApp(String appPackage) {
        if (TextUtils.equals(appPackage, "com.tencent.mm")) {
            return true;
        }
        if (TextUtils.equals(appPackage, "com.lenovo.anyshare")) {
            return true;
        }
        if (TextUtils.equals(appPackage, "com.lenovo.anyshare.gps")) {
            return true;
        }
        if (TextUtils.equals(appPackage, "com.ss.android.ugc.aweme")) {
            return true;
        }
        if (TextUtils.equals(appPackage,"com.xvideostudio.videoeditor")) {
            return true;
        }
        return false;
    }

    /**
     * Accepts eight packages; only these get the MediaStore lookup before the FileProvider
     * fallback in getVideoShareUri.
     */
    private static boolean isVideoSpecialApp(String appPackage) {
        if (TextUtils.equals(appPackage, "com.tencent.mm")) {
            return true;
        }
        if (TextUtils.equals(appPackage, "com.ss.android.ugc.trill")) {
            return true;
        }
        if (TextUtils.equals(appPackage, "com.zhiliaoapp.musically")) {
            return true;
        }
        if (TextUtils.equals(appPackage, "com.ss.android.ugc.aweme")) {
            return true;
        }
        if (TextUtils.equals(appPackage, "com.lenovo.anyshare")) {
            return true;
        }
        if (TextUtils.equals(appPackage, "com.lenovo.anyshare.gps")) {
            return true;
        }
        if (TextUtils.equals(appPackage, "com.quvideo.xiaoying")) {
            return true;
        }
        if (TextUtils.equals(appPackage,"com.xvideostudio.videoeditor")) {
            return true;
        }
        return false;
    }
}
