/*
 * Shows an app chooser for opening one file. onCreate takes the target intent either from a
 * launcher-shortcut URI string or, when this package started it for result, from a parcelable
 * extra, then queries the matching activities. A single match or a saved per-extension default is
 * launched at once. Otherwise the list gets usage stats, is sorted by AppPriorityComparator, has a
 * default checked and is shown through RecommAdapter. The Always and Once buttons call
 * onAppChosen, which records usage and hands the choice to launchTarget; recommendation entries
 * open a store dialog instead.
 */
package com.pelvorix.fenlerex.explorer.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvorix.fenlerex.explorer.AppSettings;
import com.pelvorix.fenlerex.explorer.esclasses.ESActivity;
import com.pelvorix.fenlerex.explorer.esclasses.InflaterHelper;
import com.pelvorix.fenlerex.explorer.utils.DeviceUtils;
import com.pelvorix.fenlerex.explorer.utils.MarketLauncher;
import com.pelvorix.fenlerex.explorer.view.utils.ActivityChooser;
import com.pelvorix.fenlerex.explorer.view.utils.IntentLauncher;
import com.pelvorix.fenlerex.explorer.view.utils.SceneHost;
import com.pelvorix.fenlerex.statistics.StatisticsManager;
import com.pelvorix.fenlerex.ui.dialog.AppDialog;
import com.pelvorix.fenlerex.ui.view.MaxWidthLinearLayout;
import com.pelvorix.fenlerex.ui.view.ToastHelper;
import com.pelvorix.fenlerex.util.FileTypeUtils;
import com.pelvorix.fenlerex.util.FileUriUtils;
import com.pelvorix.fenlerex.util.UriHelper;
import com.pelvorix.fs.impl.local.LocalFileOps;

