package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shares saved pictures through the system chooser: kind 4 sends them as GIFs, kind 1 as images.
 * The callback hears that the share went out (to the chooser, with its MIME type).
 */
public class ShareHelper {

    /** Told how a share ended. */
    public interface ShareCallback {
        void onCancel();

        void onShared(String which, String shareType, String bizName);
    }

    private final Context context;
    private int kind;
    private List<String> files;
    private ShareCallback callback;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public void configure(int kind, List<String> files, ShareCallback callback) {
        this.kind = kind;
        this.files = files;
        this.callback = callback;
    }

    public void show() {
        String type = kind == 4 ? "image/gif" : "image/*";
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : files) {
            uris.add(MediaUriUtils.getImageUri(context, new File(path)));
        }
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType(type);
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        callback.onShared("chooser", type, null);
    }
}
