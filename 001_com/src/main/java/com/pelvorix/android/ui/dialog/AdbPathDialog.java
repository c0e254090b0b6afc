package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.impl.adb.AdbConnector;

import app.core.ProgressDialogHelper;

public class AdbPathDialog {
    private final Context context;
    private EditText pathInput = null;
    private EditText portInput = null;
    private EditText nameInput = null;

    private AppDialog dialog;
    
    private View view;
    
    /**
     * Path of the entry being edited, set by prefill; connectAndSave uses it as the key to read
     * the old mount name and options and to remove the old entry.
     */
    private String oldPath;
    
    /**
     * Becomes true only in prefill, and then connectAndSave replaces the stored entry instead of
     * adding one.
     */
    private boolean editMode = false;

    public AdbPathDialog(Context context) {
        this.context = context;
        initViews();
        buildDialog();
    }
    
    private void buildDialog() {
        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setContentView(view);
        builder.setConfirmButton(R.string.confirm_button_ok, (dialog, which) -> connectAndSave());
        builder.setCancelButton(R.string.confirm_button_cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        
        builder.setTitle(R.string.adb_title);
        dialog = builder.create();
        
    }
    
    private String buildPath() {
        String newPath = pathInput.getText().toString().trim();
        // Leading slashes or backslashes are removed so that the scheme prefix added below is
        // followed directly by the host.
        while(newPath.startsWith("/")||
                newPath.startsWith("\\"))
            newPath = newPath.substring(1);

        if(newPath.length() == 0)
            return null;
        
        String port = portInput.getText().toString().trim();
        // Trailing slashes are dropped only when a port follows, so the port attaches straight to
        // the host; without a port they are kept.
        if (port.length() > 0) {
            while (newPath.endsWith("/"))
                newPath = newPath.substring(0, newPath.length() - 1);
            newPath = newPath + ":" + port;
        }
        
        newPath = "adb://" + newPath;
        
        // Adds one trailing slash only when the path does not already end in one.
        if (newPath.charAt(newPath.length() -1) != '/') {
        	newPath = newPath + "/";
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append(newPath);
        
        return sb.toString();
    }
    
    private void initViews() {
        final ThemedLayoutInflater inflater = ThemedLayoutInflater.from(context);
        view = inflater.inflate(R.layout.dialog_adb_path, null);
        pathInput = view.findViewById(R.id.ip_1);
        portInput = view.findViewById(R.id.port);
        nameInput = view.findViewById(R.id.name);     
        

        
        pathInput.requestFocus();
        
    }
    
    /**
     * An empty host stops here with a toast. Otherwise the connection test and the settings writes
     * run on a worker thread behind a progress dialog.
     */
    private void connectAndSave() {
        String path = this.buildPath();
        if(path == null) {
            ToastUtils.showText(this.context, 
                    this.context.getResources().getString(R.string.invalid_path), Toast.LENGTH_LONG);
            return;
        }

        ProgressDialogHelper.showProgressById(this.context, R.string.app_name, R.string.adb_connecting);

        new Thread(new Runnable() {

            
            public void run() {

                boolean conneted = testConnection(path);
                if(!conneted ) {
                    // The context is cast to Activity for runOnUiThread, so this dialog must be
                    // built with an Activity context.
                    final Activity activity = (Activity) AdbPathDialog.this.context;
                    activity.runOnUiThread(new Runnable() {

                        
                        public void run() {
                            ToastUtils.showText(AdbPathDialog.this.context, 
                                    AdbPathDialog.this.context.getResources().getString(R.string.adb_connection_failed, PathUtils2.toDisplayPath(path)), Toast.LENGTH_LONG);

                        }});
                    // On failure only the progress dialog closes, and the input dialog stays open
                    // for a correction.
                    ProgressDialogHelper.dismissProgress();
                    return;
                }

                String name = nameInput.getText().toString().trim();

                // 名称为空时，取路径名
                if (name.length() == 0) {
                    name = PathUtils2.getNameFromPath(path);
                }

                // When editing, the old mount name and server options are read before removeServer
                // deletes them. They are then written again under the new path.
                if(!editMode) {
                    // 新建ADB映射盘
                    AppSettings.getInstance().addServer(path, name);
                } else {
                    // 编辑
                    // 记录旧的镜像盘名称
                    String OldMountName = AppSettings.getInstance().getMountName(oldPath);
                    // 删除旧的镜像盘
                    AppSettings.getInstance().removeServer(oldPath);
                    // 再保存新的编辑后的镜像盘信息
                    AppSettings.getInstance().addServerWithOption(path, name, AppSettings.getInstance().getServerOption(oldPath));
                    // 有旧的名称再保存
                    if (CommonUtils.isNotBlank(OldMountName)) {
                        // 保存
                        AppSettings.getInstance().setMountName(path, OldMountName);
                    }
                }
                
                ProgressDialogHelper.dismissProgress();

                final Activity activity = (Activity) AdbPathDialog.this.context;
                activity.runOnUiThread(new Runnable() {

                    
                    public void run() {
                        dialog.dismiss();
                    }

                });


            }
        }).start();

    }
    
    /**
     * Splits the stored host and port on ':' into the two inputs. A path without a port leaves the
     * port input empty.
     */
    private void prefill(String oldPath, String oldName) {
        this.oldPath = oldPath;
        if (oldPath != null && oldPath != null) {
            editMode = true;
            String path = PathUtils2.getHostAndPort(oldPath);
            
            String[] fields = path.split(":");
            
            pathInput.setText(fields[0]);
            
            if(fields.length > 1)
                portInput.setText(fields[1]);
            
            if (oldName != null && oldName.length() > 0) {
                nameInput.setText(oldName);
            }

            // 镜像盘有名称，则禁止编辑名称和路径
            String OldMountName = AppSettings.getInstance().getMountName(this.oldPath);
            
            // Once a mount name exists, the name and host inputs are greyed and disabled, but the
            // port stays editable.
            if (CommonUtils.isNotBlank(OldMountName)) {
                int grayColor = this.context.getResources().getColor(2131100218);

               // 灰色字体
               nameInput.setTextColor(grayColor);
               nameInput.setEnabled(false);
               
               pathInput.setTextColor(grayColor);
               pathInput.setEnabled(false);
            }
        }
    }
    /**
     * Returns true only for a valid adb path that AdbConnector reports as reachable. Any exception
     * during the check counts as a failure.
     */
    private boolean testConnection(String path) {
		if (PathUtils2.isInvalidPath(path)) {
			return false;
		}
		if (PathUtils2.isAdbPath(path)) {
			try {
				return AdbConnector.checkConnection(path);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}
    
    public AdbPathDialog(Context context, String oldPath,String oldName) {
        this.context = context;
        initViews();
        // prefill needs the views from initViews, and it must also set editMode before buildDialog
        // wires the confirm button.
        prefill(oldPath, oldName);
        buildDialog();
        
    }
    
    public void show() {
        dialog.show();
    }
}
