/*
 * Shares the app from the message box. When isFacebookInstalled is true, shareApp copies a view
 * into a bitmap, writes it as a PNG under ShareTargets.shareDirectory and routes an image intent
 * through shareToApps. Otherwise it falls back to text-only sharing through ShareUtils. The two
 * static maps must contain every package that shareToApps probes, because the grid adapter reads
 * both maps by package name.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.util.FileUriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBoxShare {

    /**
     * Keyed by package name, holding drawable resource ids that ShareAppAdapter.getView reads; a
     * probed package missing from this map unboxes a null Integer and throws there.
     */
    public static final Map<String, Integer> packageIconRes;
    /**
     * Has the same keys as packageIconRes, holding string resource ids used as the grid cell
     * labels.
     */
    public static final Map<String, Integer> packageTitleRes;

    static {
        packageIconRes = new HashMap();
        packageTitleRes = new HashMap();
        packageIconRes.put("com.google.android.apps.plus", 2131233043);
        packageIconRes.put("com.twitter.android", 2131233045);
        packageIconRes.put("com.tencent.mm", 2131233046);
        packageIconRes.put("com.instagram.android", 2131233044);

        packageTitleRes.put("com.google.android.apps.plus", 2131821764);
        packageTitleRes.put("com.twitter.android", 2131823486);
        packageTitleRes.put("com.tencent.mm", 2131823600);
        packageTitleRes.put("com.instagram.android", 2131821919);
    }

    /**
     * Taken from the application singleton when the object is built; it is used for resource
     * lookups and for the chooser title.
     */
    Context appContext;

    public MessageBoxShare() {
        appContext = FexApplication.getInstance().getApplicationContext();
    }

    private Bitmap captureView(View view) {
        // Turning the cache off and then on discards any stale cached bitmap, so buildDrawingCache
        // renders the view as it looks now.
        view.setDrawingCacheEnabled(false);
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();

        // The drawing cache is owned by the view, so its pixels are copied into a new ARGB_8888
        // bitmap that the caller owns and later recycles.
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) {
            return null;
        }

        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, rect, rect, null);
        return result;
    }

    /**
     * Writes a lossless PNG at picPath and quietly does nothing when the bitmap is null, external
     * storage is not writable, or the path has no parent.
     */
    private void saveBitmap(Bitmap bitmap, String picPath) {
        if (bitmap == null) {
            return;
        }

        if (!ImageUtils.isExternalStorageMounted()) {
            return;
        }

        File file = new File(picPath);
        if (file.getParent() == null ||
                file.getParentFile() == null) {
            return;
        }

        // A plain file sitting where the parent directory should be is deleted and replaced by a
        // directory. mkdir creates only the last level, so a missing grandparent leaves the parent
        // uncreated.
        if (file.getParentFile().exists()) {
            if (!file.getParentFile().isDirectory()) {
                file.getParentFile().delete();
                file.getParentFile().mkdir();
            }
        } else {
            file.getParentFile().mkdir();
        }

        // An existing regular file at the target path is removed first; a directory at that path
        // is left in place.
        if (file.exists() && file.isFile()) {
            file.delete();
        }

        ImageUtils.saveBitmapToFile(bitmap, file, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * Builds an ACTION_SEND image intent whose stream URI comes from FileUriUtil, and grants read
     * permission so the receiving app can open that URI.
     */
    private Intent createShareIntent(String picPath, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        File file = new File(picPath);
        Uri uri = FileUriUtil.getUri(FexApplication.getInstance(), file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * If the package probed first is installed, it alone receives the intent. Otherwise the four
     * packages keyed in the static maps are probed in insertion order, building the candidate
     * list.
     */
    private void shareToApps(Intent intent, Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent.setPackage("com.facebook.katana");
            startChooser(intent, activity);
            return;
        } catch (PackageManager.NameNotFoundException e) {

        }

        List<String> packages = new ArrayList<String>();

        try {
            activity.getPackageManager().getPackageInfo("com.google.android.apps.plus", 0);
            packages.add("com.google.android.apps.plus");
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            activity.getPackageManager().getPackageInfo("com.twitter.android", 0);
            packages.add("com.twitter.android");
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            packages.add("com.tencent.mm");
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            activity.getPackageManager().getPackageInfo("com.instagram.android", 0);
            packages.add("com.instagram.android");
        } catch (PackageManager.NameNotFoundException e) {
        }

        // With no candidate an unrestricted chooser opens, and with one candidate the intent
        // targets that package. Two or more show a grid with one column per candidate; for
        // example, three installed apps give three columns.
        if (packages.size() == 0) {
            startChooser(intent, activity);

        } else if (packages.size() == 1) {
            intent.setPackage(packages.get(0));
            startChooser(intent, activity);

        } else { // size > 1
            AppDialog dialog = new AppDialog(activity);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View shareView = inflater.inflate(2131493485, null);
            GridView grid = (GridView) shareView.findViewById(R.id.grid);
            grid.setAdapter(new ShareAppAdapter(packages, activity, intent, dialog));
            // A transparent selector removes the default press highlight from the grid cells.
            grid.setSelector(new ColorDrawable(0));
            grid.setNumColumns(packages.size());
            dialog.setContentView(shareView);

            dialog.show();
        }
    }

    /**
     * Adapter over the candidate package names, where each cell shows that package's icon and
     * title from the static maps. All cells share one intent object, and a tap sets its package,
     * opens the chooser and dismisses the dialog.
     */
    class ShareAppAdapter extends BaseAdapter {
        List list;
        Activity activity;
        Intent intent;
        AppDialog dialog;

        ShareAppAdapter(List list, Activity activity, Intent intent, AppDialog dialog) {
            this.list = list;
            this.activity = activity;
            this.intent = intent;
            this.dialog = dialog;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(2131493484, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, appContext
                            .getResources().getDrawable(packageIconRes.get(list.get(position))),
                    null, null);
            holder.titleView.setText(packageTitleRes.get(list.get(position)));
            // A new listener is created on each bind, so a recycled cell launches the package at
            // its current position.
            holder.titleView.setOnClickListener(new ShareAppClickListener(position));
            return convertView;
        }

        class ShareAppClickListener implements View.OnClickListener {
            int position;

            ShareAppClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                intent.setPackage(((String) list.get(position)));
                startChooser(intent, activity);
                dialog.dismiss();
            }
        }

    }


    class ViewHolder {
        TextView titleView;
    }

    /**
     * setFlags replaces any flags already on the intent with NEW_TASK alone before wrapping it in
     * a chooser titled from a string resource.
     */
    final void startChooser(Intent intent, Activity activity) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, appContext.getString(2131822402)));
    }

    /**
     * A fixed URL is appended directly after description with no separator between them.
     */
    public void shareApp(Activity activity, String description, boolean isFacebookInstalled, View view) {
        String shareContent = description + "https://play.google.com/store/apps/details?id=com.pelvorix.fenlerex.explorer";
        if (isFacebookInstalled) {
            StringBuilder sb = new StringBuilder();
            // The millisecond timestamp in the file name gives each share its own PNG instead of
            // overwriting an earlier one.
            sb.append(ShareTargets.shareDirectory).append("messagebox_share_").append(System.currentTimeMillis()).append(".png");

            // A view that yields no drawing cache ends the share with no text-only fallback.
            Bitmap bitmap = captureView(view);
            if (bitmap == null) {
                return;
            }

            // The bitmap copy is recycled in finally whether or not the write throws; only a
            // thrown exception stops the share.
            try {
                saveBitmap(bitmap, sb.toString());
            } catch (Exception e) {
                return;
            } finally {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            shareToApps(createShareIntent(sb.toString(), shareContent), activity);

        } else {
            // Text-only path: the list follows ShareTargets order, so index 0 is the
            // highest-ranked installed target.
            List<ResolveInfo> list = ShareUtils.getInstalledShareApps(activity);
            if (list != null && !list.isEmpty()) {
                ResolveInfo fb = list.get(0);
                // When the first entry is the probed package, it is sent the text directly, and
                // the size checks below still run afterward.
                if (fb != null && fb.activityInfo != null && "com.facebook.katana".equals(fb.activityInfo.packageName)) {
                    ShareUtils.shareTextTo(activity, shareContent, fb);
                }

                // A single target is sent the text directly, while two or more open ShareUtils'
                // dialog with no image URI.
                if (list.size() == 1) {
                    ShareUtils.shareTextTo(activity, shareContent, list.get(0));
                } else if (list.size() > 1) {
                    ShareUtils.showShareDialog(activity, shareContent, null, list);
                }
            }
        }

    }
}
