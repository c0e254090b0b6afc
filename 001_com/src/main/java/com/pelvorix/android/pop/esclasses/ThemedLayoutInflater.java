/*
 * Wraps another LayoutInflater: inflation is delegated to it, and when the context is an
 * ActivityCallbacks and the light theme is off, the inflated view is passed with its layout id to
 * PathChooser.applyLayoutTheme. from() returns an existing wrapper instead of wrapping twice, and
 * cloneInContext wraps the clone again so new contexts keep the same behavior.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.ui.theme.ThemeManager;

import app.core.ActivityCallbacks;

public class ThemedLayoutInflater extends LayoutInflater {
    private LayoutInflater baseInflater;

    public ThemedLayoutInflater(LayoutInflater inflater, Context context) {
        super(inflater, context);
        baseInflater = inflater;
    }

    public static ThemedLayoutInflater from(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater instanceof ThemedLayoutInflater) {
            return (ThemedLayoutInflater) inflater;
        }
        return new ThemedLayoutInflater(inflater, context);
    }

    @Override
    public LayoutInflater cloneInContext(Context context) {
        return new ThemedLayoutInflater(baseInflater.cloneInContext(context), context);
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        // Only this three-argument overload is overridden; the two-argument inflate(int,
        // ViewGroup) in LayoutInflater calls it, so both paths are themed.
        View view = baseInflater.inflate(resource, root, attachToRoot);
        if (getContext() instanceof ActivityCallbacks) {
            if (!ThemeManager.getInstance().isLightEnabled()) {
                new PathChooser((ActivityCallbacks) getContext()).applyLayoutTheme(resource, view);
            }
        }
        return view;
    }
}
