/*
 * List tab that browses a folder tree starting from rootPath, backed by SdcardFileAdapter. The
 * address bar shows breadcrumbs for the adapter's current path, and tapping an earlier crumb pops
 * back to that depth. Back first clears a filter or selection in the base class, then climbs one
 * level. rootPath is saved under "root_path" and read back before the adapter is built.
 */
package com.pelvorix.android.pop.app.filetransfer.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.pop.app.filetransfer.adapter.SdcardFileAdapter;
import com.pelvorix.android.pop.app.filetransfer.utils.BreadcrumbHelper;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.recycler.DividerDecoration;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.Logger;

import java.io.File;
import java.util.ArrayList;

public class SdcardFileFragment extends AbsSelectFileFragment {
    private String logTag = "tag";
    /**
     * Read when the adapter is built; ensureRootPath runs after that, so its "/" default only
     * reaches the field that gets saved.
     */
    public String rootPath;
    private ArrayList<String> paths = new ArrayList<>();
    private boolean pendingActivityRefresh = false;

    /**
     * Only hosts of type TransferFileSelectActivity are asked to refresh their state; other hosts
     * are left alone.
     */
    private void refreshActivity() {
        if (getActivity() instanceof TransferFileSelectActivity) {
            ((TransferFileSelectActivity) getActivity()).refreshState();
        }
    }

    /**
     * Unlike the base, this never hides the toolbar or bar; under a filter it only relabels the
     * bar. Otherwise BreadcrumbHelper fills parallel path and label lists from the adapter's
     * current path.
     */
    @Override
    protected void updateAddressBar() {
        if (adapter.hasFilter()) {
            addressBar.setDisplayPaths(getString(R.string.search_result));
            return;
        }

        ArrayList<String> pathList = new ArrayList<>();
        ArrayList<String> displayPaths = new ArrayList<>();
        String path = adapter.getRootPath();
        BreadcrumbHelper.buildPaths(getActivity(), path, pathList, displayPaths);
        addressBar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
            @Override
            public void onAddressBarClick(View addressBarView, int index, int count) {
                // The last crumb is the current folder, so tapping it does nothing. With 4 crumbs,
                // index 3 is ignored and index 1 pops to depth 1.
                if (index < count - 1) {
                    ((SdcardFileAdapter) adapter).popToDepth(index);
                }
            }
        });
        String[] steps = displayPaths.toArray(new String[displayPaths.size()]);
        addressBar.setDisplayPaths(steps);
    }

    @Override
    protected void initAdapter(@Nullable Bundle savedInstanceState, RefreshHandler handler) {
        // The saved path is restored before the adapter is built so it opens at the same folder.
        if (savedInstanceState != null) {
            setRootPath(savedInstanceState.getString("root_path"));
        }
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        adapter = new SdcardFileAdapter(getActivity(), handler, rootPath);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        setupAddressBar();
        // Shown at once because this tab always displays its breadcrumb bar.
        showFileList();

        ensureRootPath();
        initDivider();
    }

    @Override
    public boolean onBackPressed() {
        Logger.debug(logTag, "SdcardFileFragment onBackPressed");
        // If the base did not consume the press, the adapter's goBack decides. With no adapter the
        // press still counts as handled.
        if (!super.onBackPressed()) {
            if (adapter != null) {
                return ((SdcardFileAdapter) adapter).goBack();
            }
        }
        return true;
    }

    @Override
    protected void onDataRefreshed() {
        adapter.notifyDataSetChanged();

        ((SdcardFileAdapter) adapter).scrollToSavedPosition();
        hideLoading();
        updateAddressBar();
        if (pendingActivityRefresh) {
            refreshActivity();
        }
        // The flag is cleared after every refresh, so at most one host refresh follows each time
        // it is set.
        pendingActivityRefresh = false;
    }

    protected void initDivider() {
        DividerDecoration dividerDecoration = new DividerDecoration(getActivity());
        dividerDecoration.setDividerHeight(1);
        dividerDecoration.setDividerColor(ThemeManager.getInstance().getColor(R.color.line_color1));
        recyclerView.addItemDecoration(dividerDecoration);
    }


    /**
     * A null rootPath becomes "/"; any exception while reading its parents is printed and the path
     * stays as set.
     */
    public void ensureRootPath() {
        try {
            if (rootPath == null) {
                rootPath = "/";
                File e = new File(rootPath);
                if (e.getParentFile() != null) {
                    String backpath = e.getParentFile().getAbsolutePath();
                }

                if (e.getParentFile() != null && e.getParentFile().getParentFile() != null) {
                    String backbackpath = e.getParentFile().getParentFile().getAbsolutePath();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        Logger.debug(logTag, "AppFragment onItem click");
        if (actionListener != null) {
            actionListener.onActionRequested(24);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key initAdapter reads when the fragment is recreated.
        outState.putString("root_path", rootPath);
        super.onSaveInstanceState(outState);
    }
}
