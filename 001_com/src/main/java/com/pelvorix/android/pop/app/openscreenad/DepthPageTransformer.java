/*
 * Scales the guide image of each ViewPager page vertically by its distance from centre: full
 * height in view, 0.9 at one page away or more.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pelvorix.android.pop.R;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View view, float position) {
        View imageView = view.findViewById(R.id.iv_guide);
        if (imageView == null) {
            return;
        }
        // A bottom-centre pivot keeps the image's base fixed while it shrinks.
        imageView.setPivotX(imageView.getWidth() / 2f);
        imageView.setPivotY(imageView.getHeight());

        if (position < -1f) { // [-Infinity,-1)
            imageView.setScaleY(0.9f);
        } else if (position <= 0) { // [-1,0]
            // For example, position -0.5 gives 0.9 + 0.5 × 0.1 = 0.95; the (0,1] branch mirrors
            // this.
            float scaleY = MIN_SCALE + (1 - Math.abs(position)) * (1 - MIN_SCALE);
            imageView.setScaleY(scaleY);
        } else if (position <= 1) { // (0,1]
            float scaleY = MIN_SCALE + (1 - Math.abs(position)) * (1 - MIN_SCALE);
            imageView.setScaleY(scaleY);
        } else { // (1,+Infinity]
            imageView.setScaleY(0.9f);
        }
    }

}
