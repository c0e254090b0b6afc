/*
 * Picks, per call, between two helper implementations. When FlavorUtils.isFseEnabled reports true
 * for the context, the work goes to ShareUriHelper; otherwise it goes to MediaUriUtils. Two
 * methods return a Uri for an image or video file, and four return an int computed for a file
 * path. No state is held, so results depend only on the flag and the chosen helper.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import com.fenlerex.screen.recorder.utils.FlavorUtils;

import java.io.File;

class FileUriHelper {

    /**
     * mtpVolName reaches only ShareUriHelper; MediaUriUtils gets just the context and the file.
     */
    static Uri getShareUri(Context context, String mtpVolName, File image) { if (FlavorUtils.isFseEnabled(context)) { return ShareUriHelper.getImageShareUri(context, mtpVolName, image); } else { return MediaUriUtils.getImageUri(context, image); } }

    /**
     * In this method and the next two, ShareUriHelper gets only the path, so expectedMimeType
     * matters only on the MediaUriUtils side.
     */
    static int queryFirstInfo(Context context, String filePath, String expectedMimeType) { if (FlavorUtils.isFseEnabled(context)) { return ShareUriHelper.shareIndexSetH(filePath); } else { return MediaUriUtils.classifyShareTarget(filePath, expectedMimeType); } }

    static int queryMediaInfo(Context context, String filePath, String expectedMimeType) { if (FlavorUtils.isFseEnabled(context)) { return ShareUriHelper.shareIndexSetI(filePath); } else { return MediaUriUtils.classifyShareIntent(filePath, expectedMimeType); } }

    static int queryMediaType(Context context, String filePath, String expectedMimeType) { if (FlavorUtils.isFseEnabled(context)) { return ShareUriHelper.shareIndexSetJ(filePath); } else { return MediaUriUtils.classifyShareComponent(filePath, expectedMimeType); } }

    /**
     * Here ShareUriHelper also receives the context, but still not the mime type.
     */
    static int queryMediaSize(Context context, String filePath, String expectedMimeType) { if (FlavorUtils.isFseEnabled(context)) { return ShareUriHelper.getShareIndex(context, filePath); } else { return MediaUriUtils.classifyShareActivity(filePath, expectedMimeType); } }

    static Uri getContentUri(Context context, String mtpVolName, File video) { if (FlavorUtils.isFseEnabled(context)) { return ShareUriHelper.getVideoShareUri(context, mtpVolName, video); } else { return MediaUriUtils.getVideoUri(context, video); } }

}
