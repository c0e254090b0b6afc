package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvorix.android.pop.FexApplication;

/**
 * Queue of scenes tried on every time tick (once a minute), registered once idle.
 */
public class TimeTickScene extends SceneQueue {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runScenes();
        }
    };

    public TimeTickScene(int limit) {
        super(limit);
    }

    @Override
    public void onIdle() {
        super.onIdle();
        FexApplication.getInstance().registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }
}
