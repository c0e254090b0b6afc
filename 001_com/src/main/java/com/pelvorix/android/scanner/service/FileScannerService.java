package com.pelvorix.android.scanner.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import app.core.ScanResultStore;

/**
 * Takes the file monitor's messages on its own thread and hands them to the file index:
 * 160325 a file event (EVENT_ID, OPERATE, PATH, PATH_TYPE), 161025 a watched camera folder to
 * look at again (EVENT_ID 99, PATH) or the heartbeat (EVENT_ID 100), 160407 write what is
 * pending. The heartbeat writes too.
 */
public class FileScannerService extends Service {
    private HandlerThread thread;
    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("FileScanner");
        thread.start();
        messenger = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ScanResultStore store = ScanResultStore.getInstance();
                Bundle data = msg.getData();
                switch (msg.what) {
                    case 160325:
                        store.onFileEvent(data.getInt("EVENT_ID"), data.getInt("OPERATE"), data.getString("PATH"),
                                data.getInt("PATH_TYPE"));
                        break;
                    case 161025:
                        if (data.getInt("EVENT_ID") == 99) {
                            store.onMediaChanged(99, data.getString("PATH"));
                        }
                        store.flush();
                        break;
                    case 160407:
                        store.flush();
                        break;
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        thread.quitSafely();
        super.onDestroy();
    }
}
