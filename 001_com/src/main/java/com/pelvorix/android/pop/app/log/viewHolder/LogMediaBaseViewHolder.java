/*
 * Provides the shared card for log groups that show up to four item views under a title, subtitle
 * and brand icon. initViews finds the common views and lets the subclass set container
 * orientation. It then has the subclass create four item views, which subclasses add to
 * itemsContainer themselves. bind fills the card header, styles and wires the click area, and
 * hides all four item slots. Subclasses therefore call super.bind first and show only the slots
 * they fill.
 */
package com.pelvorix.android.pop.app.log.viewHolder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.LogEntry;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.view.RoundedCornerView;

import app.core.DensityUtils;

public abstract class LogMediaBaseViewHolder extends LogViewHolder {

    protected ImageView icon;
    private View clickArea;
    private RoundedCornerView card;
    protected TextView title, subtitle;
    protected LinearLayout itemsContainer;
    protected RelativeLayout container;
    /**
     * Created once in initViews in this order, and reused across binds; subclasses index them 0 to
     * 3.
     */
    protected View firstItem, secondItem, thirdItem, fourthItem;
    private View selectedMask;


    public LogMediaBaseViewHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.log_group_item_media);
    }

    @Override
    protected void initViews(View target) {
        card = (RoundedCornerView) target;
        title = target.findViewById(R.id.item_title);
        subtitle = target.findViewById(R.id.item_subtitle);
        icon = target.findViewById(R.id.item_brand_icon);
        container = target.findViewById(R.id.media_container);
        itemsContainer = target.findViewById(R.id.media_files_container);
        clickArea = target.findViewById(R.id.item_click_area);
        selectedMask = target.findViewById(R.id.selected_mask);
        // Orientation is set before the four item views are created and added, and itemsContainer
        // must already be found for createItemView to use it.
        configureContainer();
        firstItem = createItemView();
        secondItem = createItemView();
        thirdItem = createItemView();
        fourthItem = createItemView();
    }

    protected abstract View createItemView();

    protected abstract void configureContainer();

    @Override
    public void bind(Object item) {
        LogEntry groupItem = (LogEntry) item;
        title.setText(groupItem.name);
        if (groupItem.visible) {
            title.setTextColor(ThemeManager.getInstance().getColor(R.color.log_item_invisible_title_color));
            selectedMask.setVisibility(View.GONE);
        } else {
            title.setTextColor(ThemeManager.getInstance().getColor(R.color.log_item_visible_title_color));
            selectedMask.setVisibility(View.VISIBLE);
        }
        // The top corners are rounded only for a group that is visible and not locked; otherwise
        // the top radius is 0.
        card.setTopRadius(groupItem.visible && !groupItem.locked ?
                context.getResources().getDimensionPixelSize(R.dimen.log_card_radius)
                : 0);
        subtitle.setText(groupItem.getDescription(context));

        icon.setVisibility(View.VISIBLE);
        // On an emulator the click area gets a plain ripple and the container has start and top
        // padding only. Elsewhere the click area shows a state drawable, and the container also
        // gets end padding and a 5dp bottom.
        int padding = DensityUtils.dpToPx(context, 16.0F);
        if (CommonUtils.isEmulator()) {
            clickArea.setFocusable(true);
            clickArea.setBackgroundResource(R.drawable.ripple_common);
            container.setPaddingRelative(padding, padding, 0, 0);
        } else {
            Drawable bg = ThemeManager.getInstance().getDrawable(R.drawable.bg_log_item_card_foreground);
            // A second drawable built from the background's constant state with alpha 140 of 255
            // serves as the pressed state.
            Drawable pressed = bg.getConstantState().newDrawable();
            pressed.setAlpha(140);
            Drawable fg = ThemeManager.getInstance().buildStateDrawable(bg, pressed);
            clickArea.setBackground(fg);
            container.setPaddingRelative(padding, padding, padding, DensityUtils.dpToPx(context, 5.0F));
        }
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof FileExplorerActivity) {
                    FileExplorerActivity fileExplorerActivity = (FileExplorerActivity) context;
                    // Tapping the card opens the group's parentPath, not a single file; the group
                    // listener is notified even outside FileExplorerActivity.
                    fileExplorerActivity.openPath(groupItem.parentPath);
                    EventTracker.reportLogGroupClick(context);
                }
                groupItem.groupListener.onGroupChanged(groupItem, true);
            }
        });
        // All slots are reset here because a recycled holder may still show items from a larger
        // group.
        firstItem.setVisibility(View.GONE);
        secondItem.setVisibility(View.GONE);
        thirdItem.setVisibility(View.GONE);
        fourthItem.setVisibility(View.GONE);
    }
}
