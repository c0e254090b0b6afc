/*
 * Hosts the storage info panel in the home header and turns the action-bar red dot on or off based
 * on storage use. attachController must run before bind: it registers this holder as the panel's
 * listener and attaches the panel to the container, and bind only asks the panel to populate. Each
 * info update may change the red dot and then recolors the progress.
 */
package com.pelvorix.android.ui.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.homepage.ActionBarRedDot;

import app.core.HomePanel;

/**
 * 首页SDCard信息view.
 */
public class SDCardViewHolder extends HomeViewHolder
    implements HomePanel.InfoListener {
  private HomePanel storageController;
  private Boolean redState = null;
  private boolean firstUpdate = true;
  private LinearLayout container;

  public SDCardViewHolder(ViewGroup parent) {
    super(parent, R.layout.layout_home_header);
  }

  private void updateTheme() {
    int nightMode = ActionBarRedDot.isRedDotShown()
        ? R.color.es_main_head_bg_night_red : R.color.es_main_head_bg_night;
    if (storageController != null) {
      storageController.updateProgress(context.getResources().getColor(nightMode));
    }
  }

  @Override
  protected void initView(View itemView) {
  }

  @Override
  public void onInfoUpdated(boolean pathChanged, HomePanel.PathInfo pathInfo) {
    if (pathInfo != null && pathChanged) {
      float percent = pathInfo.usedBytes * 100f / pathInfo.totalBytes;
      boolean showRed = percent >= 80f;
      if (firstUpdate) {
        firstUpdate = false;
        if (showRed) {
          StatisticsManager.getInstance().logEventValue("hp_header_red", "red");
        }
        ActionBarRedDot.setRedDotShown(showRed);
        redState = showRed;
      } else if (redState != null && redState && !showRed) {
        ActionBarRedDot.setRedDotShown(false);
        redState = false;
      }
    }
    updateTheme();
  }

  public void bind(Object data) {
    storageController.populate();
  }

  public void attachController(HomePanel controller) {
    storageController = controller;
    storageController.setListener(this);
    container = itemView.findViewById(R.id.home_sdcard_container);
    storageController.attach(container);
  }
}
