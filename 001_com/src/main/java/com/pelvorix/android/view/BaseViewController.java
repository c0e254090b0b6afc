/*
 * Base for screen controllers that each own one view tree built from a subclass-chosen layout,
 * giving subclasses view lookup, string access, activity launching and a single result callback.
 * Construction calls the abstract getLayoutId() before subclass fields are initialised, so it must
 * return a constant.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;

public abstract class BaseViewController {

    public final Context context;
    protected final View rootView;
    protected final LayoutInflater inflater;

    protected ResultCallback listener;

    public BaseViewController(Context context) {
        this(context, null, true);
    }

    /**
     * With attachToView, a null root (as from the one-argument constructor) makes rootView the new
     * layout's own top view; a non-null root gets the layout attached and becomes rootView itself.
     * Without attachToView, root must be non-null.
     */
    public BaseViewController(Context context, ViewGroup root, boolean attachToView) {
        this.context = context;
        this.inflater = ThemedLayoutInflater.from(getContext());
        // Either inflate the layout into root, or reuse the view inside root carrying the layout id
        if (attachToView) {
            this.rootView = inflater.inflate(getLayoutId(), root);
        } else {
            View view = root.findViewById(getLayoutId());
            // Falls back to root when no descendant has an id equal to the layout id.
            this.rootView = view != null ? view : root;
        }
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    protected abstract int getLayoutId();

    protected String getString(int resId) {
        return context.getString(resId);
                                      }
    protected CharSequence getText(int resId) {
        return context.getText(resId);
    }

    /**
     * Searches only under rootView; the result is cast to whatever type the caller expects.
     */
    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    protected <T extends View> T findViewById(int id) {
        return findView(id);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Any failure, such as no activity handling the intent, is swallowed without telling the
     * caller.
     */
    public void startActivitySafely(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            // nothing
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * Null for non-Activity contexts, such as an application context.
     */
    public Activity getActivity() {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    public static interface ResultCallback {
        void onResult(Object data);
    }

}
