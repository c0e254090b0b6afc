/*
 * Runs the storage analysis screen through the shared AnalysisCtrl singleton. initViews registers
 * this view with the controller, and onInit either starts an analysis for the requested path or
 * reattaches to the controller's last scan. The controller then calls showLoading, onItemUpdated,
 * addResultItem(s) and showResult to drive the screen. While scanning, a header lists categories
 * and marks each one loaded as updates arrive; when results are shown, the header is animated away
 * and a result list replaces it. currentPath and openFrom are shared by the title, summary, popup
 * and statistics code.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CardRegistry;
import com.pelvorix.android.icon.loader.ESImageLoadPauseListener;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.app.analysis.AnalysisEntry;
import com.pelvorix.android.pop.app.analysis.AnalysisFilter;
import com.pelvorix.android.pop.app.analysis.adapters.AnalysisResultAdapter;
import com.pelvorix.android.pop.app.analysis.adapters.PathPopupAdapter;
import com.pelvorix.android.pop.app.analysis.view.AnalysisLoadingView;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObject;

import app.core.AnalysisResult;
import app.core.DensityUtils;
import app.core.FileBrowserHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisView extends FileGridViewWrapper {
    /**
     * Null until onInit sets it; an empty value means no analysis is attached yet, which is what
     * lets onInit reattach to the controller's last scan instead of starting a new one.
     */
    private String currentPath = null;
    private View headerView;
    private AnalysisLoadingView loadingView;
    private TextView titleText;
    private AnalysisItemAdapter categoryAdapter;
    /**
     * Filled only by refreshTitle from the controller's entries; categoryAdapter reads this list
     * directly, so any change must be followed by a notify on that adapter.
     */
    private List<AnalysisEntry> items;
    private RecyclerView categoryList;
    private LinearLayoutManager categoryLayoutManager;
    private View resultContainer;
    private RecyclerView resultList;
    private AnalysisResultAdapter resultAdapter;
    private LinearLayout expandLayout;
    private ImageView arrowImage;
    private TextView pathText;
    private PopupWindow pathPopup;
    private PathPopupAdapter pathPopupAdapter;
    /**
     * Never null, because onInit maps a missing value to ""; it is sent with statistics events and
     * copied into each new result adapter.
     */
    private String openFrom = "";
    private TextView summaryText;

    public AnalysisView(Context context, FileBrowserHost fileBrowserHost, FileGridViewWrapper.Callbacks callbacks) {
        super(context, fileBrowserHost, callbacks);
    }

    @Override
    public String getRootPath() {
        // Fixed pseudo root, so this view does not depend on a real folder.
        return "analysis://";
    }

    /**
     * Empty on purpose in effect: the layout is fixed, so requests to change the view mode are
     * ignored.
     */
    @Override
    public void setViewMode(int mode) {
    }


    @Override
    protected int getLayoutId() {
        return R.layout.analysis_view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Registered before any other setup, because controller callbacks such as showLoading and
        // onItemUpdated are delivered to whichever view was last registered.
        AnalysisCtrl.getInstance().setView(this);
        items = new ArrayList<>();
        headerView = findView(R.id.header_container);
        loadingView = (AnalysisLoadingView) findView(R.id.analysis_loading_view);
        categoryList = (RecyclerView) findView(R.id.analysis_item_list);
        categoryList.setHasFixedSize(true);
        pathText = (TextView) findView(R.id.path);
        titleText = (TextView) findView(2131299539);
        categoryLayoutManager = new WrapContentLinearLayoutManager(this.context);
        categoryList.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new AnalysisItemAdapter();
        categoryList.setAdapter(categoryAdapter);
        categoryList.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.main_bg_color));

        resultContainer = findView(R.id.result_container);
        expandLayout = (LinearLayout) findView(R.id.ll_path);
        arrowImage = (ImageView) findView(R.id.arrow);
        // 180 degrees marks the popup as closed; togglePathPopup sets 0 while it is open, and the
        // dismiss listener restores 180.
        ViewCompat.setRotation(arrowImage, 180f);
        summaryText = (TextView) findView(R.id.summary);

        resultList = (RecyclerView) findView(R.id.result_list);
        resultList.setLayoutManager(new WrapContentLinearLayoutManager(this.context));
        resultList.addOnScrollListener(new ESImageLoadPauseListener());
        resultAdapter = new AnalysisResultAdapter(context);
        resultList.setAdapter(resultAdapter);

        // A tap on the path row opens or reshows the path popup and logs one click event.
        expandLayout.setOnClickListener(v -> {
            togglePathPopup(v);
            StatisticsManager.getInstance().logEventValue("analyze_list_click", "click");

        });
    }

    @Override
    protected void showEmptyView() {

    }

    @Override
    protected void onInit(FileObject fileInfo, TypedMap initParams) {
        // Explicit request: the controller is cancelled first. The code reattaches only when this
        // view has no path and the controller's scan path equals the requested one. Every other
        // case formats the path and starts a fresh analysis.
        if (initParams != null) {
            cancelAnalysis();
            String path = initParams.getString("path");
            String label = initParams.getString("appName");
            String engineKey = initParams.getString("packageName");
            AnalysisFilter scene = (AnalysisFilter) initParams.get("scene");
            String from = initParams.getString("openFrom");
            // A missing "openFrom" becomes "" so later JSON puts and adapter fields never get
            // null.
            openFrom = from == null ? "" : from;
            Logger.e("analysisopen", "openFrom : " + from);
            if (TextUtils.isEmpty(currentPath)){
                String analysisDoneScanPath = AnalysisCtrl.getInstance().getScanPath();
                if (!TextUtils.isEmpty(analysisDoneScanPath)){
                    // The raw requested path is compared, not a formatted one, so two spellings of
                    // the same folder start a new scan.
                    if (analysisDoneScanPath.equals(path)){
                        currentPath = analysisDoneScanPath;
                        // Reattach: a running scan shows the loading header; a finished scan
                        // refreshes the summary and shows results only if the controller still
                        // holds them.
                        if (AnalysisCtrl.getInstance().isScanning()) {
                            showLoading();
                        }else if(AnalysisCtrl.getInstance().isScanFinished()){
                            //已完成扫描
                            updateSummary(currentPath);
                            CopyOnWriteArrayList<AnalysisResult> records = AnalysisCtrl.getInstance().getResults();
                            if(records != null){
                                showResult(true);
                            }
                        }
                    }else {
                        // currentPath keeps the formatted form for titles and popups, while the
                        // controller receives the path exactly as passed in.
                        currentPath = PathUtils2.formatPath(path);
                        AnalysisCtrl.getInstance().startAnalysis(path, label, engineKey, scene);
                    }
                }else {
                    currentPath = PathUtils2.formatPath(path);
                    AnalysisCtrl.getInstance().startAnalysis(path, label, engineKey, scene);
                }
            }else {
                // A view that already shows a path restarts the analysis even if the path is
                // unchanged.
                currentPath = PathUtils2.formatPath(path);
                AnalysisCtrl.getInstance().startAnalysis(path, label, engineKey, scene);
            }
        } else {
            // No parameters, e.g. when the view is re-entered: restore from the controller's last
            // scan if there is one, otherwise leave the screen untouched.
            if (TextUtils.isEmpty(currentPath)) {
                String analysisDoneScanPath = AnalysisCtrl.getInstance().getScanPath();
                if (TextUtils.isEmpty(analysisDoneScanPath)){
                    return;
                }
                currentPath = analysisDoneScanPath;
                if (AnalysisCtrl.getInstance().isScanning()) {
                    showLoading();
                } else if (AnalysisCtrl.getInstance().isScanFinished()) {
                    //已完成扫描
                    updateSummary(currentPath);
                    CopyOnWriteArrayList<AnalysisResult> records = AnalysisCtrl.getInstance().getResults();
                    if(records != null){
                        showResult(true);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rechecks whether a finished local scan needs refreshing.
        onShow();
    }

    public void onShow() {
        // Only finished scans of local paths are refreshed; category paths such as apps or music
        // never are.
        if (AnalysisCtrl.getInstance().isScanFinished() && PathUtils2.isLocalPath(currentPath)) {
            AnalysisCtrl.getInstance().refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The order matters: the scan is stopped only if another grid is current, then the loading
        // animation ends before the controller and result adapter release their resources.
        stopAnalysisIfHidden();
        loadingView.stopLoading();
        AnalysisCtrl.getInstance().release();
        if (resultAdapter != null){
            resultAdapter.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing does not stop a scan while an AnalysisView is still the current grid.
        stopAnalysisIfHidden();

    }

    /**
     * Row positions map one to one onto items, so it must be notified after every change to that
     * list.
     */
    private class AnalysisItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((AnalysisResultHolder) holder).bind(items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
            return new AnalysisResultHolder(LayoutInflater.from(context).inflate(R.layout.analysis_item, recyclerView, false));
        }
    }

    private class AnalysisResultHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView labelView;
        private ProgressBar progressBar;

        public AnalysisResultHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            iconView = (ImageView) view.findViewById(R.id.icon);
            labelView = (TextView) view.findViewById(R.id.label);
        }

        /**
         * Enabled entries show their icon; others show a spinner. The progress bar becomes
         * INVISIBLE rather than GONE, so it still takes up its space next to the icon.
         */
        public void bind(AnalysisEntry item) {
            if (item.enabled) {
                progressBar.setVisibility(View.INVISIBLE);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
            labelView.setText(item.label);
        }
    }


    /**
     * Loads the controller's results into the adapter (skipped if null), requests cards under the
     * "analysis" key, ends the loading state and reveals the result container. With animation, the
     * header fades from 1 to 0 while shrinking to half size about its centre over 500 ms, and the
     * results play the enter animation.
     */
    public void showResult(boolean animation) {
        reportShowEvent();
        CopyOnWriteArrayList<AnalysisResult> records = AnalysisCtrl.getInstance().getResults();
        if(records != null) {
            resultAdapter.setResults(records);
            resultAdapter.loadCards("analysis", true);
        }
        loadingView.stopLoading();
        resultContainer.setVisibility(View.VISIBLE);
        if (animation) {
            AnimationSet packupAnim = new AnimationSet(true);
            AlphaAnimation aa = new AlphaAnimation(1f, 0f);
            aa.setInterpolator(new LinearInterpolator());
            aa.setDuration(500);
            ScaleAnimation sa = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            sa.setDuration(500);
            packupAnim.addAnimation(aa);
            packupAnim.addAnimation(sa);
            headerView.startAnimation(packupAnim);

            Animation display = AnimationUtils.loadAnimation(context, R.anim.dialog_enter);
            display.setInterpolator(new LinearInterpolator());
            display.setDuration(500);
            resultContainer.startAnimation(display);
        }
        // The header ends up hidden whether or not the animation ran.
        headerView.setVisibility(View.GONE);
    }

    private void cancelAnalysis() {
        AnalysisCtrl.getInstance().cancel();
    }

    /**
     * Resets the screen for a new scan: dismisses any "analysis" card, shows the header, logs the
     * loading event, and rebuilds the category rows. It then swaps in a fresh result adapter
     * carrying openFrom, so results from a previous scan never mix with new ones.
     */
    public void showLoading() {
        CardRegistry.getInstance().onCardDismissed("analysis");
        headerView.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventValue", "show");
            jsonObject.put("from", openFrom);
            StatisticsManager.getInstance().logRawEvent("analyze_loading_show", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The new adapter is attached before refreshTitle, so its notify reaches the adapter that
        // is actually displayed.
        categoryAdapter = new AnalysisItemAdapter();
        categoryList.setAdapter(categoryAdapter);
        loadingView.startLoading();
        refreshTitle();
        resultContainer.setVisibility(View.GONE);
        // The old adapter is destroyed before it is replaced; later addResult calls reach only the
        // new one.
        resultAdapter.destroy();
        resultAdapter = new AnalysisResultAdapter(context);
        resultAdapter.openFrom = openFrom;
        resultList.setAdapter(resultAdapter);
        updateSummary(currentPath);
    }


    /**
     * Reloads the category entries and chooses the title by the first matching path kind, so the
     * order of checks decides overlaps. For a local path, each storage root is tested: a root
     * containing currentPath gives "<storage name> <root>", while a currentPath inside a root
     * (e.g. root "/storage/emulated/0", path ".../DCIM") gives the generic path title. If no root
     * matches, the previous title stays.
     */
    private void refreshTitle() {
        items.clear();
        items.addAll(AnalysisCtrl.getInstance().getEntries());
        if (PathUtils2.isAppPath(currentPath)) {
            titleText.setText(context.getResources().getString(R.string.analysis_apps));
        } else if (PathUtils2.isMusicPath(currentPath)) {
            titleText.setText(context.getResources().getString(R.string.cms_audio));
        } else if (PathUtils2.isDocumentPath(currentPath)) {
            titleText.setText(context.getResources().getString(R.string.cms_doc));
        } else if (PathUtils2.isVideoPath(currentPath)) {
            titleText.setText(context.getResources().getString(R.string.cms_video));
        } else if (PathUtils2.isPicturePath(currentPath) || PathUtils2.isGalleryPath(currentPath)) {
            titleText.setText(context.getResources().getString(R.string.analysis_picture));
        }else if (PathUtils2.isAllPath(currentPath)) {
            titleText.setText(context.getResources().getString(R.string.analysis_all));
        }else if (PathUtils2.isLocalPath(currentPath)) {
              List<String> storagePaths = PathUtils2.getStoragePaths();
              for (String storagePath : storagePaths) {
                  if (storagePath.contains(currentPath)) {
                      String storageTitle = PathUtils2.getStorageName(storagePath);
                      // Built-in storage is named as the local card when it is the internal
                      // storage path, and as the SD card otherwise.
                      if (PathUtils2.isBuiltInStorage(storagePath)) {
                          storageTitle = PathUtils2.isSamePath(AppPaths.getInternalStoragePath(), storagePath) ? FexApplication.getInstance().getString(R.string.local_card) : FexApplication.getInstance().getString(R.string.sd_card);
                      }
                      titleText.setText(storageTitle + " " + context.getResources().getString(R.string.analysis_root));
                      break;
                } else if (currentPath.contains(storagePath)) {
                    titleText.setText(context.getResources().getString(R.string.analysis_path));
                    break;
                }
            }
        } else {
            titleText.setText(context.getResources().getString(R.string.analysis_other));
        }
        categoryAdapter.notifyDataSetChanged();

        // The path row shows the real path only for local paths; category paths show a generic
        // all-files label.
        if (PathUtils2.isLocalPath(currentPath)) {
            pathText.setText(currentPath);
        } else {
            pathText.setText(FexApplication.getInstance().getText(R.string.analysis_all_files));
        }
    }

    /**
     * Marks the first entry whose priority equals type as loaded and returns its index, or -1 when
     * none matches, in which case nothing is redrawn.
     */
    private int markItemLoaded(int type) {
        for (int i = 0; i < items.size(); i++) {
            AnalysisEntry item = items.get(i);
            if (item.priority == type) {
                item.enabled = true;
                return i;
            }
        }
        return -1;
    }

    /**
     * After the scan has finished, the category is appended to the results. During a scan only the
     * matching category row is marked loaded, and the category argument is not used.
     */
    public void onItemUpdated(int type, AnalysisResult category) {
        if (AnalysisCtrl.getInstance().isScanFinished()) {
            resultAdapter.addResult(category);
        } else {
            int index = markItemLoaded(type);
            if (index != -1 && categoryAdapter != null) {
                categoryAdapter.notifyItemChanged(index);
            }
        }
    }

    public void addResultItem(AnalysisResult item) {
        resultAdapter.addResult(item);
    }

    public void addResultItems(Object items[]) {
        resultAdapter.addResults(items);
    }

    /**
     * Dims or restores the whole activity window behind the popup; it does nothing if no activity
     * instance is available.
     */
    private void setWindowAlpha(float transparent) {
        Activity activity = FileExplorerActivity.getInstance();
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = transparent;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Builds the popup once, 250 dp wide with wrap-content height; togglePathPopup reuses it
     * afterwards. Selecting a row dismisses it, asks the controller to analyze that path and marks
     * that path as current in the popup adapter.
     */
    private void showPathPopup(View anchor) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dir_pop, null);
        pathPopupAdapter = new PathPopupAdapter(context);
        pathPopupAdapter.setCurrentPath(currentPath);
        ListView pathListView = (ListView) contentView.findViewById(R.id.dir);
        pathListView.setAdapter(pathPopupAdapter);

        pathPopup = new PopupWindow(contentView, DensityUtils.dpToPx(context, 250f), WindowManager.LayoutParams.WRAP_CONTENT);
        pathPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_item_bg));
        pathPopup.setOutsideTouchable(true);
        pathPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        pathPopup.update();
        pathPopup.setTouchable(true);
        pathPopup.setFocusable(true);
        pathPopup.showAsDropDown(anchor);
        pathListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                PathPopupAdapter.PathItem pathItem = (PathPopupAdapter.PathItem) parent.getAdapter().getItem(position);
                pathPopup.dismiss();
                // currentPath in this view is not changed here; togglePathPopup resets the adapter
                // to currentPath before each reshow.
                AnalysisCtrl.getInstance().analyzePath(pathItem.path, null);
                pathPopupAdapter.setCurrentPath(pathItem.path);
            }
        });

        // Runs on every dismiss, including outside touches and row selection, so the arrow and
        // window alpha are always restored.
        pathPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewCompat.setRotation(arrowImage, 180f);
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * The first call builds the popup; later calls resync the highlighted path and reshow the same
     * window. Each call rotates the arrow open and dims the window to half.
     */
    private void togglePathPopup(View anchor) {
        if (pathPopup == null) {
            showPathPopup(anchor);
        } else {
            if (pathPopupAdapter != null) {
                pathPopupAdapter.setCurrentPath(currentPath);
            }
            pathPopup.showAsDropDown(anchor);
        }
        ViewCompat.setRotation(arrowImage, 0f);
        setWindowAlpha(0.5f);
    }


    /**
     * Logs one page view with a category key. Unlike refreshTitle, there is no "all" check, and
     * the storage loop does not break, so the last matching root decides between "sdcard" and
     * "path". Unmatched paths send an empty key. Any exception is caught, so reporting never
     * breaks showResult.
     */
    private void reportShowEvent() {
        if (TextUtils.isEmpty(currentPath)) {
            return;
        }
        try {
            String key = "";
            if (PathUtils2.isMusicPath(currentPath)) {
                key = "music";
            } else if (PathUtils2.isAppPath(currentPath)) {
                key = "app";
            } else if (PathUtils2.isDocumentPath(currentPath)) {
                key = "doc";
            } else if (PathUtils2.isVideoPath(currentPath)) {
                key = "video";
            } else if (PathUtils2.isPicturePath(currentPath) || PathUtils2.isGalleryPath(currentPath)) {
                key = "photo";
            } else if (PathUtils2.isLocalPath(currentPath)) {

                List<String> storagePaths = PathUtils2.getStoragePaths();
                for (String storagePath : storagePaths) {
                    if (storagePath.contains(currentPath)) {
                        key = "sdcard";
                    } else if (currentPath.contains(storagePath)) {
                        key = "path";
                    }
                }

            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("category", key);
            jsonObject.put("from", openFrom);
            StatisticsManager.getInstance().logRawEvent("Analysis_show_pv", jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the summary line with the same kinds as refreshTitle, but checks picture before video
     * and document. The "all" kind returns early. In the storage loop, only a root match breaks,
     * so a later root can still replace a "path" result. An unmatched local path leaves the
     * summary empty.
     */
    private void updateSummary(String path){
        String strPath = "";
        if (PathUtils2.isAppPath(path)) {
            strPath = getString(R.string.analysis_apps);
        } else if (PathUtils2.isMusicPath(path)) {
            strPath = getString(R.string.cms_audio);
        } else if (PathUtils2.isPicturePath(path) || PathUtils2.isGalleryPath(path)) {
            strPath = getString(R.string.analysis_picture);
        } else if (PathUtils2.isVideoPath(path)) {
            strPath = getString(R.string.cms_video);
        } else if (PathUtils2.isDocumentPath(path)) {
            strPath = getString(R.string.cms_doc);
        } else if (PathUtils2.isAllPath(path)){
            strPath = getString(R.string.analysis_all);
            summaryText.setText(strPath);
            return;
        }else if (PathUtils2.isLocalPath(path)) {
            List<String> storagePaths = PathUtils2.getStoragePaths();
            for (String storagePath : storagePaths) {
                if (storagePath.contains(path)) {
                    String storageTitle = PathUtils2.getStorageName(storagePath);
                    if (PathUtils2.isBuiltInStorage(storagePath)) {
                        storageTitle = PathUtils2.isSamePath(AppPaths.getInternalStoragePath(), storagePath) ? FexApplication.getInstance().getString(R.string.local_card) :
                                FexApplication.getInstance().getString(R.string.sd_card);
                    }
                    strPath = storageTitle + " " + getString(R.string.analysis_root);
                    break;
                } else if (path.contains(storagePath)) {
                    strPath = getString(R.string.analysis_path);
                }
            }
        }else {
            strPath = getString(R.string.analysis_other);
        }
        summaryText.setText(strPath);
    }

    /**
     * Requires the context to be a FileExplorerActivity. A running scan is stopped only when the
     * current grid is not an AnalysisView; any AnalysisView instance counts as alive, not only
     * this one.
     */
    private void stopAnalysisIfHidden(){
        boolean isAlive = false;
        FileGridViewWrapper fileGridViewWrapper = ((FileExplorerActivity)context).getCurrentFileGrid();
        if (fileGridViewWrapper != null && fileGridViewWrapper instanceof AnalysisView){
            isAlive = true;
        }
        if(AnalysisCtrl.getInstance().isScanning() && !isAlive){
            AnalysisCtrl.getInstance().stopScan();
        }
    }
}
