/*
 * Backs a theme picker list. setThemes fills the rows and the selected index, and getView binds
 * each row to a download/install/use button, a selection checkbox, or an unlock prompt when the
 * lock check reports the theme locked. Row 0 is bound as the default theme, with a fixed icon and
 * no lock check. Selection changes reach the supplied Handler as a message with what 1 and the
 * index in arg1. The constructor registers a listener with the UnlockManager singleton that
 * rebinds the list when one of three theme locks changes, and unregisterUnlockListener is the only
 * place it is removed.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.AppConstants;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.pop.app.unlock.UnlockUtils;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.theme.ThemeData;

import app.core.LockItem;
import app.core.LockRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends BaseAdapter {

    private final List<ThemeData> themes = new ArrayList<ThemeData>();
    private Context context;
    private Handler handler;
    /**
     * Position whose checkbox shows as checked; starts at 0 and is replaced by setThemes and
     * select.
     */
    private int selectedIndex;
    private UnlockManager.UnlockListener unlockListener;

    public ThemeAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        selectedIndex = 0;
        registerUnlockListener();
    }

    private void bindActionButton(final int position, ThemeHolder holder, final ThemeData theme, final boolean installed, boolean hasNewVersion, View convertView) {
        // The checkbox branch is taken when the theme is installed and its version check passed;
        // every other case shows the button instead.
        if (installed && hasNewVersion) {
            holder.button.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            // Only the selected position is checked, and tapping the row container selects it.
            holder.checkBox.setChecked(selectedIndex == position);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
        } else {
            holder.button.setVisibility(View.VISIBLE);
            if (installed) {
                holder.button.setText(context.getString(R.string.theme_use));
            } else {
                // 检查下载是否已完成
                File themeApkFile = new File(theme.getDir() + theme.packageName + theme.versionName + ".apk");
                // The expected file name joins dir, package and version with nothing between them,
                // e.g. dir /t/, package a.b and version 1.2 give /t/a.b1.2.apk; if that file
                // exists, the label switches from download to install.
                if (themeApkFile.exists()) {
                    holder.button.setText(context.getString(R.string.action_install));
                } else {
                    holder.button.setText(context.getString(R.string.action_download));
                }
            }
            holder.checkBox.setVisibility(View.GONE);
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Whatever the label says, the click calls theme.download.
                   theme.download(context, handler);
                    if ("com.pelvorix.fenlerex.explorer.dark".equals(theme.packageName)) {
                        StatisticsManager.getInstance().logEventValue("theme_dark_dl_click", "click");
                    }
                }
            });
        }
        // Clears any row click that bindLockedTheme left on a recycled view, so an unlocked row no
        // longer opens the unlock flow.
        convertView.setOnClickListener(null);
    }

    private void registerUnlockListener() {
        unlockListener = new UnlockManager.UnlockListener() {
            @Override
            public void onLockChanged(String lockId) {
                LockItem lock = LockRepository.getInstance().getLock(lockId);
                // Only reacts when the lock exists, and only for
                // the three theme lock ids.
                if (lock == null) {
                    return;
                }

                if ("lock_theme".equalsIgnoreCase(lockId)
                        || "lock_summer_theme".equalsIgnoreCase(lockId)
                        || "lock_dawn_theme".equalsIgnoreCase(lockId)) {
                    // The lock is looked up again and must still exist before the list rebinds,
                    // which lets rows whose lock check changed drop or gain the unlock binding.
                    LockItem lockItems = LockRepository.getInstance().getLock(lockId);
                    if (lockItems != null) {
                        notifyDataSetChanged();

                    }
                }
            }
        };

        UnlockManager.getInstance().addListener(unlockListener);
    }

    private void notifyHandler(int msgId, int index) {
        Message msg = new Message();
        msg.what = msgId;
        msg.arg1 = index;
        // Without a handler, the message is built and then dropped.
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public void bindLockedTheme(ThemeHolder holder, final View convertView, String lockId) {
        // The request carries the context, lock id, a route, a source tag, an empty click payload
        // and pass-through on; the object requestUnlock returns is used as the click listener.
        UnlockManager.UnlockRequest lockRequest = new UnlockManager.UnlockRequest();
        lockRequest.setContext(context);
        lockRequest.setLockId(lockId);
        lockRequest.setRoute(TraceRoute.create("theme", lockId));
        lockRequest.setFrom("unlock_theme");
        lockRequest.setPayload(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        lockRequest.setPassThrough(true);
        View.OnClickListener clickListener = (View.OnClickListener) UnlockManager.getInstance().requestUnlock(lockRequest);
        // Both the whole row and the button start the unlock flow, and the button text becomes the
        // unlock label.
        convertView.setOnClickListener(clickListener);

        holder.button.setOnClickListener(clickListener);
        holder.button.setText(context.getResources().getString(R.string.music_unlock));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public ThemeData getItem(int position) {
        // Indexes the list directly, so a position outside 0..size−1 throws rather than returning
        // null.
        return themes.get(position);
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ThemeHolder holder = null;
        if (convertView == null) {
            convertView = ThemedLayoutInflater.from(context).inflate(R.layout.theme_list_item, null);
            holder = new ThemeHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.theme_list_item_container);
            holder.button = (Button) convertView.findViewById(R.id.list_item_button);
            holder.icon = (ImageView) convertView.findViewById(R.id.theme_list_item_icon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.theme_list_item_checkbox);
            holder.titleView = (TextView) convertView.findViewById(R.id.sections);
            holder.titleView = (TextView) convertView.findViewById(R.id.sections);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.theme_list_item_progress_bar);
            convertView.setTag(holder);
        } else {
            holder = (ThemeHolder) convertView.getTag();
        }
        ThemeData theme = getItem(position);
        if (theme == null) {
            return null;
        }
        boolean isInstalled = theme.isInstalled(context);
        boolean hasNewVersion = true;
        // Only installed, non-default rows compare versions: an installed versionCode of 50
        // against an app version of 52 makes hasNewVersion false and shows the button; a missing
        // package leaves it true.
        if (position != 0 && isInstalled) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(theme.packageName, 0);
                hasNewVersion = pi.versionCode >= AppConstants.getVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // 更新主题信息
        if (isInstalled && !context.getPackageName().equals(theme.packageName))
            theme.reload();
        // Resets the container click state that a recycled view may carry; only the checkbox
        // branch sets it again.
        holder.container.setOnClickListener(null);
        holder.container.setClickable(false);
        // Row 0 never goes through the lock check; other rows get the unlock binding when
        // checkLocalById returns true for their lock id.
        if (position == 0) {
            bindActionButton(position, holder, theme, isInstalled, hasNewVersion, convertView);
        } else if (UnlockUtils.checkLocalById(theme.lockId, true)) {
            bindLockedTheme(holder, convertView, theme.lockId);
        } else {
            bindActionButton(position, holder, theme, isInstalled, hasNewVersion, convertView);
        }
        if (position <= 0) {
            holder.icon.setImageResource(R.drawable.theme_default);
        } else {
            // Other rows load their icon with the handler and fall back to a stock icon when none
            // is returned.
            Drawable d = theme.loadIcon(context, handler);
            if (d != null) {
                holder.icon.setImageDrawable(d);
            } else {
                holder.icon.setImageResource(com.pelvorix.android.pop.R.drawable.icon_default);
            }
        }

        holder.titleView.setText(theme.title);

        // These run after the labels above are set, so whatever bindButton applies to the button
        // is the last change for this bind.
        theme.bindProgress(holder.progressBar);
        theme.bindButton(holder.button);

        // Strips compound drawables that a recycled title view might still hold.
        holder.titleView.setCompoundDrawables(null, null, null, null);

        return convertView;
    }

    public void unregisterUnlockListener() {
        if (unlockListener != null) {
            UnlockManager.getInstance().removeListener(unlockListener);
        }
    }

    /**
     * Only the index and the handler are updated; the checkboxes show the new state on the next
     * rebind.
     */
    public void select(int index) {
        selectedIndex = index;
        // tell the handler which theme is selected
        notifyHandler(1, index);
    }

    public void selectByPackage(String packageName) {
        int index = -1;
        // The first row with an equal package name wins; with no match, nothing is selected and
        // the handler is not told.
        for (int i = 0; i < getCount(); i++) {
            ThemeData item = getItem(i);
            if (item != null && item.packageName.equals(packageName)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            select(index);
        }
    }

    /**
     * The given list's elements are copied into this adapter's own list, and the new selected
     * position is stored without a handler message.
     */
    public void setThemes(List<ThemeData> themes, int selectedPosition) {
        this.themes.clear();
        this.themes.addAll(themes);
        this.selectedIndex = selectedPosition;
        notifyDataSetChanged();
    }

    class ThemeHolder {
        public LinearLayout container;
        public ImageView icon;
        public TextView titleView;
        public ProgressBar progressBar;
        public Button button;
        public CheckBox checkBox;
    }
}
