/*
 * Floats a small window that announces newly added files and limits how often it refreshes.
 * addFile is the entry point. When the view is missing or detached, it shows the file at once with
 * the expand animation and starts a five-minute flush timer and a thirty-minute auto-close timer.
 * While the view is attached, a file shows at once only when forced or when five minutes have
 * passed since the last show; otherwise it is queued, and a flush later shows just the newest
 * queued file. Tapping the view resets state, opens the file explorer and logs click statistics,
 * and all state lives in one lazily created singleton.
 */
package com.pelvorix.android.ui.floatingwindows;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelvorix.android.cards.cardfactory.CardRegistry;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.glide.AbstractRequestListener;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.CommonUtils;

import app.core.Analytics;
import app.core.FileEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatViewController {
    private static FloatViewController instance;

    public static String floatViewTag = "floatview";

    private FloatViewLayout floatView;
    private FileEntity currentFile;
    /**
     * Counts files since the last show and is displayed as the badge text; it goes back to zero
     * after each show, so queued files keep adding to it until a flush shows them.
     */
    private int fileCount = 0;

    /**
     * Zero means the style has not been read from settings yet; loadStyle sets 1 or 2, and every
     * switch on it treats 0 or any other value like 1.
     */
    private int style = 0;

    /**
     * Time of the last show in milliseconds, checked against five minutes in addFile; reset sets
     * it back to zero.
     */
    private long lastShowTime = 0;

    /**
     * Selects the flip animation (101) for the first showFile after a reset and the fade animation
     * (102) for later ones; the immediate show in addFile does not clear it.
     */
    private boolean isFirstShow = true;

    /**
     * Created the first time a file is queued; only its last entry is ever shown.
     */
    private List<FileEntity> pendingFiles;

    private Handler autoCloseHandler;
    private Runnable autoCloseRunnable;

    /**
     * The delayed attach posted by scheduleHide, kept so that cancelHide, reset and auto-close can
     * remove it.
     */
    private Runnable hideRunnable;

    private Handler flushHandler;
    private Runnable flushRunnable;

    private FloatViewController() {

    }

    private void reportButtonClick() {
        try {
            long showTime = floatView.getFloatViewSHowTime();
            long now = Calendar.getInstance().getTimeInMillis();
            // Elapsed time since the view was shown, in whole seconds by integer division, so
            // 95,400 ms gives 95.
            long interval = (now - showTime) / 1000;
            JSONObject extra = new JSONObject();
            extra.put("eventValue", "button_click");
            extra.put("clickIntervalTime", interval);
            // Style 0 or an unknown value falls through the default label into case 1 and is
            // reported as "01".
            switch (style) {
                default:
                case 1:
                    extra.put("style", "01");
                    StatisticsManager.getInstance().logEventValue("newfile_float_click_style1", "click");
                    break;
                case 2:
                    extra.put("style", "02");
                    StatisticsManager.getInstance().logEventValue("newfile_float_click_style2", "click");
                    break;
            }

            StatisticsManager.getInstance().logRawEvent("newfile_float_button_click", extra);
            if (currentFile != null) {
                // The report key is the category letter from getTypeCode, a slash, then the file
                // path.
                Analytics.getInstance().report("newfile_float_click", getTypeCode(currentFile) + "/" + currentFile.getPath(), true);
            }
        } catch (JSONException e) {
            Logger.d(e.toString());
        }
        // Sits outside the try block, so it is logged even when building the JSON fails.
        StatisticsManager.getInstance().logClassSafe("act2");
    }

    /**
     * Shows the newest queued file at once, with mode 1 and force. Older queued entries are
     * dropped, not shown.
     */
    public void flushPending() {
        if (pendingFiles == null || pendingFiles.size() == 0) {
            return;
        }
        // Only the newest entry is read, and it is read before the list is cleared below.
        FileEntity fileEntityToShow = pendingFiles.get(pendingFiles.size() - 1);
        scheduleFlush();
        scheduleAutoClose();
        // addFile increments fileCount before showing, so with two files queued since the last
        // show the badge reads 3. Forcing skips the five-minute check and keeps this file out of
        // the queue, so the clear that follows drops only older entries.
        addFile(fileEntityToShow, 1, true);
        pendingFiles.clear();
    }

    private void scheduleAutoClose() {
        // Any earlier timer is removed first, so each call restarts the full thirty-minute
        // (1,800,000 ms) window instead of stacking timers.
        if (autoCloseHandler != null && autoCloseRunnable != null) {
            autoCloseHandler.removeCallbacks(autoCloseRunnable);
        } else {
            autoCloseHandler = CommonUtils.getMainHandler();
            autoCloseRunnable = new Runnable() {
                @Override
                public void run() {
                    autoCloseHandler.removeCallbacks(this);
                    if (floatView != null) {
                        // Removes the window and any delayed attach still waiting, so the view
                        // does not reappear after auto-close.
                        floatView.detachWindow();
                        cancelHide();
                    }
                    StatisticsManager.getInstance().logEventValue("newfile_float_button_auto_close", "autoClose");
                }
            };
        }
        autoCloseHandler.postDelayed(autoCloseRunnable, 30 * 60 * 1000);
    }

    private void scheduleFlush() {
        // The handler and runnable are reused, so each call pushes the flush five minutes (300,000
        // ms) past the latest call.
        if (flushHandler != null && flushRunnable != null) {
            flushHandler.removeCallbacks(flushRunnable);
            flushHandler.postDelayed(flushRunnable, 5 * 60 * 1000);
        } else {
            flushHandler = CommonUtils.getMainHandler();
            flushRunnable = new Runnable() {
                @Override
                public void run() {
                    flushHandler.removeCallbacks(this);
                    if (pendingFiles == null || pendingFiles.size() == 0) {
                        return;
                    }
                    FileEntity fileEntityToShow = pendingFiles.get(pendingFiles.size() - 1);
                    // Goes through showFile rather than addFile, so fileCount is not incremented
                    // again; showFile re-arms this timer.
                    Context context = FexApplication.getInstance();
                    showFile(context, fileEntityToShow);
                    // Every entry except the newest is dropped without being shown.
                    pendingFiles.clear();
                }
            };
        }
        flushHandler.postDelayed(flushRunnable, 5 * 60 * 1000);
    }

    private void addPending(FileEntity file) {
        if (pendingFiles == null) {
            pendingFiles = new ArrayList<>();
        }
        pendingFiles.add(file);
    }

    /**
     * The view's style and its background follow the same style number; nothing happens before the
     * view exists.
     */
    private void applyStyle() {
        if (floatView == null) {
            return;
        }

        floatView.setFloatViewStyle(style);
        floatView.setFloatViewBackgroundStyle(style);
    }

    private void showFloatView(Context context, int iconResId, int filesCount, final int showMode) {
        if (floatView == null) {
            createFloatView(context);
        }
        applyStyle();
        floatView.setCenterImage(iconResId);
        floatView.setCenterText("" + filesCount);
        animateFloatView(showMode);
    }

    private void showFloatViewImage(Context context, String url, int filesCount, final int showMode) {
        if (floatView == null) {
            createFloatView(context);
        }
        applyStyle();
        // Without permission the image is never loaded and nothing is shown.
        if (!floatView.hasPermission()) {
            return;
        }
        ImageView imageView = floatView.getCenterImageView();
        // The count arrives as a parameter, so the asynchronous callback shows the value from the
        // moment of the call, even though the caller resets fileCount right after.
        Glide.with(imageView).load(url).listener(new AbstractRequestListener<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource)
            {
                floatView.showRoundImage();
                floatView.setCenterText(String.valueOf(filesCount));
                animateFloatView(showMode);
            }
        }).into(imageView);
    }

    /**
     * Despite its name, this posts a runnable that attaches the window and plays the animation
     * after four seconds. Any earlier pending runnable is cancelled first, so only one attach
     * waits at a time.
     */
    private void scheduleHide(final int showMode) {
        cancelHide();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (floatView != null) {
                    floatView.attachWindow();
                    playAnimation(showMode);
                }
            }
        };
        Handler handler = CommonUtils.getMainHandler();
        handler.postDelayed(hideRunnable, 1000 * 4);
    }

    private void animateFloatView(final int showMode) {
        if (!floatView.hasPermission()) {
            return;
        }
        CardRegistry.getInstance().requestCards("lib_log", false, items -> { });
        // A detached view is attached only after the four-second delay, while an already attached
        // view is refreshed and animated at once.
        if (!floatView.isAttached()) {
            scheduleHide(showMode);
        } else {
            floatView.attachWindow();
            playAnimation(showMode);
        }
    }

    private void cancelHide() {
        Handler handler = CommonUtils.getMainHandler();
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    /**
     * Stops the auto-close and flush timers but leaves pendingFiles as they are.
     */
    private void cancelCallbacks() {
        if (autoCloseHandler != null && autoCloseRunnable != null) {
            autoCloseHandler.removeCallbacks(autoCloseRunnable);
        }
        if (flushHandler != null && flushRunnable != null) {
            flushHandler.removeCallbacks(flushRunnable);
        }
    }

    private void createFloatView(Context applicationContext) {
        // Inflated with no parent because initWindow places the layout in its own window.
        floatView = (FloatViewLayout) ThemedLayoutInflater.from(applicationContext).inflate(2131493276, null);
        floatView.initWindow(applicationContext);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset runs first, so the window is detached and the timers are stopped before
                // the activity opens.
                reset();
                Context applicationContext = FexApplication.getInstance();
                // Starts the activity from the application context, which is why createIntent adds
                // FLAG_ACTIVITY_NEW_TASK.
                applicationContext.startActivity(createIntent(applicationContext, floatViewTag));

                reportButtonClick();
            }
        });
    }

    /**
     * Mode 100 expands, 101 flips and then runs the shrink chain, and 102 fades the button out in
     * two steps; any other mode plays nothing.
     */
    private void playAnimation(final int showMode) {
        if (showMode == 100) {
            floatView.animateExpand(null);
        } else if (showMode == 101) {
            floatView.startFlip(new FloatViewLayout.AnimationEndCallback() {
                @Override
                public void onAnimationEnd() {
                    collapseAndShowNext();
                }
            });
        } else if (showMode == 102) {
            floatView.fadeOutButton(new FloatViewLayout.AnimationEndCallback() {
                @Override
                public void onAnimationEnd() {
                    floatView.fadeOutButtonAlt(null);
                }
            });
        }
    }

    private void showFile(Context applicationContext, FileEntity file) {
        if (isFirstShow) {
            isFirstShow = false;
            // Category 1 is loaded as an image from the file's path; other categories use a
            // drawable chosen by style.
            if (file.getCategory() == 1) {
                showFloatViewImage(applicationContext, file.getPath(), fileCount, 101);
            } else {
                int resId;
                switch (style) {
                    default:
                    case 1:
                        resId = getIconRes(file);
                        break;
                    case 2:
                        resId = getAltIconRes(file);
                        break;
                }
                showFloatView(applicationContext, resId, fileCount, 101);
            }
        } else {
            if (file.getCategory() == 1) {
                showFloatViewImage(applicationContext, file.getPath(), fileCount, 102);
            } else {
                int resId;
                switch (style) {
                    default:
                    case 1:
                        resId = getIconRes(file);
                        break;
                    case 2:
                        resId = getAltIconRes(file);
                        break;
                }
                showFloatView(applicationContext, resId, fileCount, 102);
            }
        }
        // Restarts the five-minute throttle and the badge count, then re-arms the flush timer.
        lastShowTime = System.currentTimeMillis();
        fileCount = 0;
        scheduleFlush();
    }

    /**
     * Starts a chain of two shrink animations, each begun from the previous one's end callback,
     * that finishes with an expand in collapseAndReset.
     */
    private void collapseAndShowNext() {
        floatView.animateShrink(new FloatViewLayout.AnimationEndCallback() {
            @Override
            public void onAnimationEnd() {
                collapseAndReset();
            }
        });
    }

    private void collapseAndReset() {
        floatView.animateShrink(new FloatViewLayout.AnimationEndCallback() {
            @Override
            public void onAnimationEnd() {
                floatView.animateExpand(null);
            }
        });
    }

    /**
     * Maps category to the style-1 drawable; categories 5 and 100 share one, and any unlisted
     * category, including 1, gives -1.
     */
    private int getIconRes(FileEntity fileEntity) {
        switch (fileEntity.getCategory()) {
            case 3:
                return 2131232173;
            case 2:
                return 2131232171;
            case 4:
                return 2131232175;
            case 5:
                return 2131232177;
            case 6:
                return 2131232169;
            case 100:
                return 2131232177;
            default:
                return -1;
        }
    }

    /**
     * Style-2 drawables; category 5 and every unlisted category share the default.
     */
    private int getAltIconRes(FileEntity fileEntity) {
        switch (fileEntity.getCategory()) {
            case 3:
                return 2131232174;
            case 2:
                return 2131232172;
            case 4:
                return 2131232176;
            case 6:
                return 2131232170;
            case 5:
            default:
                return 2131232178;
        }
    }

    /**
     * Built lazily on the first call, with a second null check made under the class lock.
     */
    public static FloatViewController getInstance() {
        if (instance == null) {
            synchronized (FloatViewController.class) {
                if (instance == null) {
                    instance = new FloatViewController();
                }
            }
        }
        return instance;
    }

    public void addFile(FileEntity fileEntity, final int showMode, boolean isForce) {
        currentFile = fileEntity;
        Context applicationContext = FexApplication.getInstance().getApplicationContext();

        Logger.e("text", "add new Files 1" + applicationContext);
        // Reads settings only while style is still 0.
        loadStyle();
        // Incremented before the show, so the first file after a show displays "1".
        fileCount++;

        // A missing or detached view shows the file at once with the expand animation (100) and
        // restarts both timers, whatever isForce is.
        if (floatView == null || !floatView.isAttached()) {
            scheduleFlush();
            scheduleAutoClose();
            lastShowTime = System.currentTimeMillis();
            if (fileEntity.getCategory() == 1) {
                showFloatViewImage(applicationContext, fileEntity.getPath(), fileCount, 100);
            } else {
                int resId;
                switch (style) {
                    default:
                    case 1:
                        resId = getIconRes(fileEntity);
                        break;
                    case 2:
                        resId = getAltIconRes(fileEntity);
                        break;
                }
                showFloatView(applicationContext, resId, fileCount, 100);
            }
            fileCount = 0;
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            long diff = (currentTimeMillis - lastShowTime);
            // For example, a file arriving 3 minutes after the last show is queued unless forced,
            // while one arriving after 6 minutes is shown directly.
            if (isForce || diff > 5 * 60 * 1000) {
                showFile(applicationContext, fileEntity);
            } else {
                addPending(fileEntity);
            }
        }
    }

    /**
     * Supplies the letter code for the click analytics report; categories 4 and 100 and any
     * unlisted category give "d".
     */
    private String getTypeCode(FileEntity fileEntity) {
        switch (fileEntity.getCategory()) {
            default:
                return "d";
            case 1:
                return "i";
            case 2:
                return "m";
            case 3:
                return "v";
            case 5:
                return "c";
            case 6:
                return "a";
        }
    }

    private void loadStyle() {
        // The setting is read again only while the style is unset; once "01" or "02" sets it,
        // later calls skip the read.
        if (style == 0) {
            String value = FeatureSettings.getInstance().getString("float_view_style", null);
            if (value == null || TextUtils.isEmpty(value)) {
                style = 1;
            } else {
                // Unknown values leave the style unset
                switch (value) {
                    case "01":
                        style = 1;
                        break;
                    case "02":
                        style = 2;
                        break;
                }
            }
        }
    }

    public Intent createIntent(Context ctx, String logPath) {
        Intent intent = new Intent(ctx, FileExplorerActivity.class);
        // Android requires NEW_TASK to start an activity from a non-activity context; CLEAR_TOP
        // closes any activities above an existing explorer instance in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("action", "show_file_log");
        intent.putExtra("showAd", true);
        intent.putExtra("showSetting", true);
        // The tag passed in, such as floatViewTag from the click handler, becomes the "input"
        // extra.
        intent.putExtra("input", logPath);
        return intent;
    }

    public void reset() {
        if (floatView != null) {
            floatView.detachWindow();
            cancelHide();
        }
        // Restores fresh-start state, so the next showFile flips again; queued files stay in
        // pendingFiles.
        lastShowTime = 0;
        isFirstShow = true;
        cancelCallbacks();
    }
}
