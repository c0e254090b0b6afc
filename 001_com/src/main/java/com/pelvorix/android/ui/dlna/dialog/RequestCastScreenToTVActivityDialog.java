package com.pelvorix.android.ui.dlna.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvorix.android.dlna.CastManager;
import com.pelvorix.android.dlna.ESMediaPlayers;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

/**
 * Asks the user whether a cast from another device may play here: Play confirms it and opens the
 * player, Refuse (or Back) refuses it, and the sender sees the renderer stopped.
 */
public class RequestCastScreenToTVActivityDialog extends Activity {
    private boolean answered;

    public static void launch(boolean isFromESDevice, String source, String uri) {
        Intent intent = new Intent(FexApplication.getInstance(), RequestCastScreenToTVActivityDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("is_es_device", isFromESDevice);
        intent.putExtra("source", source);
        intent.putExtra("uri", uri);
        FexApplication.getInstance().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlna_cast_request_dialog);
        final String uri = getIntent().getStringExtra("uri");
        ((TextView) findViewById(R.id.dlna_request_message)).setText(getString(R.string.dlna_cast_request, getIntent().getStringExtra("source")));
        findViewById(R.id.dlna_request_play).setOnClickListener(v -> {
            answered = true;
            CastManager.getInstance().confirmPlay();
            ESMediaPlayers.play(uri);
            finish();
        });
        findViewById(R.id.dlna_request_refuse).setOnClickListener(v -> {
            answered = true;
            CastManager.getInstance().refusePlay();
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        // A turn of the device recreates the dialog, which still asks.
        if (!answered && !isChangingConfigurations()) {
            CastManager.getInstance().refusePlay();
        }
        super.onDestroy();
    }
}
