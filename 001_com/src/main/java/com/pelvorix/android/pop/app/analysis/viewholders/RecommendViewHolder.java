/*
 * Builds a recommendation card for an analysis result and sends taps either to launch an installed
 * app or to a store listing or web page. bind clears the row and inflates a new card each time. It
 * reads the title, images, url and key from the item's string values, then attaches one
 * ActionListener to both the card and its button. On a click, the listener checks whether the
 * package named by key is installed: if it is, launchApp runs; if not, openMarket runs, which may
 * fall back to openUrl. A click also logs a statistics event chosen from the item's description
 * path.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.R;

import com.bumptech.glide.Glide;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.AppUtils;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;

import app.core.AnalysisResult;
import app.core.RecommendItem;

public class RecommendViewHolder extends AnalysisViewHolder {

    private ImageView iconView;
    private TextView titleView;
    private Button actionButton;
    private ImageView imageView;

    public RecommendViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Hands the URL to any activity that handles ACTION_VIEW. When no such activity exists, the
     * exception is swallowed and the tap has no visible effect.
     */
    private void openUrl(Context context, String url, String key, AnalysisResult item) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * With no url, it builds a market details link from the package key and shows a toast if
     * starting it throws. With a url, it opens it in the Play Store app when that app is installed
     * and DeviceUtils does not skip it; otherwise it hands the url to openUrl.
     */
    private void openMarket(Context context, String url, String key, AnalysisResult item) {
        PackageManager pm = context.getPackageManager();
        if (url == null || url.trim().length() == 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + key));
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtils.show(context, 2131822172, Toast.LENGTH_LONG);
            }
        } else {
            if (DeviceUtils.shouldSkipPlayStore()) {
                openUrl(context, url, key, item);
            } else {
                // Open the URL inside the Play Store app when it is installed
                if (AppUtils.isPackageInstalled("com.android.vending")) {
                    // Starting from the store's launch intent targets that package rather than any
                    // viewer. If the store has no launch intent, nothing is started.
                    Intent intent = pm.getLaunchIntentForPackage("com.android.vending");
                    if (intent != null) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));

                        context.startActivity(intent);
                    }
                } else {
                    openUrl(context, url, key, item);
                }
            }
        }
    }

    /**
     * A package with no launchable entry yields a null intent, and then nothing happens.
     */
    private void launchApp(Context context, String packageName) {
        PackageManager pManager = FexApplication.getInstance().getPackageManager();
        Intent intent = pManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    @Override
    public void bind(AnalysisResult item, Context context) {
        // The card is rebuilt on every bind, so old children are removed first. An item that is
        // not a RecommendItem leaves the row empty.
        ViewGroup parentLayout = (ViewGroup) itemView;
        parentLayout.removeAllViews();
        if (!(item instanceof RecommendItem)) {
            return;
        }
        // The card is inflated without a parent, so layout params are supplied explicitly when it
        // is added at the end of bind.
        View view = LayoutInflater.from(context).inflate(2131492951, null, false);
        titleView = view.findViewById(R.id.title);
        iconView = view.findViewById(R.id.icon);
        imageView = view.findViewById(androidx.preference.R.id.image);
        actionButton = view.findViewById(com.pelvorix.android.pop.R.id.action);
        RecommendItem recommendItem = (RecommendItem) item;
        String title = recommendItem.getStringValue("title");
        recommendItem.getStringValue("description");
        String buttonText = recommendItem.getStringValue("button");
        String iconUrl = recommendItem.getStringValue("icon");
        String imageUrl = recommendItem.getStringValue("image");
        int market = recommendItem.getJson().optInt("market");
        String url = recommendItem.getStringValue("url");
        String key = recommendItem.getStringValue("key");

        Glide
                .with(iconView)
                .load(iconUrl)
                .Z(2131231134)
                .into(iconView);
        // Only the large image is hidden when its URL is null. The placeholder is set first so it
        // shows while Glide loads. The icon has no such check.
        if (imageUrl != null) {
            imageView.setImageResource(2131231133);
            Glide
                    .with(imageView)
                    .load(imageUrl)
                    .Z(2131231133)
            .into(imageView);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        titleView.setText(title);

        // The label comes from string resources chosen by whether key is installed, and it
        // replaces the item's own button text. This is the same test the listener uses to choose
        // between launching and the market.
        if (AppUtils.isPackageInstalled(key)) {
            buttonText = context.getString(2131820633);
        } else {
            buttonText = context.getString(2131820983);
        }
        actionButton.setText(buttonText);
        // One listener instance serves both the card and the button, so tapping either behaves the
        // same.
        RecommendViewHolder.ActionListener listener = new RecommendViewHolder.ActionListener(url, key, market, context, item);
        actionButton.setOnClickListener(listener);
        view.setOnClickListener(listener);
        parentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Holds the values captured during bind, so a click acts on the item that was bound with it.
     */
    private class ActionListener implements View.OnClickListener {

        String url;
        String key;
        Context context;
        AnalysisResult item;

        ActionListener(String url, String key, int market, Context context, AnalysisResult item) {
            this.context = context;
            this.url = url;
            this.key = key;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // A blank or null key can neither launch an app nor build a market link, so the error
            // toast is shown instead.
            if (key != null && key.trim().length() != 0) {
                if (AppUtils.isPackageInstalled(key)) {
                    launchApp(context, key);
                } else {
                    openMarket(context, url, key, item);
                }
                // Logging is wrapped so that any exception is printed rather than breaking the
                // click. A path that is neither an SD-card path nor an app path logs nothing.
                try {
                    String path = item.getDescription();
                    StatisticsManager statisticsManager = StatisticsManager.getInstance();

                    if (PathUtils2.isSdCardPath(path)) {
                        statisticsManager.logValue("recommend_card", "A_sd_recom_click");
                    } else if (PathUtils2.isAppPath(path)) {
                        statisticsManager.logValue("recommend_card", "A_app_recom_click");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(context, 2131822172, Toast.LENGTH_LONG);
            }
        }
    }
}
