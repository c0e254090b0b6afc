/*
 * Lets the user pick files to transfer from a row of tabs: one file-browser tab per storage root,
 * with the sdcard root moved first when present, followed by app, image, music, video and book
 * tabs. Each tab is backed by an AbsSelectFileFragment held in the fragments list at the same
 * index as its title. currentFragment tracks the visible page, and selection changes funnel into
 * refreshState, which rewrites the select button's count label and the enabled flags of three
 * action items. Pressing the select button either appends the chosen paths to
 * FileTransferSendActivity's pending list and returns RESULT_OK (continue mode, read from the
 * "iscontinue" intent extra) or launches FileTransferSendActivity with the selection, and then
 * finishes. The menu-state methods skip any action item that addActionItems has not yet created.
 */
package com.pelvorix.fenlerex.explorer.app.filetransfer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.pelvorix.fenlerex.explorer.app.filetransfer.fragment.AbsSelectFileFragment;
import com.pelvorix.fenlerex.explorer.app.filetransfer.fragment.AppFragment;
import com.pelvorix.fenlerex.explorer.app.filetransfer.fragment.BookFragment;
import com.pelvorix.fenlerex.explorer.app.filetransfer.fragment.ImageFragment;
import com.pelvorix.fenlerex.explorer.app.filetransfer.fragment.MusicFragment;
import com.pelvorix.fenlerex.explorer.app.filetransfer.fragment.SdcardFileFragment;
import com.pelvorix.fenlerex.explorer.app.filetransfer.fragment.VideoFragment;
import com.pelvorix.fenlerex.explorer.app.filetransfer.utils.FileTransferUtils;
import com.pelvorix.fenlerex.explorer.StorageRoots;
import com.pelvorix.fenlerex.explorer.AppConfig;
import com.pelvorix.fenlerex.ui.base.HomeAsBackActivity;
import com.pelvorix.fenlerex.ui.dialog.AppDialog;
import com.pelvorix.fenlerex.ui.theme.ThemeManager;
import com.pelvorix.fenlerex.util.FileUriUtils;
import com.pelvorix.fenlerex.util.Logger;
import com.pelvorix.fs.FileObject;
import com.google.android.material.tabs.TabLayout;

import es.ActionItem;
import es.ApkFile;

import java.util.ArrayList;
import java.util.List;

public class TransferFileSelectActivity extends HomeAsBackActivity implements AbsSelectFileFragment.SelectListener {
    TabLayout tabLayout;

    ViewPager viewPager;
    public FragmentAdapter pagerAdapter;
    protected Toolbar toolbar;
    /**
     * The fragment whose selection the select button and action items reflect; it is set to the
     * first page in onCreate and replaced on every page change.
     */
    public AbsSelectFileFragment currentFragment;
    private ActionBar actionBar;
    private ActionItem clearSelectionItem;
    private ActionItem selectAllItem;
    private ActionItem invertSelectionItem;
    TextView selectButton;
    private String logTag = "tag";

    /**
     * Pager pages in tab order; onPageSelected indexes this list by pager position, so it must
     * stay aligned with the titles list built in onCreate.
     */
    final List<AbsSelectFileFragment> fragments = new ArrayList<>();
    /**
     * Storage roots shown as file-browser tabs, replaced by getTabPaths in onCreate.
     */
    public List<String> paths = new ArrayList<>();
    /**
     * When true, the select button hands paths back to the caller through a result instead of
     * starting a new send screen.
     */
    private boolean continueMode = false;

    /**
     * Moves the sdcard root to the front only if the storage list contains it; for example [A, S,
     * B] with S as the sdcard root becomes [S, A, B], while a list without S is returned
     * unchanged.
     */
    private List<String> getTabPaths() {
        List<String> list = FileUriUtils.getStoragePaths();
        String sdcardPath = StorageRoots.getSdcardPath();
        if (list.remove(sdcardPath)) {
            list.add(0, sdcardPath);
        }
        return list;
    }

