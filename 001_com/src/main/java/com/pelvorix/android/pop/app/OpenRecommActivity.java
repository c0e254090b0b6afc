/*
 * Shows a chooser of apps that can open one file and launches the one the user picks. onCreate
 * gets the target intent in one of two ways: from a launcher-shortcut URI string, or as a
 * parcelable from a calling activity in the "com.pelvorix.fenlerex.explorer" package. It then asks
 * CacheCleaner.findApps for candidates. With one candidate, or a saved default on the shortcut
 * path, it launches at once. Otherwise it builds the list through loadUsageStats, ItemComparator,
 * filterApps and selectDefaultApp, in that order. selectedItem is shared by the row click listener
 * and the two buttons, and openSelectedApp records the choice before launchTarget grants URI
 * access and starts the intent.
 */
package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.utils.AppUtils;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.pop.view.utils.CacheCleaner;
import com.pelvorix.android.pop.view.utils.FileActionUtils;
import com.pelvorix.android.pop.view.utils.OpenRecordDatabase;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.view.MaxWidthLinearLayout;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.FileUriUtil;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.impl.local.LocalFile;

import app.core.PremiumManager;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class OpenRecommActivity extends ESActivity {
    /**
     * Read from the "filepath" extra and may be null. It supplies the extension for usage records
     * and saved defaults, and the length of local files.
     */
    private String filePath = null;
    /**
     * The one intent that is finally started. launchTarget changes it in place: data, class name,
     * action and flags.
     */
    private Intent targetIntent = null;
    /**
     * Row count, set from the sorted array before updateLayoutSize runs; negative values count as
     * zero in the height estimate.
     */
    private int recommendCount = 0;
    /**
     * Estimated list height in pixels. Zero means not yet computed; once set, it is reused on
     * every later layout pass.
     */
    private int listHeight = 0;
    /**
     * Pixels kept free below the list, 100 dp rounded, computed together with listHeight.
     */
    private int bottomReserve = 0;
    /**
     * From the "preferredPackage" extra and compared case-insensitively. When it is null or
     * matches nothing, the top sorted entry is selected.
     */
    private String preferredPackage = null;
    /**
     * Set only when extras "from" is "launcher_shortcut". It skips URI grants for content URIs
     * served by this app's own providers.
     */
    private boolean fromShortcut = false;
    /**
     * Stays null until selectDefaultApp runs. After that, row clicks replace it, and
     * openSelectedApp reads it.
     */
    private CacheCleaner.AppEntry selectedItem = null;
    private MaxWidthLinearLayout contentLayout;

    /**
     * Sets the background height to the estimated height of all rows, or to the usable screen
     * height minus bottomReserve when that is smaller. Example with density 2, four rows, header
     * plus footer 200 and padding 20: rows 120 * 4 = 480, dividers 8, listHeight 708, reserve 200.
     * On a 1920 display, 1920 - 50 = 1870, which is more than 908, so the height is 708. On an 800
     * display, 750 - 200 = 550.
     */
    private void updateLayoutSize() {
        // landscape holds whether the orientation is portrait. When it is false, the width cap
        // below becomes the display height.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        LinearLayout background = (LinearLayout) findViewById(R.id.background);
        // Returns early when no chooser layout was set, for example after onCreate finished before
        // setContentView. This keeps a configuration change from dereferencing missing views.
        if (background == null) {
            return;
        }
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        float density = dm.density;
        // Takes 25 dp, rounded, off the display height before comparing it with the list.
        int screenHeight = display.getHeight() - (int) (25 * density + 0.5f);
        int screenwidth = display.getWidth();
        if (!landscape) {
            screenwidth = display.getHeight();
        }
        ViewGroup.LayoutParams params = background.getLayoutParams();
        // Computed only on the first call, so a later change to recommendCount would not resize
        // the list.
        if (listHeight == 0) {
            int headerHeight = findViewById(R.id.header).getLayoutParams().height
                    + findViewById(R.id.footer).getLayoutParams().height;
            // header/footer

            // item
            int recommends = (int) (60 * density + 0.5f) * (recommendCount < 0 ? 0 : recommendCount);

            // Allows about one dp of divider per row.
            int divider = (int) ((recommendCount < 0 ? 0 : recommendCount) * density + 0.5f);
            View contentLayout1 = contentLayout.getChildAt(0);
            // background
            int padding = contentLayout1.getPaddingTop() + contentLayout1.getPaddingBottom();
            // Padding comes from the first child of contentLayout, so the estimate depends on that
            // child existing in R.layout.apps.
            listHeight = headerHeight + recommends + divider + padding;
            bottomReserve = (int) (100 * density + 0.5f);
        }
        // The full list height is used only when strictly more than bottomReserve is left under
        // it.
        if (screenHeight > listHeight + bottomReserve) {
            if (params != null) {
                params.height = listHeight;
            }
        } else {
            if (params != null) {
                params.height = screenHeight - bottomReserve;
            }
        }
        contentLayout.setMaxWidth(screenwidth);
    }

    /**
     * Copies each entry's past open count and last-open time for this file's extension from
     * OpenRecordDatabase, matching by class name and then checking the package. The extension is
     * lower-cased with the English locale, the same key openSelectedApp saves under, so ".PDF" and
     * ".pdf" share records. With no extension, or no records, the entries keep whatever values
     * they already had.
     */
    private void loadUsageStats(CacheCleaner.AppEntry[] entries) {
        String extension = PathUtils2.getExtension(PathUtils2.getFileName(this.filePath));
        if (TextUtils.isEmpty(extension)) {
            return;
        }
        OpenRecordDatabase db = OpenRecordDatabase.getInstance();
        Map<String, OpenRecordDatabase.OpenRecord> records = db.queryByExtension(extension.toLowerCase(Locale.ENGLISH));
        if (records == null || records.isEmpty()) {
            return;
        }
        for (CacheCleaner.AppEntry entry : entries) {
            String className = entry.className;
            String processName = entry.packageName;
            // Records are keyed by class name only. The same class under a different package
            // leaves the entry's values untouched rather than zeroing them.
            if (records.containsKey(className)) {
                OpenRecordDatabase.OpenRecord record = records.get(className);
                if (record.packageName.equals(processName)) {
                    entry.openCount = record.count;
                    entry.lastOpen = record.lastTime;
                }
            } else {
                entry.openCount = 0;
                entry.lastOpen = 0;
            }
        }
    }

    /**
     * Sorts most-used first and, among apps with the same count, most recently used first. Among
     * unused apps, packages starting with "com.pelvorix" come before others. Entries whose class
     * ends in PopChromecastPlayer or VideoEditProxyActivity come after other "com.pelvorix"
     * entries. Example: counts 5 and 3 give 5 first; with equal count 2 and lastOpen 200 against
     * 100, the 200 entry comes first. All other pairs return 0, and Arrays.sort on objects is
     * stable, so they keep the order findApps returned.
     */
    private static class ItemComparator implements Comparator<CacheCleaner.AppEntry> {
        @Override
        public int compare(CacheCleaner.AppEntry e1, CacheCleaner.AppEntry e2) {
            if (e1.openCount < e2.openCount) {
                return 1;
            } else if (e1.openCount > e2.openCount) {
                return -1;
            }

            // The counts are equal at this point, so checking e1 alone covers both entries.
            if (e1.openCount != 0) {
                if (e1.lastOpen < e2.lastOpen) {
                    return 1;
                } else if (e1.lastOpen > e2.lastOpen) {
                    return -1;
                }
            }

            if (e1.openCount == 0) {
                if (!e1.packageName.startsWith("com.pelvorix") && (e2.packageName.startsWith("com.pelvorix"))) {
                    return 1;
                } else if ((e1.packageName.startsWith("com.pelvorix")) && !e2.packageName.startsWith("com.pelvorix")) {
                    return -1;
                }

                if ((e1.className.endsWith(".app.PopChromecastPlayer")) && e2.packageName.startsWith("com.pelvorix")) {
                    return 1;
                } else if (e1.packageName.startsWith("com.pelvorix") && (e2.className.endsWith(".app.PopChromecastPlayer"))) {
                    return -1;
                }

                if ((e1.className.endsWith(".app.videoeditor.VideoEditProxyActivity")) && e2.packageName.startsWith("com.pelvorix")) {
                    return 1;
                } else if (e1.packageName.startsWith("com.pelvorix") && (e2.className.endsWith(".app.videoeditor.VideoEditProxyActivity"))) {
                    return -1;
                }
            }

            return 0;
        }
    }

    private CacheCleaner.AppEntry[] filterApps(CacheCleaner.AppEntry[] entries) {
        if (PremiumManager.getInstance().isFeatureEnabled()) {
            return entries;
        }
        String extension = PathUtils2.getExtension(this.filePath);
        if (TextUtils.isEmpty(extension)) {
        }
        return entries;
    }

    /**
     * Opens selectedItem. The "always" button passes saveDefault true and "just once" passes
     * false. A RecommendEntry only opens the download prompt, and the activity stays open so
     * another app can be picked.
     */
    private void openSelectedApp(boolean saveDefault) {
        final CacheCleaner.AppEntry defaultApp = this.selectedItem;
        if (defaultApp instanceof CacheCleaner.RecommendEntry) {
            showRecommendDialog((CacheCleaner.RecommendEntry) this.selectedItem, false);
            return;
        }
        AppSettings appSettings = AppSettings.getSettings();
        // Choosing the built-in video editor or player turns that feature on, which also hides its
        // badge in ItemAdapter.
        if (defaultApp.className.endsWith(".app.videoeditor.VideoEditProxyActivity")) {
            if (!appSettings.isVideoEditorEnabled()) {
                appSettings.enableVideoEditor();
            }
        } else if (defaultApp.className.endsWith(".app.PopVideoPlayer")) {
            if (!appSettings.isVideoPlayerEnabled()) {
                appSettings.enableVideoPlayer();
            }
        }

        // All statistics run inside one try, so a failure in logging, such as a JSONException,
        // never stops the file from opening.
        try {
            StatisticsManager statisticsMgr = StatisticsManager.getInstance();
            String clsName = PopChromecastPlayer.class.getName();

            if (clsName.equals(defaultApp.className)) {
                statisticsMgr.logValue("function", "select_chromecast_click");

            }

            int mime = MimeUtils.getFileType(this.filePath);

            if (MimeUtils.isWordType(mime) || mime == 327741) {
                JSONObject param = new JSONObject();
                param.put("type", "word");
                param.put("app", defaultApp.packageName);
                statisticsMgr.logEventQuiet("office_file_open", param);
            } else if (MimeUtils.isExcelType(mime)) {
                JSONObject param = new JSONObject();
                param.put("type", "excel");
                param.put("app", defaultApp.packageName);
                statisticsMgr.logEventQuiet("office_file_open", param);
            } else if (MimeUtils.isPptType(mime)) {
                JSONObject param = new JSONObject();
                param.put("type", "ppt");
                param.put("app", defaultApp.packageName);
                statisticsMgr.logEventQuiet("office_file_open", param);
            }
        } catch (Exception e) {
        }

        // With no extension, neither a default nor an open record is saved, but recordOpen and the
        // launch still happen.
        String extension = PathUtils2.getExtension(PathUtils2.getFileName(this.filePath));
        if (!TextUtils.isEmpty(extension)) {
            if (saveDefault) {
                CacheCleaner.LaunchTarget target = new CacheCleaner.LaunchTarget(defaultApp.packageName, defaultApp.className, defaultApp.action);
                CacheCleaner.saveDefault(this, extension, target);
            }
            // Stores the loaded count plus one, so counts grow across opens. For example, a count
            // of 2 shown in the list is saved as 3.
            OpenRecordDatabase.getInstance().saveOpenRecord(
                    defaultApp.packageName, defaultApp.className, extension.toLowerCase(Locale.ENGLISH), defaultApp.openCount + 1);
        }
        // Stays -1 for paths that PathUtils2 does not treat as local.
        long fileLen = -1;
        if (PathUtils2.isLocalPath(this.filePath)) {
            fileLen = LocalFile.length(this.filePath);
        }

        FileActionUtils.recordOpen(extension, defaultApp.packageName, defaultApp.className, false, fileLen, "-");

        launchTarget(this.targetIntent, defaultApp.packageName, defaultApp.className, defaultApp.action);
        // Finishes whether or not the launch worked, because launchTarget swallows start failures.
        finish();
    }

    /**
     * Every caller passes targetIntent as i, so changes made through either name land on the same
     * intent. For targets other than the explorer package, content URIs get read and write grants,
     * except own-provider URIs on the shortcut path. File URIs are turned into content URIs
     * through FileUriUtil and granted. For the explorer package, this app's FileContentProvider
     * URIs are turned back into file URIs. The class, optional action and new-task flag are set
     * last.
     */
    private void launchTarget(Intent i, String pkg, String cls, @Nullable String action) {
        Uri uri = i.getData();
        if (!"com.pelvorix.fenlerex.explorer".equals(pkg)) {
            if ("content".equals(uri.getScheme())) {
                if (!(fromShortcut && isOwnProvider(uri))) {
                    try {
                        // A failed grant is ignored and the launch still goes ahead.
                        grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    } catch (SecurityException ignore) {
                    }
                }
            } else if ("file".equals(uri.getScheme())) {
                File tf = new File(uri.getPath());
                uri = FileUriUtil.getUri(this, tf);
                // Passing the old type keeps the MIME type, which a plain setData call would
                // clear.
                i.setDataAndType(uri, i.getType());
                try {
                    grantUriPermission(pkg, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (SecurityException ignore) {
                }
            }
        } else if (FileContentProvider.isOwnUri(uri)) {
            File tf = FileContentProvider.uriToFile(uri);
            uri = Uri.fromFile(tf);
            i.setDataAndType(uri, this.targetIntent.getType());
        }

        this.targetIntent.setClassName(pkg, cls);

        // A null action, as from a saved default, keeps the intent's own action.
        if (action != null) {
            this.targetIntent.setAction(action);
        }

        if (FileActionUtils.needsNewTask(pkg)) {
            FileActionUtils.addFlags(this.targetIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Start failures are dropped, leaving the caller to finish as usual.
        try {
            startActivity(i);
        } catch (SecurityException ignored) {
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * True only when the URI's authority resolves to a content provider in this app's package. A
     * missing authority, or one that resolves to nothing, gives false.
     */
    private boolean isOwnProvider(Uri uri) {
        String authority = uri.getAuthority();
        if (authority == null) {
            return false;
        }
        ProviderInfo pi = getPackageManager().resolveContentProvider(authority, 0);
        return pi != null && getPackageName().equals(pi.packageName);
    }

    /**
     * Marks every entry whose package matches preferredPackage. When several match, selectedItem
     * ends up as the last one. With no match it falls back to entries[0], the top-ranked entry, so
     * the array must not be empty; onCreate only calls this with two or more entries.
     */
    private void selectDefaultApp(CacheCleaner.AppEntry[] entries) {
        boolean selected = false;
        for (int i = 0, count = entries.length; i < count; i++) {
            boolean isopen = entries[i].packageName.equalsIgnoreCase(this.preferredPackage);
            entries[i].setSelected(isopen);
            if (isopen) {
                selected = true;
                this.selectedItem = entries[i];
            }
        }
        if (!selected) {
            entries[0].setSelected(true);
            this.selectedItem = entries[0];
        }
    }

    /**
     * Logs a recommendation event for three specific office package names, then asks whether to
     * download the missing app. Download opens the market page and finishes the chooser. Cancel
     * only dismisses. recheck picks the alternate message and finishes on dismiss; the only caller
     * here passes false.
     */
    private void showRecommendDialog(final CacheCleaner.RecommendEntry item, boolean recheck) {
        try {
            StatisticsManager statisticsMgr = StatisticsManager.getInstance();
            if ("com.microsoft.office.word".equals(item.packageName)) {
                statisticsMgr.logEventValue("recommend_office", "Recommand_word");
            } else if ("com.microsoft.office.excel".equals(item.packageName)) {
                statisticsMgr.logEventValue("recommend_office", "Recommand_excel");
            } else if ("com.microsoft.office.powerpoint".equals(item.packageName)) {
                statisticsMgr.logEventValue("recommend_office", "Recommand_powerpoint");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String label = recheck ?
                getString(R.string.name_app_not_found_at_open_apps, item.label) :
                getString(R.string.name_app_not_found, item.label);

        AppDialog.Builder dialogBuilder = new AppDialog.Builder(this);
        dialogBuilder.setTitle(R.string.common_prompt);
        dialogBuilder.setMessage(label);

        dialogBuilder.setConfirmButton(R.string.download_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openDownloadPage(item);
                try {
                    StatisticsManager statisticsMgr = StatisticsManager.getInstance();
                    statisticsMgr.logEventValue("recommend_office", "Office_download_click");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        dialogBuilder.setCancelButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
        if (recheck) {
            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    /**
     * With a package name, opens its market page with a referrer string plus marketId. Without
     * one, hands marketId straight to AppUtils.openMarketApp.
     */
    private void openDownloadPage(CacheCleaner.RecommendEntry entry) {
        String pkg = entry.packageName;
        String href = entry.marketId;
        if (pkg != null) {
            String ref = "utm_source%3Drecommendation%26utm_medium%3Dmobile_app%26utm_campaign%3Desfileexplorer";
            AppUtils.openMarketPage(this, pkg, "pname", ref, href, true, true);
        } else {
            AppUtils.openMarketApp(this, href);
        }
    }

    /**
     * Every finish here, including the early exits in onCreate, closes without an exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * listHeight stays cached, so a rotation only changes the screen-dependent limits.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.updateLayoutSize();
    }

    /**
     * Decides between finishing, launching without any UI, or showing the chooser. The list steps
     * near the end run in a fixed order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getIntent().getExtras();
        // With no extras there is neither a target nor a file path.
        if (bd == null) {
            finish();
            return;
        }
        String from = bd.getString("from", "unset");
        // The shortcut intent is rebuilt from a URI string with its component, package and
        // selector cleared and all grant flags stripped. The target is therefore always picked
        // here, and URI access comes only from launchTarget's grants.
        if ("launcher_shortcut".equals(from)) {
            this.fromShortcut = true;
            String itarget = bd.getString("itarget");
            try {
                Intent parsed = Intent.parseUri(itarget, Intent.URI_INTENT_SCHEME);
                parsed.setComponent(null);
                parsed.setPackage(null);
                parsed.setSelector(null);
                parsed.setFlags(parsed.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                this.targetIntent = parsed;
            } catch (URISyntaxException ignore) {
            }
        } else {
            // getCallingActivity is non-null only when the activity was started for a result, as
            // startForResult does. The parcelable is taken only when that caller is in the
            // explorer package.
            ComponentName cn = getCallingActivity();
            if (cn != null && "com.pelvorix.fenlerex.explorer".equals(cn.getPackageName())) {
                this.targetIntent = bd.getParcelable("itarget");
            }
        }
        if (this.targetIntent == null) {
            finish();
            return;
        }

        final CacheCleaner.AppEntry[] apps = CacheCleaner.findApps(this, this.targetIntent);
        if (apps == null || apps.length == 0) {
            ToastUtils.showToast(this, getString(R.string.media_no_application), Toast.LENGTH_LONG);
            finish();
        } else {
            this.filePath = bd.getString("filepath");
            this.preferredPackage = bd.getString("preferredPackage");
            // A single candidate is launched directly, with no usage record and no saved default.
            if (apps.length == 1) {
                final CacheCleaner.AppEntry defaultApp = apps[0];
                launchTarget(this.targetIntent, defaultApp.packageName, defaultApp.className, defaultApp.action);
                finish();
                return;
            }

            // On the shortcut path, a default saved earlier by the "always" button opens without
            // showing the list.
            if ("launcher_shortcut".equals(from)) {
                String extension = PathUtils2.getExtension(PathUtils2.getFileName(this.filePath));
                CacheCleaner.LaunchTarget target = null;
                if (!TextUtils.isEmpty(extension)) {
                    target = CacheCleaner.findDefault(this, extension);
                }
                if (target != null) {
                    launchTarget(this.targetIntent, target.packageName, target.className, null);
                    finish();
                    return;
                }
            }

            // The title feature must be requested before setContentView.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setBackgroundDrawableResource(2131231033);

            contentLayout = (MaxWidthLinearLayout) ThemedLayoutInflater.from(this).inflate(R.layout.apps, null);
            DisplayMetrics dm = getResources().getDisplayMetrics();

            boolean tablet = ScreenUtils.isTablet(this);
            boolean landname = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            // Outside portrait the width cap is the screen height. In portrait it is the screen
            // width, whether or not the device is a tablet.
            if (!tablet && !landname) {
                contentLayout.setMaxWidth(getResources().getDisplayMetrics().heightPixels);
            } else if (tablet && !landname) {
                contentLayout.setMaxWidth(getResources().getDisplayMetrics().heightPixels);
            } else if (tablet && landname) {
                contentLayout.setMaxWidth(getResources().getDisplayMetrics().widthPixels);
            } else {
                contentLayout.setMaxWidth(dm.widthPixels);
            }

            setContentView(contentLayout);
            final ListView listView = (ListView) findViewById(R.id.apps_list);
            findViewById(R.id.just_once).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSelectedApp(false);
                }
            });
            findViewById(R.id.always).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSelectedApp(true);
                }
            });

            // Order matters. Usage stats must be loaded before sorting, because the comparator
            // reads them. Selection comes after sorting, so its fallback is the top-ranked app.
            // recommendCount must be set before updateLayoutSize.
            this.loadUsageStats(apps);
            Arrays.sort(apps, new ItemComparator());
            this.filterApps(apps);
            this.selectDefaultApp(apps);
            this.recommendCount = apps.length;
            final ItemAdapter adapter = new ItemAdapter(this, R.layout.app_chooser, apps);
            listView.setAdapter(adapter);
            TextView tv = (TextView) findViewById(R.id.title);
            tv.setText(getString(R.string.alwayslist));
            // A row click only moves the selection and redraws the checkboxes. Opening needs one
            // of the two buttons.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    final CacheCleaner.AppEntry[] entries = adapter.getItems();
                    for (int i = 0, count = entries.length; i < count; i++) {
                        entries[i].setSelected(i == position);
                    }
                    OpenRecommActivity.this.selectedItem = entries[position];
                    adapter.notifyDataSetChanged();
                }
            });
            this.updateLayoutSize();
        }
    }

    /**
     * Shares the activity's sorted array, so selection flags set on entries by the click listener
     * and selectDefaultApp show up on the next redraw. RecommendEntry rows inflate
     * R.layout.recommend_item and all others inflate R.layout.app_chooser.
     */
    private class ItemAdapter extends ArrayAdapter<CacheCleaner.AppEntry> {
        private CacheCleaner.AppEntry[] items;

        public ItemAdapter(Context context, int resource, CacheCleaner.AppEntry[] items) {
            super(context, resource, items);
            this.items = items;
        }

        public CacheCleaner.AppEntry[] getItems() {
            return items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            CacheCleaner.AppEntry item = this.items[position];

            if (view == null) {
                LayoutInflater inflater = ThemedLayoutInflater.from(OpenRecommActivity.this);
                if (item instanceof CacheCleaner.RecommendEntry) {
                    view = inflater.inflate(R.layout.recommend_item, parent, false);
                } else {
                    view = inflater.inflate(R.layout.app_chooser, parent, false);
                }
            }

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView label = (TextView) view.findViewById(R.id.label);
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.app_checkbox);

            icon.setImageDrawable(item.icon);
            label.setText(item.label);
            checkbox.setChecked(item.isSelected());
            // Layouts without the badge view skip the badge logic entirely.
            View pro = view.findViewById(R.id.tip_premiumentity);
            if (pro == null) {
                return view;
            }

            AppSettings settings = AppSettings.getSettings();
            // The badge shows only for the built-in video editor or player while that feature is
            // off. Entries with a null class name are hidden first, so the endsWith calls never
            // see null.
            if (item.className == null) {
                pro.setVisibility(View.INVISIBLE);
            } else if (item.className.endsWith(".app.videoeditor.VideoEditProxyActivity")) {
                if (settings.isVideoEditorEnabled()) {
                    pro.setVisibility(View.INVISIBLE);
                } else {
                    pro.setVisibility(View.VISIBLE);
                }
            } else if (item.className.endsWith(".app.PopVideoPlayer")) {
                if (settings.isVideoPlayerEnabled()) {
                    pro.setVisibility(View.INVISIBLE);
                } else {
                    pro.setVisibility(View.VISIBLE);
                }
            } else {
                pro.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }

    /**
     * The context must be an Activity, because of the cast. No "from" extra is added, so onCreate
     * takes the calling-activity path and accepts the target only when the caller is in the
     * explorer package.
     */
    public static void startForResult(@NonNull Context context, String filePath, Intent target) {
        Intent i = new Intent(context, OpenRecommActivity.class);
        i.putExtra("filepath", filePath);
        i.putExtra("itarget", target);
        ((Activity) context).startActivityForResult(i, 0);
    }
}
