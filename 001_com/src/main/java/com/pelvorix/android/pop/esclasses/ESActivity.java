package com.pelvorix.android.pop.esclasses;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.openscreenad.NewSplashActivity;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import app.core.ActivityHost;

/**
 * Base of the app's activities: keeps the list of live activities (oldest first) and which one is
 * in front, and hands activity results to the callbacks that pages register.
 */
public class ESActivity extends AppCompatActivity implements ActivityHost {

    /** Something that follows this activity's events while registered. */
    public interface Callback {
    }

    /** A callback told of every activity result. */
    public interface ActivityResultListener extends Callback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static final List<Activity> activities = new ArrayList<>();
    private static Activity currentActivity;

    private final List<Callback> callbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        configureWindowFeatures();
        setNoTitleFeature();
        beforeSetContentView();
        super.onCreate(savedInstanceState);
        synchronized (activities) {
            activities.add(this);
        }
    }

    /** Lets a screen set up its window (e.g. no title) before its content is set. */
    protected void beforeSetContentView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    @Override
    protected void onDestroy() {
        synchronized (activities) {
            activities.remove(this);
        }
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    /** Where a subclass asks for its window's features, before any content is set. */
    protected void configureWindowFeatures() {
    }

    /** Where a screen without a title bar asks for that, before any content is set. */
    protected void setNoTitleFeature() {
    }

    /**
     * Whether a screen that another app opened may start: not until the user agreed to the privacy
     * terms, which the launcher asks first (it is opened instead).
     */
    protected boolean checkStartAllowed() {
        if (AppSettings.getInstance().isPrivacyAgreed()) {
            return true;
        }
        startActivity(new Intent(this, NewSplashActivity.class));
        return false;
    }

    /** False once this activity is finishing, so a subclass's onCreate stops after the base ended it. */
    protected boolean canContinueCreate() {
        return !isFinishing();
    }

    /** The skin this activity's views take their colours from. */
    public ThemeManager getThemeHelper() {
        return ThemeManager.getInstance();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a copy, since a listener may remove itself
        for (Callback c : new ArrayList<>(callbacks)) {
            if (c instanceof ActivityResultListener) {
                ((ActivityResultListener) c).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /** The app activity in front (resumed), or null when none is. */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The newest live app activity, or null when there is none. */
    public static Activity getTopActivity() {
        synchronized (activities) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i);
                if (!a.isFinishing()) {
                    return a;
                }
            }
        }
        return null;
    }

    /** The live app activities, oldest first. */
    public static List<Activity> getActivities() {
        synchronized (activities) {
            return new ArrayList<>(activities);
        }
    }

    public static List<Activity> getActivityList() {
        return getActivities();
    }

    /** Recreates every live activity, e.g. after the theme changed. */
    public static void resetActivities() {
        for (Activity a : getActivities()) {
            if (!a.isFinishing()) {
                a.recreate();
            }
        }
    }

    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityInvalid(Activity activity) {
        return isFinishingOrDestroyed(activity);
    }

    /** True when the context is, or wraps, an activity that is finishing or gone. */
    public static boolean isActivityFinished(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return isFinishingOrDestroyed((Activity) context);
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == null;
    }
}
