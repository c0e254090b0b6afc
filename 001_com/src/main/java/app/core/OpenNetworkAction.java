/*
 * A menu entry that, when clicked, closes the file explorer's drawer and then opens the network
 * screen from the current explorer activity instance.
 */
package app.core;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.pelvorix.android.pop.app.network.EsNetworkActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;

public class OpenNetworkAction extends MenuEntry {
	public OpenNetworkAction(@Nullable Drawable drawable, String id, String label) {
		super(drawable, id, label);
	}

	@Override
	public void onClick() {
		FileExplorerActivity viewActivity = FileExplorerActivity.getInstance();
		viewActivity.closeDrawer();
		EsNetworkActivity.launch(viewActivity, null, false);
	}
}
