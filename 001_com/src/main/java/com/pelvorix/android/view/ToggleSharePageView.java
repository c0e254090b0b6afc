/*
 * Wraps the standard file grid with a share button that toggles the FinderFilterManager popup. The
 * page reloads its listing whenever that manager reports a filter change. It registers itself as
 * the manager's listener in initViews and resets the manager when destroyed.
 */
package com.pelvorix.android.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.pelvorix.android.pop.R;

import app.core.FileBrowserHost;
import app.core.FinderFilterManager;

public class ToggleSharePageView extends FileGridViewWrapper implements FinderFilterManager.OnFilterChangedListener {

    private ImageView shareButton;

    public ToggleSharePageView(Activity r, FileBrowserHost h, Callbacks callbacks) {
        super(r, h, callbacks);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Registers this page so filter changes reach onFilterChanged.
        FinderFilterManager.getInstance().setListener(this);
        shareButton = (ImageView) findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both opens and closes the popup, depending on whether it is showing.
                if (!FinderFilterManager.getInstance().isPopupShowing()) {
                    FinderFilterManager.getInstance().show((Activity) context);
                } else {
                    FinderFilterManager.getInstance().hidePopup();
                }
            }
        });
    }

    @Override
    public void onFilterChanged() {
        // A filter change reloads the listing with needClear set to true.
        refresh(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.toggle_share_page_view;
    }

    @Override
    public String getHomePath() {
        return super.getHomePath();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared manager's state when this page goes away.
        FinderFilterManager.getInstance().reset();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
