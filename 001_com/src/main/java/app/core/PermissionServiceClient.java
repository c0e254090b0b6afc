package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.CommonUtils;

import java.util.List;

/**
 * Each call binds a new connection to the "ESPermMgrService" action and does its work in
 * onServiceConnected; nothing here unbinds.
 */
public class PermissionServiceClient {

    /**
     * The "ESPermMgrService" action made explicit with the service that answers it, since a
     * service intent must name its component.
     */
    private static Intent serviceIntent() {
        Intent intent = new Intent("ESPermMgrService");
        List<ResolveInfo> services = FexApplication.getInstance().getPackageManager().queryIntentServices(intent, 0);
        if (!services.isEmpty()) {
            intent.setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
        }
        return intent;
    }

    /**
     * Receives the permission value, or null when the remote call failed.
     */
    public interface StringCallback {

        void onResult(String value);
    }

    public interface BooleanCallback {

        void onResult(boolean value);
    }

    /**
     * Returns before the grant happens; remote errors are only printed.
     */
    public static void grantPermission(final String packageName, final String permission) throws RemoteException {
        ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The proxy wraps the binder handed over on connection.
                PermMgrServiceProxy mgr = new PermMgrServiceProxy(service);
                try {
                    mgr.grantPermission(packageName, permission);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        FexApplication.getInstance().bindService(serviceIntent(), conn, Context.BIND_AUTO_CREATE);
    }

    public static void revokePermission(final String packageName, final String permission) throws RemoteException {
        ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PermMgrServiceProxy mgr = new PermMgrServiceProxy(service);
                try {
                    mgr.revokePermission(packageName, permission);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        FexApplication.getInstance().bindService(serviceIntent(), conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Always returns null; the real value arrives later through callback.
     */
    public static String queryPermission(final String packageName, final String permission, final StringCallback callback) throws RemoteException {
        ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PermMgrServiceProxy mgr = new PermMgrServiceProxy(service);
                String value = null;
                try {
                    value = mgr.getPermissionValue(packageName, permission);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Called even after a RemoteException, then with null.
                callback.onResult(value);
            }
        };

        FexApplication.getInstance().bindService(serviceIntent(), conn, Context.BIND_AUTO_CREATE);

        return null;
    }

    /**
     * Runs its polling on a new thread because it sleeps and calls the service repeatedly.
     */
    public static void requestPermissionState(final BooleanCallback callback) throws RemoteException {
        ServiceConnection conn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                // Keeps sleeps and remote calls off the thread that delivers onServiceConnected.
                new Thread() {
                    @Override
                    public void run() {
                        PermMgrServiceProxy mgr = new PermMgrServiceProxy(binder);
                        final boolean enabled;
                        try {
                            boolean value = mgr.isEnabled();
                            // Already enabled: report true at once and skip all state handling.
                            if (value) {
                                final boolean ff = value;
                                CommonUtils.postToMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResult(ff);
                                    }
                                });
                                return;
                            }
                            int state = mgr.getServiceVersion();
                            // Only states 0 and 3 trigger setEnabled(false) and the polling below;
                            // any other state goes straight to the final check.
                            if (state == 0 || state == 3) {
                                mgr.setEnabled(false);
                                // Poll until the service leaves state 1
                                do {
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
                                    }
                                    state = mgr.getServiceVersion();
                                    if (state == 1) {
                                        continue;
                                    }
                                    if (state == 3) {
                                        break;
                                    }
                                    if (state == 2) {
                                        // Waits up to 20 x 100 ms, about two seconds, for
                                        // isEnabled to turn true.
                                        for (int i = 0; i < 20; ++i) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                            }
                                            if (mgr.isEnabled()) {
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    if (state == 4) {
                                        break;
                                    }
                                } while (true);
                            }
                            // States 3 and 4 report false without another remote call.
                            enabled = (state != 3) && (state != 4) ? mgr.isEnabled() : false;
                            // Results from the normal paths are posted to the main thread.
                            CommonUtils.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(enabled);
                                }
                            });
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            // Runs on the worker thread, unlike the posted results.
                            callback.onResult(false);
                        }
                    }
                }.start();
            }
        };
        FexApplication.getInstance().bindService(serviceIntent(), conn, Context.BIND_AUTO_CREATE);
    }
}
