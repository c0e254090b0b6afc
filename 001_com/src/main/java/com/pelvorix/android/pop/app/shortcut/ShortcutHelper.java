/*
 * Pins a launcher shortcut that fires a given intent. Below Android O it broadcasts the legacy
 * install-shortcut intent with the name, target intent and icon resource. From O on it resolves
 * the icon resource by name into a drawable id, builds a ShortcutInfo and asks ShortcutManager to
 * pin it. When the launcher cannot pin, it shows an unsupported-feature toast instead.
 */
package com.pelvorix.android.pop.app.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.view.ToastUtils;

public class ShortcutHelper {
    /**
     * Public, non-final action string; nothing in this class reads it.
     */
    public static String ACTION_SHOW_DISK_USAGE = "com.pelvorix.fenlerex.SHOW_DISK_USAGE";

    public static void createShortcut(Context activity, Intent shortcutIntent, String shortcutName, Intent.ShortcutIconResource iconResource) {

        // Launchers before O only accept the install-shortcut broadcast; the duplicate extra set
        // to false asks the launcher not to add a second copy of an existing shortcut.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            addIntent.putExtra("duplicate", false);
            activity.sendBroadcast(addIntent);
        } else {
            ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
            // The icon is looked up by its resource name among this package's drawables, so
            // iconResource must name a drawable in the app's own package; getIdentifier returns 0
            // when nothing matches.
            int resId = activity.getResources().getIdentifier(iconResource.resourceName, "drawable", activity.getPackageName());
            Icon icon = Icon.createWithResource(activity, resId);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                // The intent's action, with its data for a file or folder, is used as the
                // shortcut id, so shortcutIntent must carry a non-null action and shortcuts with
                // equal actions and data share one id.
                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(activity, shortcutIntent.getData() == null ? shortcutIntent.getAction()
                                : shortcutIntent.getAction() + ":" + shortcutIntent.getDataString())
                                .setShortLabel(shortcutName)
                                .setLongLabel(shortcutName)
                                .setIcon(icon)
                                .setIntent(shortcutIntent)
                                .build();
                try {

                    // No callback is passed, so the outcome of the launcher's confirmation is not
                    // reported here, and any exception from the request is swallowed.
                    shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                } catch (Exception e) {
                }
            } else {
                ToastUtils.show(activity, R.string.unsupport_tip, Toast.LENGTH_SHORT);
            }

        }

    }
}
