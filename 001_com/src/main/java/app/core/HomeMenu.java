package app.core;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * The navigation group that opens the home page (for members).
 */
public class HomeMenu extends NavGroup {

    public HomeMenu() {
        super(R.drawable.nav_home, R.string.home_page);
    }

    @Override
    public String getKey() {
        return "Home";
    }

    @Override
    public void execute() {
        FileExplorerActivity.getInstance().openPath("#home_page#");
    }
}
