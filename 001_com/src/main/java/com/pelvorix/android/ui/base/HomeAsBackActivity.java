package com.pelvorix.android.ui.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;

import app.core.ExplorerMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens whose action-bar home button goes back, as the back key does.
 */
public class HomeAsBackActivity extends ESActivity {

    private boolean actionBarReady;

    /** A screen that brings its own toolbar has it as the action bar as soon as its content is set. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setUpActionBar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!actionBarReady) {
            setUpActionBar();
        }
    }

    private void setUpActionBar() {
        ActionBar actionBar = createActionBar();
        actionBarReady = actionBar != null;
        if (actionBar != null && isHomeAsBackEnabled()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /** The action bar the home button sits on; the support action bar unless a screen sets its own. */
    protected ActionBar createActionBar() {
        return getSupportActionBar();
    }

    /** Whether the screen shows its title in its own toolbar view rather than the action bar's. */
    protected boolean useToolbarTitle() {
        return false;
    }

    /** Whether the action bar's title follows the shown page's title. */
    protected boolean isTitleFromPage() {
        return false;
    }

    /** Whether the action bar offers a search item. */
    protected boolean hasSearchMenu() {
        return false;
    }

    protected boolean isHomeAsBackEnabled() {
        return true;
    }

    /** Lets a screen wrap the presenter of its toolbar's menu; the plain screen leaves it as it is. */
    protected void wrapMenuPresenter(ActionMenuView menuView) {
    }

    /** Lets a screen wrap its toolbar's menu before the menu is inflated; the plain screen leaves it as it is. */
    protected void wrapToolbarMenu(Toolbar toolbar) {
    }

    /** Whether the action bar shows the screen's options menu. */
    protected boolean shouldShowToolbarMenu() {
        return true;
    }

    /** The screen's own items for the action bar's menu; none by default. */
    protected void addMenuItems(List<ExplorerMenuItem> menuItems) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        List<ExplorerMenuItem> items = new ArrayList<>();
        addMenuItems(items);
        for (ExplorerMenuItem item : items) {
            menu.add(item.getTitle() != null ? item.getTitle() : getString(item.getSortKey()))
                    .setOnMenuItemClickListener(item.getClickListener());
        }
        return shouldShowToolbarMenu() && super.onCreateOptionsMenu(menu);
    }

    /** The home button's back arrow. */
    protected int getBackDrawable() {
        return R.drawable.ic_toolbar_back;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isHomeAsBackEnabled()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
