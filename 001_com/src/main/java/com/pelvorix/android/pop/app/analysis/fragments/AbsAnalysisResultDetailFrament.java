package com.pelvorix.android.pop.app.analysis.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisResultDetailActivity;
import com.pelvorix.android.pop.app.analysis.adapters.DetailFileListAdapter;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the analysis result screens hosted by AnalysisResultDetailActivity: reads the analysed
 * path, the result type and its category from the intent, shows the result in a list with a
 * header, a summary line and a bottom bar (select, invert, move, delete), and loads it through
 * loadResult off the UI thread.
 */
public abstract class AbsAnalysisResultDetailFrament extends AbsBaseFragment {

    /** One row of a result list: a file and whether it is selected. */
    public static class PermissionItem {
        public FileObject file;
        public boolean selected;
    }

    protected String path;
    protected String analysisType;
    protected String category;
    protected int viewMode;

    protected View contentView;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager linearLayoutManager;
    /** The header over the list (R.id.header_view) and its text. */
    protected View headerView;
    protected HeaderHelper headerHelper;
    /** The bar with the move and delete buttons, shown while something is selected. */
    protected View footerView;
    /** The bar with the select-all and invert buttons. */
    protected View emptyView;
    protected View bottomBar;
    protected TextView summaryText;
    protected TextView noFileText;
    protected DividerStyle dividerStyle;
    /** Bytes of the files handed to a delete or a move from this screen. */
    protected final AtomicLong sizeCounter = new AtomicLong();
    /** Screen position of the header when the list is at its top. */
    protected float originY;
    protected List<FileObject> fileList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.analysis_result_detail;
    }

    @Override
    protected String getTitleText() {
        String title = getActivityIntent().getStringExtra(AnalysisResultDetailActivity.EXTRA_TITLE);
        return title == null ? "" : title;
    }

    @Override
    protected void onViewReady(View view) {
        contentView = view;
        recyclerView = view.findViewById(R.id.file_list_recycleriew);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        headerView = view.findViewById(R.id.header_view);
        headerHelper = new HeaderHelper((TextView) view.findViewById(R.id.title));
        footerView = view.findViewById(R.id.bottom_layout);
        emptyView = view.findViewById(R.id.bottom_container);
        bottomBar = emptyView;
        summaryText = view.findViewById(R.id.summary);
        noFileText = view.findViewById(R.id.empty);
        view.findViewById(R.id.delete).setOnClickListener(v -> onDeleteRequest());
        view.findViewById(R.id.move).setOnClickListener(v -> onStartDeletion());
        onViewCreated(view);
        bindButtons((TextView) view.findViewById(R.id.select_all), (TextView) view.findViewById(R.id.expand));
    }

    /** Reads what to show from the intent, then sets up the list and loads it. */
    @Override
    protected void initViews() {
        Intent intent = getActivityIntent();
        path = intent.getStringExtra(AnalysisResultDetailActivity.EXTRA_PATH);
        analysisType = intent.getStringExtra(AnalysisResultDetailActivity.EXTRA_TYPE);
        category = intent.getStringExtra(AnalysisResultDetailActivity.EXTRA_CATEGORY);
        viewMode = intent.getIntExtra(AnalysisResultDetailActivity.EXTRA_VIEW_MODE, 0);
        if (analysisType == null) {
            analysisType = "";
        }
        initDecoration();
        setupAdapter();
        onInit();
        initPathState();
    }

    /** The plain divider between rows; grid screens make it transparent. */
    protected void initDecoration() {
        dividerStyle = new DividerStyle();
        recyclerView.addItemDecoration(dividerStyle);
    }

    /** Called once the adapter is set up, before the first load. */
    protected void onInit() {
    }

    /** The first load; screens that browse folders set up their stack first. */
    protected void initPathState() {
        reload();
    }

    @Override
    protected void loadInBackground() {
        loadResult();
    }

    @Override
    protected void onDataLoaded() {
        onDataChanged();
    }

    protected void reloadData() {
        reload();
    }

    protected void onReload() {
        reloadData();
    }

    /** The selection was handed on or dropped: the byte counter starts again. */
    protected void resetSelection() {
        sizeCounter.set(0);
    }

    protected void toggleItem(PermissionItem item, boolean longClick) {
        DetailFileListAdapter adapter = (DetailFileListAdapter) recyclerView.getAdapter();
        int index = adapter.indexOfItem(item);
        if (index >= 0) {
            adapter.toggleSelection(item, index);
        }
    }

    /** Has the adapter sort the list by modification time. */
    protected void sortByModifiedTime() {
        ((DetailFileListAdapter) recyclerView.getAdapter()).sortByModifiedTime();
    }

    /** Remembers the files of the current result, which the host shows in its count. */
    protected void setFileList(List<FileObject> files) {
        if (files != null) {
            fileList.addAll(files);
        }
    }

    /** Shows the list when it has rows, otherwise the "no file" text. */
    protected void setEmptyVisible(boolean hasContent) {
        recyclerView.setVisibility(hasContent ? View.VISIBLE : View.GONE);
        noFileText.setVisibility(hasContent ? View.GONE : View.VISIBLE);
    }

    /** Refreshes the bottom bar after rows were removed. */
    protected void updateFooter() {
        DetailFileListAdapter adapter = (DetailFileListAdapter) recyclerView.getAdapter();
        setViewShown(footerView, adapter != null && adapter.getSelectedCount() != 0);
    }

    protected void setViewShown(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    protected void setHeaderText(int resId) {
        headerHelper.setText(getResString(resId));
    }

    protected void setSummaryText(String text) {
        summaryText.setText(text);
        summaryText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Moves the header with the list by dy, never below its place at the top of the list. */
    protected void offsetHeader(View header, int dy) {
        if (header == null) {
            return;
        }
        float y = dy == 0 ? 0 : Math.min(0, header.getTranslationY() - dy);
        header.setTranslationY(y);
    }

    protected void setButtonEnabled(FrameLayout button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.4f);
    }

    protected void setButtonIcon(FrameLayout button, int drawableRes) {
        ((ImageView) button.getChildAt(0)).setImageResource(drawableRes);
    }

    /** Tints the icons of the title-bar buttons with the theme. */
    protected void updateButtonStyle() {
        int color = ThemeManager.getInstance().getColor(R.color.toolbar_icon_color);
        for (int id : new int[]{R.id.id_7f0900b8, R.id.id_7f0900b7}) {
            FrameLayout button = contentView.findViewById(id);
            ((ImageView) button.getChildAt(0)).setColorFilter(color);
        }
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    /** The delete button. */
    protected abstract void onDeleteRequest();

    /** The move button. */
    protected abstract void onStartDeletion();

    protected abstract void setupAdapter();

    protected abstract void loadResult();

    protected abstract void onDataChanged();

    protected void onViewCreated(View view) {
    }

    public abstract void bindButtons(TextView selectBtn, TextView invertBtn);

    /** The header text over the list. */
    protected static class HeaderHelper {
        private final TextView textView;

        HeaderHelper(TextView textView) {
            this.textView = textView;
        }

        public void setVisible(boolean visible) {
            textView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        void setText(String text) {
            textView.setText(text);
        }
    }

    /** A divider of a given colour and height under each row. */
    protected static class DividerStyle extends RecyclerView.ItemDecoration {
        private final ColorDrawable divider = new ColorDrawable(0xffe0e0e0);
        private int height = 1;

        public void setDividerColor(int color) {
            divider.setColor(color);
        }

        public void setDividerHeight(int height) {
            this.height = height;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(0, 0, 0, height);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int top = child.getBottom();
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height);
                divider.draw(c);
            }
        }
    }
}
