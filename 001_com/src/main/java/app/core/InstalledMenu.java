package app.core;

import android.content.Context;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

import java.util.ArrayList;

/**
 * The navigation group of apps: the installed apps (app://) and the APK files (apk://).
 */
public class InstalledMenu extends NavGroup {

    public InstalledMenu() {
        super(R.drawable.nav_installed, R.string.nav_apps);
    }

    @Override
    public String getKey() {
        return "Installed";
    }

    @Override
    public int getType() {
        return 1;
    }

    /** The group expands into its entries instead. */
    @Override
    public void execute() {
    }

    @Override
    public void initChildren() {
        Context context = FexApplication.getInstance();
        children = new ArrayList<>();
        children.add(new PathMenuEntry(context.getString(R.string.nav_apps), "app://"));
        children.add(new PathMenuEntry(context.getString(R.string.nav_apk_files), "apk://"));
        for (MenuEntry child : children) {
            child.refreshVisibility();
        }
    }
}
