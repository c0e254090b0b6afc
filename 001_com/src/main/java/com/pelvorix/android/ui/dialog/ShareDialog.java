/*
 * Lets the user send a share link for a file to another app that accepts plain-text sends. The
 * constructor builds a progress dialog that lists those apps with its items disabled. share()
 * shows that dialog. For cloud paths it asks for a link straight away. For local paths it first
 * runs an ArchiveTask that copies the file into a share folder under the user's root, and asks for
 * the link when the task reaches state 4. createShareLink runs on a background thread, fills the
 * URL fields, then enables the items. Every dialog change goes through updateMessage onto the UI
 * thread.
 */
package com.pelvorix.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.pelvorix.android.pop.utils.ToastHelper;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.PathFile;
import com.pelvorix.fs.impl.pcs.PcsFileSystem;

import app.core.ArchiveTask;
import app.core.ConfigUtil;
import app.core.ConnectionManager;
import app.core.EventSource;
import app.core.LoginManager;
import app.core.Task;
import app.core.TaskListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ShareDialog {
    private Activity activity = null;
    private String filePath = null;
    /**
     * Set only for local paths; stays null when a cloud file is shared directly.
     */
    ArchiveTask downloadTask = null;
    private String shareUrl = null;
    private String rawShareUrl = null;
    /**
     * Filled only for PCS paths, and only when a short URL is returned; otherwise the click
     * handler falls back to rawShareUrl.
     */
    private String publicShareUrl = null;
    private String currentPath = null;
    private String shareFolderName = "/ES云分享";
    /**
     * Set when dismissing the dialog cancels a task in state 2, so the state-5 failure message
     * that follows the cancel is not shown.
     */
    private boolean linkSent = false;
    private AppDialog progressDialog;

    public ShareDialog(final Activity activity, final String filePath, final DialogInterface.OnDismissListener listener) {
        this.activity = activity;
        this.filePath = filePath;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        PackageManager packageManager = this.activity.getPackageManager();
        // Kept final because the click listener indexes this same filtered list.
        final List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        // Exclude this app itself from the share targets
        List ownTargets = new ArrayList();
        for (int i = 0; i < resolveInfos.size(); i++) {
            String packageName = resolveInfos.get(i).activityInfo.applicationInfo.packageName;
            if (packageName != null && packageName.equals(this.activity.getPackageName())) {
                ownTargets.add(resolveInfos.get(i));
            }
        }
        // Matches are removed after the scan is done, because removing inside the indexed loop
        // would shift the list and skip the entry right after each removal.
        Iterator it = ownTargets.iterator();
        while (it.hasNext()) {
            resolveInfos.remove((ResolveInfo) it.next());
        }
        // Icons and labels are filled from the filtered list in one order, so item position
        // "which" maps straight back to resolveInfos.
        Drawable[] icons = new Drawable[resolveInfos.size()];
        String[] labels = new String[resolveInfos.size()];
        for (int i = 0; i < resolveInfos.size(); i++) {
            icons[i] = resolveInfos.get(i).loadIcon(packageManager);
            labels[i] = String.valueOf(resolveInfos.get(i).loadLabel(packageManager));
        }
        AppDialog.Builder dialogBuilder = new AppDialog.Builder(this.activity);
        dialogBuilder.setTitle(2131821153);
        dialogBuilder.setItems(labels, new android.content.DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("StringFormatMatches")
            public void onClick(DialogInterface dialogInterface, int which) {
                // The index matches resolveInfos because the icon and label arrays were filled from
                // the same filtered list in the same order.
                ActivityInfo activityInfo = resolveInfos.get(which).activityInfo;
                int stringId;
                // Chooses the text template; the PCS template takes three arguments and the other
                // takes two, which is why it is formatted again below.
                if (PathUtils2.isPcsPath(currentPath)) {
                    stringId = 2131822643;
                } else {
                    stringId = 2131821152;
                }
                // Keeps only the part before the first hyphen, so a display name "report-v2.pdf"
                // becomes "report".
                String name = PathUtils2.getDisplayName(currentPath);
                if (name != null) {
                    String[] split = name.split("-");
                    if (split != null) {
                        name = split[0];
                    }
                }
                // This one package gets publicShareUrl, falling back to rawShareUrl, plus a
                // version text; every other target gets shareUrl with an empty middle argument.
                if (activityInfo.packageName.equalsIgnoreCase("com.sina.weibo")) {
                    String link = publicShareUrl;
                    if (link == null) {
                        link = rawShareUrl;
                    }
                    String versionText = activity.getString(2131820582, "3.0.5");
                    String text = activity.getString(stringId, name, versionText, link);
                    if (stringId == 2131821152) {
                        text = activity.getString(stringId, name, link);
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                } else {
                    String text = activity.getString(stringId, name, "", shareUrl);
                    if (stringId == 2131821152) {
                        text = activity.getString(stringId, name, shareUrl);
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                }
                // Points the send intent at the chosen activity only, so no system chooser
                // appears.
                intent.setClassName(activityInfo.packageName, activityInfo.name);
                try {
                    // A failed launch is only logged, and the dialog is still dismissed after it.
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialogInterface.dismiss();
            }
        });
        // Items stay disabled until createShareLink has set currentPath and the URLs; the click
        // handler reads those fields.
        dialogBuilder.setItemsEnabled(false);
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cancels a copy still in state 2 when the dialog closes.
                if (downloadTask != null && downloadTask.getState() == 2) {
                    linkSent = true;
                    downloadTask.cancel();
                }
                if (listener != null) {
                    listener.onDismiss(dialogInterface);
                }
            }
        });
        dialogBuilder.setCancelable(false);
        this.progressDialog = dialogBuilder.create();
    }

    /**
     * The work runs on a new thread, and updates reach the dialog only through updateMessage.
     */
    private void createShareLink(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    updateMessage(activity.getString(2131821151), false);
                    String link = ConfigUtil.getShareLink(path);
                    // A null link is turned into a FileSystemException so that it reaches the same
                    // failure message and toast as other errors.
                    if (link == null) {
                        throw new FileSystemException("Network error", null);
                    }
                    // Set before the items are enabled, so the click handler never sees it unset.
                    currentPath = path;
                    if (PathUtils2.isPcsPath(path)) {
                        // Cloud files are shared through a web page; the short form of the link is preferred
                        String shortUrl = PcsFileSystem.getShortUrl(link);
                        if (shortUrl != null) {
                            // The encrypted text has spaces replaced by underscores and slashes by
                            // hyphens before it is appended to the query.
                            publicShareUrl = "http://share.example/link?s=" + CommonUtils.encrypt(shortUrl, false).replace(' ', '_').replace('/', '-');
                        }
                        link = "http://share.example/link?s=" + CommonUtils.encrypt(link, false).replace(' ', '_').replace('/', '-');
                        rawShareUrl = link;
                        // The full encoded link is shortened again; when that returns null,
                        // shareUrl keeps the long form.
                        link = PcsFileSystem.getShortUrl(link);
                        if (link == null) {
                            shareUrl = rawShareUrl;
                        } else {
                            shareUrl = link;
                        }
                    } else {
                        shareUrl = link;
                        rawShareUrl = link;
                    }
                    // Passing true enables the share targets only now, after every URL field has
                    // been written.
                    updateMessage(activity.getString(2131820661), true);
                    // Checks filePath and not path, so local files copied to the cloud never
                    // trigger this refresh.
                    if (ConfigUtil.isCloudPath(filePath)) {
                        final FileExplorerActivity explorerActivity = FileExplorerActivity.getInstance();
                        String publicLink = (String) FileSystemManager.getInstance().getFileObject(filePath).getExtra("public_share_link");
                        // With no public link recorded on the file, the visible grid is refreshed
                        // on the UI thread unless it is already loading.
                        if (publicLink == null || publicLink.length() == 0) {
                            explorerActivity.postToUi(new Runnable() {
                                @Override
                                public void run() {
                                    FileGridViewWrapper wrapper = explorerActivity.getCurrentWrapper();
                                    if (wrapper != null && !wrapper.isLoading()) {
                                        wrapper.refresh(true);
                                    }
                                }
                            });
                        }
                    }
                } catch (FileSystemException e) {
                    e.printStackTrace();
                    updateMessage(activity.getString(2131822569), false);
                    ToastHelper.showLongToast(activity, 2131822569);
                }
            }
        }).start();
    }

    /**
     * A zero total returns 1.0, not 100. Otherwise 1 of 3 gives 33.333…, rounded half-up to two
     * places as 33.33; the caller then truncates it to the int 33.
     */
    private double calcPercent(long done, long total) {
        if (total == 0) {
            return 1.0d;
        }
        return new BigDecimal((float) done / total * 100.0F).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Both createShareLink's thread and the task callbacks call this, so every change is posted to
     * the UI thread. enableTargets can only turn items on, never off.
     */
    private void updateMessage(final String message, final boolean enableTargets) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(message);
                if (enableTargets) {
                    progressDialog.setItemsEnable(true);
                }
            }
        });
    }

    public void share() {
        try {
            // A failure to show is only logged, and the link work still starts.
            this.progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A path that is neither cloud nor local leaves the dialog showing with no work started.
        if (ConfigUtil.isCloudPath(this.filePath)) {
            createShareLink(this.filePath);
        } else if (PathUtils2.isLocalPath(this.filePath)) {
            // Local files are first copied to the cloud share folder, then linked
            final String shareFolder = LoginManager.getInstance().getUserRootPath() + "/files" + this.shareFolderName;
            // Copies the single local file into the share folder, whose path is built from the
            // user root plus "/files" plus shareFolderName.
            this.downloadTask = new ArchiveTask(FileSystemManager.getManager(this.activity), Collections.singletonList(ConnectionManager.getInstance().getFileInfo(this.filePath)), new PathFile(shareFolder, false));
            this.downloadTask.setShowProgress(false);
            this.downloadTask.setDescription(String.format(this.activity.getString(2131821215), new Object[]{PathUtils2.getDisplayPath(shareFolder)}));
            this.downloadTask.setAutoConfirm(true);
            this.downloadTask.addStateListener(new TaskListener() {
                @Override
                public void onStateChanged(Task task, int oldState, int newState) {
                    if (newState == 2) {
                        updateMessage(activity.getString(2131822646), false);
                    } else if (newState == 4) {
                        // The link is requested for the copy's path in the share folder, not for
                        // the local path.
                        createShareLink(shareFolder + "/" + PathUtils2.getFileName(filePath));
                    } else if (newState == 5 && !linkSent) {
                        updateMessage(activity.getString(2131822645), false);
                        ToastHelper.showLongToast(activity, 2131822645);
                    }
                }
            });
            this.downloadTask.addHandler(new EventSource() {
                @Override
                public void onProgress(Task task, EventSource.ProgressInfo progressInfo) {
                    // Progress is shown only when both totals are positive, so calcPercent's zero
                    // branch is never reached from here.
                    if (progressInfo.totalSize > 0 && progressInfo.totalCount > 0) {
                        updateMessage(activity.getString(2131822646) + String.valueOf((int) calcPercent(progressInfo.processedSize, progressInfo.totalSize)) + "%", false);
                    }
                }
            });
            // Both listeners are attached before the task starts.
            this.downloadTask.start();
        }
    }
}
