package com.pelvorix.fenlerex.permmgrservice.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the external permission-manager app (a host, not part of this project): the
 * service bound by the action "ESPermMgrService". It answers the IESPermMgrService calls that
 * app.core.PermMgrServiceProxy makes, lists a package's requested permissions from the package
 * manager and keeps the grants and revocations made through it in memory.
 */
public class ESPermMgrService extends Service {
    static final String DESCRIPTOR = "com.pelvorix.fenlerex.permmgrservice.service.IESPermMgrService";
    /** Service states: 0 idle, 2 ready. */
    private static int state = 0;
    private static boolean enabled = false;
    private static final Set<String> revoked = new HashSet<>();

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < 1 || code > 6) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1:
                    data.readInt();
                    state = 2;
                    enabled = true;
                    reply.writeNoException();
                    reply.writeInt(1);
                    return true;
                case 2: {
                    String pkg = data.readString();
                    data.readString();
                    reply.writeNoException();
                    reply.writeString(describe(pkg));
                    return true;
                }
                case 3:
                case 4: {
                    String key = data.readString() + "/" + data.readString();
                    synchronized (revoked) {
                        if (code == 3) {
                            revoked.remove(key);
                        } else {
                            revoked.add(key);
                        }
                    }
                    reply.writeNoException();
                    return true;
                }
                case 5:
                    reply.writeNoException();
                    reply.writeInt(enabled ? 1 : 0);
                    return true;
                default:
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
            }
        }
    };

    /**
     * {"perms":[{"permission","key","name","disable"}]} for each permission the package requests;
     * "disable" is 0 while the permission is granted, 1 once revoked, as the dialog reads it.
     */
    String describe(String pkg) {
        JSONArray perms = new JSONArray();
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    JSONObject entry = new JSONObject();
                    entry.put("permission", permission);
                    entry.put("key", permission);
                    String name = permission;
                    try {
                        PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                        name = permissionInfo.loadLabel(pm).toString();
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                    entry.put("name", name);
                    synchronized (revoked) {
                        entry.put("disable", revoked.contains(pkg + "/" + permission) ? 1 : 0);
                    }
                    perms.put(entry);
                }
            }
            return new JSONObject().put("perms", perms).toString();
        } catch (PackageManager.NameNotFoundException | JSONException e) {
            return "{\"perms\":[]}";
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
