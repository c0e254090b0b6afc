/*
 * Click listener that passes a click to onSafeClick only when the minimum interval has passed
 * since the last passed click. The interval is one second by default, and any click inside it is
 * dropped.
 */
package com.pelvorix.android.pop.app.premium.newui;

import android.view.View;

/**
 * 限流点击监听器
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime = 0L;
    private final long minIntervalMillis;

    public DebouncedClickListener() {
        this(1000L);
    }

    public DebouncedClickListener(long minIntervalMillis) {
        this.minIntervalMillis = minIntervalMillis;
    }

    @Override
    public final void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= minIntervalMillis) {
            lastClickTime = now;
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
