/*
 * Forwards the incoming file to an in-app viewer picked by its path type, checking video, then
 * audio, then image. It adds the "Chromecast" flag and a "ChromecastUrl" built by
 * PathUtils2.toStreamUrl. When there is no data it only finishes; for an unmatched type it shows a
 * toast. It always finishes itself, and a failed start is only printed.
 */
package com.pelvorix.android.pop.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvorix.android.pop.app.imageviewer.ViewImage21;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;

public class PopChromecastPlayer extends ESActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getData() != null) {
            String path = getIntent().getData().getPath();

            Class<?> playerClass = null;

            if (MimeUtils.isVideoFile(path)) {
                playerClass = PopVideoPlayer.class;
            } else if (MimeUtils.isAudioFile(path)) {
                playerClass = PopAudioPlayer.class;
            } else if (MimeUtils.isImageFile(path)) {
                playerClass = ViewImage21.class;
            }

            if (playerClass != null) {
                Intent i = new Intent(this, playerClass);
                // The new intent has no data or action yet, so both are copied from the incoming
                // intent. No other extras are carried over.
                i.fillIn(this.getIntent(), Intent.FILL_IN_DATA | Intent.FILL_IN_ACTION);
                i.putExtra("Chromecast", true);
                i.putExtra("ChromecastUrl", PathUtils2.toStreamUrl(path, true));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToastRes(this, 2131822558, Toast.LENGTH_LONG);
            }
        }

        finish();
    }
}
