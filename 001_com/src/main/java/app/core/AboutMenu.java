package app.core;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.leftnavigation.LeftNavigationController;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * The navigation group that opens the settings, where the app's about page is.
 */
public class AboutMenu extends NavGroup {

    public AboutMenu() {
        super(R.drawable.nav_about, R.string.nav_about);
    }

    @Override
    public String getKey() {
        return "About";
    }

    @Override
    public void execute() {
        LeftNavigationController.openSettings(FileExplorerActivity.getInstance());
    }
}