import es.AppFlags;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class OpenRecommActivity extends ESActivity {
   /**
    * Path of the file being opened, from the "filepath" extra; the extension of its file name keys
    * usage stats, saved defaults and statistics.
    */
   private String filePath = null;
   /**
    * Intent to forward; if it is still null after the intake steps in onCreate, the activity
    * finishes without showing anything.
    */
   private Intent targetIntent = null;
   /**
    * Number of chooser entries; onCreate sets it before updateLayoutHeight reads it to size the
    * list.
    */
   private int appCount = 0;
   /**
    * Cached content height of the list area in pixels; 0 means not yet measured, so the
    * measurement runs once and rotations reuse it.
    */
   private int listHeight = 0;
   private int extraHeight = 0;
   /**
    * Package read from the "preferredPackage" extra; selectDefault matches it ignoring case.
    */
   private String preferredPackage = null;
   /**
    * Entry currently checked; selectDefault and list taps set it, and onAppChosen reads it.
    */
   private ActivityChooser.ChooserItem selectedItem = null;
   private MaxWidthLinearLayout rootLayout;

   // fits the chooser height to the app list and the screen size
   private void updateLayoutHeight() {
      Configuration configuration = this.getResources().getConfiguration();
      boolean isPortrait = configuration.orientation == 1;
      LinearLayout appLayout = (LinearLayout)this.findViewById(2131298450);
      if(appLayout != null) {
         Display display = this.getWindowManager().getDefaultDisplay();
         DisplayMetrics dm = new DisplayMetrics();
         display.getMetrics(dm);
         float density = dm.density;
         // Usable height is the display height minus 25dp; at density 2.0 on a 1280px display that
         // is 1280 - (int)(50.5) = 1230.
         int actualHeight = display.getHeight() - (int)(25.0F * density + 0.5F);
         // The width cap is the display width in portrait and the display height in landscape.
         int baseWidth = isPortrait?display.getWidth():display.getHeight();
         ViewGroup.LayoutParams params = appLayout.getLayoutParams();
         // First call only: header row plus settings row plus 60dp per app plus appCount dp plus
         // the first child's vertical padding; 3 apps at density 2 add 3 * 120 + 6 = 366px to the
         // fixed parts.
         if(this.listHeight == 0) {
            ViewGroup.LayoutParams appItemParams = this.findViewById(2131298454).getLayoutParams();
            ViewGroup.LayoutParams settingParams = this.findViewById(2131298449).getLayoutParams();
            int appItemHeight = (int)(60.0F * density + 0.5F);
            int appCount = this.appCount < 0?0:this.appCount;
            int appTopBottom = (int)((float)appCount * density + 0.5F);
            View layoutView = this.rootLayout.getChildAt(0);
            this.listHeight = appItemParams.height + settingParams.height + appCount * appItemHeight + appTopBottom + layoutView.getPaddingTop() + layoutView.getPaddingBottom();
            // A 100dp reserve, 200px at density 2, is kept outside the list area.
            this.extraHeight = (int)(100.0F * density + 0.5F);
         }

         // If list plus reserve fits, the list gets its natural height; otherwise it is capped at
         // usable height minus reserve, e.g. 1230 - 200 = 1030px.
         if(actualHeight > this.listHeight + this.extraHeight) {
            if(params != null) {
               params.height = this.listHeight;
            }
         } else if(params != null) {
            params.height = actualHeight - this.extraHeight;
         }

         this.rootLayout.setMaxWidth(baseWidth);
      }

   }

   /**
    * Copies per-extension use counts and last-used times into the items so AppPriorityComparator
    * can rank them. Stats are keyed by class name and copied only when the stored package also
    * matches. Items whose class has no entry are reset to zero, while a matching class with a
    * different package keeps its values. An empty extension or an empty stats map leaves every
    * item unchanged.
    */
   private void loadUsageStats(ActivityChooser.ChooserItem[] list) {
      String scene = FileUriUtils.getFileName(this.filePath);
      scene = FileUriUtils.getFileExtension(scene);
      if(!TextUtils.isEmpty(scene)) {
         // Locale.ENGLISH lowercasing makes "PDF" and "pdf" share one stats key on any device
         // locale.
         Map<String, SceneHost.SceneViewResult> stats = SceneHost.getInstance().getUsageStats(scene.toLowerCase(Locale.ENGLISH));
         if(stats != null && !stats.isEmpty()) {
            for(ActivityChooser.ChooserItem item : list) {
               String className = item.className;
               String packageName = item.packageName;
               if(stats.containsKey(className)) {
                  SceneHost.SceneViewResult stat = stats.get(className);
                  if(stat.packageName.equals(packageName)) {
                     item.useCount = stat.useCount;
                     item.lastUsedTime = stat.lastUsedTime;
                  }
               } else {
                  item.useCount = 0;
                  item.lastUsedTime = 0L;
               }
            }
         }
      }

   }

   /**
    * With a package name the store page opens by package with fixed campaign referrer parameters;
    * without one, the item's googleKey link is opened.
    */
   private void goToStore(ActivityChooser.RecommendItem item) {
      String googleKey = item.googleKey;
      String appPackage = item.packageName;
      if(appPackage != null) {
         MarketLauncher.openMarket(this, appPackage, "pname", "utm_source%3Drecommendation%26utm_medium%3Dmobile_app%26utm_campaign%3Desfileexplorer", googleKey, true, true);
      } else {
         MarketLauncher.openMarketLink(this, googleKey);
      }

   }

   private ActivityChooser.ChooserItem[] filterApps(ActivityChooser.ChooserItem[] list) {
      if(AppFlags.getInstance().skipAppFiltering()) {
         return list;
      }
      if(TextUtils.isEmpty(FileUriUtils.getFileExtension(this.filePath))) {
      }
      return list;
   }

   /**
    * Acts on selectedItem, which selectDefault sets before the buttons exist. Recommendation
    * entries only open the store dialog and leave the chooser open. Real apps get visited flags,
    * statistics, a usage count and, when alwaysUseThis is true, a saved default for the extension;
    * then they are launched and the chooser finishes.
    */
   private void onAppChosen(boolean alwaysUseThis) {
      ActivityChooser.ChooserItem chosen = this.selectedItem;
      if(chosen instanceof ActivityChooser.RecommendItem) {
         this.showOfficeDialog((ActivityChooser.RecommendItem)chosen, false);
      } else {
         AppSettings settings = AppSettings.getInstance();
         // Marking these two viewers as visited changes how RecommAdapter sets their badge
         // visibility on later rows.
         if(chosen.className.endsWith(".app.videoeditor.VideoEditProxyActivity")) {
            if(!settings.isVideoEditorVisited()) {
               settings.markVideoEditorVisited();
            }
         } else if(chosen.className.endsWith(".app.PopVideoPlayer") && !settings.isVideoPlayerVisited()) {
            settings.markVideoPlayerVisited();
         }

         // Any statistics failure, including a JSONException from put, is swallowed so it never
         // blocks the launch below.
         try {
            StatisticsManager statistics = StatisticsManager.getInstance();
            if(PopChromecastPlayer.class.getName().equals(chosen.className)) {
               statistics.reportEvent("function", "select_chromecast_click");
            }

            int fileType = FileTypeUtils.getFileType(this.filePath);
            JSONObject event;
            if(FileTypeUtils.isWordType(fileType) || fileType == 327741) {
               event = new JSONObject();
               event.put("type", "word");
               event.put("app", chosen.packageName);
               statistics.reportJsonEvent("office_file_open", event);
            } else if(FileTypeUtils.isExcelType(fileType)) {
               event = new JSONObject();
               event.put("type", "excel");
               event.put("app", chosen.packageName);
               statistics.reportJsonEvent("office_file_open", event);
            } else if(FileTypeUtils.isPptType(fileType)) {
               event = new JSONObject();
               event.put("type", "ppt");
               event.put("app", chosen.packageName);
               statistics.reportJsonEvent("office_file_open", event);
            }
         } catch (Exception ex) {
         }

         // The default and the usage count are stored only when the file name has an extension,
         // because the extension is their key.
         String ext = FileUriUtils.getFileName(this.filePath);
         ext = FileUriUtils.getFileExtension(ext);
         if(!TextUtils.isEmpty(ext)) {
            if(alwaysUseThis) {
               ActivityChooser.setDefaultTarget(this, ext, new ActivityChooser.ChooserTarget(chosen.packageName, chosen.className, chosen.action));
            }
            // Stores useCount + 1, so an app picked with a count of 4 is saved with 5 and ranks
            // higher next time.
            SceneHost.getInstance().saveUsage(chosen.packageName, chosen.className, ext.toLowerCase(Locale.ENGLISH), chosen.useCount + 1);
         }

         // Non-local paths are logged with a size of -1.
         long filesize = FileUriUtils.isLocalPath(this.filePath)?LocalFileOps.getFileSize(this.filePath):-1L;
         IntentLauncher.logOpenFile(ext, chosen.packageName, chosen.className, false, filesize, "-");
         // targetIntent is passed as i, so launchTarget edits and starts this same object.
         this.launchTarget(this.targetIntent, chosen.packageName, chosen.className, chosen.action);
         this.finish();
      }
   }

   /**
    * Points the intent at one component and starts it. For this package's own activities, a URI
    * from its own FileContentProvider becomes a file URI. For other packages, a content URI gets a
    * permission grant, and a file URI is first turned into a content URI by UriHelper and then
    * granted. SecurityException from grants and from startActivity, and ActivityNotFoundException,
    * are swallowed, so a failed launch shows nothing.
    */
   private void launchTarget(Intent i, String pName, String metName, @Nullable String action) {
      Uri data = i.getData();
      if("com.pelvorix.fenlerex.explorer".equals(pName)) {
         if(FileContentProvider.isOwnUri(data)) {
            // The original MIME type is kept while the data is replaced.
            i.setDataAndType(Uri.fromFile(FileContentProvider.getFile(data)), this.targetIntent.getType());
         }
      } else {
         Uri target;
         if("content".equals(data.getScheme())) {
            try {
               this.grantUriPermission(pName, data, 3);
            } catch (SecurityException ex) {
            }
         } else if("file".equals(data.getScheme())) {
            target = UriHelper.getContentUri(this, new File(data.getPath()));
            i.setDataAndType(target, i.getType());

            try {
               this.grantUriPermission(pName, target, 3);
            } catch (SecurityException ex) {
            }
         }
      }

      // Every caller passes this.targetIntent as i, so these changes reach the intent started
      // below.
      this.targetIntent.setClassName(pName, metName);
      // A null action keeps the intent's existing action, as on the saved-default path.
      if(action != null) {
         this.targetIntent.setAction(action);
      }

      if(IntentLauncher.needsNewTask(pName)) {
         IntentLauncher.addFlags(this.targetIntent, 268435456);
      }

      try {
         this.startActivity(i);
      } catch (SecurityException ex) {
      } catch (ActivityNotFoundException ex) {
      }

   }

   /**
    * Resolves file URIs and this app's provider URIs to files, then compares canonical paths,
    * which have symlinks and ".." segments collapsed, with the app's data directory. Null, other
    * schemes and unresolvable URIs count as outside. An IOException counts as inside, which makes
    * onCreate drop the target.
    */
   private boolean isInAppDataDir(Uri data) {
      if(data == null) {
         return false;
      }
      File file = null;
      if("file".equals(data.getScheme())) {
         file = data.getPath() == null ? null : new File(data.getPath());
      } else if(FileContentProvider.isOwnUri(data)) {
         file = FileContentProvider.getFile(data);
      }
      if(file == null) {
         return false;
      }
      try {
         String dataDir = new File(this.getApplicationInfo().dataDir).getCanonicalPath();
         String path = file.getCanonicalPath();
         // The separator suffix keeps a sibling such as "/data/data/xy" from matching the
         // directory "/data/data/x".
         return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
      } catch (IOException ex) {
         return true;
      }
   }

   /**
    * Checks every item whose package equals preferredPackage ignoring case, and selects the last
    * such item. With no match, including a null preferredPackage, the first item is checked and
    * selected; after sorting, that is the top-ranked one. The list must not be empty, and onCreate
    * only calls this with two or more items.
    */
   private void selectDefault(ActivityChooser.ChooserItem[] list) {
      boolean isDefault = false;
      for(ActivityChooser.ChooserItem item : list) {
         boolean isPreferred = item.packageName.equalsIgnoreCase(this.preferredPackage);
         item.setChecked(isPreferred);
         if(isPreferred) {
            this.selectedItem = item;
            isDefault = true;
         }
      }

      if(!isDefault) {
         list[0].setChecked(true);
         this.selectedItem = list[0];
      }

   }

   /**
    * Reports a counter for three known office package names, then asks whether to get the
    * recommended app. The positive button opens the store, reports a click and finishes the
    * chooser. The negative button only dismisses, leaving the chooser open for another pick.
    * closeOnDismiss picks the message string and, when true, finishes on any dismissal;
    * onAppChosen passes false.
    */
   private void showOfficeDialog(final ActivityChooser.RecommendItem item, boolean closeOnDismiss) {
      try {
         StatisticsManager statistics = StatisticsManager.getInstance();
         if("com.microsoft.office.word".equals(item.packageName)) {
            statistics.reportCounter("recommend_office", "Recommand_word");
         } else if("com.microsoft.office.excel".equals(item.packageName)) {
            statistics.reportCounter("recommend_office", "Recommand_excel");
         } else if("com.microsoft.office.powerpoint".equals(item.packageName)) {
            statistics.reportCounter("recommend_office", "Recommand_powerpoint");
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      String message = closeOnDismiss?this.getString(2131822210, item.label):this.getString(2131822209, item.label);
      AppDialog.Builder builder = new AppDialog.Builder(this);
      builder.setTitle(2131822213);
      builder.setMessage(message);
      builder.setPositiveButton(2131821194, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            OpenRecommActivity.this.goToStore(item);
            try {
               StatisticsManager.getInstance().reportCounter("recommend_office", "Office_download_click");
            } catch (Exception ex) {
               ex.printStackTrace();
            }
            OpenRecommActivity.this.finish();
         }
      });
      builder.setNegativeButton(2131821187, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });
      builder.show();
      if(closeOnDismiss) {
         builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
               OpenRecommActivity.this.finish();
            }
         });
      }
   }

   /**
    * The context must be an Activity because of the cast. Starting for result makes
    * getCallingActivity non-null in onCreate, and the non-shortcut path needs that before it
    * accepts the parcelable target.
    */
   public static void start(@NonNull Context context, String filePath, Intent targetIntent) {
      Intent intent = new Intent(context, OpenRecommActivity.class);
      intent.putExtra("filepath", filePath);
      intent.putExtra("itarget", targetIntent);
      ((Activity)context).startActivityForResult(intent, 0);
   }

   /**
    * Every exit, including the early ones in onCreate, closes with no transition animation.
    */
   @Override
   public void finish() {
      super.finish();
      this.overridePendingTransition(0, 0);
   }

   /**
    * Re-applies the height and width caps for the new orientation; listHeight stays cached from
    * the first pass.
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      this.updateLayoutHeight();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle extras = this.getIntent().getExtras();
      // Without extras there is no target, so the activity closes at once.
      if(extras == null) {
         this.finish();
      } else {
         String from = extras.getString("from", "unset");
         if("launcher_shortcut".equals(from)) {
            String targetUri = extras.getString("itarget");

            try {
               // A malformed URI string throws URISyntaxException, which leaves targetIntent null
               // and ends the activity below.
               this.targetIntent = Intent.parseUri(targetUri, 1);
               // Clearing component and selector leaves resolution to queryActivities, the mask
               // removes URI grant flags carried by the string, and a target under the app's data
               // directory is dropped.
               this.targetIntent.setComponent(null);
               this.targetIntent.setSelector(null);
               this.targetIntent.setFlags(this.targetIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
               if(this.isInAppDataDir(this.targetIntent.getData())) {
                  this.targetIntent = null;
               }
            } catch (URISyntaxException ex) {
            }
         } else {
            // Other launches accept the parcelable target only when an activity of this package
            // started this one for result; any other caller leaves it null.
            ComponentName componentName = this.getCallingActivity();
            if(componentName != null && "com.pelvorix.fenlerex.explorer".equals(componentName.getPackageName())) {
               this.targetIntent = (Intent)extras.getParcelable("itarget");
            }
         }

         if(this.targetIntent == null) {
            this.finish();
         } else {
            ActivityChooser.ChooserItem[] list = ActivityChooser.queryActivities(this, this.targetIntent);
            if(list != null && list.length != 0) {
               this.filePath = extras.getString("filepath");
               this.preferredPackage = extras.getString("preferredPackage");
               // With exactly one match there is nothing to choose, so it launches directly and no
               // UI is built.
               if(list.length == 1) {
                  ActivityChooser.ChooserItem onlyItem = list[0];
                  this.launchTarget(this.targetIntent, onlyItem.packageName, onlyItem.className, onlyItem.action);
                  this.finish();
               } else {
                  // Only shortcut launches use a saved default for the extension here; the other
                  // path always builds the chooser.
                  if("launcher_shortcut".equals(from)) {
                     ActivityChooser.ChooserTarget defaultTarget = null;
                     String fileName = FileUriUtils.getFileName(this.filePath);
                     String ext = FileUriUtils.getFileExtension(fileName);
                     if(!TextUtils.isEmpty(ext)) {
                        defaultTarget = ActivityChooser.getDefaultTarget(this, ext);
                     }

                     if(defaultTarget != null) {
                        this.launchTarget(this.targetIntent, defaultTarget.packageName, defaultTarget.className, null);
                        this.finish();
                        return;
                     }
                  }

                  // Window feature and background are set before setContentView, as the platform
                  // requires.
                  this.supportRequestWindowFeature(1);
                  this.getWindow().setBackgroundDrawableResource(2131231033);
                  this.rootLayout = (MaxWidthLinearLayout)InflaterHelper.from(this).inflate(2131493589, (ViewGroup)null);
                  DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
                  boolean isTablet = DeviceUtils.isTablet(this);
                  boolean isPortrait = this.getResources().getConfiguration().orientation == 1;
                  // In landscape the cap is the display height, in portrait the display width,
                  // matching the rule updateLayoutHeight applies later.
                  if(!isTablet && !isPortrait) {
                     this.rootLayout.setMaxWidth(this.getResources().getDisplayMetrics().heightPixels);
                  } else if(isTablet && !isPortrait) {
                     this.rootLayout.setMaxWidth(this.getResources().getDisplayMetrics().heightPixels);
                  } else if(isTablet && isPortrait) {
                     this.rootLayout.setMaxWidth(this.getResources().getDisplayMetrics().widthPixels);
                  } else {
                     this.rootLayout.setMaxWidth(displayMetrics.widthPixels);
                  }

                  this.setContentView(this.rootLayout);
                  final ListView appsList = (ListView)this.findViewById(2131298452);
                  View alwaysButton = this.findViewById(2131298447);
                  alwaysButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        OpenRecommActivity.this.onAppChosen(true);
                     }
                  });
                  View onceButton = this.findViewById(2131298451);
                  onceButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        OpenRecommActivity.this.onAppChosen(false);
                     }
                  });
                  // Order matters: usage stats feed the comparator, sorting puts the best entry
                  // first for selectDefault's fallback, and appCount must be set before
                  // updateLayoutHeight measures the list.
                  this.loadUsageStats(list);
                  Arrays.sort(list, new AppPriorityComparator());
                  this.filterApps(list);
                  this.selectDefault(list);
                  this.appCount = list.length;
                  final OpenRecommActivity.RecommAdapter adapter = new OpenRecommActivity.RecommAdapter(this, 2131493590, list);
                  appsList.setAdapter(adapter);
                  TextView labelTextView = (TextView)this.findViewById(2131298453);
                  labelTextView.setText(this.getString(2131820653));
                  // Tapping makes the list single-choice: only the tapped row stays checked and
                  // selectedItem follows it. getItems returns the same array the adapter draws, so
                  // notifyDataSetChanged shows the new state.
                  appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                     @Override
                     public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        ActivityChooser.ChooserItem[] list = adapter.getItems();
                        int i = 0;

                        for(int count = list.length; i < count; ++i) {
                           list[i].setChecked(i == position);
                        }

                        OpenRecommActivity.this.selectedItem = list[position];
                        adapter.notifyDataSetChanged();
                     }
                  });
                  this.updateLayoutHeight();
               }
            } else {
               // No activity handles the intent, so a toast is shown and the chooser closes.
               ToastHelper.showText(this, this.getString(2131820832), 1);
               this.finish();
            }
         }
      }
   }

   // most used first, then most recently used, then this app's own viewers
   private static class AppPriorityComparator implements Comparator<ActivityChooser.ChooserItem> {
      /**
       * A negative result puts lhs first. Recency only breaks ties between used entries. Two
       * unused entries fall through to the package rules, and used entries with equal count and
       * time compare equal.
       */
      @Override
      public int compare(ActivityChooser.ChooserItem lhs, ActivityChooser.ChooserItem rhs) {
         // Counts 5 and 2 give -1 for (5, 2), so the app used five times is listed first.
         if(lhs.useCount < rhs.useCount) {
            return 1;
         } else if(lhs.useCount > rhs.useCount) {
            return -1;
         } else if(lhs.useCount != 0 && lhs.lastUsedTime < rhs.lastUsedTime) {
            return 1;
         } else if(lhs.useCount != 0 && lhs.lastUsedTime > rhs.lastUsedTime) {
            return -1;
         } else {
            // For unused entries, packages starting with com.pelvorix come before others. Among
            // them, PopChromecastPlayer and VideoEditProxyActivity go after the remaining ones.
            if(lhs.useCount == 0) {
               if(!lhs.packageName.startsWith("com.pelvorix") && rhs.packageName.startsWith("com.pelvorix")) {
                  return 1;
               }

               if(lhs.packageName.startsWith("com.pelvorix") && !rhs.packageName.startsWith("com.pelvorix")) {
                  return -1;
               }

               if(lhs.className.endsWith(".app.PopChromecastPlayer") && rhs.packageName.startsWith("com.pelvorix")) {
                  return 1;
               }

               if(lhs.packageName.startsWith("com.pelvorix") && rhs.className.endsWith(".app.PopChromecastPlayer")) {
                  return -1;
               }

               if(lhs.className.endsWith(".app.videoeditor.VideoEditProxyActivity") && rhs.packageName.startsWith("com.pelvorix")) {
                  return 1;
               }

               if(lhs.packageName.startsWith("com.pelvorix") && rhs.className.endsWith(".app.videoeditor.VideoEditProxyActivity")) {
                  return -1;
               }
            }

            return 0;
         }
      }
   }

   /**
    * Keeps the same array that was handed to ArrayAdapter, so the click listener can change
    * checked flags in place.
    */
   private class RecommAdapter extends ArrayAdapter<ActivityChooser.ChooserItem> {
      private ActivityChooser.ChooserItem[] items;

      public RecommAdapter(Context context, int layoutResourceId, ActivityChooser.ChooserItem[] objects) {
         super(context, layoutResourceId, objects);
         this.items = objects;
      }

      public ActivityChooser.ChooserItem[] getItems() {
         return this.items;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         ActivityChooser.ChooserItem item = this.items[position];
         // Recommendation entries get their own row layout; a view is inflated only when none is
         // recycled.
         if(convertView == null) {
            LayoutInflater vi = InflaterHelper.from(OpenRecommActivity.this);
            if(item instanceof ActivityChooser.RecommendItem) {
               convertView = vi.inflate(2131493591, parent, false);
            } else {
               convertView = vi.inflate(2131493590, parent, false);
            }
         }

         ImageView appIconImageView = (ImageView)convertView.findViewById(2131298459);
         TextView labelTextView = (TextView)convertView.findViewById(2131298461);
         CheckBox selectCheckbox = (CheckBox)convertView.findViewById(2131298448);
         appIconImageView.setImageDrawable(item.icon);
         labelTextView.setText(item.label);
         selectCheckbox.setChecked(item.isChecked());
         // Only some row layouts contain the badge view; rows without it return early.
         View vipDovView = convertView.findViewById(2131297446);
         if(vipDovView == null) {
            return convertView;
         } else {
            AppSettings setting = AppSettings.getInstance();
            // The badge visibility of the video editor and PopVideoPlayer rows depends on the
            // visited flags that onAppChosen sets. Every other row, including one with a null
            // class name, gets the same value as a visited one.
            if(item.className == null) {
               vipDovView.setVisibility(4);
            } else if(item.className.endsWith(".app.videoeditor.VideoEditProxyActivity")) {
               if(setting.isVideoEditorVisited()) {
                  vipDovView.setVisibility(4);
               } else {
                  vipDovView.setVisibility(0);
               }
            } else if(item.className.endsWith(".app.PopVideoPlayer")) {
               if(setting.isVideoPlayerVisited()) {
                  vipDovView.setVisibility(4);
               } else {
                  vipDovView.setVisibility(0);
               }
            } else {
               vipDovView.setVisibility(4);
            }

            return convertView;
         }
      }
   }
}
