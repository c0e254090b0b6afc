/*
 * Shows a grid of image or video files picked by category rather than by folder, using a
 * CategoryModeBase handler chosen by mode: 3 builds ImageCategoryMode, 4 builds VideoCategoryMode,
 * and any other value throws. The constructor reuses BrowseGridViewWrapper's sort config and
 * hidden-file filter and hides the address bar. It then sets the mode and a selection listener
 * that forwards changes to the handler. Title clicks, back presses, item binding, the empty view
 * and restoring the selection after setItems all go through the handler. The two nested modes
 * differ only in their category number, path and MIME test.
 */
package com.pelvorix.android.view;

import com.pelvorix.android.pop.R;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvorix.android.ui.addressbar.AddressBarStyle;
import com.pelvorix.android.ui.autobackup.activity.FileSelection;
import com.pelvorix.android.ui.autobackup.activity.SelectionSaver;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.ItemFilter;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.fs.FileObject;

import app.core.CategoryModeBase;
import app.core.ViewModeHandler;

import java.util.List;

public class ImageCategoryGridViewWrapper extends ImageFileGridViewWrapper
        implements TitleTextProvider, SelectionSaver {

    private final TextView titleView;
    private ViewModeHandler modeHandler;

    public ImageCategoryGridViewWrapper(Activity context, int mode) {
        super(context, BrowseGridViewWrapper.createSortConfig(), null, false);

        titleView = (TextView) findView(R.id.title);
        // The lambda reads modeHandler only when the title is clicked, so it uses the handler that
        // setMode assigns below.
        titleView.setOnClickListener(v -> modeHandler.onTitleClick());

        hideAddressBar();

        setRefreshColor(ContextCompat.getColor(getContext(), R.color.refresh_color_1));

        setFileFilter(BrowseGridViewWrapper.createHiddenFileFilter());

        setMode(mode);

        // Each selection change goes to the handler, and then its action button is refreshed.
        setSelectionListener(items -> {
            modeHandler.onSelectionChanged(items);
            modeHandler.updateActionButton();
        });
    }

    /**
     * Hides the address-bar view in the shared browse layout.
     */
    private void hideAddressBar() {
        View bar = findView(R.id.addressbar);
        bar.setVisibility(View.GONE);
        AddressBarStyle.AddressBarDrawables drawables = new AddressBarStyle.AddressBarDrawables();
        drawables.background = getContext().getResources().getDrawable(R.color.grey_f);
        drawables.homeBackground = getContext().getResources().getDrawable(R.drawable.common_folder_color);
        drawables.textColorRes = R.color.expl_text_color;
        drawables.isDarkMode = false;
        drawables.gravity = 0;
        drawables.arrowDrawable = getContext().getResources().getDrawable(R.drawable.addressbar_arrow_green);
    }

    /**
     * Installs the handler and has it load its items and refresh its action button.
     */
    private void setMode(int mode) {
        switch (mode) {
            case 3:
                modeHandler = new ImageCategoryMode(this);
                modeHandler.loadItems();
                modeHandler.updateActionButton();
                break;
            case 4:
                modeHandler = new VideoCategoryMode(this);
                modeHandler.loadItems();
                modeHandler.updateActionButton();
                break;
            default:
                throw new IllegalArgumentException("wrong mode=" + mode);
        }
    }

    @Override
    public boolean onBackPressed() {
        if (modeHandler != null) {
            return modeHandler.onBackPressed();
        }
        return false;
    }

    @Override
    public void setupHeader() {
        return;
    }

    /**
     * Selecting is refused with a toast when the handler reports its limit is reached, with
     * Integer.MAX_VALUE passed as the limit; returning early skips super, so the item stays
     * unselected. Deselecting always goes ahead.
     */
    @Override
    protected void onItemSelected(BaseViewHolder holder, int position, boolean isSelected) {
        if (isSelected) {
            if (modeHandler.isLimitReached(Integer.MAX_VALUE)) {
                ToastUtils.show(
                        getContext().getString(R.string.select_count_limit_info, Integer.MAX_VALUE));
                return;
            }
        }

        // the handler is notified, but the base class always updates the selection
        modeHandler.shouldInterceptHolder(holder, position);
        super.onItemSelected(holder, position, isSelected);
    }

    /**
     * Only the handler's selection is saved; unlike BrowseGridViewWrapper, no mode or folder is
     * added.
     */
    @Override
    public void saveSelection(@NonNull FileSelection selection) {
        modeHandler.saveSelection(selection);
    }

    @Override
    public void setItems(List<FileObject> items) {
        super.setItems(items);
        if (modeHandler != null) {
            modeHandler.restoreSelection(items);
        }
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * The handler's action button is refreshed after the base changes selection mode, if a handler
     * exists.
     */
    @Override
    public void setSelectionMode(boolean selectionMode) {
        super.setSelectionMode(selectionMode);
        if (modeHandler != null) {
            modeHandler.updateActionButton();
        }
    }

    @Override
    protected void onBindDetailItem(BaseViewHolder holder, int position) {
        if (modeHandler != null && holder instanceof DetailItemViewHolder) {
            modeHandler.bindDetailItem((DetailItemViewHolder) holder, position);
        }
    }

    @Override
    protected void showEmptyView() {
        if (modeHandler != null) {
            modeHandler.applyTitle((TextView) emptyView);
        }
        super.showEmptyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recyclerview_browse;
    }

    public static class ImageCategoryMode extends CategoryModeBase implements ItemFilter<FileObject> {

        private ImageCategoryGridViewWrapper gridView;

        public ImageCategoryMode(ImageCategoryGridViewWrapper items) {
            super(items);
            this.gridView = items;
            items.getActivity().setTitle(R.string.pic_list);
        }

        @Override
        public void onTitleClick() {
            loadCategory(1);
        }

        @Override
        public void restoreSelection(List<FileObject> items) {
            loadList(items, 1);
        }

        @Override
        public void loadItems() {
            gridView.showEmptyLayout();
            openPath("pic://");
        }

        /**
         * Stores the thumbnail file for the given file under its "thumb-file" extra.
         */
        @Override
        protected void addThumbnail(FileObject file) {
            file.putExtra("thumb-file", ImageFileGridViewWrapper.getThumbnailFile(file, this));
        }

        @Override
        public boolean accept(FileObject item) {
            return MimeUtils.isImage(item);
        }
    }

    public static class VideoCategoryMode extends CategoryModeBase implements ItemFilter<FileObject> {

        private ImageCategoryGridViewWrapper gridView;

        public VideoCategoryMode(ImageCategoryGridViewWrapper items) {
            super(items);
            this.gridView = items;
            items.getActivity().setTitle(R.string.pic_list);
        }

        @Override
        public void onTitleClick() {
            loadCategory(2);
        }

        @Override
        public void restoreSelection(List<FileObject> items) {
            loadList(items, 2);
        }

        @Override
        public void loadItems() {
            gridView.showEmptyLayout();
            openPath("video://");
        }

        @Override
        protected void addThumbnail(FileObject file) {
            file.putExtra("thumb-file", ImageFileGridViewWrapper.getThumbnailFile(file, this));
        }

        @Override
        public boolean accept(FileObject item) {
            return MimeUtils.isVideo(item);
        }
    }
}
