/*
 * Shows apps in two expanded groups, selected and unselected, with a don't-remind box; confirm
 * saves which packages new-file notifications cover. The caller's two lists become the group
 * children by reference. Confirm and cancel both store the don't-remind flag when the box is
 * ticked. Confirm then needs at least one checked app before it saves, reloads NewFileMonitor's
 * settings and enables it.
 */
package com.pelvorix.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.LogChooseApkGroupInfo;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.app.log.adapter.LogChooseNewApkAdapter;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;

import app.core.NewFileMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class NewApkReminderDialog extends Dialog {

    private Context context;
    /**
     * Shared with the adapter's groups by reference; their combined size is the total that decides
     * whether the selection counts as all apps.
     */
    private List<LogChooseFileTypeItem> selectedItems,unselectedItems;
    private LogChooseNewApkAdapter adapter;
    private Button confirm,cancel;
    private ExpandableListView exlist;
    private CheckBox noRemindBox;

    public NewApkReminderDialog(Context context, List<LogChooseFileTypeItem> checkedList, List<LogChooseFileTypeItem> uncheckedList) {
        super(context, R.style.menu_dialog);
        this.context = context;
        this.unselectedItems = uncheckedList;
        this.selectedItems = checkedList;
        init();
    }

    /**
     * Dismisses first, then collects distinct package names as map keys, so duplicates count once.
     */
    private void onSelectionConfirmed(ArrayList<LogChooseFileTypeItem> finalSelected) {
        dismiss();
        HashMap<String, String> packageMap = new HashMap<>();
        for (LogChooseFileTypeItem item : finalSelected) {
            String packageName = item.packageName;
            packageMap.put(packageName, packageName);
        }

        Set<String> packageKeys = packageMap.keySet();
        int totalCount = selectedItems.size() + unselectedItems.size();

        // Choosing all stores null instead of a set: with 5 selected and 3 unselected, picking all
        // 8 stores null, picking 6 stores those 6 names.
        if (packageKeys.size() == totalCount) {
            FeatureSettings.getInstance().putStringSet("new_file_apk_from_setting", null);
        } else {
            FeatureSettings.getInstance().putStringSet("new_file_apk_from_setting", packageKeys);
        }
        // Settings are written before the reload so the monitor sees the new package set before it
        // is enabled.
        NewFileMonitor.getInstance().loadNotifySettings();
        NewFileMonitor.getInstance().setEnabled(true);
        ToastUtils.show(context, context.getString(R.string.log_apk_save_setting), Toast.LENGTH_LONG);
    }


    /**
     * A null adapter leaves the dialog as is; zero checked items shows a toast and keeps it open.
     */
    private void onConfirm() {
        ArrayList<LogChooseFileTypeItem> finalSelected = new ArrayList<>();
        // Handle ListView selection, ensuring at least one item is selected
        if (null != adapter) {
            for (LogChooseFileTypeItem item : adapter.getCheckedItems()) {
                finalSelected.add(item);
            }
            int selectedCount = finalSelected.size();
            if (selectedCount == 0) {
                ToastUtils.show(context, context.getString(R.string.logs_select_item), Toast.LENGTH_LONG);
            } else {
                onSelectionConfirmed(finalSelected);
            }
        }
    }

    private void initAdapter() {
        List<LogChooseApkGroupInfo> groupInfos = buildGroups();
        adapter = new LogChooseNewApkAdapter(context, groupInfos);
        exlist.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            exlist.expandGroup(i);
        }
    }

    @NonNull
    private List<LogChooseApkGroupInfo> buildGroups() {
        List<LogChooseApkGroupInfo> groupInfos = new ArrayList<>();
        LogChooseApkGroupInfo info1 = new LogChooseApkGroupInfo();
        info1.name = context.getString(R.string.logs_choose_allapk_select);
        // The casts throw ClassCastException unless the caller passed ArrayList instances.
        info1.children =(ArrayList<LogChooseFileTypeItem>) this.selectedItems;
        info1.count = info1.children.size();

        LogChooseApkGroupInfo info2 = new LogChooseApkGroupInfo();
        info2.name = context.getString(R.string.logs_choose_allapk_unselect);
        info2.children = (ArrayList<LogChooseFileTypeItem>) unselectedItems;
        info2.count = info2.children.size();

        groupInfos.add(info1);
        groupInfos.add(info2);
        return groupInfos;
    }

    /**
     * 取消选择
     */
    public DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the first back event rolls back unconfirmed changes; returning false leaves the
            // key to default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (adapter != null){
                    adapter.cancelSelection();
                }
            }
            return false;
        }
    };

    private void initViews() {
        View layout = ThemedLayoutInflater.from(context).inflate(R.layout.dialog_new_apk_reminder, null);
        super.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        confirm = layout.findViewById(R.id.new_apk_confirm);
        noRemindBox = layout.findViewById(R.id.new_apk_select_cb);
        cancel = layout.findViewById(R.id.new_apk_cancel);
        exlist = layout.findViewById(R.id.log_filetype_choose_exlist);
        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel rolls back the adapter yet still stores the don't-remind flag when the
                // box is ticked, so cancelling with it ticked stops future reminders.
                if (adapter != null){
                    adapter.cancelSelection();
                }
                StatisticsManager.getInstance().logEventValue("apk_newfile_dialog_cancel", "cancel");
                if (noRemindBox.isChecked()){
                    FeatureSettings.getInstance().putBoolean("key_log_set_apk_from_reminder_alert", true);
                    StatisticsManager.getInstance().logEventValue("apk_newfile_dialog_noremind", "show");
                }
                dismiss();
            }
        });
        //确定埋点
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().logEventValue("apk_newfile_dialog_click", "click");
                // The flag is saved before onConfirm, so it sticks even when an empty selection
                // keeps the dialog open.
                if (noRemindBox.isChecked()){
                    FeatureSettings.getInstance().putBoolean("key_log_set_apk_from_reminder_alert", true);
                    StatisticsManager.getInstance().logEventValue("apk_newfile_dialog_noremind", "show");
                }
                onConfirm();
            }
        });

    }

    private void init() {
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // initViews must come first because initAdapter needs the expandable list bound there; all
        // of it runs synchronously in the constructor.
        initViews();
        initAdapter();

    }
    /**
     * 设置弹窗高度
     */
    public void adjustHeight() {
        if (!isShowing()) {
            return;
        }
        Window dialogWindow = getWindow();

        WindowManager m = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        dialogWindow.getAttributes(); // 获取对话框当前的参数值
        Display display = m.getDefaultDisplay();

        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // 80% of display height in landscape, 90% otherwise, truncated by the int cast.
        if (ScreenUtils.isLandscape(context)) {
            //横屏
            params.height = (int) (display.getHeight() * 0.8);
        }else {
            params.height = (int) (display.getHeight() * 0.9)
                    ;
        }
        dialogWindow.setAttributes(params);
    }
    @Override
    public void show() {
        // super.show() first so isShowing() lets adjustHeight proceed.
        super.show();
        adjustHeight();
    }
}
