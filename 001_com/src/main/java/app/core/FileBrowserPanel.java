/*
 * Base for a file-browsing panel tied to a FileExplorerActivity. The constructor records the
 * orientation and layout mode and creates an inflater and a Handler on the calling thread. Many
 * state and lifecycle calls are forwarded to an optional PanelListener and do nothing while it is
 * null. updatePathBar builds breadcrumb labels for the main address bar and the history page, then
 * refreshes the analysis header. updateAnalysisBar picks one tip or storage-summary action for
 * that header from the kind of path, and fills and styles the header's own address bar. Subclasses
 * supply content, menus and the remaining lifecycle.
 */
package app.core;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.addressbar.AddressBarStyle;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.dialog.NetCreateDialog;
import com.pelvorix.android.ui.dialog.ProtocolDialog;
import com.pelvorix.android.ui.dialog.SmbConnectDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.ViewUtils;
import com.pelvorix.android.view.CompressGridViewWrapper;
import com.pelvorix.android.view.EncryptGridViewWrapper;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.android.view.FunctionPageView;
import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 文件浏览面板的抽象基类，管理地址栏与分析提示栏。
 */
public abstract class FileBrowserPanel {

    protected FileExplorerActivity activity;

    /**
     * Subclasses assign this; setPath skips it while null, but updatePathBar uses it without a
     * check, so it must be set before that call.
     */
    protected AdvancedAddressBar addressBar;
    /**
     * Real orientation, kept even when fixedLayout forces portraitMode.
     */
    protected boolean portrait; // save current orientation
    /**
     * Only changes when a listener exists; see onPause and onResume.
     */
    protected boolean paused;
    /**
     * Layout orientation to use: it follows portrait, except that a fixed layout pins it to true.
     */
    protected boolean portraitMode = true; // to check if current is portrait mode
    protected boolean fixedLayout = false; // to check if current is fixed layout
    protected int listMode;
    protected int sortOrder;
    protected LayoutInflater inflater; // for inflating views
    protected Handler handler;
    /**
     * Optional receiver of forwarded calls; every forwarding method checks it for null first.
     */
    protected PanelListener listener;
    /**
     * Cleared by resetTask.
     */
    protected PendingTask pendingTask = null;

    protected View.OnKeyListener keyListener;

