/*
 * Folder browser page. SdcardFileAdapter walks folders starting at rootPath, and this fragment
 * turns the adapter's current path into address-bar segments. Back presses and segment taps are
 * routed into the adapter's navigation. rootPath survives recreation under the saved key
 * root_path, which is restored before the adapter is built. refreshContent is overridden so the
 * adapter hears about a finished refresh before the path bar is rebuilt.
 */
package com.pelvorix.fenlerex.explorer.app.filetransfer.fragment;

import com.pelvorix.android.pop.R;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvorix.fenlerex.explorer.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.fenlerex.explorer.app.filetransfer.adapter.SdcardFileAdapter;
import com.pelvorix.fenlerex.explorer.app.filetransfer.utils.PathUtils;
import com.pelvorix.fenlerex.explorer.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.fenlerex.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.fenlerex.ui.recycler.DividerDecoration;
import com.pelvorix.fenlerex.ui.theme.ThemeManager;
import com.pelvorix.fenlerex.util.Logger;

import java.io.File;

public class SdcardFileFragment extends AbsSelectFileFragment {
    private String TAG="tag";
    /**
     * Restored from root_path and passed to the adapter. initRootPath sets it to "/" when it is
     * still null.
     */
    public String rootPath;

    private boolean pendingNavigateUp = false;

    /**
     * Falls back to folder navigation only when the base class did nothing, meaning no filter to
     * reset and nothing selected; the result of goBack is returned. If the base consumed the
     * press, returns true.
     */
    @Override
    public boolean handleBackPressed() {
        Logger.log(TAG,"SdcardFileFragment onBackPressed");
        if (!super.handleBackPressed() && adapter!=null){
            return ((SdcardFileAdapter)adapter).goBack();
        }else {
            return true;
        }
    }

    /**
     * Order: notify the list, tell the adapter the refresh finished, hide progress, then rebuild
     * the path bar. Unlike the base class, the host is not told that selection mode ended.
     * pendingNavigateUp is cleared after each refresh.
     */
    @Override
    protected void refreshContent() {
        adapter.notifyDataSetChanged();
        ((SdcardFileAdapter)adapter).onContentRefreshed();
        hideProgressView();
        updatePathBar();
        if (pendingNavigateUp) {
            navigateUp();
        }
        pendingNavigateUp = false;
    }

    /**
     * Acts only when the host is a TransferFileSelectActivity, asking it to refresh its state.
     */
    private void navigateUp() {
        if (getActivity() instanceof TransferFileSelectActivity) {
            ((TransferFileSelectActivity) getActivity()).refreshState();
        }
    }

    /**
     * Has no null-adapter check, so it must run after setupAdapter. Without a filter,
     * PathUtils.splitPath fills two lists from the adapter's header title, and the second list
     * becomes the displayed segments.
     */
    @Override
    protected void updatePathBar() {
        if (adapter.hasFilter()) {
            addressBar.setDisplayPaths(getString(R.string.menu_search_file));
        } else {
            java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
            java.util.ArrayList<String> creencut_paths = new java.util.ArrayList<String>();
            String currentFullPath = adapter.getHeaderTitle();
            PathUtils.splitPath(getActivity(), currentFullPath, paths, creencut_paths);
            // Tapping any segment except the last navigates to that index. With 3 segments, taps
            // at 0 or 1 navigate, while a tap at 2, the current folder, is ignored.
            addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
                public void onAddressBarClick(View v, int p, int size) {
                    if (p < size - 1) {
                        ((SdcardFileAdapter)adapter).navigateTo(p);
                    }
                }
            });
            // The listener is replaced on every path rebuild.
            String[] ps = (String[]) creencut_paths.toArray(new String[creencut_paths.size()]);
            addressBar.setDisplayPaths(ps);
        }
    }

    /**
     * The saved root path is restored before the adapter is created, so the adapter receives it.
     * The address bar is styled again here, and showActionBar makes the path bar visible from the
     * start, unlike pages that show it only while filtering.
     */
    @Override
    protected void setupAdapter(@Nullable Bundle savedInstanceState, FragmentHandler handler) {
        if (savedInstanceState!=null){
            setRootPath(savedInstanceState.getString("root_path"));
        }
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        adapter=new SdcardFileAdapter(getActivity(),handler,rootPath);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        setupAddressBar();
        showActionBar();

        initRootPath();
        addDivider();
    }

    /**
     * Divider of size 1 in the theme's divider colour, added once per setupAdapter call.
     */
    protected void addDivider() {
        DividerDecoration divider = new DividerDecoration(getActivity());
        divider.setDividerSize(1);
        divider.setDividerColor(ThemeManager.getInstance().getColor(R.color.divider_color));
        recyclerView.addItemDecoration(divider);
    }

    /**
     * Assigns "/" only when rootPath is null; any exception is printed and swallowed.
     */
    public void initRootPath() {
        try {
            if (null == rootPath) {
                rootPath = "/";
                File f = new File(rootPath);
                java.io.File c = f.getParentFile() == null ? null : f.getParentFile();
                String parent = c == null ? null
                        : c.getAbsolutePath();
                File f21 = f.getParentFile() == null
                        ? null
                        : f.getParentFile().getParentFile();
                String parent2 =
                        f21 == null
                                ? null
                                : f21.getAbsolutePath();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setRootPath(String root){
        rootPath=root;
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        Logger.log(TAG,"AppFragment onItem click");
        if (listener!=null){
            listener.onActionRequested(24);
        }
    }

    /**
     * Writes rootPath under the same key setupAdapter reads back after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("root_path",rootPath);
        super.onSaveInstanceState(outState);
    }
}
