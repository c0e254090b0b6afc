package app.core;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

/**
 * The toolkit's app manager entry: it opens the installed apps (app://).
 */
public class AppManagerItem extends PathMenuEntry {

    public AppManagerItem() {
        super(R.drawable.nav_installed, FexApplication.getInstance().getString(R.string.nav_app_manager), "app://");
    }
}
