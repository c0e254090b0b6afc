/*
 * Forwards a USB attach launch to FileExplorerActivity: it logs the visit, starts the explorer
 * with a custom attach action in a new task, clearing any activities above an existing instance,
 * and finishes at once.
 */
package com.pelvorix.android.pop.app;

import android.content.Intent;
import android.os.Bundle;

import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;

public class UsbMonitorActivity extends ESActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StatisticsManager.getInstance().logClassSafe("act1");
		
		Intent intent = new Intent("com.pelvorix.fenlerex.explorer.action.USB_DEVICE_ATTACHED");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		        Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, FileExplorerActivity.class);
		startActivity(intent);
		finish();

	}
}
