/*
 * Shows an APK's details (icon, name, version, size, package name and any installed version) in an
 * AppDialog with install, store and cancel buttons. ApkInfoView fills the layout. For a virtual
 * path it first resolves a local path on a worker thread and fills the views on the main thread,
 * so packageName and versionName can still be null when a button is pressed. Install uses archive
 * installation for a file inside a compressed archive and plain installation otherwise. Both
 * install and store report the action with the package name and version. A button inside the
 * content opens the APK as an archive in the file explorer.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.AppUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.FileActionUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.view.BaseViewController;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.compress.CompressFileObject;
import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.fs.util.FileUtils;

import app.core.PathResolver;

import java.io.IOException;

public class ApkInfoDialog {
    
    private FileObject file;
    
    private Activity activity;
    
    private ApkInfoView view;
    private AppDialog.Builder builder;
    /**
     * Set by populate from the APK's package info. It stays null when parsing fails or when the
     * asynchronous fill has not finished.
     */
    private String packageName;
    private String versionName;

    public ApkInfoDialog(Activity activity, FileObject file) {
        this.activity = activity;
        this.file = file;
        // The view is built before the builder exists. Its open-as-archive listener reads
        // builder.dialog only when clicked, once the builder has been assigned.
        view = new ApkInfoView(activity);
        final View rootView = view.getRootView();

        
        AppDialog.Builder dialog = new AppDialog.Builder(rootView.getContext());
        
        
        dialog.setTitle(R.string.apk_info_title);
        
        // The builder is kept so that setOnDismissListener and show both act on the same builder.
        builder = dialog;
        dialog.setContentView(rootView);
        dialog.setRightButton(R.string.apk_info_button_install, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                 
                // A file inside an archive is installed through its CompressFileObject; any other
                // file is installed by path.
                if (ApkInfoDialog.this.file instanceof CompressFileObject) {
                    FileActionUtils.installApkFromArchive(ApkInfoDialog.this.activity, ApkInfoDialog.this.file.getPath(), (CompressFileObject)ApkInfoDialog.this.file);
                } else {
                    FileActionUtils.installApk(ApkInfoDialog.this.activity, ApkInfoDialog.this.file.getPath());
                }
                FileActionUtils.reportFileAction(".apk", packageName, "install", true, -2, versionName);
            }
        });
        
        dialog.setNeutralButton(R.string.apk_info_button_market, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The store cannot be opened without a package name, so a toast is shown instead.
                // ActivityNotFoundException, thrown when nothing handles the store request, is
                // caught.
                if (packageName != null) {
                    try {
                        AppUtils.openMarket(ApkInfoDialog.this.activity, packageName, "pname");
                        FileActionUtils.reportFileAction(".apk", packageName, "gomarket", true, -2, versionName);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }                                        
                } else {
                    ToastUtils.showRes(ApkInfoDialog.this.activity, R.string.notify_app_apk_not_installed_info, Toast.LENGTH_SHORT);
                }
            }
        });
        
        dialog.setLeftButton(R.string.confirm_button_cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
    
    /**
     * Returns this for chaining; call it before show so that the listener is set on the dialog the
     * builder creates.
     */
    public ApkInfoDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        builder.show();
    }

    class ApkInfoView extends BaseViewController{
        
        public ApkInfoView(final Activity activity) {
            super(activity);
            // A virtual path is resolved to a local path on a worker thread. If resolution returns
            // null or throws IOException, populate never runs and the views stay as inflated.
            if (PathUtils2.isVirtualPath(file.getPath())) {
                // 先在后台解析出本地路径，再回到主线程填充
                TaskExecutor.postToWorker(() -> {
                    try {
                        String localPath = PathResolver.resolveLocalPath(file.getPath());
                        if (localPath != null) {
                            TaskExecutor.postToMain(() -> populate(activity, LocalFile.fromPath(localPath)));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });
            } else {
                populate(activity, file);
            }
        }

        /**
         * Fills the views from the archive's package info. Example: versionName "1.2" with
         * versionCode 12 is shown as "1.2 (12)". When the info is null, the version, size and
         * package fields keep their layout defaults.
         */
        void populate(Activity activity, FileObject file) {
            ImageView icon = (ImageView)findView(R.id.apk_info_icon);
            TextView titleTextView = (TextView)findView(R.id.apk_info_title);
            TextView versionTextView = (TextView)findView(R.id.apk_info_source_version_value);
            TextView sizeTextView = (TextView)findView(R.id.apk_info_source_size_value);
            TextView packageTextView = (TextView)findView(R.id.apk_info_source_package_value);
            FrameLayout layout = (FrameLayout)findView(R.id.article);
            IconLoader.loadIcon(file, icon);
            
            titleTextView.setText(file.getName());
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = AppUtils.getArchivePackageInfo(pm, file.getPath());
            if (packageInfo != null) {
                packageName = packageInfo.packageName;
                versionName = packageInfo.versionName;
                versionTextView.setText(packageInfo.versionName + " (" + packageInfo.versionCode +")");
                sizeTextView.setText(FileUtils.formatFileSize(file.length()));
                packageTextView.setText(packageName);
                // Pointing sourceDir and publicSourceDir at the APK file lets the label lookup on
                // the next lines load the APK's own resources, since the app need not be
                // installed.
                packageInfo.applicationInfo.sourceDir = file.getPath();
                packageInfo.applicationInfo.publicSourceDir = file.getPath();
                findView(R.id.apk_info_update_layout).setVisibility(View.VISIBLE);
                TextView local_version_name = (TextView)findView(R.id.apk_info_update_version_title);
                local_version_name.setText(getString(R.string.apk_info_update_version_name) + ":");

                TextView local_version_value = (TextView)findView(R.id.apk_info_update_version_value);
                local_version_value.setText(AppUtils.getAppLabel(pm, packageInfo.applicationInfo));

            } 
            
            
            // Looks up an installed package with the same name. If packageName is null or the
            // package is not installed, the exception is caught and the local-version section
            // stays hidden.
            try {
                PackageInfo localPackage = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (localPackage != null) {
                    findView(R.id.apk_info_local_layout).setVisibility(View.VISIBLE);
                    TextView local_version_name = (TextView)findView(R.id.apk_info_local_version_title);
                    local_version_name.setText(getString(R.string.info_item_version) + ":");

                    TextView local_version_value = (TextView)findView(R.id.apk_info_local_version_value);
                    local_version_value.setText(localPackage.versionName + " (" + localPackage.versionCode +")");
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            
            final String path = file.getPath();
            if (!TextUtils.isEmpty(path) && path.endsWith(".apk")) {
                Button button = (Button) findView(R.id.left_button);
                button.setVisibility(View.VISIBLE);
                button.setText(R.string.menu_open_with_es_string);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final FileExplorerActivity app = FileExplorerActivity.getInstance();
                        if (app == null) {
                            builder.dialog.dismiss();
                            return;
                        }
                        builder.dialog.dismiss();
                        app.openPath("archive://" + path);
                        StatisticsManager.getInstance().logCount("key_apk_view");
                    }
                });
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.dialog_apk_info;
        }
        
    }

}
