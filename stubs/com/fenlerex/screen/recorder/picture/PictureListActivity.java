package com.fenlerex.screen.recorder.picture;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the screen recorder's main screen, which is not in this tree (a host program's
 * screen is not rebuilt): a plain host for the screenshot gallery, PictureListFragment, so that the
 * gallery can be opened on its own.
 */
public class PictureListActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PictureListFragment()).commit();
        }
    }
}
