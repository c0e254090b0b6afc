/*
 * Binds the log section's header card from a HeaderState. An app setting decides whether the whole
 * header is shown. The state's highlighted flag picks the tinted icon, and its rounded flag picks
 * the corner style.
 */
package com.pelvorix.android.pop.app.log.viewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.view.RoundedCornerView;

public class LogHeaderViewHolder extends LogViewHolder {

    private TextView title;
    public ImageView icon;
    private RoundedCornerView card;

    public LogHeaderViewHolder(@NonNull ViewGroup parent) {
        super(parent, R.layout.log_group_header);
    }

    @Override
    public void bind(Object o) {
        HeaderState headerState = (HeaderState) o;

        // Visibility is reapplied on every bind, so a settings change takes effect the next time
        // the header is bound.
        if (AppSettings.getInstance().isLogHeaderShown()) {
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
        }
        title.setText(context.getString(R.string.log_manager));
        if (headerState.highlighted) {
            icon.setImageDrawable(ThemeManager.getInstance().getTintedDrawable(R.drawable.ic_log_lock_theme, R.color.toolbar_icon_color));
        } else {
            icon.setImageDrawable(ThemeManager.getInstance().getTintedDrawable(R.drawable.ic_log_lock, R.color.toolbar_icon_color));
        }
        // Radius type 1 when rounded, 0 otherwise, as RoundedCornerView understands them.
        card.setRadiusType(headerState.rounded ? 1 : 0);
    }

    @Override
    protected void initViews(View itemView) {
        // The layout's root view itself must be a RoundedCornerView, or this cast fails.
        card = (RoundedCornerView) itemView;
        title = itemView.findViewById(R.id.log_header_title);
        icon = itemView.findViewById(R.id.log_header_menu);
    }

    /**
     * Plain value object passed to bind: rounded selects corner style, highlighted selects the
     * themed lock icon.
     */
    public static class HeaderState {
        public boolean rounded;
        public boolean highlighted;
    }

    public interface ToggleListener {
        void onToggle(boolean isToggle);
    }


}
