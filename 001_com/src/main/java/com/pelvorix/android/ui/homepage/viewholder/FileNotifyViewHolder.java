/*
 * Builds a guide card that invites the user to turn on notifications for new files. initView fills
 * in the icon, texts, themed background and text colors, and makes the whole card clickable. A tap
 * does four things in this order: it clears the feature setting for showing this card, enables the
 * new-file monitor, tells the optional GuideCallback and reports a guide event.
 */
package com.pelvorix.android.ui.homepage.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;

import app.core.NewFileMonitor;
import app.core.GuideStatistics;

public class FileNotifyViewHolder extends HomeViewHolder {
  private GuideCallback listener;

  @Override
  protected void initView(View itemView) {
    // Any exception while looking up or styling the views is printed and swallowed, so the card
    // may be left partly set up and without its click listener.
    try {
      ImageView imageView = (ImageView) itemView.findViewById(R.id.header_icon);
      TextView header = (TextView) itemView.findViewById(R.id.header_title);
      TextView text = (TextView) itemView.findViewById(R.id.notify_text);
      TextView actionButton = (TextView) itemView.findViewById(R.id.action_button);
      imageView.setImageResource(R.drawable.icon_pop_notice);
      header.setText(R.string.file_notify);
      text.setText(R.string.file_notify_text);
      actionButton.setText(R.string.mediastore_update_enable);
      itemView.findViewById(R.id.main_content_container).setBackgroundDrawable(
              FexApplication.getInstance().getThemeManager().getDrawable(R.drawable.shape_rectangle_solid_white));
      header.setTextColor(FexApplication.getInstance().getThemeManager().getColor(R.color.home_header_color));
      text.setTextColor(FexApplication.getInstance().getThemeManager().getColor(R.color.home_tip_color));

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          FeatureSettings.getInstance().setShowFileNotifyCard(false);
          NewFileMonitor.getInstance().enable();
          // listener may be null; it is called only when one has been assigned.
          if (listener != null) {
            listener.onFileNotifyEnabled();
          }
          //统计
          GuideStatistics.reportGuideEvent("guide_card", "open");
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected FileNotifyViewHolder() {
    super(null, 0);
  }

  public interface GuideCallback {
    public void onFileNotifyEnabled();
  }
}
