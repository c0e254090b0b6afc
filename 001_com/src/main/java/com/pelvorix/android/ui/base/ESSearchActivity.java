/*
 * Activity base that adds a themed search action to the toolbar and passes search text to
 * subclasses through onSearchQuery and onSearchClosed. onCreateOptionsMenu wraps the toolbar menu
 * presenter, inflates the search menu and builds the listeners, but only when toolbar is already
 * set. The query listener is attached after the item expands and detached on collapse, so text
 * changes are delivered only while search is open. Private toolbar and menu fields are read by
 * reflection, and the caught exceptions are printed and ignored.
 */
package com.pelvorix.android.ui.base;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.BaseMenuPresenter;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.preference.R;

import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;

import java.lang.reflect.Field;

public abstract class ESSearchActivity extends HomeAsBackActivity {

    /**
     * The subclass must assign this before the options menu is built; while it is null, no search
     * item is created.
     */
    protected Toolbar toolbar;

    private MenuItem searchMenuItem;

    private SearchView searchView;

    private SearchView.OnQueryTextListener queryListener;


    /**
     * Holds the latest text delivered while search is expanded; it is reset to null on collapse.
     */
    private String queryText;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (toolbar != null) {
            wrapToolbarMenu(toolbar);
            getMenuInflater().inflate(com.pelvorix.android.pop.R.menu.es_search, menu);
            searchMenuItem = menu.findItem(com.pelvorix.android.pop.R.id.action_search);
            searchMenuItem.setTitle(com.pelvorix.android.pop.R.string.action_search);

            setupSearchView(toolbar);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent keyevent) {
        // The hardware search key opens the search field and consumes the event; before the menu
        // exists, it does nothing else.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            expandSearch();
            return true;
        }
        return super.onKeyDown(keyCode, keyevent);
    }

    public boolean isSearchExpanded() {
        // Before onCreateOptionsMenu there is no item, so search counts as collapsed.
        if (searchMenuItem == null) {
            return false;
        }
        return MenuItemCompat.isActionViewExpanded(searchMenuItem);
    }

    public void expandSearch() {
        if (searchMenuItem == null) {
            return;
        }
        MenuItemCompat.expandActionView(searchMenuItem);
    }

    public void collapseSearch() {
        // Needs the search view from setupSearchView. The listener is detached first so the
        // collapse itself is not delivered as a query.
        searchView.setOnQueryTextListener(null);
        MenuItemCompat.collapseActionView(searchMenuItem);
    }

    protected void setupSearchView(final Toolbar toolbar) {
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Without a SearchView action view, no listeners are set and onSearchViewReady is not
        // called.
        if (searchView == null) {
            return;
        }
        TextView searchText = (TextView) searchView.findViewById(R.id.search_src_text);
        if (searchText != null) {
            searchText.setTextColor(ThemeManager.getInstance().getColor(2131100277));
        }

        queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String queryText) {
                // Drops changes that arrive while collapsed; while expanded, each change is stored
                // and forwarded.
                if (!isSearchExpanded()) {
                    return true;
                }
                ESSearchActivity.this.queryText = queryText;
                onSearchQuery(queryText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String queryText) {
                // An empty submit shows a hint and leaves the field open; a non-empty one
                // collapses search before passing the text on.
                if (queryText.length() == 0) {
                    ToastUtils.showResToast(ESSearchActivity.this, com.pelvorix.android.pop.R.string.search_empty_hint, Toast.LENGTH_SHORT);
                } else {
                    collapseSearch();
                    onSearchQuery(queryText);
                }

                return true;
            }
        };
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // styles the expanded search view once it is laid out
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is attached only here, after expansion, so no query reaches
                        // onSearchQuery while the view is collapsed.
                        searchView.setOnQueryTextListener(queryListener);
                        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.abc_textfield_search_material);
                        ImageView img = (ImageView) searchView.findViewById(R.id.search_close_btn);
                        img.setImageDrawable(getResources().getDrawable(com.pelvorix.android.pop.R.drawable.ic_search_close));
                        Class barClass = toolbar.getClass();
                        try {
                            // The collapse button is a private Toolbar field; when it is still
                            // null, the icon change is skipped.
                            Field collBtnViewField = barClass.getDeclaredField("mCollapseButtonView");
                            collBtnViewField.setAccessible(true);
                            ImageView collBtnView = (ImageView) collBtnViewField.get(toolbar);
                            if (collBtnView != null) {
                                collBtnView.setImageResource(com.pelvorix.android.pop.R.drawable.ic_up_normal);
                            }
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // The text and listener are cleared before the subclass is told that search
                // closed.
                queryText = null;
                searchView.setOnQueryTextListener(null);
                onSearchClosed();
                return true;
            }
        });

        onSearchViewReady();
    }

    @Override
    protected void wrapMenuPresenter(ActionMenuView menuView) {
        try {
            Field field = ActionMenuView.class.getDeclaredField("mPresenter");
            field.setAccessible(true);
            BaseMenuPresenter presenter = (BaseMenuPresenter) field.get(menuView);
            MenuPresenter.Callback backUp = presenter.getCallback();
            // There is no check for an earlier wrapper here, so each call nests a new MyCallback
            // around whatever callback is current.
            presenter.setCallback(new ActionModeCallback.MyCallback(backUp, presenter));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void wrapToolbarMenu(Toolbar toolbar) {
        try {
            // A null mMenuView makes the field read in wrapMenuPresenter throw
            // NullPointerException, which that method catches.
            Field field = Toolbar.class.getDeclaredField("mMenuView");
            field.setAccessible(true);
            ActionMenuView menuView = (ActionMenuView) field.get(toolbar);
            wrapMenuPresenter(menuView);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty by default; it runs at the end of a setupSearchView call that found a SearchView,
     * after the listeners exist.
     */
    protected void onSearchViewReady() {

    }

    /**
     * Receives each text change while expanded and each non-empty submit.
     */
    protected abstract void onSearchQuery(String queryText);

    /**
     * Called from the collapse listener after the stored text is cleared and the listener is
     * detached.
     */
    protected abstract void onSearchClosed();

}
