/*
 * Hint overlay that either shows an icon or a title and subtitle pair, never both at once, along
 * with a progress bar whose value is set separately.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

public class SlideHintView extends LinearLayout {

    private ImageView iconView;
    private TextView subtitleView;
    private TextView titleView;
    private ProgressBar progressBar;
    private LinearLayout textContainer;

    public SlideHintView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Centers its content and inflates view_slide_hint into itself; the title goes into the view
     * with id current_time and the subtitle into total_time.
     */
    private void initViews() {
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.view_slide_hint, this);
        iconView = rootView.findViewById(R.id.icon);
        subtitleView = rootView.findViewById(R.id.total_time);
        titleView = rootView.findViewById(R.id.current_time);
        progressBar = rootView.findViewById(R.id.progress);
        textContainer = rootView.findViewById(R.id.text_container);
    }

    /**
     * Switches to text mode by hiding the icon and showing the text container.
     */
    public void showText(String title, String subtitle) {
        iconView.setVisibility(GONE);
        textContainer.setVisibility(VISIBLE);
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }

    /**
     * Switches to icon mode by hiding the text container.
     */
    public void setIcon(int resId) {
        iconView.setVisibility(VISIBLE);
        textContainer.setVisibility(GONE);
        iconView.setImageResource(resId);
    }

    public void setSlideProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
