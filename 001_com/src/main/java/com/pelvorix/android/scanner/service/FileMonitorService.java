/*
 * Watches storage for file changes and relays them to FileScannerService over a Messenger.
 * onStartCommand starts a RecursiveWatcher over the storage roots and four MediaObservers on the
 * media tables, and both report through scanListener. scanListener sends numbered messages to the
 * bound scanner and counts them in pendingCount. It forces a flush message after 10 sends or after
 * 3 seconds without one. bindLock and the binding flag hold senders in waitForBinding while a
 * connection is pending. onServiceDisconnected rebinds after 3 seconds, and a heartbeat follows 30
 * seconds after each flush callback.
 */
package com.pelvorix.android.scanner.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelvorix.android.pop.esclasses.BaseService;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.Logger;
import com.zenberix.runtime.PermissionUtils;

import app.core.MediaPathUtils;
import app.core.PrefixedThreadFactory;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class FileMonitorService extends BaseService {
    /**
     * Tied to the looper of the thread that creates the service. flushTask, heartbeatTask and the
     * rebind delay all run there.
     */
    private final Handler handler = new Handler();
    /**
     * Messages sent since the last flush message; flushTask, and send on reaching 10, reset it to
     * zero.
     */
    private final AtomicInteger pendingCount = new AtomicInteger(0);

    private RecursiveWatcher watcher;
    /**
     * Null until the first connection and after a failed rebind. onEvent drops events while it is
     * null.
     */
    private volatile Messenger messenger;
    /**
     * Watched camera folders. CopyOnWriteArrayList lets verifyPath and validatePaths remove
     * entries while iterating.
     */
    private CopyOnWriteArrayList<String> watchedPaths;
    private volatile boolean running = false;
    private final Messenger localMessenger = new Messenger(new Handler());
    private final Object bindLock = new Object();
    /**
     * Starts true, so any sender that hits a dead binder before the first connection waits for it.
     */
    private volatile boolean binding = true;
    /**
     * Null until onStartCommand calls createObservers, which is also the check that keeps them
     * from being built twice.
     */
    private List<MediaObserver> observers;

    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.e("FileMonitor", "bind succeffully! thread: " + Thread.currentThread().getName());
            // Setting the messenger and clearing binding under the lock, then notifying, wakes
            // every thread blocked in waitForBinding.
            synchronized (bindLock) {
                messenger = new Messenger(service);
                binding = false;
                bindLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After 3 seconds, rebinds on a fresh thread with binding set to true. If bindService
            // returns false or throws, the messenger is cleared and waiters are released, so they
            // stop waiting and later events are dropped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.e("FileMonitor", "bind exception! try to connect: " + Thread.currentThread().getName());
                            binding = true;
                            boolean bound = false;
                            try {
                                Intent i = new Intent(FileMonitorService.this, FileScannerService.class);
                                bound = bindService(i, connection, BIND_AUTO_CREATE);
                            } catch (Exception e) {
                                StatisticsManager.getInstance().logException("bind scanner service", e);
                            }
                            if (!bound) {
                                synchronized (bindLock) {
                                    messenger = null;
                                    binding = false;
                                    bindLock.notifyAll();
                                }
                            }
                        }
                    });
                    t.start();
                }
            }, 3000);
        }
    };

    private final ScanListener scanListener = new ScanListener() {

        private int pathType = 0;

        // Counts the message, then sends it, retrying only when the binder is dead. Each
        // successful send restarts the 3-second flush timer, so a burst of sends delays the timed
        // flush until the burst ends.
        private void send(Message msg) {
            pendingCount.incrementAndGet();

            // RemoteException时等待重新绑定后重发
            while (true) {
                Messenger target = messenger;
                try {
                    target.send(msg);
                    // Example: on the 10th send since the last flush, a 160407 message is sent at
                    // once and the count goes back to 0, so the timer below is not restarted.
                    if (pendingCount.get() >= 10) {
                        Message flushMsg = Message.obtain(null, 160407);
                        messenger.send(flushMsg);
                        pendingCount.set(0);
                        Logger.e("FileMonitor", "send flush event due to arrive the number threshold!");
                    }
                } catch (RemoteException e) {
                    Logger.e("FileMonitor", "msg: " + e);
                    e.printStackTrace();
                    // A dead binder makes send() wait for rebinding and retry the same message;
                    // any other RemoteException drops it.
                    if (!(e instanceof DeadObjectException)) {
                        return;
                    }
                    synchronized (bindLock) {
                        // Only marks a rebind as pending if no other thread has already installed
                        // a new messenger. Otherwise that finished connection would be waited on
                        // forever.
                        if (messenger == target) {
                            binding = true;
                        }
                    }
                    waitForBinding();
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (pendingCount.get() != 0) {
                    handler.removeCallbacks(flushTask);
                    handler.postDelayed(flushTask, 3000);
                }
                return;
            }
        }

        // A pathType of 0 means unknown. Unless operate is 512, 64 or 1024, the type is read from
        // disk, and a path that is neither file nor directory returns false so the event is
        // dropped. Directories under 128 or 256 join the watched tree, and paths of unknown type
        // under 64 or 512 are unwatched.
        private boolean handlePath(int operate, String path) {
            if (pathType == 0 && operate != 512 &&
                    operate != 64 && operate != 1024) {
                //进行文件或文件夹判断
                File file = new File(path);
                if (file.isDirectory()) {
                    pathType = 1;
                } else if (file.isFile()) {
                    pathType = 2;
                } else {
                    return false;
                }
            }

            if (pathType == 2) {
                ;
            } else if (pathType == 1) {
                if ((operate == 128 || operate == 256) && null != watcher) {
                    watcher.watchTree(path);
                }
            } else {
                if ((operate == 64 || operate == 512) && null != watcher) {
                    watcher.unwatch(path);
                }
            }
            return true;
        }

        // Example: with watched [/sdcard/DCIM/Camera], the path /sdcard/DCIM/Camera/a.jpg removes
        // that folder and sends a 161025 message with event 99. The list is now empty, so all
        // observers are unregistered. Only the first matching folder is handled per call.
        private void verifyPath(String path) {
            // 路径位于某个监控目录下时移除该目录，全部移除后取消MediaObserver的监测
            Logger.e("FileMonitor", "verify path for content observer: " + path);
            for (String p : watchedPaths) {
                if (path.startsWith(p)) {
                    Logger.e("FileMonitor", "remove path from content observer: " + p);
                    watchedPaths.remove(p);
                    Bundle b = new Bundle();
                    b.putInt("EVENT_ID", 99);
                    b.putString("PATH", p);
                    Message msg = Message.obtain(null, 161025);
                    msg.setData(b);
                    send(msg);
                    break;
                }
            }

            if (watchedPaths.isEmpty()) {
                for (MediaObserver observer : observers) {
                    getContentResolver().unregisterContentObserver(observer);
                }
                Logger.e("FileMonitor", "unregister all Content Observers");
            }
        }

        // Each flush pushes the heartbeat another 30 seconds out, so a heartbeat goes out only
        // after 30 seconds with no flush.
        @Override
        public void onFlush() {
            // post a heartbeat delay message
            handler.removeCallbacks(heartbeatTask);
            handler.postDelayed(heartbeatTask, 30000);
        }

        // Events are dropped while unbound or when the path is empty. When u is 1 and folders are
        // still watched, the path is checked against them first. The incoming t seeds pathType,
        // which handlePath may resolve before the 160325 message is built.
        @Override
        public void onEvent(int u, int operate, String path, int t) {
            if (null == messenger) {
                return;
            }

            if (TextUtils.isEmpty(path)) {
                return;
            }

            if (u == 1 && !watchedPaths.isEmpty()) {
                verifyPath(path);
            }

            pathType = t;
            if (!handlePath(operate, path)) {
                return;
            }

            Bundle b = new Bundle();
            b.putInt("OPERATE", operate);
            b.putInt("EVENT_ID", eventId(operate));
            b.putString("PATH", path);
            b.putInt("PATH_TYPE", pathType);
            Message msg = Message.obtain(null, 160325);
            msg.setData(b);
            send(msg);
        }

        private int eventId(int operate) {
            switch (operate) {
                case 4:
                case 8:
                    return 2;
                case 64:
                case 512:
                    return 3;
                case 128:
                case 256:
                    return 1;
            }

            return 0;
        }
    };

    /**
     * A missing watched folder is removed from the list. For an existing one, a sibling probe file
     * named path + ".escheck.tmp" is toggled: created when absent, deleted when present.
     */
    private void validatePaths() {
        if (null == watchedPaths) {
            return;
        }

        for (String path : watchedPaths) {
            File file = new File(path);
            if (file.exists()) {
                file = new File(path + ".escheck.tmp");
                if (file.exists()) {
                    Logger.e("FileMonitor", "delete test file:" + file.getAbsolutePath());
                    file.delete();
                    continue;
                }

                Logger.e("FileMonitor", "create test file:" + file.getAbsolutePath());
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.e("FileMonitor", "no exist path:" + path);
                watchedPaths.remove(path);
            }
        }
    }

    /**
     * All four observers share one executor with no core threads, at most one thread and a
     * 60-second idle timeout. They also share watchedPaths, the handler and scanListener.
     */
    private void createObservers() {
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(0, new PrefixedThreadFactory("MediaStoreMonitorThread"));
        executor.setMaximumPoolSize(1);
        executor.setKeepAliveTime(60, TimeUnit.SECONDS);

        observers = new CopyOnWriteArrayList<MediaObserver>();
        MediaObserver observer = new MediaObserver(this, executor, handler, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, watchedPaths, scanListener);
        observers.add(observer);

        observer = new MediaObserver(this, executor, handler, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, watchedPaths, scanListener);
        observers.add(observer);

        observer = new MediaObserver(this, executor, handler, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, watchedPaths, scanListener);
        observers.add(observer);

        observer = new MediaObserver(this, executor, handler, MediaStore.Files.getContentUri("external"), watchedPaths, scanListener);
        observers.add(observer);
    }

    public static void startMonitor(Context context) {
        context.startService(new Intent(context, FileMonitorService.class));
    }

    /**
     * Blocks until binding is cleared by a connection or a failed rebind. An interrupt is printed
     * and the wait continues.
     */
    private void waitForBinding() {
        Logger.e("FileMonitor", "wait for binding successfully!" + Thread.currentThread().getName());
        synchronized (bindLock) {
            while (binding) {
                try {
                    bindLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.e("FileMonitor", "find binding successfully!");
    }

    /**
     * Does nothing when no message is pending. The count is cleared before sending, so it is reset
     * even when unbound.
     */
    private final Runnable flushTask = new Runnable() {

        @Override
        public void run() {
            if (pendingCount.get() == 0) {
                return;
            }

            Message msg = Message.obtain(null, 160407);
            try {
                pendingCount.set(0);
                if (null != messenger) {
                    messenger.send(msg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.e("FileMonitor", "send flush event due to TimeOut threshold!");
        }
    };

    /**
     * Sends event 100 as a 161025 message; without a messenger it sends nothing.
     */
    private final Runnable heartbeatTask = new Runnable() {

        @Override
        public void run() {
            Bundle b = new Bundle();
            b.putInt("EVENT_ID", 100);
            Message msg = Message.obtain(null, 161025);
            msg.setData(b);

            try {
                if (null != messenger) {
                    messenger.send(msg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return localMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without permission, watchedPaths stays null and no bind happens. onStartCommand then
        // sets them up once permission is granted.
        if (!PermissionUtils.hasStoragePermissions(this)) {
            return;
        }
        Logger.e("FileMonitor", "onCreate");
        // Left false here; onStartCommand sets it once the watcher and observers are set up.
        running = false;
        bindScanner();
    }

    /** Lists the watched camera folders and binds the scanner service on a new thread. */
    private void bindScanner() {
        // Filled before the bind thread starts, so onStartCommand's null check sees the list at
        // once.
        watchedPaths = new CopyOnWriteArrayList<String>(MediaPathUtils.getCameraFolders());

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.e("FileMonitor", "绑定文件扫描服务");
                try {
                    Intent i = new Intent(FileMonitorService.this, FileScannerService.class);
                    bindService(i, connection, BIND_AUTO_CREATE);
                } catch (Exception e) {
                    StatisticsManager.getInstance().logException("bind scanner service", e);
                }
            }
        });
        t.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the watcher, unbinding and unregistering observers share one try block, and any
        // exception is only logged.
        running = false;
        try {
            if (null != watcher) {
                watcher.stopAll();
            }
            unbindService(connection);

            if (null != observers) {
                for (MediaObserver observer : observers) {
                    getContentResolver().unregisterContentObserver(observer);
                }
            }
        } catch (Exception e) {
            Logger.d(e.toString());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeat start while running changes nothing. Without permission, START_NOT_STICKY is
        // returned and running stays false, so a later start tries again.
        if (running) {
            Logger.e("FileMonitor", "文件监控服务已运行中...");
            return START_STICKY;
        }
        Logger.e("FileMonitor", "monitor service starting");

        if (!PermissionUtils.hasStoragePermissions(this)) {
            return START_NOT_STICKY;
        }

        if (null == watchedPaths) {
            bindScanner();
        }

        running = true;
        // The watcher thread watches every storage root and then validates the camera folders. It
        // runs at maximum priority.
        if (null == watcher) {
            watcher = new RecursiveWatcher(scanListener);
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    List<String> roots = MediaPathUtils.getStorageRoots();
                    int size = roots.size();
                    String[] rootDirs = new String[size];
                    int i = 0;
                    for (String dir : roots) {
                        rootDirs[i++] = dir;
                    }

                    for (String r : rootDirs) {
                        watcher.watchTree(r);
                    }

                    validatePaths();
                }
            });
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
        }

        // The observers are built here, but they are registered on a new thread after
        // MediaObserver.initStats. Each one watches its URI together with all descendant URIs.
        if (null == observers) {
            createObservers();
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    MediaObserver.initStats(FileMonitorService.this);

                    for (MediaObserver observer : observers) {
                        getContentResolver().registerContentObserver(observer.getUri(), true, observer);
                    }
                }
            });
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
        }

        return START_STICKY;
    }
}
