/*
 * Shows logged files in a RecyclerView driven by a LogListManager, with file-type and app filter
 * bars, swipe-to-refresh and a reminder banner. loadContent reads the caller's extras, stores the
 * "input" value as sourceType, logs a statistics event, resets the filter state and asks the
 * manager to reload. The manager's LogListener then chooses between the list and the empty text,
 * and may open a follow-up reminder dialog. The two selection dialogs write their results into
 * shared fields, and the reminder dialogs later read those fields. setupContentView must run
 * before the other methods, since it creates the manager and binds the views.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvorix.android.cards.cardfactory.CmsCardBaseAdapter;
import com.pelvorix.android.cards.cardfactory.CmsCardChangeListener;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.app.log.FileTypeLogUtils;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.app.log.LogListManager;
import com.pelvorix.android.pop.app.log.PhotoAppsNotificationManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.floatingwindows.FloatViewController;
import com.pelvorix.android.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.pelvorix.android.ui.preference.TabletSettingsActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.widget.ApkSelectDialog;
import com.pelvorix.android.widget.FileTypeSelectDialog;
import com.pelvorix.android.widget.NewApkReminderDialog;
import com.pelvorix.android.widget.NewFileReminderDialog;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.NamedFile;

import app.core.AppSizeLogger;
import app.core.FileBrowserHost;
import app.core.NewFileNotifier;
import app.core.ResourceCleaner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LogPageView extends FileGridViewWrapper {

    private LinearLayout loadingLayout;
    private TextView emptyText;
    private RecyclerView logRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView refreshHintText;
    private LogListManager cardManager;

    private View reminderView;
    private TextView reminderText;
    private TextView settingsButton;
    private Button dismissButton;

    private LinearLayout fileTypeSelector, apkSelector;
    private ImageView  fileTypeArrow, apkArrow;
    private String selectedFileType, selectedApk;
    private TextView  fileTypeText, apkText;
    /**
     * Holds the last results from ApkSelectDialog. These lists are passed back when the dialog
     * reopens and are handed to NewApkReminderDialog. When selectedApkItems is non-empty,
     * onCountUpdated tries the apk reminder.
     */
    private List<LogChooseFileTypeItem> selectedApkItems = new ArrayList<>();
    private List<LogChooseFileTypeItem> allApkItems = new ArrayList<>();
    /**
     * Replaced by the map from FileTypeSelectDialog and empty until the first selection. When it
     * is non-empty, onCountUpdated tries the file-type reminder.
     */
    private HashMap<Integer, Integer> fistExceptionalFileTypeData = new HashMap<>();
    /**
     * Starts with the items from FileTypeLogUtils and is replaced by the dialog's list after each
     * selection. It is reused when the dialog reopens and by NewFileReminderDialog.
     */
    private List<LogChooseFileTypeItem> fileTypeItems = FileTypeLogUtils
            .getFileTypeItems(context);;

    /**
     * Set from the "input" extra in loadContent, or an empty string when that key is absent. It
     * decides which settings page, banner text and reminder counter apply.
     */
    private String sourceType = null;
    /**
     * The pending flags are set by a dialog selection and cleared by refreshData, onPause, or the
     * reminder once it is shown. A reminder appears only while its flag is set, so each selection
     * yields at most one reminder.
     */
    private boolean pendingApkReminder;
    private boolean pendingFileTypeReminder;

    public LogPageView(Activity activity, FileBrowserHost host, Callbacks callbacks) {
        super(activity, host, callbacks);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.file_log_page_view;
    }

    @Override
    protected void onPrepare(FileObject file, TypedMap params) {
    }

    /**
     * A float source opens the new-file settings and a notifier source opens the notification
     * settings; any other source does nothing.
     */
    private void openSourceSettings() {
        if (FloatViewController.floatViewTag.equals(sourceType)) {
            openNewFileSettings();
        } else if (NewFileNotifier.sourceTag.equals(sourceType)) {
            openNotificationSettings();
        }
    }

    private NewApkReminderDialog apkNewFileDialog;
    private ApkSelectDialog apkDialog;
    private NewFileReminderDialog fileTypeNewFileDialog;
    private FileTypeSelectDialog fileTypeDialog;
    private void showApkDialog() {
        apkDialog = new ApkSelectDialog(context,
                new ApkSelectDialog.OnApkSelectListener() {
                    @Override
                    public void onSelected(String apk, ArrayList<String> apkNames,List<LogChooseFileTypeItem> data, List<LogChooseFileTypeItem> selectionData) {
                        // An empty name keeps the current label, but the pending flag and both
                        // item lists are still updated.
                        if (!TextUtils.isEmpty(apk)) {
                            selectedApk = apk;
                            apkText.setText(selectedApk);
                        }
                        pendingApkReminder = true;
                        selectedApkItems = data;
                        allApkItems = selectionData;
                    }
                },selectedApkItems,allApkItems);
        apkDialog.show();
        StatisticsManager.getInstance().logEventValue("apk_select_show", "show");
        apkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Turns the arrow back to the closed angle set in bindFilterViews and restores the
                // window to full opacity.
                ViewCompat.setRotation(apkArrow, 180.f);
                setWindowAlpha(1.0f);
            }
        });
        apkDialog.setOnKeyListener(apkDialog.onKeyListener);
    }

    private void showFileTypeDialog() {
        fileTypeDialog = new FileTypeSelectDialog(context,
                new FileTypeSelectDialog.OnFileTypeSelectListener() {
                    @Override
                    public void onSelected(String fileType,HashMap<Integer,Integer> data, List<LogChooseFileTypeItem> selectionData, List<LogChooseFileTypeItem> lefData) {
                        // As in the apk dialog, an empty file type keeps the label while the flag
                        // and the data are still stored.
                        if (!TextUtils.isEmpty(fileType)) {
                            selectedFileType = fileType;
                            fileTypeText.setText(selectedFileType);
                        }
                        pendingFileTypeReminder = true;
                        fistExceptionalFileTypeData = data;
                        fileTypeItems = lefData;
                    }
                },fileTypeItems);
        fileTypeDialog.show();
        StatisticsManager.getInstance().logEventValue("filetype_select_show", "show");
        fileTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ViewCompat.setRotation(fileTypeArrow, 180.f);
                setWindowAlpha(1.0f);
            }
        });
        fileTypeDialog.setOnKeyListener(fileTypeDialog.onKeyListener);
    }

    private void bindFilterViews() {
        fileTypeSelector = (LinearLayout) findView(R.id.file_type_selection);
        apkSelector = (LinearLayout) findView(R.id.apk_selection);
        fileTypeArrow = (ImageView) findView(R.id.file_type_arrow);
        apkArrow = (ImageView) findView(R.id.apk_arrow);

        // Both arrows start at 180 degrees. Opening a dialog sets 0 and dismissing it returns to
        // 180, so the angle shows whether that dialog is open.
        fileTypeArrow.setRotation(180.f);
        apkArrow.setRotation(180.f);

        fileTypeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsManager.getInstance().logEventValue(
                        "filetype_select_button_click", "click");
                openFileTypeDialog();
            }
        });

        apkSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsManager.getInstance().logEventValue(
                        "apk_select_button_click", "click");
                openApkDialog();
            }
        });

        fileTypeText = (TextView) findView(R.id.file_type_text);
        apkText = (TextView) findView(R.id.apk_text);
        // The initial label is built from a freshly loaded item list. A null summary falls back to
        // the default string.
        String defaultValue = FileTypeLogUtils.getSelectionSummary(FileTypeLogUtils
                .getFileTypeItems(context));
        selectedFileType = defaultValue;
        if (selectedFileType != null)
            fileTypeText.setText(selectedFileType);
        else
            fileTypeText.setText(context.getString(R.string.text_select_filetype_default));
        // selectedApk is only set by the apk dialog, so a first bind shows the default apk text.
        if (selectedApk != null)
            apkText.setText(selectedApk);
        else
            apkText.setText(context.getString(R.string.text_select_apk_default));
    }

    private void setupCardManager() {
        cardManager = new LogListManager(context, logRecyclerView);
        cardManager.setListener(new LogListManager.LogListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {
                // Both result views are hidden here, and onCountUpdated later decides which one to
                // show.
                if (!isLoading) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyText.setVisibility(View.GONE);
                logRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onCountUpdated(int fileCount, int newFileCount) {
                if(refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
                if (newFileCount > 0) {
                    refreshHintText.setText(context.getResources().getQuantityString(R.plurals.log_new_file_found, newFileCount, newFileCount));
                    showRefreshHint();
                }
                setWindowAlpha(1.0f);
                loadingLayout.setVisibility(View.GONE);
                if (fileCount > 0) {
                    emptyText.setVisibility(View.GONE);
                    logRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    logRecyclerView.setVisibility(View.GONE);
                }
                // Both reminders are tried after every count update, but each needs its pending
                // flag, so a plain refresh does not show them again.
                if (fistExceptionalFileTypeData.size() != 0) {
                    showFileTypeReminder();
                }
                if (selectedApkItems.size() != 0)
                    showApkReminder();
            }
        });

        cardManager.setCardChangeListener(new CmsCardChangeListener() {
        });
    }

    /**
     * Updates the apk label off the main thread, clears both pending flags so earlier selections
     * cannot fire during this load, and puts the manager in load mode 0.
     */
    private void refreshData(){
        updateApkStatus();
        pendingApkReminder = false;
        pendingFileTypeReminder = false;
        cardManager.setLoadMode(0);
    }

    /**
     * Loads the app file types and the saved apk names on a worker thread, then sets the label on
     * the main thread, where views may be touched. With 5 types and 2 saved names the label reads
     * customize. With 5 and 5, or with no saved names, it reads default.
     */
    private void updateApkStatus() {
        TaskExecutor.postToWorker(() -> {
            final List<LogChooseFileTypeItem> preAppFileTypes = FileTypeLogUtils.loadAppFileTypes(context);
            final Set<String> preApkNames = FeatureSettings.getInstance().getSelectedApkNames();
            TaskExecutor.postToMain(() -> {
                if (preAppFileTypes.size() != preApkNames.size()
                        && preApkNames.size() != 0) {
                    apkText.setText(context.getString(R.string.text_select_apk_customize));
                } else {
                    apkText.setText(context.getString(R.string.text_select_apk_default));
                }
            });
        });
    }

    /**
     * Changes the alpha of the FileExplorerActivity window when an instance exists; otherwise it
     * does nothing.
     */
    private void setWindowAlpha(float alpha) {
        Activity activity = FileExplorerActivity.getInstance();
        if (activity != null) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = alpha;
            activity.getWindow().setAttributes(params);
        }
    }

    private void openApkDialog() {
        showApkDialog();
        apkArrow.setRotation(0);
    }

    private void showApkReminder() {
        boolean isAdFree = FeatureSettings.getInstance().isAdFree() ;
        boolean isTestF = FeatureSettings.getInstance().isTestMode();
        boolean hasRemind = FeatureSettings.getInstance().getBoolean("key_log_set_apk_from_reminder_alert",false);
        // The reminder needs four conditions: not ad-free, not test mode, the stored preference
        // still false, and a pending selection. Showing it clears the pending flag.
        if (!isAdFree && !isTestF  && !hasRemind && pendingApkReminder) {
            apkNewFileDialog = new NewApkReminderDialog(context,selectedApkItems,allApkItems);
            apkNewFileDialog.show();
            StatisticsManager.getInstance().logEventValue("apk_newfile_dialog_show", "show");
            apkNewFileDialog.setOnKeyListener(apkNewFileDialog.onKeyListener);
            pendingApkReminder = false;
        }
    }

    private void openFileTypeDialog() {
        showFileTypeDialog();
        fileTypeArrow.setRotation(0);
    }

    private void showFileTypeReminder() {
        boolean isAdFree = FeatureSettings.getInstance().isAdFree();
        boolean isTestF = FeatureSettings.getInstance().isTestMode();
        boolean hasRemind = FeatureSettings.getInstance().getBoolean("key_log_set_new_file_reminder_alert",false);
        // The same four conditions as the apk reminder apply, checked against the new-file
        // preference key.
        if (!isAdFree && !isTestF  && !hasRemind && pendingFileTypeReminder) {
            fileTypeNewFileDialog = new NewFileReminderDialog(context, fileTypeItems);
            fileTypeNewFileDialog.show();
            StatisticsManager.getInstance().logEventValue("filetype_newfile_dialog_show", "show");
            fileTypeNewFileDialog.setOnKeyListener(fileTypeNewFileDialog.onKeyListener);
            pendingFileTypeReminder = false;
        }
    }

    private void showRefreshHint() {
        refreshHintText.setVisibility(View.VISIBLE);
        // Hides the hint after 1.5 seconds through the shared handler, and only if it is still
        // visible at that time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshHintText.getVisibility() == View.VISIBLE) {
                    refreshHintText.setVisibility(View.GONE);
                }
            }
        }, 1500L);
    }

    /**
     * Hidden whenever showRecommend is false. For the float and notifier sources it stays hidden
     * once marked shown or after two showings (count >= 2). The notifier uses its own text and
     * counter. "sd_notification" and "hp" never show it, and other sources show it with the
     * default text.
     */
    private void updateReminderBanner(boolean showRecommend) {
        if (!showRecommend) {
            reminderView.setVisibility(View.GONE);
            return;
        }
        String text = FexApplication.getInstance().getString(
                R.string.function_check_alert);
        boolean isVisible = true;
        if (FloatViewController.floatViewTag.equals(sourceType)) {
            boolean isShow = FeatureSettings.getInstance().isFloatReminderShown();
            int count = FeatureSettings.getInstance().getFloatReminderCount();
            if (isShow || count >= 2) {
                isVisible = false;
            }
        } else if (NewFileNotifier.sourceTag.equals(sourceType)) {
            text = FexApplication.getInstance().getString(
                    R.string.function_check_alert_n);
            boolean isShow = FeatureSettings.getInstance().isNotificationReminderShown();
            int count = FeatureSettings.getInstance().getNotificationReminderCount();
            if (isShow || count >= 2) {
                isVisible = false;
            }
        } else if ("sd_notification".equals(sourceType) || "hp".equals(sourceType)) {
            isVisible = false;
        }

        reminderText.setText(text);

        if (isVisible) {
            reminderView.setVisibility(View.VISIBLE);
            // Each showing bumps the float counter for the float source and the notification
            // counter for every other source. For example, a notifier count of 1 shows the banner
            // and becomes 2, so the next load hides it.
            if (FloatViewController.floatViewTag.equals(sourceType)) {
                FeatureSettings.getInstance().increaseFloatReminderCount();
            } else {
                FeatureSettings.getInstance().increaseNotificationReminderCount();
            }
        } else {
            reminderView.setVisibility(View.GONE);
        }
    }

    public void showClearConfirm() {
        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setTitle(context.getString(
                R.string.operation_clear));
        builder.setMessage(
                context.getString(
                        R.string.menu_clear_log));
        // Confirming dismisses the dialog, clears the stored log and then forces a reload. Cancel
        // only closes the dialog.
        builder.setConfirmButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppSettings.getInstance().clearLog();

                cardManager.refreshLogs(true);
            }

        });
        builder.setCancelButton(R.string.confirm_cancel, null);
        builder.show();
    }

    public String getSourceType() {
        return sourceType;
    }

    @Override
    public String getPageUrl() {
        return "log://";
    }

    public void onPageSelected(int position) {
    }

    public void openNewFileSettings() {
        // Returns early without a context. The activity class depends on tablet mode, and the
        // category extra tells the settings screen which section to open.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        if (TabletSettingsActivity.isTabletMode(context)) {
            intent.setClass(context, PopPreferenceActivity.class);
        } else {
            intent.setClass(context, TabletSettingsActivity.class);
        }
        intent.putExtra("category", "preference_new_file_settings_category");
        context.startActivity(intent);
        // A failure while logging the statistic is only printed, so it cannot stop the settings
        // screen from opening.
        try {
            StatisticsManager.getInstance().logValue("newfile_float", "setting_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openNotificationSettings() {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        String category;
        // Each settings activity gets its own category name for the notification section.
        if (TabletSettingsActivity.isTabletMode(context)) {
            intent.setClass(context, PopPreferenceActivity.class);
            category = "notification_preference";
        } else {
            intent.setClass(context, TabletSettingsActivity.class);
            category = "preference_notification_settings_category";
        }
        intent.putExtra("category", category);
        context.startActivity(intent);
    }

    @Override
    public List<FileObject> getItems() {
        return cardManager.getLoadedFiles();
    }

    @Override
    public int getFileCount() {
        // A null list from the manager counts as zero files.
        return getItems() != null ? getItems().size() : 0;
    }

    @Override
    protected void setupContentView() {
        RelativeLayout layout = (RelativeLayout) findView(R.id.relativeLayout);

        ThemeManager themeManager = ThemeManager.getInstance();
        if (themeManager.isLightEnabled()) {
            int color = context.getResources().getColor(R.color.white);
            layout.setBackgroundColor(color);
        }

        logRecyclerView = (RecyclerView) findView(R.id.list);
        emptyText = (TextView) findView(R.id.empty_text);
        loadingLayout = (LinearLayout) findView(R.id.progress);
        fastScroller = (VerticalRecyclerViewFastScroller) findView(R.id.fast_scroller);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_container);
        refreshHintText = (TextView) findView(R.id.new_file_hint);
        LinearLayout ad = (LinearLayout) findView(R.id.ad_layout);

        // Below Ice Cream Sandwich the custom scroller is hidden and the native scrollbar is used.
        // Otherwise the scroller follows scroll events, starts invisible and replaces the native
        // bar.
        if(fastScroller != null) {
            fastScroller.setRecyclerView(logRecyclerView);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                fastScroller.setVisibility(View.GONE);
                logRecyclerView.setVerticalScrollBarEnabled(true);
            } else {
                logRecyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
                fastScroller.setVisibility(View.INVISIBLE);
                logRecyclerView.setVerticalScrollBarEnabled(false);
            }
        }
        reminderView = findView(R.id.reminder_bar);
        reminderText = (TextView) findView(R.id.reminder_text);

        settingsButton = (TextView) findView(R.id.reminder_settings);
        settingsButton.setBackgroundResource(R.drawable.layout_view_clickable_bg);
        dismissButton = (Button) findView(R.id.reminder_dismiss);

        settingsButton.setText(R.string.check_new_file_left_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the reminder for the matching source as shown so the banner stops
                // returning, hides it, then opens the settings for that source.
                if (FloatViewController.floatViewTag.equals(sourceType)) {
                    FeatureSettings.getInstance().setFloatReminderShown();
                } else {
                    FeatureSettings.getInstance().setNotificationReminderShown();
                }
                reminderView.setVisibility(View.GONE);
                openSourceSettings();
            }
        });

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss sets the float reminder flag whatever the source, then hides the banner.
                FeatureSettings.getInstance().setFloatReminderShown();
                reminderView.setVisibility(View.GONE);
            }
        });


        // The manager must exist before loadContent, the listeners and the getters, all of which
        // use cardManager.
        setupCardManager();

        //swipeRefreshLayout
        refreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.pelvorix_title_color));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner started by the swipe is stopped in onCountUpdated once the manager
                // reports counts.
                cardManager.resetAndRefresh();
                cardManager.setNotifyFlag(true);
                cardManager.refreshLogs(true);
            }
        });

        // The hint layout shows until its flag is saved, which happens 5 seconds later together
        // with hiding it.
        if(!FeatureSettings.getInstance().isLogHintShown()) {
            ad.setVisibility(View.VISIBLE);
            ad.postDelayed(() -> {
                FeatureSettings.getInstance().setLogHintShown(true);
                if(ad != null) {
                    ad.setVisibility(View.GONE);
                }
            }, 5000);
        }
        // Runs last, binding the filter bars and setting their initial labels.
        bindFilterViews();
    }

    @Override
    public List<FileObject> getSelectedFiles() {
        // Returns a new list, so the caller can change it without touching the manager's
        // selection.
        return new ArrayList<FileObject>(cardManager.getSelectedFiles());
    }

    @Override
    protected void loadContent(FileObject title, TypedMap extra) {
        // Without extras, showAd and showRecommend stay false, sourceType keeps its last value,
        // and neither the scroll reset nor refreshData happens.
        boolean showAd = false;
        boolean showRecommend = false;
        if (extra != null) {
            showAd = extra.getBoolean("showAd");
            showRecommend = extra.getBoolean("showSetting");
            sourceType = extra.getString("input", "");


            if (FloatViewController.floatViewTag.equals(sourceType)) {
                Logger.e("myUpload", "logger_page_show input from float ");
                StatisticsManager.getInstance().logEventValue("newfile_logger_page_show","newfile_logger_page_show");

            } else if (NewFileNotifier.sourceTag.equals(sourceType)) {
                StatisticsManager.getInstance().logEventValue("newfilenoti_logger_page_show","newfilenoti_logger_page_show");
            } else if ("sd_notification".equals(sourceType)) {
                StatisticsManager.getInstance().logEventValue("sdnoti_log_click","click");
            } else if(AppSizeLogger.appFilesLogKey.equals(sourceType)){
                StatisticsManager.getInstance().logEventValue("logger_appsum_show","show");
            } else if(AppSizeLogger.unknownFilesLogKey.equals(sourceType)){
                StatisticsManager.getInstance().logEventValue("logger_spacesum_show","show");
            }else if(PhotoAppsNotificationManager.prefKeyLogAppsPs.equals(sourceType)){
                StatisticsManager.getInstance().logEventValue("logger_app_ps_show","show");
            }
            // Jumps back to the top and resets the filter state before the reload below.
            logRecyclerView.scrollToPosition(0);
            refreshData();
        }
        // The header, banner and reload run on every call, whether extras were given or not.
        cardManager.setHeader("lib_log", showAd);
        updateReminderBanner(showRecommend);
        boolean isRefresh = true;
        cardManager.refreshLogs(isRefresh);

    }

    public void refreshAdapter() {
        if (logRecyclerView != null && logRecyclerView.getAdapter() != null) logRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Re-applies selection mode and resizes any dialog created so far. These fields keep their
     * last dialog after dismissal, so those dialogs are resized too.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        cardManager.ensureSelectionMode();
        if (fileTypeDialog != null) {
            fileTypeDialog.adjustHeight();
        }
        if (fileTypeNewFileDialog != null) {
            fileTypeNewFileDialog.adjustHeight();
        }
        if (apkDialog != null) {
            apkDialog.adjustHeight();
        }
        if (apkNewFileDialog != null) {
            apkNewFileDialog.adjustHeight();
        }
    }

    @Override
    public void onDestroy() {
        // Calls onResume on a card adapter, releases the manager, then hands the context to
        // ResourceCleaner.
        super.onDestroy();
        if (cardManager != null) {
            RecyclerView.Adapter adapter = cardManager.getAdapter();
            if (adapter != null && adapter instanceof CmsCardBaseAdapter) {
                ((CmsCardBaseAdapter) adapter).onResume();
            }
            cardManager.release();
        }
        ResourceCleaner.trackExitLogger(context);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both flags on pause keeps a reminder from appearing after the user returns to
        // the page.
        pendingFileTypeReminder = false;
        pendingApkReminder = false;
    }

    public void setRefreshing(boolean refreshing) {
        // The flag is passed to the manager's refreshLogs.
        cardManager.refreshLogs(refreshing);
    }

    @Override
    public void setSelectionMode(boolean isEditMode) {
        super.setSelectionMode(isEditMode);
        // Leaving edit mode clears the manager's selection, and swipe-to-refresh stays off while
        // editing.
        if (!isEditMode) {
            cardManager.clearSelection();
        }
        refreshLayout.setEnabled(!isEditMode);
    }

    private FileObject rootFile;

    public FileObject getRootFile() {
        if (rootFile == null) {
            rootFile = new NamedFile("log://");
        }
        return rootFile;
    }
}
