/*
 * Shows a dialog listing the permissions one package requests, with each row read from a shared
 * JSONArray that PermissionAdapter renders. When the feature may be on, show() first asks
 * PermissionServiceClient whether it really is, and puts up a progress dialog if no list exists
 * after 800 ms. showDialog then builds the ListView and calls loadPermissions, which fills the
 * array either by merging the service's JSON with PackageManager data or from PackageManager
 * alone, and posts a refresh through the handler. Clicking a row that carries a service key grants
 * or revokes that permission and reloads.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import com.pelvorix.android.pop.esclasses.LocaleHelper;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.widget.ScanProgressDialog;

import app.core.PermissionServiceClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionsDialog {

    private Context context;
    private String packageName;
    /**
     * Set by the constructor and overwritten by show() with the service's answer; it picks the
     * title, whether service entries are used, and the default checkbox visibility.
     */
    private boolean permissionsEnabled;

    /**
     * Chooses the loadPermissions branch: true merges the service's list with the requested
     * permissions, false uses PackageManager only.
     */
    private boolean remoteMode;

    private PermissionAdapter adapter;

    /**
     * Rows rendered by the adapter, replaced as a whole by each load; null until the first load,
     * when getCount reports 0.
     */
    private JSONArray permissions;
    /**
     * Created in the constructor, so it posts to the constructing thread's looper; the list
     * refresh and the delayed progress dialog both run through it.
     */
    private Handler handler;

    private AppDialog dialog;

    /**
     * Created only when the service hasn't answered within 800 ms; onResult dismisses it if
     * present.
     */
    ScanProgressDialog progressDialog = null;

    public PermissionsDialog(Context context, final String packageName,
            boolean permissionsEnabled, boolean remoteMode) {
        super();
        this.context = context;
        this.packageName = packageName;
        // The no-argument Handler needs a Looper on the calling thread, normally the main thread.
        this.handler = new Handler();
        this.permissionsEnabled = permissionsEnabled;
        this.remoteMode = remoteMode;

    }

    /**
     * Called from showDialog before the adapter exists; this works because notifyDataSetChanged is
     * posted rather than run inline, so on the handler's thread it runs after showDialog has
     * assigned adapter.
     */
    private void loadPermissions() {

        if (remoteMode) {
            try {
                // A RemoteException from the query itself is logged and no list is loaded.
                PermissionServiceClient.queryPermission(packageName,
                        LocaleHelper.currentLanguage,
                        new PermissionServiceClient.StringCallback() {
                            @Override
                            public void onResult(final String jsonResult) {
                                try {
                                    // With the feature off the service's entries are ignored, so
                                    // every requested permission becomes a label-only row.
                                    if (permissionsEnabled) {
                                        JSONObject jsonObject = new JSONObject(jsonResult);
                                        permissions = jsonObject.getJSONArray("perms");
                                    } else {
                                        permissions = new JSONArray();
                                    }

                                    PackageManager pm = context.getPackageManager();
                                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

                                    JSONArray inSystemPerms = new JSONArray();
                                    JSONArray inPkgPerms = new JSONArray();

                                    if (null != packageInfo.requestedPermissions) {
                                        // Result order: service entries matching a requested
                                        // permission, in request order, then service entries whose
                                        // permission is "-", then requested permissions the
                                        // service lacks. For example requested [A, B] with service
                                        // entries [A, -, C] gives [A, -, label of B]; C is
                                        // dropped, and a service entry listed twice is added
                                        // twice.
                                        for (String permission : packageInfo.requestedPermissions) {
                                            boolean isNative = false;
                                            for (int i = 0; i < permissions.length(); i++) {
                                                JSONObject jsonObject = permissions.getJSONObject(i);
                                                if (permission.equals(jsonObject.getString("permission"))) {
                                                    inSystemPerms.put(jsonObject);
                                                    isNative = true;
                                                }
                                            }
                                            if (!isNative) {
                                                // An unknown permission becomes a key-less row with
                                                // disable 0, so it can't be toggled; one
                                                // PackageManager can't resolve is skipped without
                                                // ending the loop.
                                                JSONObject jo = new JSONObject();
                                                try {
                                                    PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                                                    CharSequence label = permissionInfo.loadLabel(pm);
                                                    jo.put("name", label);
                                                    jo.put("disable", 0);
                                                    inPkgPerms.put(jo);
                                                } catch (PackageManager.NameNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    // append the entries whose permission is "-"
                                    for (int i = 0; i < permissions.length(); i++) {
                                        JSONObject jsonObject = permissions.getJSONObject(i);
                                        if (jsonObject.getString("permission").equals("-")) {
                                            inSystemPerms.put(jsonObject);
                                        }
                                    }
                                    for (int i = 0; i < inPkgPerms.length(); i++) {
                                        inSystemPerms.put(inPkgPerms.get(i));
                                    }
                                    permissions = inSystemPerms;
                                    // Posted so the adapter is notified on the handler's thread
                                    // whichever thread delivers onResult.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                } catch (JSONException e) {
                                    // A failure while building the merged list is only logged, and
                                    // no refresh is posted for that load.
                                    e.printStackTrace();
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            try {
                // Every requested permission with a resolvable label becomes a key-less row, so no
                // checkbox shows and clicks do nothing.
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

                JSONArray inSystemPerms = new JSONArray();
                JSONArray inPkgPerms = new JSONArray();

                if (null != packageInfo.requestedPermissions) {
                    for (String permission : packageInfo.requestedPermissions) {
                        JSONObject jo = new JSONObject();
                        try {
                            PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                            CharSequence label = permissionInfo.loadLabel(pm);
                            jo.put("name", label);
                            jo.put("disable", 0);
                            inPkgPerms.put(jo);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                for (int i = 0; i < inPkgPerms.length(); i++) {
                    inSystemPerms.put(inPkgPerms.get(i));
                }
                permissions = inSystemPerms;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                // Failures, including NameNotFoundException for a missing package, are logged and
                // leave permissions as it was.
                e.printStackTrace();
            }

        }

    }

    private void showDialog() {

        loadPermissions();

        ListView listView = new ListView(context);
        listView.setSelector(2131232789);
        listView.setDivider(context.getResources().getDrawable(2131233238));
        listView.setFocusable(true);
        listView.setCacheColorHint(0x00000000);

        int titleResId;

        // The title depends on whether the feature turned out to be on.
        if (permissionsEnabled) {
            titleResId = 2131822170;
        } else {
            titleResId = 2131823578;
        }

        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setTitle(titleResId);
        builder.setContentView(listView);

        dialog = builder.create();

        adapter = new PermissionAdapter();

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = adapter.getItem(position);
                // Only entries from the service have a key. "disable" 1 means the permission is
                // currently off, so clicking grants it, and revokes one that is on; the list is
                // then reloaded.
                if (jsonObject.has("key")) {
                    try {
                        String key = jsonObject.getString("key");
                        if (jsonObject.getInt("disable") == 1) {
                            PermissionServiceClient.grantPermission(packageName, key);
                        } else {
                            PermissionServiceClient.revokePermission(packageName, key);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    loadPermissions();
                }
            }
        });
        dialog.show();
    }

    /**
     * When the feature may be on, its real state is asked for before the dialog is built;
     * otherwise the dialog opens at once.
     */
    public void show() {

        if (permissionsEnabled) {
            try {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // adapter is still null only if showDialog hasn't run, so the progress
                        // dialog appears only for answers slower than 800 ms.
                        if (null == adapter) {
                            progressDialog = new ScanProgressDialog(context);
                            progressDialog.setCancelable(false);
                            progressDialog.setStyle(ScanProgressDialog.ProgressStyle.roll);
                            progressDialog.setMessage(context.getString(2131822963));
                            progressDialog.setTitle(context.getString(2131822170));
                            progressDialog.show();
                        }
                    }
                }, 800);
                PermissionServiceClient
                        .requestPermissionState(new PermissionServiceClient.BooleanCallback() {
                            @Override
                            public void onResult(final boolean nativePermissionsEnabled) {
                                if (null != progressDialog) {
                                    progressDialog.dismiss();
                                }
                                // A false answer hides the checkboxes and drops the service
                                // entries even in remote mode.
                                permissionsEnabled = nativePermissionsEnabled;
                                showDialog();
                            }
                        });
            } catch (Exception e) {
                // If the state request throws, the dialog still opens with the feature treated as
                // off.
                permissionsEnabled = false;
                showDialog();
            }

        } else {
            showDialog();
        }

    }

    class PermissionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (permissions == null) {
                return 0;
            }
            return permissions.length();
        }

        @Override
        public JSONObject getItem(int position) {
            JSONObject object = null;
            try {
                // An out-of-range position raises JSONException, which is logged, and null is
                // returned.
                object = permissions.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // The icon is hidden only on fresh inflation; a recycled view already has it hidden.
            if (convertView == null) {
                view = ThemedLayoutInflater.from(context).inflate(2131493344, null);
                view.findViewById(R.id.icon).setVisibility(View.GONE);
            } else {
                view = convertView;
            }
            TextView textView = (TextView) view.findViewById(2131296848);
            CheckBox checkBox = (CheckBox) view.findViewById(2131296845);

            if (permissionsEnabled) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            JSONObject json = getItem(position);
            try {
                textView.setText(json.getString("name"));

                // Ticked means "disable" is 0, i.e. the permission is on.
                checkBox.setChecked(json.getInt("disable") == 0);

                if (json.has("key")) {
                    textView.setTextColor(context.getResources().getColor(
                            2131100412));
                } else {
                    textView.setTextColor(context.getResources().getColor(
                            2131100413));
                }

                // Overrides the visibility set from permissionsEnabled for every row that parses:
                // keyed rows show the checkbox, key-less rows hide it while keeping its space.
                if (!json.has("key")) {
                    checkBox.setVisibility(View.INVISIBLE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }

    }

}
