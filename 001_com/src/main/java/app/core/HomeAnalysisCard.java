/*
 * Runs the home-page card that leads to storage analysis. initView binds the title and summary
 * views and the click handler. refreshText later picks the title by whether the action-bar red dot
 * is shown, and always shows the browse summary.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.ui.homepage.ActionBarRedDot;
import com.pelvorix.android.util.ESPermissionHelper;
import com.zenberix.runtime.PermissionUtils;

import java.text.DecimalFormat;

public class HomeAnalysisCard extends BaseCard {
    private TextView analyzeTitle;
    private TextView analyzeSummary;
    DecimalFormat df;

    public HomeAnalysisCard(FileExplorerActivity explorerActivity) {
        super(explorerActivity);
        this.df = new DecimalFormat(" 0%");
    }

    @Override
    protected void initView(View v) {
        this.analyzeTitle = (TextView) v.findViewById(R.id.analyze_title);
        this.analyzeSummary = (TextView) v.findViewById(R.id.analyze_summary);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission only the permission dialog appears; the click time,
                // events and red-dot clearing are all skipped.
                if (PermissionUtils.hasStoragePermissions(v.getContext())) {
                    FeatureSettings.getInstance().setAnalyzeClickTime(System.currentTimeMillis());
                    HomeAnalysisCard.trackEvent("hp_click_analyze");
                    EventTracker.onAnalyzeClicked(activity);
                    ActionBarRedDot.clearRedDot();
                    Analytics.getInstance().track("analysis_pos", "home", true);
                    return;
                }
                ESPermissionHelper.showPermissionDialogIfNeeded(activity);
            }
        });
    }

    private String getStringRes(int resId) {
        return activity.getResources().getString(resId);
    }

    /**
     * Logs through the analysis controller with false as the first argument; being static, it can
     * be called without a card.
     */
    public static void trackEvent(String action) {
        AnalysisCtrl.getInstance().logEvent(false, action);
    }

    /**
     * Both setters skip silently if initView has not yet bound the views.
     */
    public void setSummaryRes(int res) {
        TextView textView = this.analyzeSummary;
        if (textView != null) {
            textView.setText(getStringRes(res));
        }
    }

    public void setTitleRes(int res) {
        TextView textView = this.analyzeTitle;
        if (textView != null) {
            textView.setText(getStringRes(res));
        }
    }

    public void refreshText() {
        // A shown red dot selects the clean title; otherwise the plain title is used.
        if (ActionBarRedDot.isRedDotShown()) {
            setTitleRes(R.string.home_analyze_title_clean);
        } else {
            setTitleRes(R.string.home_analyze_title);
        }
        setSummaryRes(R.string.home_analyze_summary_browse);
        // The summary is made visible on each refresh, whatever its earlier state.
        TextView textView = this.analyzeSummary;
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
        }
    }
}
