/*
 * Interface for an object that exposes an Android activity, adds and removes activity callbacks,
 * and starts activities for results, on top of ActivityCallbacks.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import com.pelvorix.android.pop.esclasses.ESActivity;

public interface ActivityHost extends ActivityCallbacks {
    void addCallback(ESActivity.Callback callback);

    Activity getActivity();

    void removeCallback(ESActivity.Callback callback);

    void startActivityForResult(Intent intent, int requestCode);
}
