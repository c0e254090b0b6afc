package app.core;

import com.pelvorix.android.pop.R;

/**
 * The navigation group that opens the list of hidden files (HideListCard opens HideListActivity), shown once its unlock is passed.
 */
public class HiddenFileMenu extends NavGroup {

    public HiddenFileMenu() {
        super(R.drawable.nav_hidden, R.string.nav_hidden_files);
    }

    @Override
    public String getKey() {
        return "HiddenFile";
    }

    @Override
    public void execute() {
        new HideListCard(getTitle()).onClick();
    }
}
