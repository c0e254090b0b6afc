package app.core;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * The navigation group that opens the cloud drives (net://).
 */
public class CloudMenu extends NavGroup {

    public CloudMenu() {
        super(R.drawable.nav_cloud, R.string.nav_cloud);
    }

    @Override
    public String getKey() {
        return "Cloud";
    }

    @Override
    public void execute() {
        FileExplorerActivity.getInstance().openPath("net://");
    }
}
