package com.pelvorix.android.pop.app.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileSystemManager;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;

/**
 * The picture viewer: shows the picture the intent's data names (a file, a content uri, a link
 * such as the app's stream address of a picture, or a file on a network server), fitted to the
 * screen. Only the viewing is here; the viewer's own tools are not part of this build. With the
 * extra "Chromecast" the picture is shown on a Chromecast too.
 */
public class ViewImage21 extends ESActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(image);
        final Uri uri = getIntent().getData();
        if (uri == null) {
            return;
        }
        if (getIntent().getBooleanExtra("Chromecast", false)) {
            PopAudioPlayer.cast(this, Collections.singletonList("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString()), 0);
        }
        new Thread(() -> {
            try (InputStream in = uri.getScheme() != null && uri.getScheme().startsWith("http")
                    ? new URL(uri.toString()).openStream()
                    : PathUtils2.isRemotePath(uri.toString()) ? FileSystemManager.getInstance().getInputStream(uri.toString())
                    : getContentResolver().openInputStream(uri)) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                runOnUiThread(() -> image.setImageBitmap(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "ViewImage").start();
    }
}
