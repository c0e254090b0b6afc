package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * Where a home-screen shortcut leads: the music player shortcut
 * (com.pelvorix.fenlerex.SHOW_MUSIC_PLAYER) opens the explorer on the music page.
 */
public class TransitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("com.pelvorix.fenlerex.SHOW_MUSIC_PLAYER".equals(getIntent().getAction())) {
            startActivity(new Intent(this, FileExplorerActivity.class).putExtra("path", "music://"));
        }
        finish();
    }
}
