/*
 * Text and image share helpers built on ACTION_SEND. getInstalledShareApps asks the PackageManager
 * which activities accept a plain-text share and keeps at most one per ShareTargets entry, in that
 * list's order. shareTextTo and shareImageTo launch a chosen ResolveInfo's activity by explicit
 * component, and showShareDialog turns two or three entries into dialog buttons. getAppLabel and
 * getAppIcon map a package name back to its ShareTargets resources.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.util.FileUriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

    /**
     * Null or empty text is replaced by a formatted string resource filled with the app name and
     * getShareUrl, so the intent always carries text.
     */
    private static Intent createTextShareIntent(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (TextUtils.isEmpty(text)) {
            String appName = context.getString(2131820824);
            text = context.getString(2131820581, appName, getShareUrl());
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Flags of 0 return every activity that handles the intent, and the text has no effect on the
     * result because intent matching ignores extras.
     */
    private static List<ResolveInfo> queryShareApps(Context context, final String text) {
        Intent testIntent = createTextShareIntent(context, text);
        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(testIntent, 0);
    }

    /**
     * The outer loop runs over targets and the inner loop over resolved activities, so results
     * follow ShareTargets order and the break keeps only the first activity per package. For
     * example, targets A and B with resolved activities B1, X, A1, B2 give [A1, B1]; null entries
     * are skipped.
     */
    public static List<ResolveInfo> getInstalledShareApps(Context context) {
        List<ResolveInfo> list = queryShareApps(context, "");
        List<ResolveInfo> resultList = new ArrayList<ResolveInfo>();
        if (list != null && !list.isEmpty()) {
            for (ShareTargets.ShareTarget target : ShareTargets.targets) {
                for (ResolveInfo resolveInfo : list) {
                    if (resolveInfo == null) continue;
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    if (activityInfo == null) continue;
                    String packageName = activityInfo.packageName;
                    if (target.packageName.equals(packageName)) {
                        resultList.add(resolveInfo);
                        break;
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Linear search over ShareTargets; an unknown package returns an empty string, not null.
     */
    public static String getAppLabel(String packageName) {
        for (ShareTargets.ShareTarget target : ShareTargets.targets) {
            if (target.packageName.equals(packageName)) {
                return FexApplication.getInstance().getApplicationContext().getResources()
                        .getString(target.titleRes);
            }
        }
        return "";
    }

    /**
     * Returns null for an unknown package, and setCompoundDrawablesWithIntrinsicBounds treats null
     * as no icon.
     */
    public static Drawable getAppIcon(String packageName) {
        for (ShareTargets.ShareTarget target : ShareTargets.targets) {
            if (target.packageName.equals(packageName)) {
                return FexApplication.getInstance().getApplicationContext().getResources()
                        .getDrawable(target.iconRes);
            }
        }
        return null;
    }

    public static void shareImageTo(Context context, String text, Uri imageUri, ResolveInfo info) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        if (TextUtils.isEmpty(text)) {
            String appName = context.getString(2131820824);
            text = context.getString(2131820581, appName, getShareUrl());
        }
        // A file-scheme URI is converted through FileUriUtil and read permission is granted, while
        // other schemes pass through unchanged. imageUri must be non-null because getScheme is
        // called on it.
        if ("file".equals(imageUri.getScheme())) {
            imageUri = FileUriUtil.getUri(context, new File(imageUri.getPath()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // The intent is copied and given an explicit component, so only the chosen activity
        // starts, and nothing launches when the package or class name is empty. Unlike
        // shareTextTo, a failure to start propagates to the caller.
        ActivityInfo activity = info.activityInfo;
        final String packageName = activity.packageName;
        final String cls = activity.name;
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(cls)) {
            Intent it = new Intent(intent);
            it.setComponent(new ComponentName(packageName, cls));
            context.startActivity(it);
        }
    }

    public static void shareTextTo(Context context, String text, ResolveInfo info) {
        Intent intent = createTextShareIntent(context, text);
        ActivityInfo activity = info.activityInfo;
        final String packageName = activity.packageName;
        final String cls = activity.name;
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(cls)) {
            Intent it = new Intent(intent);
            it.setComponent(new ComponentName(packageName, cls));
            // Any exception from startActivity is swallowed, so the caller gets no signal when
            // nothing opens.
            try {
                context.startActivity(it);
            } catch (Exception e) {

            }
        }
    }

    public static void showShareDialog(final Context context, final String text, final Uri imageUri,
                                       List<ResolveInfo> list) {
        final AppDialog dialog = new AppDialog(context);
        dialog.setTitle(2131822402);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(2131493483, null);
        TextView fbView = (TextView) dialogView.findViewById(R.id.fb);
        View divider = dialogView.findViewById(R.id.divider);
        TextView googleView = (TextView) dialogView.findViewById(R.id.google);
        TextView twitterView = (TextView) dialogView.findViewById(R.id.twitter);

        // Only lists of exactly two or three entries bind buttons. Two entries use the first and
        // last buttons and hide the divider, and three entries fill all three buttons in list
        // order.
        if (list.size() == 2) {
            divider.setVisibility(View.GONE);
            final ResolveInfo first = list.get(0);
            fbView.setCompoundDrawablesWithIntrinsicBounds(null, getAppIcon(first.activityInfo
                    .packageName), null, null);
            fbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first button checks imageUri and can send an image; the other
                    // buttons share text.
                    if (imageUri != null) {
                        shareImageTo(context, text, imageUri, first);
                    } else {
                        shareTextTo(context, text, first);
                    }
                    dialog.dismiss();
                }
            });
            fbView.setText(getAppLabel(first.activityInfo.packageName));

            final ResolveInfo second = list.get(1);
            twitterView.setCompoundDrawablesWithIntrinsicBounds(null, getAppIcon(second
                    .activityInfo.packageName), null, null);
            twitterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareTextTo(context, text, second);
                    dialog.dismiss();
                }
            });
            twitterView.setText(getAppLabel(second.activityInfo.packageName));

        } else if (list.size() == 3) {
            final ResolveInfo first = list.get(0);
            fbView.setCompoundDrawablesWithIntrinsicBounds(null, getAppIcon(first.activityInfo
                    .packageName), null, null);
            fbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imageUri != null) {
                        ShareUtils.shareImageTo(context, text, imageUri, first);
                    } else {
                        ShareUtils.shareTextTo(context, text, first);
                    }
                    dialog.dismiss();
                }
            });
            fbView.setText(getAppLabel(first.activityInfo.packageName));

            final ResolveInfo second = list.get(1);
            googleView.setCompoundDrawablesWithIntrinsicBounds(null, getAppIcon(second
                    .activityInfo.packageName), null, null);
            googleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareTextTo(context, text, second);
                    dialog.dismiss();
                }
            });
            googleView.setText(getAppLabel(second.activityInfo.packageName));

            final ResolveInfo third = list.get(2);
            twitterView.setCompoundDrawablesWithIntrinsicBounds(null, getAppIcon(third
                    .activityInfo.packageName), null, null);
            twitterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareTextTo(context, text, third);
                    dialog.dismiss();
                }
            });
            twitterView.setText(getAppLabel(third.activityInfo.packageName));
        }
        // The content view is set after every button is bound, and each button listener dismisses
        // the dialog after launching.
        dialog.setContentView(dialogView);

        dialog.show();
    }

    /**
     * Fixed URL placed into the default share message whenever no text is given.
     */
    public static String getShareUrl() {
        return "http://share.example/app/share_feature_gp";
    }
}
