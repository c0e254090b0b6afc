/*
 * A scene queue that listens for the system low-battery broadcast once it goes idle. It then
 * passes the battery percentage to each queued scene and runs them.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.Logger;

public class LowBatteryWatcher extends SceneQueue {
    private BatteryReceiver receiver = new BatteryReceiver();

    public LowBatteryWatcher(int limit) {
        super(limit);
    }

    @Override
    public void onIdle() {
        super.onIdle();

        // Only ACTION_BATTERY_LOW is registered, so the receiver fires when the system reports low
        // battery, not on every level change.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        FexApplication.getInstance().registerReceiver(this.receiver, filter);
    }

    private class BatteryReceiver extends BroadcastReceiver {
        private BatteryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Multiplying before dividing keeps integer precision: level 30 on a scale of 200
            // gives 3000 / 200 = 15.
            int pct = level * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            Logger.d("========LowBattery " + pct);

            for (AbstractSceneUnlocker scene : LowBatteryWatcher.this.scenes) {
                scene.putParam("battery", pct);
            }

            LowBatteryWatcher.this.runScenes();
        }
    }
}
