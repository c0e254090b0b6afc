/*
 * Hosts a DurecDialog in its own activity so that callers holding only a Context can show one.
 * showDialog stores the builder and options in a static map under a millisecond key and launches
 * this activity with that key as an extra. On creation, init reads the request back, builds the
 * dialog against this activity and removes the entry. Dismissing the dialog finishes the activity,
 * onStart hands the dialog to the callback on a background thread, and onStop may cancel it.
 */
package com.fenlerex.screen.recorder.videos.edit;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlerex.screen.recorder.ui.DurecDialog;

import app.core.DebugFlags;
import app.core.ThreadHelper;

public class DialogActivity extends QuitBaseActivity {
    private String pageName = "DialogActivity";
    private DurecDialog dialog;
    private DialogCallback callback;
    private boolean dismissOnStop;

    @Override
    public String getPageName() {
        return pageName;
    }

    public interface DialogCallback {
        @WorkerThread
        void onDialogReady(DurecDialog dialog);
    }

    private static class DialogRequest {
        final DurecDialog.Builder builder;
        final boolean showImmediately;
        final boolean cancelOnStop;
        final DialogCallback callback;
        final String path;

        DialogRequest(DurecDialog.Builder builder, boolean showImmediately,
                      boolean cancelOnStop, DialogCallback callback, @Nullable String path) {
            this.builder = builder;
            this.showImmediately = showImmediately;
            this.cancelOnStop = cancelOnStop;
            this.callback = callback;
            this.path = path;
        }
    }

    /**
     * Hands requests from showDialog to init, keyed by launch time. init removes each entry once
     * read, whether or not it produced a dialog.
     */
    public static LongSparseArray<DialogRequest> pendingDialogs = new LongSparseArray<>();

    public static void showDialog(Context context, DurecDialog.Builder builder,
                                  boolean showImmediately, boolean cancelOnStop, DialogCallback callback, @Nullable String path) {
        // If the current millisecond is already a key, the next one is used. For example, a second
        // call at 1000 while 1000 is pending is stored under 1001.
        long now = System.currentTimeMillis();
        if (pendingDialogs.indexOfKey(now) >= 0) {
            now++;
        }
        pendingDialogs.put(now, new DialogRequest(builder, showImmediately, cancelOnStop, callback, path));
        Intent i = new Intent(context, DialogActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("data_key", now);
        // The launch goes through a PendingIntent with request code 2 and FLAG_UPDATE_CURRENT, so
        // a matching existing PendingIntent has its extras replaced by this call's key. A
        // cancelled send is printed only when the debug flag is set.
        try {
            PendingIntent.getActivity(context, 2, i, PendingIntent.FLAG_UPDATE_CURRENT).send();
        } catch (PendingIntent.CanceledException e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, which matches no request, so the activity stays open with
            // no dialog and no callback.
            long dataKey = intent.getLongExtra("data_key", -1);
            DialogRequest request = pendingDialogs.get(dataKey);
            if (request != null) {
                // When the request path is non-empty, it replaces the page name that getPageName
                // reports.
                pageName = TextUtils.isEmpty(request.path) ? pageName : request.path;
                callback = request.callback;
                dismissOnStop = request.cancelOnStop;
                if (request.builder != null) {
                    dialog = request.builder.createWithContext(this);
                    // Show the dialog without a window animation
                    dialog.setWindowAnimations(0);
                    // The builder's own dismiss listener is captured and chained before finish().
                    // This keeps the caller's handler running and closes the activity together
                    // with the dialog.
                    final DialogInterface.OnDismissListener dismissListener = dialog.getDismissListener();
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (dismissListener != null) {
                                dismissListener.onDismiss(dialogInterface);
                            }
                            finish();
                        }
                    });
                    // When showImmediately is false, the dialog is only created here and the
                    // callback in onStart receives it unshown.
                    if (request.showImmediately) {
                        dialog.show();
                    }
                }
            }
            pendingDialogs.remove(dataKey);
        }
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart, so returning to the activity calls the callback again. The
        // dialog passed can be null when the request had no builder.
        if (callback != null) {
            ThreadHelper.runInBackground(new Runnable() {
                               @Override
                               public void run() {
                                   callback.onDialogReady(dialog);
                               }
                           }

            );
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A dialog is cancelled only when the request set cancelOnStop and the dialog is currently
        // showing.
        if (dismissOnStop && dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    @NonNull
    protected String getAffinity() {
        return "dialog_act";
    }

    // Swallows every key, so the activity cannot be left by key presses
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

}
