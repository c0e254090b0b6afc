/*
 * Shows a dialog where the user picks apps, split into a checked and an unchecked group in an
 * expandable list, with a select-all box and a text search. Each item carries a package name, a
 * display textId and an isChecked flag. The constructor builds the views and starts loading: from
 * the two lists the caller passes, or, when both are empty, from FileTypeLogUtils on a worker
 * thread, after which buildGroups and showContent run on the main thread. The adapter reports
 * checked counts back through updateSelectAll, and search toggles go to that same adapter.
 * Confirming saves the chosen package set, calls the listener, then runs each registered
 * class-wide runnable.
 */
package com.pelvorix.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.LogChooseApkGroupInfo;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.app.log.adapter.LogChooseApkAdapter;
import com.pelvorix.android.pop.app.log.adapter.LogSearchApkAdapter;
import com.pelvorix.android.pop.app.log.FileTypeLogUtils;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.TaskExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ApkSelectDialog  extends Dialog {
   /**
    * Shared by every instance and guarded by its own monitor, so runnables can be added or removed
    * from any thread; they run after each confirm that had at least one app checked.
    */
   private static final List<Runnable> callbacks = new ArrayList<>();

    public interface OnApkSelectListener {
        /**
         * packageList is empty when every loaded app was chosen, so receivers must read an empty
         * list as all apps, not none.
         */
        void onSelected(String title, ArrayList<String> packageList, List<LogChooseFileTypeItem> checkedList, List<LogChooseFileTypeItem> uncheckedList);
    }

    private final Context context;
    private final OnApkSelectListener listener;
    /**
     * These caller lists become the two groups' children by reference, so loadItems filling them
     * lands in the caller's lists too.
     */
    private final List<LogChooseFileTypeItem> checkedItems,uncheckedItems;
    private final List<LogChooseApkGroupInfo> groupInfos;
    private LogChooseApkAdapter adapter;
    private EditText searchEdit;
    private ImageView searchIcon,clearSearchButton;
    private RecyclerView recyclerView;
    private CheckBox boxSelectAll;
    private Button btnConfirm,btnCancel;
    private String resultsName;
    private ExpandableListView elvDeepApk;
    /**
     * Reassigned on a worker thread when loading from FileTypeLogUtils and read on the main thread
     * afterwards; its size is the total that select-all state and the all-apps check compare
     * against.
     */
    private List<LogChooseFileTypeItem> allItems;
    private final List<LogChooseFileTypeItem> listApkShow = new ArrayList<>();
    private ProgressBar progressBar;

    public ApkSelectDialog(Context context,OnApkSelectListener listener,List<LogChooseFileTypeItem> checkedList,List<LogChooseFileTypeItem> uncheckedList) {
        super(context, R.style.menu_dialog);
        this.context = context;
        this.listener = listener;
        this.checkedItems = checkedList;
        this.uncheckedItems = uncheckedList;
        this.groupInfos = new ArrayList<>();
        this.allItems = new ArrayList<>();
        init();
    }

    public static void removeCallback(Runnable runnable) {
        synchronized (callbacks) {
            callbacks.remove(runnable);
        }
    }
    /**
     * Both groups are expanded as soon as the adapter is set; the count lambda keeps the
     * select-all box in step with the adapter.
     */
    private void initAdapter() {
        adapter = new LogChooseApkAdapter(context, groupInfos, count -> updateSelectAll(count));
        elvDeepApk.setAdapter(adapter);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            elvDeepApk.expandGroup(i);
        }
    }

    /**
     * Zero clears the box, a count equal to allItems.size() checks it, and anything between only
     * swaps to the partial drawable, leaving the checked flag as it was. So with 3 of 10 checked
     * after a select-all, the box stays checked, and the next tap unchecks every item.
     */
    private void updateSelectAll(int count) {
        if (count == 0) {
            boxSelectAll.setBackgroundResource(R.drawable.filetype_select_none);
            boxSelectAll.setChecked(false);
        } else if (count == allItems.size()) {
            boxSelectAll.setBackgroundResource(R.drawable.filetype_select_all);
            boxSelectAll.setChecked(true);
        } else {
            boxSelectAll.setBackgroundResource(R.drawable.filetype_select_oval);
        }
    }
    public static void addCallback(Runnable runnable) {
        synchronized (callbacks) {
            callbacks.add(runnable);
        }
    }

    /**
     * 取消选择
     */
    public DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the first back event undoes pending changes, and returning false passes back on
            // to normal handling; Enter is consumed by returning true, other keys pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (adapter != null){
                    adapter.cancelSelection();
                }
                return false;
            }
            return keyCode == KeyEvent.KEYCODE_ENTER;
        }
    };

    private void confirmSelection(int selectedCount, List<LogChooseFileTypeItem> finalCheckedList) {
        //结果已经选完
        dismiss();
        if (selectedCount < allItems.size()){
            resultsName = context.getString(R.string.set_check_tip2);
        }else{
            resultsName =  context.getString(R.string.logs_type_select_app);
        }

        ArrayList<String> listPackageName = new ArrayList<>();
        for (LogChooseFileTypeItem filteredType : finalCheckedList) {
            listPackageName.add(filteredType.packageName);
        }
        // An empty list is the stored marker for all apps: with 12 loaded and 12 checked, the list
        // is cleared before saving and before the listener sees it.
        if (listPackageName.size() == allItems.size()){
            //此为选全标识
            listPackageName.clear();
        }
       FeatureSettings.getInstance().setLogApkPackages(new HashSet<>(listPackageName));
        listener.onSelected(resultsName, listPackageName, finalCheckedList, adapter.getUncheckedItems());
        // Copying under the lock and running outside it lets a runnable add or remove callbacks
        // without a ConcurrentModificationException.
        List<Runnable> snapshot;
        synchronized (callbacks) {
            snapshot = new ArrayList<>(callbacks);
        }
        for (Runnable r : snapshot)
            r.run();
    }


    /**
     * Does nothing while the adapter is null, which is the case until a worker load finishes; an
     * empty selection shows a toast and keeps the dialog open.
     */
    private void onConfirm() {
        ArrayList<LogChooseFileTypeItem> finalCheckedList = new ArrayList<>();
        if (null != adapter) {
            for (LogChooseFileTypeItem item : adapter.getCheckedItems()) {
                finalCheckedList.add(item);
            }
            int selectedCount = finalCheckedList.size();
            if (selectedCount == 0) {
                ToastUtils.showShort(context.getString(R.string.logs_select_item));
            } else {
                //结果已经选完
                confirmSelection(selectedCount, finalCheckedList);
            }
        }
    }

    private void loadItems() {
        if (checkedItems.size() == 0 && uncheckedItems.size() == 0 ){
            TaskExecutor.postToWorker(() -> {
                // The load runs off the main thread; splitting into the shared lists happens on
                // the main thread so lists and views are only touched there.
                allItems = FileTypeLogUtils.loadAppFileTypes(context);
                TaskExecutor.postToMain(() -> {
                    for (LogChooseFileTypeItem item : allItems) {
                        if (item.isChecked) {
                            checkedItems.add(item);
                        }else {
                            uncheckedItems.add(item);
                        }
                    }
                    // If no loaded item was flagged checked, every app starts checked and the
                    // unchecked group starts empty.
                    if (checkedItems.size() == 0){
                        checkedItems.addAll(allItems);
                        uncheckedItems.clear();
                    }
                    buildGroups();
                    showContent();
                });
            });
        }else {
            // allItems becomes the concatenation, so its size is checked plus unchecked.
            allItems.addAll(checkedItems);
            allItems.addAll(uncheckedItems);
            buildGroups();
            showContent();
        }
    }
    /**
     * The select-all listener is attached only after the adapter exists and after buildGroups set
     * the box's first state, so that first setChecked cannot reach adapter.selectAll.
     */
    private void showContent() {
        initAdapter();
        boxSelectAll.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        boxSelectAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                boxSelectAll.setBackgroundResource(R.drawable.filetype_select_all);
            } else {
                boxSelectAll.setBackgroundResource(R.drawable.filetype_select_none);
            }
            if (null != adapter) {
                adapter.selectAll(isChecked);
                adapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Appends to groupInfos instead of replacing it, so a second call would add two more groups.
     */
    private void buildGroups() {
        refreshSelectAll();
        LogChooseApkGroupInfo info1 = new LogChooseApkGroupInfo();
        info1.name = context.getString(R.string.logs_choose_allapk_select);
        info1.children = checkedItems;
        info1.count = info1.children.size();

        LogChooseApkGroupInfo info2 = new LogChooseApkGroupInfo();
        info2.name = context.getString(R.string.logs_choose_allapk_unselect);
        info2.children = uncheckedItems;
        info2.count = info2.children.size();

        groupInfos.add(info1);
        groupInfos.add(info2);
    }

    private void initViews() {
        View layout = ThemedLayoutInflater.from(context).inflate(R.layout.dialog_apk_select, null);
        super.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        searchEdit = layout.findViewById(R.id.search_edit);
        searchIcon = layout.findViewById(R.id.search_icon);
        recyclerView = layout.findViewById(R.id.all_apk_list);
        clearSearchButton = layout.findViewById(R.id.clear_search_button);
        btnConfirm = layout.findViewById(R.id.inconf);
        btnCancel = layout.findViewById(R.id.incan);
        boxSelectAll = layout.findViewById(R.id.select_box);
        elvDeepApk = layout.findViewById(R.id.exlist_deep_apk);
        progressBar = layout.findViewById(R.id.progressBar);

        btnCancel.setOnClickListener(v -> {
            if (adapter != null){
                adapter.cancelSelection();
            }
            StatisticsManager.getInstance().logEventValue("apk_select_cancel", "cancel");
            dismiss();
        });

        btnConfirm.setOnClickListener(v -> {
            StatisticsManager.getInstance().logEventValue("apk_select_click", "click");
            onConfirm();
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                //搜索时 显示取消按钮
                String inputTextName = s.toString();
                listApkShow.clear();
                // Empty text switches back to the grouped list and hides the flat search results.
                if (TextUtils.isEmpty(inputTextName)){
                    //如果输入框的内容为空 恢复一层展示
                    clearSearchButton.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    elvDeepApk.setVisibility(View.VISIBLE);
                }else {
                    //输入框有内容
                    clearSearchButton.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    elvDeepApk.setVisibility(View.GONE);
                    // A case-insensitive substring test on textId over all items; "cam" matches a
                    // textId "Camera" but not "Photos".
                    for (LogChooseFileTypeItem item : allItems){
                        if (item.textId.toLowerCase().contains(inputTextName.toLowerCase())){
                            listApkShow.add(item);
                        }
                    }
                    // While items are still loading the adapter is null, so the results view is
                    // shown without a new adapter.
                    if (adapter != null) {
                        //搜索内容的适配器
                        LogSearchApkAdapter apkAdapter = new LogSearchApkAdapter(
                                listApkShow,
                                adapter.getCheckedItems(),
                                (type, isChecked1) -> {
                                     // A toggle in the results is written to the main adapter,
                                     // which holds the checked state, and the grouped list is
                                     // refreshed so it shows the change once the search is
                                     // cleared.
                                     adapter.setItemChecked(isChecked1, type);
                                    adapter.notifyDataSetChanged();
                                }
                        );
                        recyclerView.setAdapter(apkAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
                    }
                }
            }
        });
        searchEdit.setOnClickListener(v -> searchEdit.setCursorVisible(true));//再次点开后 重新出现光标
        // Any editor action hides the cursor; the keyboard is hidden only for an Enter key event,
        // since soft-keyboard actions can arrive with a null event. Returning false keeps default
        // action handling.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            searchEdit.setCursorVisible(false);
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return false;
        });
        //取消区域 清空文本
        clearSearchButton.setOnClickListener(v -> searchEdit.setText(""));
    }
    private void refreshSelectAll() {
        int count = checkedItems.size();
        updateSelectAll(count);
    }

    /**
     * Outside touches don't close the dialog but back can; views must be bound before loadItems,
     * which uses boxSelectAll and progressBar.
     */
    private void init() {
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        initViews();
        //加载全部Apk
        loadItems();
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
        // 80% of display height in landscape, 90% otherwise; a 2400-pixel portrait display gives
        // 2160 after the int cast.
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
        // super.show() must run first so isShowing() is true and adjustHeight does not return
        // early.
        super.show();
        adjustHeight();
    }
}
