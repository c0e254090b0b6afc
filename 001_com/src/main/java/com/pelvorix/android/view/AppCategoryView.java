/*
 * Shows the app section of the file browser, with a header label and arrow that open a drop-down
 * list of app locations. Picking an entry sets the label and browses to that path, and
 * updateForFile picks the view mode, label and category index for each path it opens. setupHeader
 * assigns labelView and arrowView, and updateForFile and the popup handlers write to them
 * afterwards, so the header must be set up before a path is opened. selectedLabel keeps the
 * current label, so a rebuilt header shows the same text. Popup openings, list picks and analysis
 * taps are each logged as statistics events.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.FileViewUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.recycler.PathListAdapter;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.ViewUtils;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.NamedFile;

import app.core.DensityUtils;
import app.core.FileBrowserHost;
import app.core.ListResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCategoryView extends FileGridViewWrapper {

    private ImageView arrowView;
    private TextView labelView;
    private PopupWindow categoryPopup;
    /**
     * Text last shown on the header label; setupHeader shows it again and falls back to a default
     * string while it is null.
     */
    private String selectedLabel;

    public AppCategoryView(Activity context, FileBrowserHost host,
                           Callbacks callbacks) {
        super(context, host, callbacks);

    }


    /**
     * Builds the popup once and stores it in categoryPopup; later toggles reuse it. Its width is
     * 200 dp converted to pixels and its height wraps the list. It is outside-touchable and
     * focusable, so a tap outside closes it.
     */
    private void showCategoryPopup(View v) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View popupView = mLayoutInflater.inflate(2131492974, null);
        PathListAdapter mAdapter = new PathListAdapter(context);
        ListView listView = (ListView) popupView.findViewById(R.id.path_list);
        listView.setAdapter(mAdapter);

        categoryPopup = new PopupWindow(popupView, DensityUtils.dipToPx(context, 200), ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryPopup.setBackgroundDrawable(context.getResources().getDrawable(2131233176));
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setAnimationStyle(2131886972);
        categoryPopup.update();
        categoryPopup.setTouchable(true);
        categoryPopup.setFocusable(true);
        categoryPopup.showAsDropDown(v);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                PathListAdapter.PathItem item = (PathListAdapter.PathItem) parent.getAdapter().getItem(pos);

                // The popup closes first, so choosing the entry already shown still closes it, but
                // then returns without relabeling, logging or browsing.
                categoryPopup.dismiss();

                if (item.path.equals(currentPath)) {
                    return;
                }

                // The chosen path is wrapped as a file object so browseTo can open it like any
                // other location.
                NamedFile f = new NamedFile(item.path);

                selectedLabel = item.label;
                labelView.setText(selectedLabel);
                logAppListClick(pos);

                browseTo(f);

            }
        });
        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The arrow turns back to 180 degrees when the popup closes, whether from a pick
                // or an outside tap; toggleCategoryPopup turns it to 0 when the popup opens.
                ViewCompat.setRotation(arrowView, 180);
            }
        });
    }

    /**
     * Sends the category index chosen in updateForFile as a raw statistics event; a JSONException
     * while building the object drops the event instead of reaching the caller.
     */
    private void logAppListStart(int pos) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("alpst", pos);
            StatisticsManager.getInstance().logRawEvent("app_lb", jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * Logs the list position the user tapped in the popup, using the same event name as
     * logAppListStart but a different key.
     */
    private void logAppListClick(int pos) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("alpcp", pos);
            StatisticsManager.getInstance().logRawEvent("app_lb", jsonObject);
        } catch (JSONException e) {
        }
    }

    /**
     * The first call creates and shows the popup, and later calls show the stored one again. Each
     * call sets the arrow to 0 degrees to mark it as open.
     */
    private void toggleCategoryPopup(View v) {
        if (categoryPopup == null) {
            showCategoryPopup(v);

        } else {
            categoryPopup.showAsDropDown(v);
        }
        ViewCompat.setRotation(arrowView, 0);
    }

    @Override
    protected void showEmptyHint(ListResult result, List<FileObject> files) {
        super.showEmptyHint(result, files);
        if (PathUtils2.isAppRootPath(currentFile.getPath())) {
            if (result.restricted) {
                showEmptyText(2131823532);
            } else if (fileList.size() == 0) {
                showEmptyText(2131820836);
            }
        }
    }

    @Override
    public void setupHeader() {
        // A missing header view leaves the whole header untouched.
        View headerView = getHeaderView();
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
            HorizontalScrollView scroll = (HorizontalScrollView) headerView.findViewById(androidx.preference.R.id.scrollView);
            // The scroll strip and the location row are hidden, so this header shows only the
            // category label and the analysis row.
            scroll.setVisibility(View.GONE);


            LinearLayout labelSpinnerGroup = (LinearLayout) findView(R.id.label_spinner_group);
            LinearLayout labelGroup = (LinearLayout) findView(R.id.label_group);
            labelView = headerView.findViewById(R.id.label);

            arrowView = (ImageView) findView(R.id.arrow);
            // 180 degrees is the closed-popup state, matching the dismiss listener.
            ViewCompat.setRotation(arrowView, 180);

            labelSpinnerGroup.setVisibility(View.VISIBLE);
            labelGroup.setFocusable(true);
            labelGroup.setBackgroundResource(2131230937);
            // Reapplies the stored label, so the chosen category survives the header being set up
            // again.
            if (selectedLabel != null) {
                labelView.setText(selectedLabel);
            } else {
                labelView.setText(context.getString(2131820815));
            }

            labelGroup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleCategoryPopup(v);

                }
            });


            View locationLayout = ViewUtils.find(headerView, R.id.location_layout);
            locationLayout.setVisibility(View.GONE);

            LinearLayout analysisLayout = (LinearLayout) ViewUtils.find(headerView, R.id.analysis_layout);
            analysisLayout.setVisibility(View.VISIBLE);

            ImageView analysisIcon = (ImageView) ViewUtils.find(headerView, R.id.analysis_icon);
            TextView analysisText = (TextView) ViewUtils.find(headerView, R.id.analysis_text);

            // Uses the hosting activity when it is a FileExplorerActivity, and otherwise the
            // instance returned by FileExplorerActivity.getInstance().
            if (context instanceof FileExplorerActivity) {
                ViewUtils.bindAnalysisInfo((FileExplorerActivity) context, analysisText, analysisIcon, AppPaths.getDefaultPath());
            } else {
                ViewUtils.bindAnalysisInfo(FileExplorerActivity.getInstance(), analysisText, analysisIcon, AppPaths.getDefaultPath());
            }
            analysisLayout.setFocusable(true);
            analysisLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // Analysis runs on the path being shown when the row is tapped; the later
                    // logging catches any exception and prints it, so a logging failure does not
                    // affect the analysis call.
                    AnalysisCtrl.getInstance().analyzePath(currentPath, null);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("category", "app");
                        StatisticsManager.getInstance().logRawEvent("analyze_address_click", obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The analysis row is hidden on APK paths and shown on all others, including when
            // currentPath is null.
            if (currentPath != null && PathUtils2.isApkPath(currentPath)) {
                analysisLayout.setVisibility(View.GONE);
            } else {
                analysisLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    protected void updateForFile(FileObject f, TypedMap option) {
        // Category index reported with the app list statistics event
        int pos = 7;
        // At the app root the view mode is forced to 7 and the label is set; every other path
        // takes its mode from FileViewUtils.
        if (PathUtils2.isAppRootPath(f.getPath())) {
            if (getViewMode() != 7) {
                onViewModeChanged(7);
            }
            selectedLabel = getString(2131820814);
            labelView.setText(selectedLabel);
            pos = 1;
        } else {
            int viewMode = FileViewUtils.getViewModeForPath(context, f.getPath());
            if (getViewMode() != viewMode) {
                onViewModeChanged(viewMode);
            }
            // Checks run in order and the first match wins. For example, a path that is an APK
            // path but not a user or system app path gets pos 3 and the APK label. The library, SD
            // card and category matches (5, 6, 7) and the fallback 0 leave selectedLabel and the
            // label text as they were.
            if (PathUtils2.isUserAppPath(f.getPath()) || PathUtils2.isSystemAppPath(f.getPath())) {
                selectedLabel = getString(2131820815);
                labelView.setText(selectedLabel);
                pos = 2;
            } else if (PathUtils2.isApkPath(f.getPath())) {
                selectedLabel = getString(2131820810);
                labelView.setText(selectedLabel);
                pos = 3;
            } else if (PathUtils2.isBackupPath(f.getPath())) {
                selectedLabel = getString(2131820813);
                labelView.setText(selectedLabel);
                pos = 4;
            } else if (PathUtils2.isAppLibraryPath(f.getPath())) {
                pos = 5;
            } else if (PathUtils2.isAppSdcardPath(f.getPath())) {
                pos = 6;
            } else if (PathUtils2.isAppCategoryPath(f.getPath())) {
                pos = 7;
            } else {
                pos = 0;
            }
        }

        // The event is logged before the base class loads the file.
        logAppListStart(pos);
        super.updateForFile(f, option);
    }

    @Override
    public void refreshList() {
        super.refreshList();
    }

    @Override
    public void onListLoaded(List<FileObject> dataList) {
        // After the base class handles the loaded data, the list is refreshed; refreshList here
        // only delegates to the base class.
        super.onListLoaded(dataList);
        refreshList();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onViewModeChanged(int viewMode) {
        super.onViewModeChanged(viewMode);

    }
}
