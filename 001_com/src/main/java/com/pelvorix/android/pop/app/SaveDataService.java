package com.pelvorix.android.pop.app;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.pelvorix.android.pop.esclasses.BaseService;

public class SaveDataService extends BaseService {
    private Handler handler;

    // The service stops itself three seconds later, whether or not saving succeeded.
    private void stopAfterDelay() {
        this.handler = new Handler();
        try {
            flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Posting the stop in finally means the service stops even when flush throws.
            this.handler.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    SaveDataService.this.stopSelf();
                }
            }, 3000L);
        }
    }

    @Override // com.pelvorix.android.pop.esclasses.BaseService, android.app.Service
    public void onDestroy() {
        super.onDestroy();
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        stopAfterDelay();
        return null;
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopAfterDelay();
        // If the process is killed, the system does not recreate the service for this start.
        return START_NOT_STICKY;
    }

    private void flush() {
    }
}
