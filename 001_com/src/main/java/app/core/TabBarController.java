/*
 * Runs the explorer's top bar: a TabLayout with one tab per ExplorerPage in the activity's
 * WindowList, plus home, left, right, search and crown views looked up by id. The constructor
 * finds these views, connects their clicks and calls initTabs, which adds a tab for each page and
 * selects the current one. Each tab has a TabHolder as its tag. Selecting a tab clicks its custom
 * view, and that listener restyles the tab through select, records selectedIndex and calls
 * onTabClick. Unselecting restyles the tab through deselect. Subclasses supply onTabChanged and
 * onTabClick, and the holders share selectedIndex and the padding values with the controller.
 */
package app.core;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.ui.dialog.DiskAnalyzerPromo;
import com.pelvorix.android.ui.homepage.HomePageView;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.CrownView;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.ViewUtils;
import com.pelvorix.android.view.AnalysisView;
import com.google.android.material.tabs.TabLayout;

public abstract class TabBarController implements TabLayout.OnTabSelectedListener {


    private final CrownView crownView;
    private final View searchView;
    private View leftView;
    private View rightView;
    private TabLayout tabLayout;
    private View homeView;
    private ImageView topIcon;
    private ImageView toggleIcon;
    private Activity activity;

    /**
     * Holds the index of the tab last selected or clicked. It stays -1 until selectTab or a tab
     * click sets it.
     */
    private int selectedIndex = -1;
    /**
     * Bound to the looper of the thread that builds the controller, and used for the emulator
     * focus loop.
     */
    private Handler handler = new Handler();

    /**
     * Counts how many times the search view has been shown. The first showing rotates the crown,
     * and later ones slide it.
     */
    private int showCount = 0;
    /**
     * Both paddings are read in initTabs. select applies selectedPadding at the start edge, and
     * deselect applies unselectedPadding on both sides.
     */
    private int selectedPadding;
    private int unselectedPadding;

