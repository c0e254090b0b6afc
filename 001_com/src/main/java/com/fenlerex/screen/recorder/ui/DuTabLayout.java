/*
 * TabLayout subclass whose only override, setupWithViewPager, passes straight through to
 * TabLayout, so it behaves like a plain TabLayout.
 */
package com.fenlerex.screen.recorder.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class DuTabLayout extends TabLayout {
    public DuTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager) {
        super.setupWithViewPager(viewPager);
    }
}
