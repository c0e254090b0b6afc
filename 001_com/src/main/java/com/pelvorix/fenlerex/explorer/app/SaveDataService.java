/*
 * A short-lived service. Each start or bind runs a preparation step, then posts stopSelf on a
 * Handler to run three seconds later, so the service stops itself after every request. Start
 * requests return START_NOT_STICKY, so the system does not recreate the service after killing it.
 */
package com.pelvorix.fenlerex.explorer.app;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.pelvorix.fenlerex.explorer.esclasses.BaseService;

public class SaveDataService extends BaseService {
    private Handler handler;

    private void scheduleStop() {
        handler = new Handler();
        try {
            try {
                prepareWork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // The stop is posted from the finally block, so it is scheduled even if preparation
            // throws something that the catch above does not handle.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 3000L);
        }
    }

    private void prepareWork() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        scheduleStop();
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        scheduleStop();

        return Service.START_NOT_STICKY;
    }
}
