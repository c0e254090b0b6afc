package com.rennenia.common.app;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity of the editor screens; hands every activity result to the listeners added.
 */
public class JecActivity extends Activity {
    private final List<ActivityResultListener> activityResultListeners = new ArrayList<>();

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        this.activityResultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultListener listener) {
        this.activityResultListeners.remove(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityResultListener listener : new ArrayList<>(this.activityResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
