/*
 * Gives subclass activities a way to be closed by local broadcasts, sorted by task affinity. Each
 * instance registers a receiver in onCreate and removes it in onDestroy. The receiver compares the
 * broadcast's key_affinity extra with the subclass's getAffinity.
 */
package com.fenlerex.screen.recorder.videos.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerex.screen.recorder.base.BaseActivity;

public abstract class QuitBaseActivity extends BaseActivity {
    /**
     * QUIT_EXCLUDE finishes every activity whose affinity differs from the sender's, and
     * QUIT_INCLUDE finishes only those that match. QUIT_ALL finishes all of them. Example: with
     * key_affinity "A", an EXCLUDE broadcast closes activities in "B" and keeps those in "A". A
     * missing extra counts as null, so EXCLUDE then closes every subclass with a non-null
     * affinity.
     */
    private BroadcastReceiver quitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String currentStack = intent.getStringExtra("key_affinity");
            String action = intent.getAction();

            if ("com.fenlerex.screen.recorder.action.QUIT_EXCLUDE_ACTIVITY".equals(action)) {
                if (!TextUtils.equals(currentStack, getAffinity())) {
                    finish();
                }
            } else if ("com.fenlerex.screen.recorder.action.QUIT_INCLUDE_ACTIVITY".equals(action)) {
                if (TextUtils.equals(currentStack, getAffinity())) {
                    finish();
                }
            } else if (TextUtils.equals(action, "com.fenlerex.screen.recorder.action.QUIT_ALL_INCLUDE_ACTIVITY")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenlerex.screen.recorder.action.QUIT_EXCLUDE_ACTIVITY");
        intentFilter.addAction("com.fenlerex.screen.recorder.action.QUIT_INCLUDE_ACTIVITY");
        intentFilter.addAction("com.fenlerex.screen.recorder.action.QUIT_ALL_INCLUDE_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(quitReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(quitReceiver);
    }

    /**
     * Compared against the broadcast's key_affinity to choose which activities a quit message
     * closes.
     */
    @NonNull
    protected abstract String getAffinity();
}
