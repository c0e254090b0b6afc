package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelvorix.android.pop.app.FileContentProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo with the camera app for the image picker: makes the file the camera writes to,
 * keeps its path across a recreated fragment, and adds the finished photo to the media store.
 */
public class CameraCaptureHelper {
    private static final String KEY_CAPTURE_PATH = "capture_path";
    private final Context context;
    private String capturePath;
    private long captureDate;

    public CameraCaptureHelper(Context context) {
        this.context = context;
    }

    /**
     * The photo goes to DCIM/Camera, where the picker's media query finds it.
     */
    public Intent createCaptureIntent() throws IOException {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(dir, name);
        capturePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileContentProvider.getUriForFile(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * Called once the camera has written the photo: records its date, in seconds as the media
     * store keeps it, and indexes it.
     */
    public void updateCapture() {
        if (capturePath == null) {
            return;
        }
        captureDate = new File(capturePath).lastModified() / 1000;
        MediaStoreUtils.saveImageToMediaStore(context, capturePath);
    }

    public String getCapturePath() {
        return capturePath;
    }

    public long getCaptureDate() {
        return captureDate;
    }

    public void saveState(Bundle outState) {
        if (capturePath != null) {
            outState.putString(KEY_CAPTURE_PATH, capturePath);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CAPTURE_PATH)) {
            capturePath = savedInstanceState.getString(KEY_CAPTURE_PATH);
        }
    }
}
