/*
 * ViewImage21 viewer that also reports an "image_browser" action unless the "islocalopen" extra is
 * true.
 */
package com.pelvorix.fenlerex.explorer.app;

import android.os.Bundle;

import com.pelvorix.fenlerex.explorer.app.imageviewer.ViewImage21;
import com.pelvorix.fenlerex.statistics.StatisticsManager;

public class PopRemoteImageBrowser extends ViewImage21 {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean localOpen = getIntent().getBooleanExtra("islocalopen", false);
		if (!localOpen) {
			StatisticsManager.getInstance().reportAction("act3", "image_browser");
		}
	}
}
