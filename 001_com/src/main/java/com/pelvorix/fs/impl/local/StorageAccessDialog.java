/*
 * Asks the user for access to a storage volume or folder and hands the granted URI back through an
 * AccessCallback. On Android 7.0 to 9, requestAccess first tries the volume access intent through
 * VolumeAccessRequest. Otherwise it shows a dialog whose confirm button opens the document-tree
 * picker through TreeAccessRequest. Both requests register as activity-result listeners on the
 * ActivityHost or EditorActivity host and turn the result into a callback. The static report
 * methods log the prompt version, clicks and grant outcomes as statistics events.
 */
package com.pelvorix.fs.impl.local;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.text.HtmlCompat;
import androidx.preference.R;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.scanner.service.ScanStarter;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.util.PathUtils2;
import com.rennenia.common.app.JecActivity;
import com.rennenia.editor.v2.ui.EditorActivity;

import app.core.ActivityHost;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = 21)
public class StorageAccessDialog {
    private final Context context;
    private String displayName;
    private String path;
    /**
     * Set by requestAccess from its from argument, with unknown for an empty one, and passed to
     * the click and version reports.
     */
    private String source;

    /**
     * onGranted gets the picked URI, and onFinished is called when none comes back. The boolean is
     * true when the result came from the volume access intent and false when it came from the tree
     * picker.
     */
    public interface AccessCallback {
        void onFinished(boolean result);

        void onGranted(Uri uri, boolean points);
    }

    /**
     * A null displayName or path becomes an empty string, so later formatting and path checks
     * never see null.
     */
    private StorageAccessDialog(Context context, String displayName, String path) {
        this.context = context;
        this.displayName = displayName == null ? "" : displayName;
        this.path = path == null ? "" : path;
    }

    public static StorageAccessDialog create(@NonNull Context context, String displayName, String path) {
        return new StorageAccessDialog(context, displayName, path);
    }

    public interface UriCallback {
        void onResult(Uri uri);
    }

    /**
     * Turns a bare URI result into the two-method callback: null means onFinished, anything else
     * means onGranted, and both carry points.
     */
    private UriCallback makeCallback(final AccessCallback callback, final boolean points) {
        return new UriCallback() {
            @Override
            public void onResult(Uri uri) {
                if (uri == null) {
                    callback.onFinished(points);
                } else {
                    callback.onGranted(uri, points);
                }
            }
        };
    }

    private static boolean isDefaultPath(String path) {
        return TextUtils.equals(path, AppPaths.getDefaultPath());
    }