    public FileBrowserPanel(FileExplorerActivity activity) {
        this.activity = activity;

        // If reading the configuration throws, portraitMode keeps its initial true while portrait
        // and fixedLayout stay false.
        try {
            int orien = activity.getResources().getConfiguration().orientation;
            if (orien == Configuration.ORIENTATION_PORTRAIT) {
                portraitMode = true;
            } else {
                portraitMode = false;
            }
            // Copied before the fixed-layout override so portrait keeps the real value: a
            // landscape device with a fixed layout ends with portrait false and portraitMode true.
            portrait = portraitMode;
            fixedLayout = ScreenUtils.isFixedLayout();
            if (fixedLayout) {
                portraitMode = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppSettings.getInstance();
        inflater = ThemedLayoutInflater.from(activity);
        // A Handler built without a Looper binds to the constructing thread's looper, so the panel
        // must be created on a looper thread, normally the UI thread; postToUi runs work there.
        handler = new Handler();
    }

    public void setPath(final String path) {
        if (addressBar != null) {
            addressBar.setCurrentPath(path);
        }
    }

    protected Drawable getDrawableRes(int resId) {
        return activity.getResources().getDrawable(resId);
    }

    protected String getStringRes(int resId) {
        return activity.getString(resId);
    }

    /**
     * The activity owns the window list; updatePathBar fetches pages from it by index.
     */
    public WindowList getHistory() {
        return activity.getWindowList();
    }

    public void addPathItem(final ExplorerPage pi) {
        if (listener != null) {
            listener.addPathItem(pi);
        }
    }

    public void updatePathItem(final ExplorerPage pi, int which) {
        if (listener != null) {
            listener.updatePathItem(pi, which);
        }
    }

    public void scrollToItem(final int position) {
        if (listener != null) {
            listener.setSelection(position);
        }
    }

    public void setSelection(final int selection) {
        if (listener != null) {
            listener.setSelection(selection);
        }
    }

    public void setViewMode(final int mode) {
        if (listener != null) {
            listener.setViewMode(mode);
        }
    }

    public void setSortMode(final int sort) {
        if (listener != null) {
            listener.setSortMode(sort);
        }
    }

    public void setZoom(final int level, final float factor) {
        if (listener != null) {
            listener.setZoom(level, factor);
        }
    }

    /**
     * Overrides must call super so the listener still receives the current page type.
     */
    @CallSuper
    public void onResumeState() {
        if (listener != null) {
            listener.onResumeState(activity.getCurrentPageType());
        }
    }

    /**
     * With no listener the paused flag is left at its previous value, here and in onResume.
     */
    public void onPause() {
        if (listener != null) {
            listener.onPause();
            paused = true;
        }
    }

    public void onResume() {
        if (listener != null) {
            listener.onResume();
            paused = false;
        }
    }

    protected void postToUi(Runnable run) {
        handler.post(run);
    }

    /**
     * items must hold at least two entries. The second, when present, is inserted before the
     * first, so {"#home_page#", "A"} becomes ["A", home page text], while {null, null} at a root
     * path becomes ["/"].
     */
    public void updatePathBar(final FileGridViewWrapper fileGridViewWrapper, final String path, final String[] items, final int resetSelection) {
        final String topElement = items[0];
        final String secondElement = items[1];
        final ArrayList<String> list = new ArrayList<>();
        if (topElement == null && PathUtils2.isRootPath(path)) {
            list.add("/");
        } else if ((topElement != null) && (topElement.equals("#home_page#"))) {
            list.add(activity.getString(R.string.home_page));
        } else {
            // A null first entry at a non-root path becomes an empty label, so the list is never
            // empty.
            list.add(topElement == null ? "" : topElement);
        }

        if (secondElement != null) {
            list.add(0, secondElement);
        }
        // resetSelection indexes the history; when no page is there, only the address bar is
        // updated.
        final ExplorerPage pi = getHistory().getPage(resetSelection);
        if (pi != null) {
            pi.setDisplayPaths(list);
        }
        final String[] disPathes = new String[list.size()];
        list.toArray(disPathes);

        addressBar.setIsScreenSwitching(false);
        addressBar.setDisplayPaths(disPathes);
        // The analysis header is refreshed only when a wrapper is passed.
        if (fileGridViewWrapper != null) {
            updateAnalysisBar(fileGridViewWrapper, path);
        }
    }

    public void resetTask() {
        // The local task is dropped even when no listener is attached.
        pendingTask = null;
        if (listener != null) {
            listener.resetTask();
        }
    }

    /**
     * Does nothing when the wrapper has no header, and hides it and notifies the wrapper when
     * AnalysisHeaderHelper rejects the path. Otherwise exactly one branch below runs, checked in
     * order, so a recycle path never gets the storage summary even if it also matches another
     * kind.
     */
    public void updateAnalysisBar(final FileGridViewWrapper wrapper, final String path) {
        final View header = wrapper.getAnalysisHeaderView();
        if (header == null) {
            return;
        }

        if (!AnalysisHeaderHelper.shouldShow(wrapper, path)) {
            header.setVisibility(View.GONE);
            wrapper.onHeaderHidden();
            return;
        }

        header.setVisibility(View.VISIBLE);
        // This local bar shadows the field, so the styling, labels and click handlers below all go
        // to the header's bar, not the main one.
        AdvancedAddressBar addressBar = (AdvancedAddressBar) header.findViewById(R.id.advanced_address_bar);
        AddressBarStyle.AddressBarDrawables drawables = new AddressBarStyle.AddressBarDrawables();

        TextView tipText = (TextView) ViewUtils.findView(header, R.id.tip_text);
        tipText.setTextColor(ThemeManager.getInstance().getColor(R.color.transfer_tip_text));
        tipText.setFocusable(true);

        // These flags are computed once and captured by the click listeners, which use these
        // values rather than rechecking the path.
        boolean isSDTransferTip = PathUtils2.isSdcardPath(path);
        boolean isImgTransferTip = PathUtils2.isImagePath(path) || PathUtils2.isPhotoPath(path);
        boolean isDocTransferTip = PathUtils2.isDocumentPath(path);
        boolean isVideoTransferTip = PathUtils2.isVideoPath(path);
        boolean isMusicTransferTip = PathUtils2.isMusicPath(path);
        final boolean isInnerSDTip = PathUtils2.isInnerSdcardPath(path);
        if ((PathUtils2.isRecyclePath(path)) || (PathUtils2.isRecycleRootPath(path))) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(getStringRes(R.string.yellow_tip_recycle));
            tipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Acts on the wrapper current when clicked, then refreshes the view so the
                    // change shows.
                    TransferHelper.handleRecycle(activity, activity.getCurrentWrapper());
                    activity.refreshCurrentView();
                    StatisticsManager.getInstance().logEventValue("recycle_lb", "rlcac");
                }
            });
        } else if ((isSDTransferTip && !isInnerSDTip) || isImgTransferTip || isDocTransferTip
                || isVideoTransferTip || isMusicTransferTip) {
            ViewUtils.findView(header, R.id.tip_text).setVisibility(View.GONE);
            // Only this branch touches the analysis group, and only to show it; the other branches
            // leave its visibility as it was.
            LinearLayout layout = (LinearLayout) ViewUtils.findView(header, R.id.analysis_group);
            layout.setVisibility(View.VISIBLE);
            final ImageView iconView = (ImageView) ViewUtils.findView(header, R.id.analysis_icon);
            final TextView tv = (TextView) ViewUtils.findView(header, R.id.analysis_text);

            // Sdcard paths show their own storage root; media category paths show the default
            // sdcard path.
            String rPath = isSDTransferTip ? PathUtils2.getStorageRoot(path) : AppPaths.getSdcardPath();
            ViewUtils.showStorageInfo(activity, tv, iconView, rPath);
            final boolean isPhotoTip = isImgTransferTip;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category follows a fixed precedence, so a path that is both sdcard and
                    // image reports "sdcard"; the entry condition guarantees that one of them
                    // matches.
                    String analyseType = "";

                    Analytics.getInstance().setFlag("analysis_pos",
                            "address", true);

                    // The analysis starts before the statistics block, so a failure building the
                    // JSON is only printed and does not stop it.
                    AnalysisCtrl.getInstance().startAnalysis(path, null, "analyze_address_click");
                    try {
                        if (isSDTransferTip) {
                            analyseType = "sdcard";
                        } else if (isPhotoTip) {
                            analyseType = "photo";
                        } else if (isDocTransferTip) {
                            analyseType = "doc";
                        } else if (isVideoTransferTip) {
                            analyseType = "video";
                        } else if (isMusicTransferTip) {
                            analyseType = "music";
                        }
                        JSONObject json = new JSONObject();
                        json.put("category", analyseType);

                        StatisticsManager.getInstance().logRawEvent("analyze_address_click", json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else if (PathUtils2.isCompressPath(path)) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(getStringRes(R.string.compress_create_now));
            tipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click has no effect unless the wrapper is the matching subclass; the
                    // encrypt and function-page branches below follow the same rule.
                    if (wrapper instanceof CompressGridViewWrapper) {
                        ((CompressGridViewWrapper) wrapper).showCreateDialog();
                    }
                }
            });
        } else if (PathUtils2.isEncryptPath(path)) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(getStringRes(R.string.compress_create_now));
            tipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wrapper instanceof EncryptGridViewWrapper) {
                        ((EncryptGridViewWrapper) wrapper).showEncryptChooser();
                    }
                }
            });
        } else if (PathUtils2.isFunctionPagePath(path)) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(getStringRes(R.string.category_search_hint));
            tipText.setOnClickListener(v -> {
                if (wrapper instanceof FunctionPageView) {
                    ((FunctionPageView) wrapper).setFunctionVisible(true);
                }
            });
        } else if (PathUtils2.isProtocolPath(path) || PathUtils2.isSmbPath(path) || (PathUtils2.isNetPath(path) && (DeviceUtils.isSupported()))) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(getStringRes(R.string.compress_create_now));
            tipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click checks the network case first, so a path matching several kinds
                    // opens the network dialog even though the branch condition lists protocol
                    // paths first.
                    if (PathUtils2.isNetPath(path) && DeviceUtils.isSupported()) {
                        NetCreateDialog dialog = new NetCreateDialog(activity);
                        dialog.show();
                        Analytics.getInstance().setPathFlag(path, "create", false);
                    } else if (PathUtils2.isProtocolPath(path)) {
                        ProtocolDialog mProtocolDialog = new ProtocolDialog(activity);
                        mProtocolDialog.showDialog();
                    } else if (PathUtils2.isSmbPath(path)) {
                        StatisticsManager.getInstance().logCount("ensmbnc");
                        new SmbConnectDialog(activity).show();
                    }
                }
            });
        } else {
            tipText.setVisibility(View.GONE);
        }
        // The header bar is restyled to broad mode with no divider and zero offset whichever
        // branch ran.
        drawables.backgroundDrawable = activity.getResources().getDrawable(R.color.addressbar_broad_bg);
        drawables.homeIcon = activity.getResources().getDrawable(R.drawable.addressbar_hove_icon);
        drawables.colorRes = R.color.addressbar_broad_text_color;
        drawables.showDivider = false;
        drawables.offset = 0;
        drawables.arrowDrawable = activity.getResources().getDrawable(R.drawable.path_divider);
        addressBar.setDrawableRes(drawables);
        addressBar.setIsBroadMode(true);
        ArrayList displays = new ArrayList<>();
        ArrayList pathNames = new ArrayList<>();
        // fillPaths fills both lists in step: displays holds the labels and pathNames the browse
        // target at the same index.
        AnalysisHeaderHelper.fillPaths(activity, wrapper, path, pathNames, displays);
        addressBar.setDisplayPaths((String[]) displays.toArray(new String[displays.size()]));
        final ESHorizontalScrollView scrollView = (ESHorizontalScrollView) header.findViewById(androidx.preference.R.id.scrollView);
        // Posted so the scroll runs on a later message, after the new segments are set, keeping
        // the last segment in view.
        new Handler().post(() -> scrollView.fullScroll(View.FOCUS_RIGHT));

        addressBar.setOnAddressBarClickListener((v, index, paths) -> {
            // Only earlier segments navigate; with three segments, indexes 0 and 1 browse and
            // index 2, the current location, is ignored.
            if (index < paths - 1) {
                String target = (String) pathNames.get(index);
                wrapper.browseTo(target);
            }
        });
        addressBar.setOnAddressBarLongClickListener((view, index, num) -> {
        });

    }

    // handle configuration change
    public void onConfigChanged(Configuration config) {
        // portrait always follows the new configuration, while portraitMode follows it only when
        // the layout is not fixed.
        int orientation = config.orientation;
        portrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
        if (!fixedLayout) {
            portraitMode = portrait;
        }
        
    }

    public void onDestroyView() {
        if (listener != null) {
            listener.onDestroyView();
        }
    }

    /**
     * None of the abstract methods below is called from this class; they form the contract that
     * subclasses implement for the activity.
     */
    public abstract boolean isReady();

    public abstract boolean isLoading();

    public abstract void setPage(int page);

    public abstract void showItems(List<FileObject> array, int selection);

    public abstract void setMultiSelect(boolean enable);

    public abstract void setScrollState(int firstVisibleIndex, int offsetY, float zoom);

    public abstract void onSelectAll();

    public abstract void clearSelection();

    public abstract View getContentView();

    public abstract View getHeaderView();

    public abstract View getLeftView();

    public abstract View getRightView();

    public abstract void setBarVisible(boolean show);

    public abstract String getCurrentPath();

    /**
     * Optional hook with an empty default.
     */
    public void onHidden() {
    }

    public abstract void setHidden(boolean hidden);

    public abstract void setEditable(boolean editable);

    public abstract boolean hasSelection();

    public abstract void refreshContent();

    public abstract void setQuery(String keyword);

    public abstract void onCreateContent();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onSaveState();

    public abstract void onRestore();

    public abstract void onClose();

    public abstract void onCleared();

    public abstract void onDestroy();

    public abstract void onRefresh();

    public abstract boolean onCreateOptionsMenu(Menu menu);

    public abstract boolean onOptionsItemSelected(MenuItem item);

    public abstract boolean onPrepareOptionsMenu(Menu menu);

    public abstract void onBackPressed();

    public abstract void setDualPane(boolean isDualPane);

    public abstract void setTitle(String title);
}
