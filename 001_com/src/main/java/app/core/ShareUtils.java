/*
 * Builds ACTION_SEND intents for images, videos and text, either through the system chooser or
 * aimed at one app's component taken from an AppItem. File paths become content URIs from Android
 * N on and file URIs before it, and grant flags let the receiver open them. Video shares add text
 * built from string resources, the app name and ShareTextUtil's share text, laid out per target
 * package. getAttachInfo joins per-video values stored in MediaIndexer into a brace-delimited
 * string.
 */
package app.core;

import com.pelvorix.android.pop.R;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fenlerex.screen.recorder.utils.LanguageUtils;
import com.fenlerex.screen.recorder.utils.ShareTextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {
    /**
     * Opens the chooser. One path gives a single EXTRA_STREAM; any other count, including an empty
     * list, switches to ACTION_SEND_MULTIPLE with a URI list.
     */
    public static void shareImages(Context context, List<String> paths) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (paths.size() == 1) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = MediaUriUtils.getImageUri(context, new File(paths.get(0)));
            } else {
                uri = Uri.fromFile(new File(paths.get(0)));
            }
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uriList = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                for (String path : paths) {
                    uriList.add(MediaUriUtils.getImageUri(context, new File(path)));
                }
            } else {
                for (String path : paths) {
                    uriList.add(Uri.fromFile(new File(path)));
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        }

        // The grant flags let the chosen app open the shared content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // If no activity can handle the intent, the exception is swallowed and nothing is
            // shown.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.durec_common_share)));
        } catch (ActivityNotFoundException e) {
            //ignore
        }
    }

    /**
     * Shares one video through the chooser, with EXTRA_TEXT holding the caller's message plus a
     * standard text; a null or empty message leaves only the standard text.
     */
    public static void shareVideo(Context context, String path, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = MediaUriUtils.getVideoUri(context, new File(path));
            // Grants are added only on the content-URI branch.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

        final Resources resources = context.getResources();
        final String recorderName = resources.getString(R.string.app_name);
        // The standard text is a message resource formatted with the app name and this share text.
        final String videoLink = ShareTextUtil.getShareText(context);
        if (!TextUtils.isEmpty(message)) {
            message = message + "\n\n";
        }
        // The caller's message, followed by the "\n\n" appended above, precedes the standard text.
        message = (TextUtils.isEmpty(message) ? "" : message) + resources.getString(R.string.durec_share_record_video_message, recorderName, videoLink);
        intent.putExtra(Intent.EXTRA_TEXT, message);

        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.durec_common_share)));
        } catch (ActivityNotFoundException e) {
            //ignore
        }
    }

    /**
     * Builds a hashtag line: '#' plus the untranslated app name, then ' #' and the localized app
     * name when the current language name equals the Simplified Chinese label, then a newline.
     * This gives '#A #B\n' in that case and '#A\n' otherwise.
     */
    private static String buildShareHeader(Resources resources) {
        StringBuilder result = new StringBuilder("#");
        result.append(resources.getString(R.string.durec_no_translate_app_name));

        String currentLanguage = LanguageUtils.getCurrentLanguageName();
        String chinese = "简体中文";
        if (TextUtils.equals(currentLanguage, chinese)) {
            result.append(" ");
            result.append("#");
            result.append(resources.getString(R.string.app_name));
        }

        result.append("\n");

        return result.toString();
    }

    /**
     * 获取视频的attach信息
     */
    public static String getAttachInfo(String videoPath) {
        // Wraps the single path in a list so both overloads produce the same format.
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(videoPath);
        return getAttachInfo(arrayList);
    }

    /**
     * Appends one '{...}' group per path with up to five values read from MediaIndexer. Each
     * present value except the last is followed by '#', and missing ones are skipped with no
     * placeholder. Example: class 'C', no package, app name 'N', no first, last 'L' gives
     * '{C#N#L}'. A null list yields an empty string.
     */
    public static String getAttachInfo(List<String> videoPaths) {
        final StringBuilder builder = new StringBuilder();
        if (videoPaths != null) {
            Context context = AppContextHolder.getContext();
            for (String videoPath : videoPaths) {
                builder.append("{");
                String value;

                value = MediaIndexer.getInstance(context).getString(videoPath, "attach_classname_", null);
                if (value != null) {
                    builder.append(value).append("#");
                }
                value = MediaIndexer.getInstance(context).getString(videoPath, "attach_pkgname_", null);
                if (value != null) {
                    builder.append(value).append("#");
                }
                value = MediaIndexer.getInstance(context).getString(videoPath, "attach_appname_", null);
                if (value != null) {
                    builder.append(value).append("#");
                }
                value = MediaIndexer.getInstance(context).getString(videoPath, "attach_app_first", null);
                if (value != null) {
                    builder.append(value).append("#");
                }
                value = MediaIndexer.getInstance(context).getString(videoPath, "attach_app_last", null);
                if (value != null) {
                    builder.append(value);
                }

                builder.append("}");
            }
        }
        return builder.toString();
    }

    /**
     * Wraps one path in a list and shares it to the given app.
     */
    public static void shareImage(Context context, final AppItem app, String filePath) {
        ArrayList<String> paths = new ArrayList<>(1);
        paths.add(filePath);
        shareImages(context, app, paths);
    }

    /**
     * Sends straight to the app's component with no chooser, using FileUriHelper URIs tied to the
     * target package. The com.twitter.android package always gets a single stream, so only the
     * first path is shared to it.
     */
    public static void shareImages(Context context, final AppItem app, List<String> paths) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        ComponentName componentName = new ComponentName(app.packageName, app.className);
        intent.setComponent(componentName);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (paths.size() == 1 || app.packageName.contains("com.twitter.android")) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileUriHelper.getShareUri(context, app.packageName, new File(paths.get(0)));
            } else {
                uri = Uri.fromFile(new File(paths.get(0)));
            }
            intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uriList = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                for (String path : paths) {
                    uriList.add(FileUriHelper.getShareUri(context, app.packageName, new File(path)));
                }
            } else {
                for (String path : paths) {
                    uriList.add(Uri.fromFile(new File(path)));
                }
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // Any failure to start the activity is swallowed, and the trace is printed only when
            // DebugFlags.debugEnabled is set.
            context.startActivity(intent);
        } catch (Exception e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends plain text to the given app's component; failures are handled as in shareImages.
     */
    public static void shareText(Context context, final AppItem app, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        ComponentName componentName = new ComponentName(app.packageName, app.className);
        intent.setComponent(componentName);
        intent.setType("text/plain");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates with an empty subject, so no subject text is prefixed.
     */
    public static void shareVideo(Context context, final AppItem app, String path) {
        shareVideo(context, app, path, "");
    }

    /**
     * Sends a video to the given app's component, with text that depends on the package. The
     * YouTube package gets subject, hashtag header and message in EXTRA_SUBJECT and only the app
     * name in EXTRA_TEXT. The Facebook package gets a separate content string. Any other package
     * gets the message alone, and subject is not used.
     */
    public static void shareVideo(Context context, final AppItem app, String path, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        ComponentName componentName = new ComponentName(app.packageName, app.className);
        intent.setComponent(componentName);
        intent.setType("video/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Uses getContentUri here, where image sharing uses getShareUri.
            uri = FileUriHelper.getContentUri(context, app.packageName, new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

        final Resources resources = context.getResources();
        final String recorderName = resources.getString(R.string.app_name);
        final String videoLink = ShareTextUtil.getShareText(context);
        String message;
        // A non-empty subject gets a blank line after it, which separates it from the header that
        // follows.
        if (!TextUtils.isEmpty(subject)) {
            subject = subject + "\n\n";
        }
        message = resources.getString(R.string.durec_share_record_video_message, recorderName, videoLink);

        if (TextUtils.equals(app.packageName, "com.google.android.youtube")) {
            message = subject + buildShareHeader(resources) + message;
            intent.putExtra(Intent.EXTRA_SUBJECT, message);
            intent.putExtra(Intent.EXTRA_TEXT, recorderName);
        } else if (TextUtils.equals(app.packageName,
                "com.facebook.katana")) {
            intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.durec_share_video_content, recorderName));
        } else {
            intent.putExtra(Intent.EXTRA_TEXT, message);
        }

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
        }
    }
}
