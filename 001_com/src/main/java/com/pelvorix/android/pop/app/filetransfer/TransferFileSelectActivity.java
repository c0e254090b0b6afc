/*
 * Lets the user pick files to share from tabbed pages, one file browser per storage root followed
 * by five category pages, and then either starts a send or hands the paths back to the caller.
 * onCreate builds the tab titles and the fragments list in the same order, and the page change
 * listener keeps currentFragment on the visible page, clearing that page's selection on each
 * switch. The count button, the three menu actions and back handling all act on currentFragment,
 * and refreshState recomputes the button label and menu visibility from its item and selected
 * counts.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.fragment.AbsSelectFileFragment;
import com.pelvorix.android.pop.app.filetransfer.fragment.AppFragment;
import com.pelvorix.android.pop.app.filetransfer.fragment.BookFragment;
import com.pelvorix.android.pop.app.filetransfer.fragment.ImageFragment;
import com.pelvorix.android.pop.app.filetransfer.fragment.MusicFragment;
import com.pelvorix.android.pop.app.filetransfer.fragment.SdcardFileFragment;
import com.pelvorix.android.pop.app.filetransfer.fragment.VideoFragment;
import com.pelvorix.android.pop.app.filetransfer.utils.TransferStats;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.FileTransferPageView;
import com.pelvorix.fs.FileObject;
import com.google.android.material.tabs.TabLayout;

import app.core.ExplorerMenuItem;
import app.core.ApkFileEntry;

import java.util.ArrayList;
import java.util.List;

public class TransferFileSelectActivity extends HomeAsBackActivity implements AbsSelectFileFragment.OnFragmentActionListener {
    private String logTag = "tag";
    /**
     * Pages in tab order, storage root browsers first, then the five category fragments; an index
     * here is also the index of the tab and the ViewPager page.
     */
    final List<AbsSelectFileFragment> fragments = new ArrayList<>();
    public FragmentAdapter adapter;
    TextView countButton;
    /**
     * Starts empty and is replaced in onCreate by the storage roots, primary root first, which
     * decide how many browser tabs exist.
     */
    public List<String> selectedPaths = new ArrayList<>();
    protected Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Read from the "iscontinue" extra; when true, the selection is added to the send screen's
     * shared path list and returned as a result instead of starting a new send.
     */
    private boolean continueMode = false;
    /**
     * Menu actions created in addMenuItems: by their click handlers the first selects all, the
     * second clears the selection and the third inverts it. setMenuStatesFull sets their
     * visibility.
     */
    private ExplorerMenuItem firstActionItem;
    private ExplorerMenuItem secondActionItem;
    private ExplorerMenuItem thirdActionItem;
    /**
     * The page now shown; set to the first page in onCreate and updated on each page change, and
     * the click and back handlers call it without a null check.
     */
    public AbsSelectFileFragment currentFragment;

    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * The button starts disabled with a zero count; updateCountButton enables it once the current
     * page has a selection.
     */
    private void setupCountButton() {
        countButton = findViewById(R.id.file_select_count);
        countButton.setEnabled(false);
        String text = getText(2131820658).toString();
        countButton.setText(text + " (0)");
        countButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<FileObject> files = currentFragment.getSelectedFiles();
                // In continue mode the paths go into the static list on the send screen and
                // RESULT_OK is returned to the caller; otherwise a new send starts with the file
                // objects. Both ways the click is logged and this screen closes.
                if (continueMode) {
                    FileTransferSendActivity.sharedPaths.addAll(toPathList(files));
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                } else {
                    FileTransferSendActivity.startSending(TransferFileSelectActivity.this, files);
                }
                TransferStats.logClickSend(files);
                finish();
            }
        });
    }

    /**
     * Confirming clears the saved hotspot and closes the screen; the cancel button has no listener
     * of its own.
     */
    private void showExitDialog() {
        AppDialog.Builder builder = new AppDialog.Builder(this);
        builder.setTitle(2131822218);
        builder.setMessage(getString(2131823208));
        builder.setConfirmButton(2131821195, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                FileTransferPageView.clearSavedHotspot();
                finish();
            }
        });
        builder.setCancelButton(2131821188, null);
        builder.show();
    }

    /**
     * Converts the selected files to the path strings the send screen keeps, holding the list's
     * monitor while iterating.
     */
    private ArrayList<String> toPathList(List<FileObject> files) {
        ArrayList<String> paths = new ArrayList<>();
        synchronized (files) {
            for (FileObject file : files) {
                if (file instanceof ApkFileEntry) {
                    // apps are sent as "path\nname.apk"
                    ApkFileEntry entry = (ApkFileEntry) file;
                    paths.add(entry.getPath() + "\n" + entry.getName() + ".apk");
                } else {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }

    /**
     * Returns the storage roots with the primary root moved to the front when present; roots [B,
     * A] with primary A give [A, B], and without the primary the order is kept.
     */
    private List<String> loadPathList() {
        List<String> pathList = PathUtils2.getStorageRoots();
        String rootPath = AppPaths.getPrimaryPath();
        if (pathList.remove(rootPath)) {
            pathList.add(0, rootPath);
        }
        return pathList;
    }

    /**
     * Hides all three menu actions and rebuilds the options menu; updateMenuState uses it when
     * there is no current page.
     */
    public void resetMenuItems(boolean isInit) {
        if (firstActionItem != null) {
            firstActionItem.setVisibilityFlag(false);
        }
        if (secondActionItem != null) {
            secondActionItem.setVisibilityFlag(false);
        }
        if (thirdActionItem != null) {
            thirdActionItem.setVisibilityFlag(false);
        }
        invalidateOptionsMenu();
    }

    /**
     * The label is the base text plus the current page's selected count: 3 selected appends " (3)"
     * and enables the button, while no page or a zero count leaves it disabled.
     */
    public void updateCountButton() {
        String text = getText(2131820658).toString();
        boolean countEnabled = false;
        if (currentFragment == null) {
            text = text + " (0)";
        } else {
            text = text + " (" + currentFragment.getSelectedCount() + ")";
            if (currentFragment.getSelectedCount() != 0) {
                countEnabled = true;
            }
        }
        countButton.setText(text);
        countButton.setEnabled(countEnabled);
    }

    /**
     * The first action shows unless every item is selected, the second shows when anything is
     * selected and the third follows the page's select mode. For 10 items with 3 selected in
     * select mode all three show; with 10 of 10 selected the first hides.
     */
    public void updateMenuState() {
        if (currentFragment == null) {
            resetMenuItems(true);
            return;
        }
        int totalCount = currentFragment.getItemCount();
        int selectCount = currentFragment.getSelectedCount();
        setMenuStatesFull(totalCount != selectCount, selectCount != 0, currentFragment.isSelectMode(), true ^ (totalCount == 0 || selectCount != 0));
    }

    /**
     * Short form that always passes true as the last argument.
     */
    public void setMenuStates(boolean canSelectAll, boolean canInvertSelect, boolean canClearMode) {
        setMenuStatesFull(canSelectAll, canInvertSelect, canClearMode, true);
    }

    /**
     * Applies the first three flags to the three actions in order, then invalidates the menu so
     * the new visibility is drawn.
     */
    public void setMenuStatesFull(boolean canSelectAll, boolean canInvertSelect, boolean canNavigateToParent, boolean canBookmark) {
        if (firstActionItem != null) {
            firstActionItem.setVisibilityFlag(canSelectAll);
        }
        if (secondActionItem != null) {
            secondActionItem.setVisibilityFlag(canInvertSelect);
        }
        if (thirdActionItem != null) {
            thirdActionItem.setVisibilityFlag(canNavigateToParent);
        }
        invalidateOptionsMenu();
    }

    /**
     * Recomputes both the count button and the menu from the current page.
     */
    public void refreshState() {
        updateCountButton();
        updateMenuState();
    }

    /**
     * A page that reports an empty selection gets the same refresh as any other selection change.
     */
    @Override
    public void onSelectionEmpty() {
        refreshState();
    }

    /**
     * The three actions start with only select all visible, and each click handler returns false
     * after updating the state.
     */
    @Override
    protected void addMenuItems(List<ExplorerMenuItem> menuItems) {
        this.firstActionItem = new ExplorerMenuItem(2131233158, 2131820654);
        this.firstActionItem.setClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // After selecting all, only the clear action stays visible.
                currentFragment.selectAll();
                setMenuStates(false, true, false);
                updateCountButton();
                return false;
            }
        });
        this.secondActionItem = new ExplorerMenuItem(2131233154, 2131820657);
        this.secondActionItem.setClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currentFragment.clearSelection();
                // After clearing, only select all stays visible.
                setMenuStates(true, false, false);
                updateCountButton();
                return false;
            }
        });
        this.secondActionItem.setVisibilityFlag(false);
        this.thirdActionItem = new ExplorerMenuItem(2131233151, 2131820656);
        this.thirdActionItem.setClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currentFragment.invertSelection();
                // Inverting can leave any count, so the state is recomputed rather than set by
                // hand.
                refreshState();
                return false;
            }
        });
        this.thirdActionItem.setVisibilityFlag(false);
        menuItems.add(this.firstActionItem);
        menuItems.add(this.secondActionItem);
        menuItems.add(this.thirdActionItem);
    }

    /**
     * The current page gets the back press first, and if it handles it only the state is
     * refreshed. Otherwise a back stack entry is popped, or with an empty stack the exit dialog
     * asks before leaving.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment == null || !currentFragment.onBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                showExitDialog();
                return;
            } else {
                getSupportFragmentManager().popBackStack();
                return;
            }
        }
        refreshState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492941);
        setTitle(getString(2131823241));
        toolbar = findViewById(R.id.smart_toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        setupCountButton();
        Intent intent = getIntent();
        continueMode = intent.getBooleanExtra("iscontinue", false);
        // The storage roots decide the browser tabs built in the loop below.
        selectedPaths = loadPathList();
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        List<String> source = new ArrayList<>();
        // Each root gets a display title and its own browser fragment, added at the same index.
        for (String selectedPath : selectedPaths) {
            source.add(AppFlags.getPathDisplayName(selectedPath));
            SdcardFileFragment sdcardFileFragment = new SdcardFileFragment();
            sdcardFileFragment.setRootPath(selectedPath);
            fragments.add(sdcardFileFragment);
        }
        // Five fixed titles follow, in the same order as the five category fragments added after
        // the ViewPager lookup; with two roots, AppFragment sits at index 2.
        source.add(getResources().getString(2131821036));
        source.add(getResources().getString(2131821045));
        source.add(getResources().getString(2131821043));
        source.add(getResources().getString(2131821042));
        source.add(getResources().getString(2131821037));
        for (String title : source) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        viewPager = findViewById(R.id.viewPager);
        fragments.add(new AppFragment());
        fragments.add(new ImageFragment());
        fragments.add(new MusicFragment());
        fragments.add(new VideoFragment());
        fragments.add(new BookFragment());
        adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, source);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);
        // Matches the pager's first page, so the count button and menu act on it before any page
        // change.
        currentFragment = fragments.get(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int i) {
                // Switching pages clears the selection on the page now shown and refreshes the
                // label and menu for it.
                currentFragment = fragments.get(i);
                currentFragment.clearSelection();
                refreshState();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The visible page's adapter selection is dropped when the screen is destroyed.
        if (!(currentFragment == null || currentFragment.getAdapter() == null)) {
            currentFragment.getAdapter().clearSelection();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This menu id opens the exit dialog rather than leaving at once, the same as back with an
        // empty back stack.
        if (item.getItemId() == 16908332) {
            showExitDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Every return to this screen leaves the visible page's adapter with no selection, before
        // the superclass resume runs.
        if (!(currentFragment == null || currentFragment.getAdapter() == null)) {
            currentFragment.getAdapter().clearSelection();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // actionBar is assigned in onCreate, which runs before onStart; the back indicator is
        // tinted again on every start.
        actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().getTintedDrawable(getBackDrawable(), 2131100504));
    }

    @Override
    protected boolean isHomeAsBackEnabled() {
        return true;
    }

    /**
     * Every requested action, whatever its value, refreshes the label and menu.
     */
    @Override
    public void onActionRequested(int action) {
        Logger.log(logTag, "TransferFileSelectActivity update confirmbth text");
        refreshState();
    }
}
