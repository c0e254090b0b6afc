/*
 * Forwards a file to one of the app's own viewers chosen from the path's type: video to
 * PopVideoPlayer, audio to PopAudioPlayer, image to ViewImage21. The forwarded intent takes the
 * incoming action and data and adds a boolean extra plus a stream URL from
 * FileUriUtils.getStreamUrl. Unsupported types get a toast. onCreate always finishes, also when
 * the intent has no data.
 */
package com.pelvorix.fenlerex.explorer.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.fenlerex.explorer.app.imageviewer.ViewImage21;
import com.pelvorix.fenlerex.explorer.esclasses.ESActivity;
import com.pelvorix.fenlerex.ui.view.ToastHelper;
import com.pelvorix.fenlerex.util.FileTypeUtils;
import com.pelvorix.fenlerex.util.FileUriUtils;

public class PopChromecastPlayer extends ESActivity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getData() != null) {
            String path = getIntent().getData().getPath();

            Class playerClass = null;
            // The checks run in order, so a path matching several types goes to the first matching
            // viewer.
            if (FileTypeUtils.isVideoFile(path)) {
                playerClass = PopVideoPlayer.class;
            } else if (FileTypeUtils.isAudioFile(path)) {
                playerClass = PopAudioPlayer.class;
            } else if (FileTypeUtils.isImageFile(path)) {
                playerClass = ViewImage21.class;
            }
            if (playerClass != null) {
                Intent videoPlayerIntent = new Intent(this, playerClass);
                // FILL_IN_ACTION and FILL_IN_DATA copy the incoming action and data into the new
                // explicit intent.
                videoPlayerIntent.fillIn(getIntent(), Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA);
                videoPlayerIntent.putExtra("Chromecast", true);
                videoPlayerIntent.putExtra("ChromecastUrl", FileUriUtils.getStreamUrl(path, true));
                try {
                    // A missing viewer activity is printed and ignored, and finish still runs.
                    startActivity(videoPlayerIntent);
                } catch (ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }

            } else {
                ToastHelper.showRes(this, R.string.tip_not_supported_mime, Toast.LENGTH_LONG);
            }
        }

        finish();
    }
}
