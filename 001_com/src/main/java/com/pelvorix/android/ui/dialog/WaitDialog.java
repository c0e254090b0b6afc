/*
 * A blocking wait dialog whose int state decides which StateListener callback fires on dismissal.
 * cancel moves a running dialog to CANCELED and then calls dismiss. dismiss sets FINISHED,
 * refreshes the views and hides the window. The dismiss listener installed in onCreate maps the
 * state at that moment to onConfirm, onRetry or onCancel. The dialog consumes every touch and
 * reports keys as unhandled.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class WaitDialog extends Dialog {
    /**
     * Values for the state field; the value 1 is also handled, as the retry state, but has no
     * constant here.
     */
    public static class State {
        public static final int CANCELED = 3;
        public static final int FINISHED = 0;
        public static final int RUNNING = 2;
    }

    /**
     * updateViews returns at once while this is false, its initial value.
     */
    private boolean ready = false;
    private int messageResId;
    private ViewGroup progressContainer;
    private TextView messageView;
    private StateListener listener;
    /**
     * Starts as RUNNING, the only state in which cancel has an effect.
     */
    private int state = State.RUNNING;

    protected WaitDialog(Context context) {
        super(context, 2131886980);
    }

    public static WaitDialog create(Context context) {
        return new WaitDialog(context);
    }

    private void setDialogListeners() {
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WaitDialog.this.cancel();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With no listener set, dismissing only closes the window.
                if (listener == null) {
                    return;
                }

                // Reads the state left by the last call before dismissal; RUNNING fires no
                // callback.
                switch (state) {
                    case State.FINISHED:
                        listener.onConfirm();
                        break;
                    case 1:
                        listener.onRetry();
                        break;
                    case State.RUNNING:
                        break;
                    case State.CANCELED:
                        listener.onCancel();
                        break;
                }
            }
        });
    }

    private void updateViews() {
        if (!ready) {
            return;
        }

        // FINISHED and state 1 hide the progress area and RUNNING shows it; CANCELED leaves it
        // unchanged.
        switch (state) {
            case State.FINISHED:
                progressContainer.setVisibility(View.GONE);
                break;
            case 1:
                progressContainer.setVisibility(View.GONE);
                break;
            case State.RUNNING:
                progressContainer.setVisibility(View.VISIBLE);
                break;
        }

        if (messageResId == 0) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.GONE);
            messageView.setText(messageResId);
        }
    }

    /**
     * Acts only on a running dialog; cancelling a finished or already cancelled dialog does
     * nothing.
     */
    @Override
    public void cancel() {
        if (state == State.RUNNING) {
            state = State.CANCELED;
            dismiss();
        }
    }


    @Override
    public void dismiss() {
        // Every dismiss, including the one reached from cancel, sets FINISHED before the views are
        // refreshed and the window is hidden.
        state = State.FINISHED;
        updateViews();
        try {
            // Exceptions from the base dismiss are swallowed, so dismiss returns normally even
            // when hiding fails.
            super.dismiss();
        } catch (Exception e) {

        }
    }


    /**
     * The views are looked up before updateViews so the refresh has targets, and the listeners are
     * installed last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler(Looper.getMainLooper());

        setContentView(2131493040);
        progressContainer = (ViewGroup) findViewById(2131298620);
        messageView = (TextView) findViewById(2131298619);

        updateViews();
        setCanceledOnTouchOutside(false);
        setDialogListeners();
    }

    /**
     * Reports every touch as consumed without dispatching it, so nothing in the dialog reacts to
     * touches.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Skips Dialog's own key handling and reports every key press as unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }


    public interface StateListener {
        void onConfirm();

        void onCancel();

        void onRetry();
    }
}
