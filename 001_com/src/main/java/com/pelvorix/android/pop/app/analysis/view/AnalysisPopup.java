package com.pelvorix.android.pop.app.analysis.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;

public class AnalysisPopup
{
  private Context context;
  private View container;
  /**
   * Created without a looper, so it posts to the looper of the thread that constructs this object;
   * the delayed popup dismissal runs there.
   */
  private Handler handler = new Handler();
  private PopupWindow popupWindow;
  private ScanAnimationView scanView;
  
  public AnalysisPopup(Context paramContext, View paramView, boolean paramBoolean)
  {
    context = paramContext;
    container = paramView;
    initViews();
  }
  
  private int getPixelSize(int paramInt)
  {
    return context.getResources().getDimensionPixelSize(paramInt);
  }
  
  private void initViews()
  {
    scanView = new ScanAnimationView(context);
    scanView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        try
        {
          // Dismisses only while the popup is up and its Activity is not finishing.
          if ((popupWindow.isShowing()) && (!((Activity)context).isFinishing())) {
            popupWindow.dismiss();
          }
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
        // Removes the button from its parent and clears its running flag, so a later addFloatView
        // can add it again.
        scanView.dismiss();
        if (context != null) {
          if ((context instanceof FileExplorerActivity)) {
            ((FileExplorerActivity)context).openPath("analysis://", null);
          }
        }
        StatisticsManager.getInstance().logEventValue("analyze_float_click", "click");
      }
    });
    // -2 is WRAP_CONTENT for both width and height.
    popupWindow = new PopupWindow(-2, -2);
    popupWindow.setBackgroundDrawable(new BitmapDrawable());
    popupWindow.setFocusable(false);
    // Not touchable, so touches on the popup go to the window behind it.
    popupWindow.setTouchable(false);
    popupWindow.setOutsideTouchable(false);
    popupWindow.setContentView(LayoutInflater.from(context).inflate(2131492956, null));
  }
  
  public void addFloatView()
  {
    // A running button is already in the container; adding it twice would make addView throw.
    if (scanView.isRunning()) {
      return;
    }
    // Square, with the same dimension on both sides; gravity 19 is CENTER_VERTICAL (16) combined
    // with LEFT (3).
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(getPixelSize(2131165431), getPixelSize(2131165431), 19);
    ((ViewGroup)container).addView(scanView, localLayoutParams);
    scanView.show();
  }
  
  public void hidePopup()
  {
    if ((scanView != null) && (scanView.isRunning())) {
      scanView.dismiss();
    }
  }
  
  public boolean isActive()
  {
    // True from addFloatView until the button is tapped or hidePopup runs.
    return scanView.isRunning();
  }
  
  public void showPopup()
  {
    int[] location = new int[2];
    // The position and size read here are only meaningful after the button has been laid out.
    scanView.getLocationOnScreen(location);
    int x = location[0];
    int width = scanView.getMeasuredWidth();
    int gap = context.getResources().getDimensionPixelSize(2131165437);
    int y = location[1];
    // Centres the popup vertically against the button: a 120 px button and an 80 px popup height
    // give (120 - 80) / 2 = 20 px down from the button's top.
    int offsetY = (scanView.getMeasuredHeight() - context.getResources().getDimensionPixelSize(2131165403)) / 2;
    try
    {
      if ((context != null) && (!((Activity)context).isFinishing()))
      {
        // Gravity 0 places the popup at absolute screen coordinates, one gap to the right of the
        // button's right edge.
        popupWindow.showAtLocation(scanView, 0, x + width + gap, y + offsetY);
        handler.postDelayed(new Runnable()
        {
          public void run()
          {
            try
            {
              if ((popupWindow.isShowing()) && (!((Activity)context).isFinishing())) {
                popupWindow.dismiss();
              }
            }
            catch (Exception localException)
            {
              localException.printStackTrace();
            }
          }
        }, 2500L);
        // Stops the scan and draws the done state; this happens only when the popup was actually
        // shown.
        scanView.showDone();
        return;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
