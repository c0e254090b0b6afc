package com.pelvorix.android.ui.notification;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pelvorix.android.pop.esclasses.BaseService;

/**
 * Bound service that keeps the process in the foreground while ProgressNotification shows a
 * running task.
 */
public class ESTaskService extends BaseService {
    private final TaskBinder binder = new TaskBinder();

    public class TaskBinder extends Binder {
        public ESTaskService getService() {
            return ESTaskService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }
}
