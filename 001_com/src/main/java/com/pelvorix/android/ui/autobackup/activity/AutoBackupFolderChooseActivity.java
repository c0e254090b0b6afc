/*
 * Lets the user pick backup folders through a grid wrapper chosen by the intent's choose mode.
 * Back presses go to the wrapper first. When state is saved, the wrapper writes its selection into
 * a newly created shared FileSelection.
 */
package com.pelvorix.android.ui.autobackup.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelvorix.android.view.BrowseGridViewWrapper;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.android.view.ImageCategoryGridViewWrapper;

public class AutoBackupFolderChooseActivity extends BaseAutoBackupActivity {

    @NonNull
    private FileGridViewWrapper gridView;

    public static void startForResult(Fragment fragment, int chooseMode, int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = new Intent(activity, AutoBackupFolderChooseActivity.class);
        // Mode 2 is sent as 1, so both open the same browse grid. Any other mode passes through
        // unchanged.
        int mode = chooseMode == 2 ? 1 : chooseMode;
        intent.putExtra("CHOOSE_MODE", mode);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // When the wrapper reports it handled the press, the activity stays open.
        if (gridView.handleBackPressed()) return;
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int chooseMode = intent.getIntExtra("CHOOSE_MODE", -1);
        // Modes 3 and 4 use the image category grid. Any other value uses the browse grid,
        // including the -1 default when the extra is missing.
        if (chooseMode == 3 ||
                chooseMode == 4) {
            gridView = new ImageCategoryGridViewWrapper(this, chooseMode);
        } else {
            gridView = new BrowseGridViewWrapper(this, chooseMode);
        }
        setContentView(gridView.getContentView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gridView.destroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((SelectionSaver) gridView).saveSelection(FileSelection.create());
    }
}
