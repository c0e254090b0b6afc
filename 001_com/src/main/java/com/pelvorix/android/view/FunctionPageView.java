/*
 * Shows an editable list of home-page sections in place of the inherited file grid, taking its
 * data from the HomeEntries singleton. setupContentView swaps the grid for an inflated layout and
 * binds a FunctionAdapter to a RecyclerView. setFunctionVisible switches between edit mode and
 * normal mode. Cancel reloads the sections and confirm saves the selected keys. The isNeedRefresh
 * flag lets the next onResume skip one reload after either button.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.adapter.FunctionAdapter;
import com.pelvorix.android.ui.homepage.HomeEntries;
import com.pelvorix.android.ui.homepage.HomeItem;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObject;

import app.core.FileBrowserHost;

import java.util.List;

public class FunctionPageView extends FileGridViewWrapper {

    private RecyclerView functionRecycler;

    private FunctionAdapter functionAdapter;

    private ConstraintLayout functionLayout;
    /**
     * Starts true. Cancel and confirm clear it so the next onResume skips reloading the sections,
     * and that onResume sets it back to true.
     */
    private boolean isNeedRefresh = true;

    public FunctionPageView(Context context, FileBrowserHost host, Callbacks callbacks) {
        super(context, host, callbacks);
    }

    /**
     * Reads the sections from HomeEntries on every call, so each caller gets the current list
     * rather than a cached copy.
     */
    private List<Pair<String, List<HomeItem>>> items() {
        return HomeEntries.getInstance().getSections();
    }

    private void bindFunction() {
        View cancel = findView(R.id.cancel_btn);
        // Cancel leaves edit mode and reloads the adapter from HomeEntries, which drops any
        // selection changes that were not confirmed.
        cancel.setOnClickListener(v -> {
            setFunctionVisible(false);
            functionAdapter.setSections(items());
            isNeedRefresh = false;
        });
        View makeSure = findView(R.id.makesure_btn);
        // Confirm writes the adapter's selected keys back to HomeEntries; the adapter itself is
        // not reloaded here.
        makeSure.setOnClickListener(v -> {
            setFunctionVisible(false);
            HomeEntries.getInstance().setTypeKeys(functionAdapter.getSelectedKeys());
            isNeedRefresh = false;
        });
    }

    @Override
    protected void setupContentView() {
        headerView.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        View contentView = ThemedLayoutInflater.from(context).inflate(R.layout.file_function_page_view, null);
        // The parent is read before removeView, because the grid has no parent once it is removed.
        ViewGroup vg = (ViewGroup) gridView.getParent();
        vg.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        vg.removeView(gridView);
        ((ViewGroup) footerView.getParent()).removeView(footerView);

        functionLayout = (ConstraintLayout) findView(R.id.function_layout);
        functionRecycler = (RecyclerView) findView(R.id.function_recyclerview);

        ThemeManager themeManager = ThemeManager.getInstance();
        if (themeManager.isLightEnabled()) {
            int color = context.getResources().getColor(R.color.white);
            functionRecycler.setBackgroundColor(color);
        }

        functionAdapter = new FunctionAdapter(items());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        functionRecycler.setLayoutManager(linearLayoutManager);
        functionRecycler.setAdapter(functionAdapter);

        // Runs last, once the inflated layout is attached, so findView can reach the cancel and
        // confirm buttons.
        bindFunction();
    }

    /**
     * Needs setupContentView to have run first, because it uses functionAdapter and
     * functionLayout. The toolbar and the function layout are always set to opposite visibility.
     */
    public void setFunctionVisible(boolean visible) {
        functionAdapter.setEditMode(visible);

        if (visible) {
            setToolbarVisibility(View.GONE);
            functionLayout.setVisibility(View.VISIBLE);
        } else {
            setToolbarVisibility(View.VISIBLE);
            functionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadContent(FileObject title, TypedMap extra) {
        // Nothing is loaded here; the page reports success to the callbacks right away.
        if (callbacks != null) {
            callbacks.onComplete(this, true);
        }
    }

    @Override
    public String getPageUrl() {
        return "function://";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume leaves edit mode, and the sections are reloaded unless a button has just
        // cleared the flag.
        setFunctionVisible(false);
        if (isNeedRefresh) {
            if (functionAdapter != null) {
                functionAdapter.setSections(items());
            }
        } else {
            isNeedRefresh = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reloading on pause discards any edits that were not confirmed before the page was left.
        functionAdapter.setSections(items());
    }
}