    /**
     * Each report builds a small JSON object and logs it as one raw event under the same name; a
     * JSONException drops the event.
     */
    public static void reportClick(String click, String from) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("click", click);
            jo.put("from", from);
            StatisticsManager.getInstance().logRawEvent("sdcp", jo);
        } catch (JSONException e) {
        }
    }

    public static void reportVersion(boolean newVersion, String from) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("from", from);
            jo.put("ver", newVersion ? "n" : "l");
            StatisticsManager.getInstance().logRawEvent("sdcp", jo);
        } catch (JSONException e) {
        }
    }

    /**
     * reason is added only when non-empty. ver is n for the volume-intent flow and l for the
     * dialog flow.
     */
    public static void reportGrant(String gprst, boolean newVersion, String from, String reason) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("gprst", gprst);
            jo.put("from", from);
            if (!TextUtils.isEmpty(reason)) {
                jo.put("reas", reason);
            }
            jo.put("ver", newVersion ? "n" : "l");
            StatisticsManager.getInstance().logRawEvent("sdcp", jo);
        } catch (JSONException e) {
        }
    }

    /**
     * Only ActivityHost and EditorActivity hosts can receive activity results. Any other context
     * gets onFinished at once, true on Android 7.0 and later and false before.
     */
    public void requestAccess(String from, @NonNull final AccessCallback callback) {
        boolean result = true;
        if (!((this.context instanceof ActivityHost) || (this.context instanceof EditorActivity))) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                result = false;
            }
            callback.onFinished(result);
            return;
        }
        this.source = TextUtils.isEmpty(from) ? "unknown" : from;
        UriCallback uriCallback = makeCallback(callback, true);
        // When the volume intent starts, no dialog is shown and the result arrives with the flag
        // true. A missing volume or intent falls back to the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (((this.context instanceof ActivityHost) && new VolumeAccessRequest((ActivityHost) this.context, uriCallback, this.path).launchVolumeAccess()) || (!(this.context instanceof ActivityHost) && new VolumeAccessRequest((EditorActivity) this.context, uriCallback, this.path).launchVolumeAccess())) {
                reportVersion(true, this.source);
                return;
            }
        }
        AppDialog.Builder builder = new AppDialog.Builder(this.context);
        builder.setTitle(2131822694);
        // The default path gets an HTML message; any other path gets a layout whose text is
        // formatted with the display name and path.
        if (isDefaultPath(this.path)) {
            builder.setMessage(HtmlCompat.fromHtml(this.context.getString(2131821767), 0));
        } else {
            View v = ThemedLayoutInflater.from(this.context).inflate(2131493117, null);
            TextView tv = (TextView) v.findViewById(R.id.message);
            tv.setText(this.context.getString(2131822383, this.displayName, this.path));
            ((ImageView) v.findViewById(R.id.image)).setImageResource(2131232871);
            builder.setContentView(v);
        }
        // If building or starting the picker throws, onFinished(false) is called. The dialog is
        // dismissed either way before the click is reported.
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    UriCallback uriCallback2 = StorageAccessDialog.this.makeCallback(callback, false);
                    if (StorageAccessDialog.this.context instanceof ActivityHost) {
                        new TreeAccessRequest((ActivityHost) StorageAccessDialog.this.context, uriCallback2, StorageAccessDialog.this.path).openTreePicker(StorageAccessDialog.this.path);
                    } else {
                        new TreeAccessRequest((EditorActivity) StorageAccessDialog.this.context, uriCallback2, StorageAccessDialog.this.path).openTreePicker(StorageAccessDialog.this.path);
                    }
                } catch (Exception e) {
                    callback.onFinished(false);
                } finally {
                    dialog.dismiss();
                }
                StorageAccessDialog.reportClick("conf", StorageAccessDialog.this.source);
            }
        };
        builder.setConfirmButton(this.context.getString(2131820707), positiveListener);
        builder.setCancelButton(this.context.getString(2131821184), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onFinished(false);
                dialog.dismiss();
                StorageAccessDialog.reportClick("canc", StorageAccessDialog.this.source);
            }
        });
        // Not cancelable, so only the two buttons close it. Each leads to the callback, directly
        // or through the picker's result.
        builder.setCancelable(false);
        builder.show();
        reportVersion(false, this.source);
    }

    @TargetApi(24)
    private static class VolumeAccessRequest extends TreeAccessRequest {
        /**
         * Finds the volume holding path and starts its access intent; createAccessIntent(null)
         * asks for the whole volume. A missing service, volume or intent returns false.
         */
        boolean launchVolumeAccess() {
            StorageVolume volume;
            StorageManager sm = (StorageManager) FexApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
            if (sm != null && (volume = sm.getStorageVolume(new File(this.path))) != null) {
                Intent intent = volume.createAccessIntent(null);
                if (intent == null) {
                    return false;
                }
                startPicker(intent);
                return true;
            }
            return false;
        }

        /**
         * Does nothing; this request is started only through launchVolumeAccess.
         */
        @Override
        public void openTreePicker(String path) {
        }

        private VolumeAccessRequest(ActivityHost fileActivity, UriCallback callback, String path) {
            super(fileActivity, callback, path);
        }

        private VolumeAccessRequest(EditorActivity editorHost, UriCallback callback, String path) {
            super(editorHost, callback, path);
        }
    }

    /**
     * The constructor used decides which host is set, and every later call checks fileActivity
     * first and falls back to editorHost.
     */
    private static class TreeAccessRequest implements ESActivity.ActivityResultListener, JecActivity.ActivityResultListener {
        private final UriCallback callback;
        private EditorActivity editorHost;
        private ActivityHost fileActivity;
        protected final String path;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results with other request codes are ignored and leave the listener registered.
            if (requestCode != 4127) {
                return;
            }
            // Listeners are removed after any matching result, so each request fires once.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // After a grant for the default path, the marker file in primary storage is
                // deleted and created again, with failures ignored, and then a scan is started.
                if (StorageAccessDialog.isDefaultPath(this.path)) {
                    File dummy = new File(PathUtils2.getPrimaryStoragePath(), "Android/.es.touch_scanner");
                    if (dummy.exists()) {
                        dummy.delete();
                    }
                    try {
                        dummy.createNewFile();
                    } catch (IOException e) {
                    }
                    ScanStarter.runScan();
                }
                this.callback.onResult(data.getData());
            } else {
                this.callback.onResult(null);
            }
            ActivityHost activityHost = this.fileActivity;
            if (activityHost != null) {
                activityHost.removeCallback(this);
            } else {
                this.editorHost.removeActivityResultListener(this);
            }
        }

        /**
         * For the default path the intent also gets persistable and prefix grant flags and, on
         * Android 8.0 and later, an initial URI at the primary volume's root.
         */
        public void openTreePicker(String targetPath) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (StorageAccessDialog.isDefaultPath(targetPath)) {
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Uri startUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary:/document/primary:");
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, startUri);
                }
            }
            startPicker(intent);
        }

        /**
         * The listener is registered before the activity starts. If no activity handles the
         * intent, onActivityResult gets RESULT_OK with null data, which reports a null URI and
         * unregisters the listener.
         */
        void startPicker(Intent intent) {
            try {
                if (this.fileActivity != null) {
                    this.fileActivity.addCallback(this);
                    this.fileActivity.startActivityForResult(intent, 4127);
                } else {
                    this.editorHost.addActivityResultListener(this);
                    this.editorHost.startActivityForResult(intent, 4127);
                }
            } catch (ActivityNotFoundException e) {
                onActivityResult(4127, Activity.RESULT_OK, null);
            }
        }

        private TreeAccessRequest(ActivityHost fileActivity, UriCallback callback, String path) {
            this.fileActivity = fileActivity;
            this.callback = callback;
            this.path = path;
        }

        private TreeAccessRequest(EditorActivity editorHost, UriCallback callback, String path) {
            this.editorHost = editorHost;
            this.callback = callback;
            this.path = path;
        }
    }
}
