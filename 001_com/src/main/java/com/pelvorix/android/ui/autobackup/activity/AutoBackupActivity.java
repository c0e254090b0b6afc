/*
 * Hosts the auto-backup screens. The launch intent carries a page type and an origin tag, and
 * showPageFragment turns them into one settings fragment placed in the container. The static
 * starters build that intent, and startWithFolders fixes the page type to 3 and adds a list of
 * folder paths. Activity results go to a shared helper after the default handling.
 */
package com.pelvorix.android.ui.autobackup.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.pelvorix.android.ui.autobackup.fragment.AutoBackupMainFragment;
import com.pelvorix.android.ui.autobackup.fragment.FileBackupSettingFragment;
import com.pelvorix.android.ui.autobackup.fragment.ImgBackupSettingFragment;
import com.pelvorix.android.ui.autobackup.fragment.MusicBackupSettingFragment;
import com.pelvorix.android.ui.autobackup.fragment.VideoBackupSettingFragment;
import com.google.android.material.R;

import app.core.ActivityResultHelper;

import java.util.ArrayList;

public class AutoBackupActivity extends BaseAutoBackupActivity {

    /**
     * Page types 0 to 4 each map to one fragment, and any other value leaves fragment null, so
     * nothing is added and the container stays empty. For example, type 3 picks the file settings
     * page and also copies the folder list.
     */
    private void showPageFragment() {
        final int type = getIntent().getIntExtra("KEY_AUTOBACK_PAGE_TYPE", 0);
        final String from = getIntent().getStringExtra("from");
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        switch (type) {
            case 1:
                fragment = new ImgBackupSettingFragment();
                break;
            case 2:
                fragment = new VideoBackupSettingFragment();
                break;
            case 3:
                fragment = new FileBackupSettingFragment();
                ArrayList<String> list = getIntent().getStringArrayListExtra("folder_path");
                // The list is copied only when it is present and non-empty, so the fragment gets
                // no folder_path key at all for a null or empty list.
                if (list != null && list.size() > 0) {
                    bundle.putStringArrayList("folder_path", list);
                }
                break;
            case 4:
                fragment = new MusicBackupSettingFragment();
                break;
            case 0:
                fragment = new AutoBackupMainFragment();
                break;
        }
        // The origin tag is always stored, and it is null when the intent had no "from" extra.
        bundle.putString("from", from);

        if (fragment != null) {
            fragment.setArguments(bundle);
            // The fragment's simple class name serves as its tag, and commitAllowingStateLoss lets
            // the replace go through even after state has been saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment, fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }
    }


    public static void start(Activity activity, int  pageType, String from){
        Intent intent = new Intent(activity, AutoBackupActivity.class);
        intent.putExtra("KEY_AUTOBACK_PAGE_TYPE", pageType);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    public static void startWithFolders(Activity activity, ArrayList<String> folderPathList, String from){
        Intent intent = new Intent(activity, AutoBackupActivity.class);
        intent.putExtra("KEY_AUTOBACK_PAGE_TYPE", 3);
        intent.putStringArrayListExtra("folder_path", folderPathList);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected ActionBar setupActionBar() {
        Toolbar toolbar = findViewById(2131299338);
        setSupportActionBar(toolbar);
        // The title color comes from the theme manager, not from a fixed color.
        toolbar.setTitleTextColor(getThemeManager().getColor(2131100282));
        return getSupportActionBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492909);
        // On recreation the fragment manager restores the earlier fragment, so a new one is added
        // only on first creation to avoid a duplicate on top of it.
        if (savedInstanceState == null) {
            showPageFragment();
        }
    }
}