    /**
     * Starts disabled with a "(0)" suffix, matching the format updateSelectButton later writes.
     */
    private void initSelectButton() {
        selectButton = (TextView) findViewById(2131296851);
        selectButton.setEnabled(false);
        selectButton.setText(getText(2131820658) + " (0)");
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the visible tab's selection is used; switching tabs cancels the new tab's
                // selection anyway.
                List<FileObject> selectedList = currentFragment.getSelectedFiles();
                if(continueMode){
                    // Paths are added to a static list on FileTransferSendActivity, so an already
                    // open send screen can pick them up when this activity returns RESULT_OK.
                    FileTransferSendActivity.pendingFilePaths.addAll(toFilePaths(selectedList));
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                }else {
                    FileTransferSendActivity.start(TransferFileSelectActivity.this, selectedList);
                }
                // Runs in both modes, after the selection has been handed on and before the
                // activity closes.
                FileTransferUtils.handleSelectedFiles(selectedList);
                finish();
            }
        });
    }

    /**
     * Asks for confirmation before leaving; confirming notifies ExplorerViewHelper of the transfer
     * exit and finishes this activity, and the cancel button has no listener of its own.
     */
    private void showExitDialog() {
        AppDialog.AppDialogBuilder builder = new AppDialog.AppDialogBuilder(this);
        builder.setTitle(2131822213);
        builder.setMessage(getString(2131823201));
        builder.setConfirmButton(2131821194, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                com.pelvorix.fenlerex.view.ExplorerViewHelper.onFileTransferExit();
                finish();
            }
        });
        builder.setCancelButton(2131821187, null);
        builder.show();
    }

    /**
     * ApkFile entries are encoded as the file path, a newline, then the display name plus ".apk";
     * an ApkFile with path P and name N yields "P\nN.apk", and any other entry yields just its
     * path. The list is locked while it is iterated.
     */
    private ArrayList<String> toFilePaths(List<FileObject> list) {
        ArrayList<String> paths = new ArrayList();
        synchronized (list) {
            for (FileObject fo : list) {
                if (fo instanceof ApkFile) {
                    ApkFile apkFile = (ApkFile) fo;
                    paths.add(apkFile.getPath() + "\n" + apkFile.getName() + ".apk");
                } else {
                    paths.add(fo.getPath());
                }
            }
        }
        return paths;
    }


    /**
     * Disables each of the three action items that exists, whatever state is passed, then
     * invalidates the options menu so it is rebuilt with those flags.
     */
    public void updateMenuItems(boolean state) {
        if (clearSelectionItem != null) {
            clearSelectionItem.setEnabled(false);
        }

        if (selectAllItem != null) {
            selectAllItem.setEnabled(false);
        }

        if (invertSelectionItem != null) {
            invertSelectionItem.setEnabled(false);
        }

        invalidateOptionsMenu();
    }

    /**
     * The label is the base text followed by the selected count, and the button is enabled only
     * when that count is above zero; with 3 selected it reads "<text> (3)" and is enabled, and
     * with no current fragment it reads "(0)" and is disabled.
     */
    public void updateSelectButton() {
        String noText = getText(2131820658).toString();
        String text;
        boolean enable = false;
        if (currentFragment == null) {
            text = noText + " (" + 0 + ")";
        } else {
            text = noText + " (" + String.valueOf(currentFragment.getSelectedCount()) + ")";
            if (currentFragment.getSelectedCount() != 0) {
                enable = true;
            }
        }
        selectButton.setText(text);
        selectButton.setEnabled(enable);
    }

    /**
     * Derives the menu flags from file and selection counts; with 10 files and 10 selected,
     * clearSelectionItem is disabled and selectAllItem enabled, and with 10 files and none
     * selected the reverse holds. invertSelectionItem follows only hasFilter.
     */
    public void updateMenuState() {
        if (currentFragment == null) {
            updateMenuItems(true);
            return;
        }
        int count = currentFragment.getFileCount();
        int selectCount = currentFragment.getSelectedCount();
        boolean clearAllEnabled = count != selectCount;
        boolean selectAllEnabled = selectCount != 0;
        boolean invertSelectEnabled = currentFragment.hasFilter();
        boolean checkAllInvisible = count != 0 && selectCount == 0;
        setMenuStateAll(clearAllEnabled, selectAllEnabled, invertSelectEnabled, checkAllInvisible);
    }

    /**
     * Same as setMenuStateAll with the fourth flag fixed to true.
     */
    public void setMenuState(boolean clearAllEnabled, boolean selectAllEnabled, boolean invertSelectEnabled) {
        setMenuStateAll(clearAllEnabled, selectAllEnabled, invertSelectEnabled, true);
    }

    public void setMenuStateAll(boolean clearAllEnabled, boolean selectAllEnabled, boolean invertSelectEnabled, boolean checkAllVisible) {
        if (clearSelectionItem != null) {
            clearSelectionItem.setEnabled(clearAllEnabled);
        }

        if (selectAllItem != null) {
            selectAllItem.setEnabled(selectAllEnabled);
        }

        if (invertSelectionItem != null) {
            invertSelectionItem.setEnabled(invertSelectEnabled);
        }

        invalidateOptionsMenu();
    }

    /**
     * Single refresh point used after any selection change: button label first, then menu flags.
     */
    public void refreshState() {
        updateSelectButton();
        updateMenuState();
    }

    @Override
    public void onSelectModeExited() {
        refreshState();
    }

    @Override
    protected void addActionItems(List<ActionItem> actionItems) {
        // Clicking this item selects every file in the current fragment, then sets clear off,
        // select-all on and invert off, and updates the button count.
        clearSelectionItem = new ActionItem(2131233155, 2131820654);
        clearSelectionItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currentFragment.selectAll();
                setMenuState(false, true, false);
                updateSelectButton();
                return false;
            }
        });

        // Clicking this item cancels the current fragment's selection and sets the flags the other
        // way round; it starts disabled because nothing is selected yet.
        selectAllItem = new ActionItem(2131233151, 2131820657);
        selectAllItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currentFragment.cancelSelection();
                setMenuState(true, false, false);
                updateSelectButton();
                return false;
            }
        });
        selectAllItem.setEnabled(false);

        // Starts disabled; updateMenuState enables it only when the current fragment has a filter.
        invertSelectionItem = new ActionItem(2131233148, 2131820656);
        invertSelectionItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                currentFragment.invertSelection();
                refreshState();
                return false;
            }
        });
        invertSelectionItem.setEnabled(false);

        actionItems.add(clearSelectionItem);
        actionItems.add(selectAllItem);
        actionItems.add(invertSelectionItem);
    }

    /**
     * The fragment gets the first chance to consume back; otherwise an empty fragment back stack
     * leads to the exit dialog and a non-empty one is popped.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null && currentFragment.handleBackPressed()) {
            refreshState();
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                showExitDialog();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492941);
        setTitle(getString(2131823234));
        toolbar = (Toolbar) findViewById(2131299336);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The select button must exist before any refreshState call, since updateSelectButton
        // writes to it without a null check.
        initSelectButton();
        Intent i = getIntent();
        continueMode = i.getBooleanExtra("iscontinue", false);
        paths = getTabPaths();
        tabLayout = (TabLayout) findViewById(2131296381);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        List<String> titles = new ArrayList<>();
        // One SdcardFileFragment per storage root, each rooted at that path, with its display name
        // as the tab title.
        for (String path : paths) {
            titles.add(AppConfig.getDisplayName(path));
            SdcardFileFragment fragment = new SdcardFileFragment();
            fragment.setRootPath(path);
            fragments.add(fragment);
        }
        // These five titles must stay in the same order as the fragments added below (app, image,
        // music, video, book) so tab positions match pages.
        titles.add(getResources().getString(2131821035));
        titles.add(getResources().getString(2131821044));
        titles.add(getResources().getString(2131821042));
        titles.add(getResources().getString(2131821041));
        titles.add(getResources().getString(2131821036));

        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        viewPager = (ViewPager) findViewById(2131296382);
        fragments.add(new AppFragment());
        fragments.add(new ImageFragment());
        fragments.add(new MusicFragment());
        fragments.add(new VideoFragment());
        fragments.add(new BookFragment());
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        // Keeps one page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // If there are no storage roots, the first page is the app tab.
        currentFragment = fragments.get(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change drops the newly shown tab's selection, so a selection never
                // carries across tabs.
                currentFragment = fragments.get(position);
                currentFragment.cancelSelection();
                refreshState();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the visible tab's selection when the activity is destroyed; the adapter may be
        // null if the fragment never built it.
        if (currentFragment != null && currentFragment.getAdapter() != null) {
            currentFragment.getAdapter().clearSelection();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The menu item with this fixed id shows the exit dialog instead of the default handling.
        if (menuItem.getItemId() == 16908332) {
            showExitDialog();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        // Selection is cleared on every resume, including a return from another screen.
        if (currentFragment != null && currentFragment.getAdapter() != null) {
            currentFragment.getAdapter().clearSelection();
        }
        super.onResume();
    }

    @Override
    protected boolean isActionMenuEnabled() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Relies on actionBar having been set in onCreate, which always runs before onStart.
        actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().getHomeAsUpIndicator(getActivityContext(), 2131100504));
    }

    @Override
    public void onActionRequested(int action) {
        // Called when a fragment reports an action; it re-syncs the button and menu with the
        // fragment's selection.
        Logger.info(logTag, "TransferFileSelectActivity update confirmbth text");
        refreshState();
    }
}
