/*
 * Screen where the user edits which left-navigation groups and children are shown.
 * LeftNavigationAdapter feeds the expandable list and reports edits through a change listener,
 * which enables the save button and marks the screen dirty. Taps on groups reach
 * GroupExpandHandler as message 103. Saving copies the adapter's groups into
 * LeftNaviManager.saveState and finishes on success, and leaving with unsaved edits first asks
 * once whether to save.
 */
package com.pelvorix.android.pop.app.leftnavigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;

import app.core.PremiumManager;
import app.core.NavGroup;

import java.lang.ref.WeakReference;
import java.util.List;

public class LeftNaviManagerActivity extends HomeAsBackActivity {
    private ExpandableListView listView;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private LeftNavigationAdapter adapter;
    private TextView saveView;
    private String fromSource;
    /**
     * Holds the list only weakly, so a queued message cannot keep the list alive after the
     * activity is gone; messages for a cleared list are dropped. arg1 carries the group position.
     */
    static class GroupExpandHandler extends Handler {
        private WeakReference<ExpandableListView> listRef;
        private GroupExpandHandler(ExpandableListView listView) {
            listRef = new WeakReference<>(listView);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            int groupId = msg.arg1;
            int childId = msg.arg2;
            if (listRef == null) {
                return;
            }
            ExpandableListView list = listRef.get();
            if (list == null) {
                return;
            }
            switch (what) {
                // toggles the tapped group and collapses all others
                case 103:
                    // Decided before the loop, so the tapped group's state is read before any
                    // other group is collapsed.
                    boolean expand = !list.isGroupExpanded(groupId);
                    // The cast assumes the list's adapter is a LeftNavigationAdapter, as onCreate
                    // sets it.
                    LeftNavigationAdapter adp = (LeftNavigationAdapter) list.getExpandableListAdapter();
                    for (int i = 0; i < adp.getGroupCount(); i++) {
                        if (i == groupId) {
                            if (expand) {
                                list.expandGroup(groupId);
                            } else {
                                list.collapseGroup(groupId);
                            }

                        } else if (list.isGroupExpanded(i)) {
                            list.collapseGroup(i);
                        }
                    }
                    adp.notifyDataSetChanged();
                // Case 103 falls through to here, which only breaks.
                default:
                    break;
            }
        }
    }

    @Override
    protected boolean shouldShowToolbarMenu() {
        return false;
    }

    /**
     * Set by the adapter's change listener; true means there are unsaved edits.
     */
    private boolean dirty = false;
    /**
     * Cleared after the confirm dialog is shown once, so a later back press leaves without asking
     * again.
     */
    private boolean exitConfirmPending = true;
    @Override
    public void onBackPressed() {
        if (exitConfirmPending && dirty) {
            AppDialog.Builder builder = new AppDialog.Builder(this);
            builder.setTitle(R.string.confirm_dialog_title);
            builder.setNegativeButton(R.string.confirm_no_save, (dialog, which) -> {
                dialog.dismiss();
                finish();
            });
            builder.setPositiveButton(R.string.confirm_save, (dialog, which) -> {
                // The dialog is dismissed after saveAndFinish, which finishes the activity only if
                // saving succeeds.
                saveAndFinish();
                dialog.dismiss();
            });
            builder.create().show();
            exitConfirmPending = false;
        } else {
            super.onBackPressed();
        }
    }

    private void saveAndFinish() {
        // Without the premium feature nothing is saved and the screen stays open.
        if (!PremiumManager.getInstance().isFeatureEnabled()) {
            return;
        }
        List<NavGroup> navGroupsCopy = adapter.getGroupsCopy();
        // On failure the screen stays open with its edits and a toast is shown.
        if (LeftNaviManager.getInstance().saveState(navGroupsCopy)) {
            adapter.reportNavStats();
            finish();
        } else {
            ToastUtils.show(R.string.cannot_save_navigation);
        }
    }

    /**
     * The source tag travels as the "from" extra and is read back in onCreate for event tracking.
     */
    public static void launch(Context context, String fromSource) {
        Intent intent = new Intent(context, LeftNaviManagerActivity.class);
        intent.putExtra("from", fromSource);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.left_navigation_manager_activity);
        setTitle(R.string.left_navigation_manager_title);
        toolbar = findViewById(R.id.top_panel);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        listView = findViewById(R.id.left_navigation_list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalScrollBarEnabled(false);
        listView.setFastScrollEnabled(false);
        listView.setDividerHeight(0);
        // The handler is bound to this list and passed to the adapter, which posts expand messages
        // to it.
        GroupExpandHandler msgHandler = new GroupExpandHandler(listView);
        adapter = new LeftNavigationAdapter(this, msgHandler);
        listView.setAdapter(adapter);
        saveView = findViewById(R.id.save);
        saveView.setOnClickListener(v -> saveAndFinish());
        // Save stays disabled until the adapter reports a change.
        saveView.setEnabled(false);
        dirty = false;
        adapter.setChangeListener(enable -> {
            saveView.setEnabled(enable);
            LeftNaviManagerActivity.this.dirty = enable;
        });
        fromSource = getIntent().getStringExtra("from");
        EventTracker.trackEvent("nav_manage", fromSource);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so unsaved edits still trigger the
        // confirm dialog.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().getTintedDrawable(getBackDrawable(), 2131100504));
    }
}
