/*
 * Shows a screen listing CMS cards for the "message_box_list" slot in a RecyclerView, with an
 * empty view that appears when no cards arrive or storage permission is missing. onCreate sets the
 * layout and title, then initViews builds the adapter and starts the card refresh. The adapter
 * calls back into onDataChanged when its load completes, and that picks the visibility of the list
 * container and the empty view. The adapter is created here and released in onDestroy.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CardRegistry;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.zenberix.runtime.PermissionUtils;

import java.util.Objects;

public class MessageBoxActivity extends HomeAsBackActivity implements MessageBoxCmsAdapter.DataChangeListener {

    private RecyclerView recyclerView;
    private MessageBoxCmsAdapter adapter;
    private ViewStub emptyViewStub;
    private View listContainer;

    @Override
    protected boolean useToolbarTitle() {
        return false;
    }

    @Override
    protected boolean isHomeAsBackEnabled() {
        return true;
    }

    @Override
    protected boolean hasSearchMenu() {
        return false;
    }

    /**
     * Must run after setContentView, because every lookup depends on the inflated layout. The stub
     * is inflated once and then hidden; after inflation, setVisibility on the stub is passed on to
     * the inflated empty view, which is why later calls can toggle it. listContainer stays visible
     * until the first load result arrives.
     */
    private void initViews() {
        emptyViewStub = (ViewStub) findViewById(R.id.empty_view_stub);
        emptyViewStub.inflate();
        emptyViewStub.setVisibility(View.GONE);
        adapter = new MessageBoxCmsAdapter(this);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Registered so that the load started by refreshCards reports its completion to
        // onDataChanged.
        adapter.setListener(this);
        adapter.refreshCards("message_box_list", true);

        listContainer = findViewById(R.id.list_container);
        listContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the screen and then logs the click event. A failure in statistics logging is caught
     * and printed, so it cannot undo the navigation that has already started.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MessageBoxActivity.class));
        try {
            StatisticsManager.getInstance().logLegacyEvent("hpmessage_click");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the adapter after each load. If there is at least one item, the empty view stays
     * hidden; if there are zero items, it is shown. listContainer is hidden in both cases.
     */
    @Override
    public void onDataChanged() {
        listContainer.setVisibility(View.GONE);
        if (adapter.getItemCount() > 0) {
            emptyViewStub.setVisibility(View.GONE);
        } else {
            emptyViewStub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the layout's toolbar the support action bar, tints its title with the theme colour,
     * and returns the resulting bar.
     */
    @Override
    protected ActionBar createActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getThemeHelper().getColor(R.color.action_bar_title));
        return getSupportActionBar();
    }

    /**
     * Rebinds every card so it redraws for the new configuration. The adapter is null-checked, as
     * in onDestroy.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cms_cards_layout);
        StatisticsManager.getInstance().logEventValue("mbx_page_show", "show");

        setTitle(getString(R.string.menu_message));
        initViews();

        // Notifies CardRegistry through onCardDismissed, using the same slot id that the adapter
        // refreshes.
        CardRegistry.getInstance().onCardDismissed("message_box_list");

        // Without storage permission, the list is hidden and the empty view is shown at once,
        // overriding the visible state set in initViews.
        if (!PermissionUtils.hasStoragePermissions(this)) {
            listContainer.setVisibility(View.GONE);
            emptyViewStub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.destroy();
        }
    }

    /**
     * Removes the action bar shadow on every start. requireNonNull throws if createActionBar
     * produced no support action bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Objects.requireNonNull(getSupportActionBar()).setElevation(0);
    }
}