    public TabBarController(final Activity activity) {
        this.activity = activity;

        tabLayout = (TabLayout) activity.findViewById(R.id.tab_layout);
        leftView = activity.findViewById(R.id.left_view);
        searchView = activity.findViewById(R.id.search_action);
        // These views may be missing from the layout, so each one is null-checked before it is
        // wired.
        if (searchView != null) {
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
        crownView = (CrownView) activity.findViewById(R.id.crown_view);
        homeView = activity.findViewById(R.id.ic_home);
        topIcon = (ImageView) activity.findViewById(R.id.top_icon);

        if (topIcon != null) {
            topIcon.setImageDrawable(ThemeManager.getInstance().getTintedDrawable(com.pelvorix.android.pop.R.drawable.top_icon_network, com.pelvorix.android.pop.R.color.top_icon_default_color));
        }
        if (homeView != null) {
            homeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a FileExplorerActivity has a home page. The click is tracked only when
                    // a HomePageView ends up as the current grid.
                    if (TabBarController.this.activity instanceof FileExplorerActivity) {
                        ((FileExplorerActivity) TabBarController.this.activity).showHomePage();
                        if (((FileExplorerActivity) TabBarController.this.activity).getCurrentGridView() instanceof HomePageView) {
                            EventTracker.trackHomeClick(TabBarController.this.activity);
                        }
                    }
                }
            });
        }

        rightView = activity.findViewById(R.id.right_view);
        toggleIcon = (ImageView) activity.findViewById(R.id.toggle_icon);

        // The icon shows the expanded state once the analyze entry has been clicked, as saved in
        // AppSettings.
        if (toggleIcon != null) {
            if (AppSettings.getInstance().isAnalyzeEntryClicked()) {
                toggleIcon.setImageResource(R.drawable.top_toggle_expand);
            } else {
                toggleIcon.setImageResource(R.drawable.top_toggle_opened);
            }
        }

        if (rightView != null) {
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click is saved first, so later controllers start with the expanded icon.
                    // The disk analyzer opens only when the current grid is an AnalysisView.
                    AppSettings.getInstance().setAnalyzeEntryClicked(true);
                    if (toggleIcon != null) {
                        toggleIcon.setImageResource(R.drawable.top_toggle_expand);
                    }
                    if (TabBarController.this.activity instanceof FileExplorerActivity
                            && ((FileExplorerActivity) TabBarController.this.activity).getCurrentGridView() instanceof AnalysisView) {
                        new DiskAnalyzerPromo().openDiskAnalyzer(TabBarController.this.activity);
                    }

                }
            });
        }

        if (tabLayout != null) {
            // The listener is registered before initTabs, so selecting the first tab goes through
            // the same click path as a user's selection.
            tabLayout.setOnTabSelectedListener(this);
        }

        initTabs();

        if (CommonUtils.isEmulator()) {
            // keeps the focused tab highlighted for key navigation
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs once a second. When the tab strip's focused child is the focused
                        // view, that view gets the focused background. If an exception is thrown,
                        // the repost is skipped and the loop ends.
                        if (activity != null && !activity.isFinishing() && tabLayout != null) {
                            View focus = tabLayout.findFocus();
                            View focusedChild = tabLayout.getFocusedChild();
                            if (focusedChild != null && focus != null && focusedChild.getId() == focus.getId()) {
                                focus.setBackgroundResource(com.pelvorix.android.pop.R.drawable.action_tab_after_bg);
                            }
                        }
                        handler.postDelayed(this, 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Moves the strip to the tab with an offset of 0, so the tab sits exactly in place without
     * animation.
     */
    final void scrollToTab(TabLayout.Tab tab) {
        tabLayout.setScrollPosition(tab.getPosition(), 0f, false);
    }


    /**
     * Indices at or past the tab count are ignored. If the tab is not selected yet, select()
     * triggers onTabSelected, which clicks its view and so reaches onTabClick.
     */
    public void selectTab(int index) {
        if (index < tabLayout.getTabCount() && tabLayout.getTabCount() > 0) {
            selectedIndex = index;
            if (!tabLayout.getTabAt(index).isSelected()) {
                tabLayout.getTabAt(selectedIndex).select();
            }
        }
    }

    public void onPageScrolled(int index, float positionOffset) {
        if (index < tabLayout.getTabCount()) {
            tabLayout.getTabCount();
        }
    }


    public void showLeftView() {
        if (leftView != null) {
            leftView.setVisibility(View.VISIBLE);
        }
    }

    public void showHomeView() {
        if (homeView != null) {
            homeView.setVisibility(View.VISIBLE);
        }
    }

    public void startCrownAnimation() {
        crownView.startSlide(-1);
    }

    public void stopCrownAnimation() {
        crownView.reset();
    }


    /**
     * The tab is bound before it is added and is added unselected. Selection is left to selectTab
     * or the user.
     */
    public void addTab(ExplorerPage model) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(R.layout.tab_view);
        TabHolder holder = new TabHolder(tab, model);
        holder.bind();
        tabLayout.addTab(tab, false);
    }


    /**
     * Works like addTab but places the tab at the given index among the existing tabs.
     */
    public void insertTab(ExplorerPage model, int index) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setCustomView(R.layout.tab_view);
        TabHolder holder = new TabHolder(tab, model);
        holder.bind();
        tabLayout.addTab(tab, index, false);
    }


    /**
     * Called by a tab's close button with the controller's selectedIndex.
     */
    public abstract void onTabChanged(int index);

    /**
     * Called after a tab view is clicked, with that tab's position already stored in
     * selectedIndex.
     */
    public abstract void onTabClick(int index);

    protected int getTabCount() {
        return getTabModel().getPageCount();
    }

    /**
     * Outside a FileExplorerActivity, a new WindowList is made on every call, so changes made to
     * it are not kept.
     */
    public WindowList getTabModel() {
        if (activity instanceof FileExplorerActivity) {
            return ((FileExplorerActivity) activity).getWindowList();
        } else {
            return new WindowList();
        }
    }

    public void hideRightView() {
        if (rightView != null) {
            rightView.setVisibility(View.GONE);
        }
    }

    public void hideLeftView() {
        if (leftView != null) {
            leftView.setVisibility(View.GONE);
        }
    }

    public void hideHomeView() {
        if (homeView != null) {
            homeView.setVisibility(View.GONE);
        }
    }


    /**
     * The paddings are read before any tab is selected because select and deselect use them. For
     * example, with 4 pages and current index 2, four unselected tabs are added and then tab 2 is
     * selected.
     */
    protected void initTabs() {
        selectedPadding = activity.getResources().getDimensionPixelOffset(com.pelvorix.android.pop.R.dimen.action_tab_unselected_width);
        unselectedPadding = activity.getResources().getDimensionPixelOffset(com.pelvorix.android.pop.R.dimen.root_indicator_padding_left);
        int selected = getTabModel().getCurrentIndex();

        for (int i = 0; i < getTabCount(); i++) {
            ExplorerPage model = getTabModel().getPage(i);
            addTab(model);
        }
        selectTab(selected);
    }

    /**
     * Builds a new holder for the existing tab, which rebinds the icon and title and replaces the
     * tag and click listeners. bind also resets the icon to the dimmed, unselected look, even on
     * the selected tab.
     */
    public void refreshTab(int pos) {
        if (pos < tabLayout.getTabCount() && tabLayout.getTabCount() > 0) {
            ExplorerPage model = getTabModel().getPage(pos);
            TabLayout.Tab tab = tabLayout.getTabAt(pos);
            TabHolder holder = new TabHolder(tab, model);
            holder.bind();
        }
    }

    /**
     * Removes only the tab view and leaves the WindowList page for the caller to handle.
     */
    public void removeTab(int index) {
        if (index < tabLayout.getTabCount() && tabLayout.getTabCount() > 0) {
            tabLayout.removeTabAt(index);
        }
    }


    public void onTabsReady() {
    }

    /**
     * Syncs the selection back to the WindowList's current index, for example after pages change
     * outside the bar.
     */
    public void resetSelection() {
        selectedIndex = getTabModel().getCurrentIndex();
        selectTab(selectedIndex);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (tab.getTag() != null) {
            ((TabHolder) tab.getTag()).deselect();
        }
    }

    /**
     * Reselecting a tab clicks its view again, so onTabClick runs even for the tab that is already
     * shown.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

        if (tab.getCustomView() != null) {
            tab.getCustomView().performClick();
        }

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getCustomView() != null) {
            tab.getCustomView().performClick();
        }
    }

    /**
     * The search view is shown only for local or SD card paths, and only when PremiumManager is
     * available but its feature is not enabled. In every other case it is hidden. The crown
     * animates only when the view changes from hidden to visible: the first time its rotation is
     * posted to the crown view's queue, and after that it slides.
     */
    public void updateSearchVisibility(String path) {
        if (PathUtils2.isLocalPath(path) || PathUtils2.isSdCardPath(path)) {
            if (PremiumManager.getInstance().isAvailable() && !PremiumManager.getInstance().isFeatureEnabled()) {
                if (searchView.getVisibility() != View.VISIBLE) {
                    searchView.setVisibility(View.VISIBLE);
                    if (showCount++ == 0) {
                        crownView.post(new Runnable() {
                            @Override
                            public void run() {
                                crownView.startRotate();
                            }
                        });
                    } else {
                        crownView.startSlide(-1);
                    }
                }
            } else {
                searchView.setVisibility(View.GONE);
            }
        } else {
            searchView.setVisibility(View.GONE);
        }

    }

    /**
     * Connects one tab's custom view to its ExplorerPage and holds the views that select and
     * deselect restyle.
     */
    class TabHolder {
        public View container;
        public ImageView icon;
        public TextView label;
        public ImageView closeButton;
        private ExplorerPage model;

        public TabHolder(final TabLayout.Tab tab, ExplorerPage model) {
            this.model = model;
            final View customView = tab.getCustomView();
            container = ViewUtils.findView(customView, R.id.tab_container);
            icon = (ImageView) ViewUtils.findView(customView, R.id.tab_icon);
            label = (TextView) ViewUtils.findView(customView, R.id.tab_label);
            closeButton = (ImageView) ViewUtils.findView(customView, R.id.tab_close_button_container);
            closeButton.setOnClickListener(view -> {
                // The close button works on every tab except the home page tab ("#home_page#")
                // while the premium feature is disabled. It passes the controller's selectedIndex,
                // not this tab's own position.
                boolean isHomePageClosable = "#home_page#".equals(model.getPath()) && !PremiumManager.getInstance().isFeatureEnabled() ? false : true;
                if (isHomePageClosable) {
                    onTabChanged(selectedIndex);
                }

            });
            customView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    select();
                    // Alpha and scroll run on a later pass, after the layout changes made by
                    // select.
                    customView.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.setAlpha(icon, 1.0f);
                            scrollToTab(tab);
                        }
                    });
                    // selectedIndex is set after select but before onTabClick, so subclasses see
                    // the new index.
                    selectedIndex = tab.getPosition();
                    onTabClick(selectedIndex);
                }
            });

            // The tag lets onTabUnselected find this holder.
            tab.setTag(this);
        }


        /**
         * Gives the tab a dimmed icon at 0.3 alpha that is marked unselected, with a non-focusable
         * container. The click handler's posted Runnable restores full alpha.
         */
        public void bind() {
            Drawable drawable = model.getIcon(activity);
            String title = model.getTitle(activity);
            icon.setImageDrawable(drawable);
            ViewCompat.setAlpha(icon, 0.3f);
            icon.setSelected(false);
            container.setFocusable(false);
            label.setText(title);
            Drawable dl = activity.getResources().getDrawable(R.drawable.ic_close_tab);
            closeButton.setImageDrawable(ViewUtils.tintDrawable(activity, dl, com.pelvorix.android.pop.R.color.tab_textColor));
        }


        /**
         * Shows the label and close button, links focus between the container and the close button
         * for key navigation, and switches to the selected background, padding and icon size.
         */
        public void select() {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setClickable(true);
            closeButton.setFocusable(true);
            container.setNextFocusRightId(R.id.tab_close_button_container);
            closeButton.setNextFocusLeftId(R.id.tab_container);
            label.setVisibility(View.VISIBLE);
            Drawable selectedBg = FexApplication.getInstance().getThemeManager().getDrawable(R.drawable.tab_selected_background);
            container.setBackgroundDrawable(selectedBg);
            container.setPaddingRelative(selectedPadding, 0, 0, 0);
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = params.height = activity.getResources().getDimensionPixelOffset(com.pelvorix.android.pop.R.dimen.action_tab_selected_width);
            icon.setLayoutParams(params);
            icon.setSelected(true);
            container.setFocusable(true);
        }

        /**
         * Undoes select. The icon takes focus in a later pass of the message queue, after the size
         * change has been applied.
         */
        public void deselect() {
            label.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            closeButton.setClickable(false);
            closeButton.setFocusable(false);
            container.setBackgroundResource(android.R.color.transparent);
            container.setPadding(unselectedPadding, 0, unselectedPadding, 0);
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = params.height = activity.getResources().getDimensionPixelOffset(com.pelvorix.android.pop.R.dimen.action_tab_unselected_width);
            icon.setLayoutParams(params);
            icon.setSelected(false);
            container.setFocusable(false);
            icon.post(new Runnable() {
                @Override
                public void run() {
                    icon.setFocusable(true);
                    icon.requestFocus();
                }
            });
            ViewCompat.setAlpha(icon, 0.3f);
        }

    }

}
