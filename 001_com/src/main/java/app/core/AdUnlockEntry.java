/*
 * Navigation entry with key "ADUnlock" and type 0 whose execute opens AutoBackupActivity from the
 * current FileExplorerActivity instance, passing 0 and "nav".
 */
package app.core;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupActivity;

public class AdUnlockEntry extends NavGroup {

    public AdUnlockEntry() {
        // 图标与标题资源id
        super(2131232622, 2131820919);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getKey() {
        return "ADUnlock";
    }

    @Override
    public void execute() {
        AutoBackupActivity.start(FileExplorerActivity.getInstance(), 0, "nav");
    }
}
