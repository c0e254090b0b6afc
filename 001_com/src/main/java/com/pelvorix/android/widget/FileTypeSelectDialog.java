/*
 * Shows log file types in a RecyclerView where the user checks one or more, with a select-all box
 * that follows the adapter's checked count. On confirm, onConfirm records each checked item's
 * position in items and stores an index derived from them. confirmSelection then builds the title
 * and a type map, marks the same positions in a fresh list from FileTypeLogUtils, calls the
 * listener, saves to FeatureSettings and runs every runnable in the class-wide list. Cancel and
 * the back key restore the adapter's earlier selection. The selectedCount field must be set by
 * onConfirm before updateTitle reads it.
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
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.app.log.adapter.LogChooseFileTypeAdapter;
import com.pelvorix.android.pop.app.log.FileTypeLogUtils;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileTypeSelectDialog extends Dialog {
    /**
     * Static and shared by all instances, guarded by its own monitor; runnables run after each
     * confirm with at least one type checked.
     */
    private static final List<Runnable> callbacks = new ArrayList<>();

    public interface OnFileTypeSelectListener {
        void onSelected(String title, HashMap<Integer, Integer> typeMap, List<LogChooseFileTypeItem> selectedList, List<LogChooseFileTypeItem> unselectedList);
    }

    private final Context context;
    private final OnFileTypeSelectListener callback;
    private final List<LogChooseFileTypeItem> items;
    private LogChooseFileTypeAdapter adapter;
    private RecyclerView recyclerView;
    private Button btnCancel, btnConfirm;
    private CheckBox selectAllCheckBox;
    /**
     * Not a count: onConfirm stores the title index here, and updateTitle uses it to pick from the
     * filetype_level array.
     */
    private int selectedCount;
    private TextView title_choose_file_type;
    /**
     * Parallel to the adapter's checked list: slot j holds the position in items of checked item
     * j.
     */
    private int[] selectedIndex;
    /**
     * Only assigned when the checked count is between 1 and the item total, so otherwise it keeps
     * its earlier value.
     */
    private String title;
    public FileTypeSelectDialog(Context context, OnFileTypeSelectListener callback, List<LogChooseFileTypeItem> items) {
        super(context, R.style.menu_dialog);
        this.context = context;
        this.callback = callback;
        this.items = items;
        init();
    }

    public static void addCallback(Runnable runnable) {
        synchronized (callbacks) {
            callbacks.add(runnable);
        }
    }

    /**
     * count is the number of checked items and only controls which title branch applies. The text
     * itself comes from this.selectedCount, which at this point holds the title index from
     * findMinValue (the first checked type's place in the list).
     */
    private void confirmSelection(int count, List<LogChooseFileTypeItem> finalCheckedList) {
        // Dismissal comes first, so the listener and callbacks run with the dialog closed.
        dismiss();
        updateTitle(count);
        // 使用HashMap来存储选中的FileType对应的Type
        HashMap<Integer, Integer> typeMap = new HashMap<>();
        for (LogChooseFileTypeItem filteredType : finalCheckedList) {
            // Key and value are both the type, so the map acts as a set of selected types with
            // duplicates collapsed.
            typeMap.put(filteredType.getType(), filteredType.getType());
        }
        // 更新所有类型的选中状态
        List<LogChooseFileTypeItem> listCheckOnes = FileTypeLogUtils.getFileTypeItems(context);
        for (LogChooseFileTypeItem allType : listCheckOnes) {
            allType.isChecked = false;
        }
        for (int index : selectedIndex) {
            listCheckOnes.get(index).isChecked = true;
        }
        // The listener gets this fresh flagged list, not the adapter's items.
        callback.onSelected(title, typeMap, finalCheckedList,listCheckOnes);
        //记录类型一二选择
        FeatureSettings cfg = FeatureSettings.getInstance();
        cfg.setLogFileTypeMap(typeMap);
        cfg.setLogFileTypeItems(finalCheckedList);
        // Snapshot under the lock, run outside it, so a runnable may add or remove callbacks
        // without a ConcurrentModificationException.
        List<Runnable> snapshot;
        synchronized (callbacks) {
            snapshot = new ArrayList<>(callbacks);
        }
        for (Runnable r : snapshot)
            r.run();
    }

    /**
     * Checked items are flagged true in place, so the shared item objects keep the confirmed
     * state.
     */
    private void onConfirm() {
        ArrayList<LogChooseFileTypeItem> finalCheckedList = new ArrayList<>();
        List<LogChooseFileTypeItem> listItems = adapter.getCheckedItems();
        for (LogChooseFileTypeItem listItem : listItems) {
            listItem.isChecked = true;
            finalCheckedList.add(listItem);
        }
        // Matching is by textId: checked items at positions 1 and 4 of items give slots 1 and 4,
        // in the order the adapter returned them. An item with no matching textId leaves its slot
        // at 0.
        selectedIndex = new int[listItems.size()];
        // 找到选中项在items中的索引位置
        for (int i = 0; i < items.size(); i++) {
            String textId = items.get(i).textId;
            for (int j = 0; j < listItems.size(); j++) {
                if (textId.equals(listItems.get(j).textId)) {
                    selectedIndex[j] = i;
                    break;
                }
            }
        }
        int selectedCount = finalCheckedList.size();
        // With nothing checked a long toast shows and the dialog stays open; title, settings and
        // callbacks are untouched.
        if (selectedCount == 0) {
            ToastUtils.show(context, context.getString(R.string.logs_select_type_item), Toast.LENGTH_LONG);
        } else {
            if (selectedIndex.length > 0){
                // Only this path sets the title index; the local selectedCount, the real count, is
                // what confirmSelection receives.
                this.selectedCount = FileTypeLogUtils.findMinValue(selectedIndex);
            }
            //选好结果关闭弹窗
            confirmSelection(selectedCount, finalCheckedList);
        }
    }
    /**
     * countSelected runs before the adapter and the select-all listener exist, so setting the
     * box's first state cannot call adapter.selectAll.
     */
    private void setupListeners() {
        // Initialize and configure the RecyclerView, TextView, CheckBox, and Buttons
        selectAllCheckBox.setVisibility(View.VISIBLE);
        countSelected();
        title_choose_file_type.setText(context.getString(R.string.menu_set_filetype));
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context));
        adapter = new LogChooseFileTypeAdapter(context, items, this::updateSelectAll);
        recyclerView.setAdapter(adapter);
        // Configure selectAllCheckBox listener
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectAllCheckBox.setBackgroundResource(R.drawable.filetype_select_all);
                } else {
                    selectAllCheckBox.setBackgroundResource(R.drawable.filetype_select_none);
                }
                // When updateSelectAll flips the box through setChecked, this listener fires too
                // and re-applies that all-or-none state.
                adapter.selectAll(isChecked);
                adapter.notifyDataSetChanged();
            }
        });
        // Configure confirm button
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().logEventValue("filetype_select_click", "click");
                onConfirm();
            }
        });

        //配置取消操作
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes unconfirmed changes and closes without saving or notifying anyone.
                adapter.restoreSelection();
                StatisticsManager.getInstance().logEventValue("filetype_select_cancel", "cancel");
                dismiss();
            }
        });
    }

    /**
     * 取消选择
     */
    public OnKeyListener onKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the first back event restores the selection; returning false leaves every key
            // to default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (adapter != null){
                    adapter.restoreSelection();
                }
            }
            return false;
        }
    };

    private void initViews() {
        View layout = ThemedLayoutInflater.from(context).inflate(R.layout.dialog_choose_file_type, null);
        super.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView = layout.findViewById(R.id.log_filetype_choose_recyclerview);
        btnCancel = layout.findViewById(R.id.log_filetype_choose_btn_cancel);
        btnConfirm = layout.findViewById(R.id.log_filetype_choose_btn_confirm);
        selectAllCheckBox = layout.findViewById(R.id.log_filetype_choose_checkbox_select);
        title_choose_file_type = layout.findViewById(R.id.title_choose_file_type);
    }

    /**
     * Counts items already flagged, so the box opens as none, all or partial to match the incoming
     * list.
     */
    private void countSelected() {
        int count = 0;
        for (LogChooseFileTypeItem listType : items) {
            if (listType.isChecked){
                count++;
            }
        }
        updateSelectAll(count);
    }

    private void init() {
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        initViews();
        setupListeners();
    }

    public static void removeCallback(Runnable runnable) {
        synchronized (callbacks) {
            callbacks.remove(runnable);
        }
    }

    private void updateTitle(int selectedCount) {
        List<LogChooseFileTypeItem> logFileTypes = adapter.getItems();

        // With 8 types: 1 checked gives the array entry at the stored index; 3 checked gives that
        // entry, a comma and a suffix string; 8 checked gives the all-types string.
        if (selectedCount >= 1 && selectedCount < logFileTypes.size()) {
            boolean hasMultipleSelected = selectedCount > 1 && selectedCount < logFileTypes.size();
            String[] typeArr = context.getResources().getStringArray(R.array.filetype_level);

            for (LogChooseFileTypeItem type : logFileTypes) {
                if (hasMultipleSelected) {
                    title = typeArr[this.selectedCount] + "," + context.getString(R.string.logs_type_select_type);
                } else {
                    title = typeArr[this.selectedCount];
                }
            }
        } else if (selectedCount == logFileTypes.size()) {
            title = context.getString(R.string.logs_type_select_file);
        }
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
        boolean isLand = ScreenUtils.isLandscape(context);
        // Unfolded foldable wins over orientation at 60%, then landscape at 68.3%, then 80%; a
        // 2000-pixel landscape height gives 1366.
        if (ScreenUtils.isFoldableUnfolded(context)) {
            //折叠屏打开时
            params.height = (int) (display.getHeight() * 0.6);
        } else if (isLand) {
            //横屏显示
            params.height = (int) (display.getHeight() * 0.683);
        } else {
            //竖屏显示
            params.height = (int) (display.getHeight() * 0.8)
                    ;
        }
        dialogWindow.setAttributes(params);


    }

    /**
     * Zero clears the box, equal to items.size() checks it, anything between shows the partial
     * drawable and leaves the checked flag as it was.
     */
    public void updateSelectAll(int count) {
        if (count == 0) {
            selectAllCheckBox.setBackgroundResource(R.drawable.filetype_select_none);
            selectAllCheckBox.setChecked(false);
        } else if (count == items.size()) {
            selectAllCheckBox.setBackgroundResource(R.drawable.filetype_select_all);
            selectAllCheckBox.setChecked(true);
        } else
            selectAllCheckBox.setBackgroundResource(R.drawable.filetype_select_oval);
    }

    @Override
    public void show() {
        // super.show() first so isShowing() is true when adjustHeight checks it.
        super.show();
        adjustHeight();
    }
}
