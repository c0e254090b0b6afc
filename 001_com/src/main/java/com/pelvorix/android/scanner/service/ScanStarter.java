/*
 * Runs at most one storage index scan at a time, on a background thread. It opens a scan on
 * ScanResultStore and a session on ScanIndex, loads cached results, then runs IndexScanTask over
 * the storage roots. onDone closes the session and the scan and clears the running flag.
 */
package com.pelvorix.android.scanner.service;

import app.core.MediaPathUtils;
import app.core.ScanIndex;
import app.core.ScanResultStore;
import app.core.IndexScanTask;

import com.pelvorix.android.util.AppNullUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScanStarter {
    private static AtomicBoolean running = new AtomicBoolean(false);

    public static void runScan() {
        // compareAndSet lets only one caller through until onDone resets the flag.
        if (!running.compareAndSet(false, true)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (AppNullUtils.isAppNull()) {
                    return;
                }

                ScanResultStore.getInstance().beginScan();
                ScanIndex.getInstance().startSession();

                ScanResultStore.getInstance().loadCache();

                IndexScanTask.Callback callback = new IndexScanTask.Callback() {
                    @Override
                    public void onDone() {
                        running.set(false);
                        ScanIndex.getInstance().endSession();
                        ScanResultStore.getInstance().endScan();
                    }

                    @Override
                    public void onError() {
                    }
                };

                new IndexScanTask(callback).execute(MediaPathUtils.getStorageRoots());
            }
        }).start();
    }
}
