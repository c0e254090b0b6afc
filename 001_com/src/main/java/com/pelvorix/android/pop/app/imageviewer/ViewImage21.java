package com.pelvorix.android.pop.app.imageviewer;

import android.os.Bundle;
import android.widget.ImageView;

import com.pelvorix.android.pop.esclasses.ESActivity;

/**
 * The picture viewer: shows the picture the intent's data names, fitted to the screen. Only
 * the viewing is here, which the cast and "open with" entries start; the viewer's own tools are
 * not part of this build.
 */
public class ViewImage21 extends ESActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (getIntent().getData() != null) {
            image.setImageURI(getIntent().getData());
        }
        setContentView(image);
    }
}
