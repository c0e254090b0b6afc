/*
 * Empty-state placeholder that inflates a layout holding an icon and a message into this
 * FrameLayout and exposes setters for both. The child views are looked up once at construction, so
 * the setters rely on the inflated layout containing those ids. setMessage(int) resolves the
 * string through the constructing context and then forwards to setMessage(String).
 */
package com.fenlerex.screen.recorder.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ResourceIds;
import app.core.ViewIds;

public class DuEmptyView extends FrameLayout {

    private Context context;
    private ImageView iconView;
    private TextView messageView;

    public DuEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(context, ResourceIds.durec_empty_view, this);
        iconView = findViewById(ViewIds.durec_empty_icon);
        messageView = findViewById(ViewIds.durec_empty_message);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setMessage(int resId) {
        setMessage(context.getString(resId));
    }

    public void setIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
