/*
 * Placeholder shown when a permission is missing: it inflates a layout with an icon, a message and
 * a function button into this ConstraintLayout and exposes setters for each. The child views are
 * found once, in initViews during construction, so the setters work only if the inflated layout
 * holds those ids.
 */
package com.fenlerex.screen.recorder.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.core.ResourceIds;
import app.core.ViewIds;

public class NoPermissionView extends ConstraintLayout {
    private Context context;
    private ImageView iconView;
    private TextView messageView;
    private TextView functionButton;

    public NoPermissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // The context is kept so that setMessage(int) can resolve string resources later.
        this.context = context;
        inflate(context, ResourceIds.durec_no_permission_view, this);
        iconView = findViewById(ViewIds.no_permission_icon);
        messageView = findViewById(ViewIds.no_permission_message);
        functionButton = findViewById(ViewIds.no_permission_function_btn);
    }

    /**
     * The button is the only clickable part exposed by this class; setting a listener replaces any
     * earlier one.
     */
    public void setButtonClickListener(@NonNull OnClickListener listener) {
        functionButton.setOnClickListener(listener);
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
