/*
 * Runs the ViewImage21 setup, then logs an "image_browser" event under "act3" unless "islocalopen"
 * is true. A missing extra counts as false, so it is logged.
 */
package com.pelvorix.android.pop.app;

import android.os.Bundle;

import com.pelvorix.android.pop.app.imageviewer.ViewImage21;
import com.pelvorix.android.statistics.StatisticsManager;

public class PopRemoteImageBrowser extends ViewImage21 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean islocalopen = getIntent().getBooleanExtra("islocalopen", false);
        if (!islocalopen) {
            StatisticsManager.getInstance().logClassWithValue("act3", "image_browser");
        }
    }
}
