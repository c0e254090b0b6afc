/*
 * Shows a one-time auto backup banner inside a file grid's container and reports its show and
 * click actions as raw statistics events under the abakLB name. showBanner returns early when the
 * global banner flag or the feature setting says no; otherwise it inflates the banner into the
 * container, wires its close and open buttons, clears the setting and logs a show event, while
 * track and the button handlers share sendEvent.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupActivity;
import com.pelvorix.android.view.FileGridViewWrapper;

import org.json.JSONObject;

public class AutoBackupBanner {

    static void track(String type){
        sendEvent(type);
    }

    private static void sendEvent(String action) {
        JSONObject jbject = new JSONObject();
        try {
            jbject.put("action", action);
            StatisticsManager.getInstance().logRawEvent("abakLB", jbject);
        } catch (Exception ignored) {
        }
    }

    public static void showBanner(FileGridViewWrapper wp) {
        if (AppFlags.bannerDisabled) {
            return;
        }
        if (!FeatureSettings.getInstance().isAutoBackupBannerEnabled()) {
            return;
        }
        final ViewGroup container = (ViewGroup) wp.getContainerView();

        // Passing container as root attaches the layout to it and returns the container itself, so
        // the banner has to be looked up by id afterwards.
        View bannerView = LayoutInflater.from(wp.getContext())
                .inflate(R.layout.abak_lb, container);
        final View banner = bannerView.findViewById(R.id.abak_lb);
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        banner.findViewById(R.id.abak_lb_c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(banner);
                track("clobclk");
            }
        });
        banner.findViewById(R.id.abak_lb_f).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoBackupActivity.start(wp.getActivity(), 0, "localBanner");
                container.removeView(banner);
                track("usbclk");
            }
        });
        // Cleared right after showing, so later calls stop at the setting check unless it is
        // turned on again.
        FeatureSettings.getInstance().setAutoBackupBannerEnabled(false);
        sendEvent("show");
    }
}
