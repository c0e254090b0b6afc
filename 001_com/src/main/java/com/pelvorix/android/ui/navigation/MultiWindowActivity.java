/*
 * Shows the open file-explorer windows as a grid of twelve tile slots and lets the user add a
 * window, open the default-window settings, or close every window except the active one. The
 * window list always comes from the FileExplorerActivity instance through getWindowList, and each
 * action that changes windows is passed back to that instance. onCreate wires the buttons and a
 * main-thread Handler, then 200 ms later init builds the tiles for the current orientation and
 * updateGrids shows one tile per window. The same Handler is given to every tile; a message it
 * receives either switches to a window and finishes, or closes one and refreshes the grid. A
 * configuration change clears the tiles and rebuilds them in the same init-then-updateGrids order.
 */
package com.pelvorix.android.ui.navigation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.DefaultWindowSetting;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dialog.ChoiceDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.PopMultiWindowGrid;
import com.pelvorix.android.ui.view.ToastUtils;

import app.core.PremiumManager;
import app.core.WindowList;

import java.util.ArrayList;
import java.util.List;

public class MultiWindowActivity extends HomeAsBackActivity {
    /**
     * Set in onCreate and onConfigurationChanged; it picks the row layout in init and the padding
     * width in updateGrids.
     */
    private boolean portrait;
    private TextView addWindowButton;
    private TextView settingsButton;
    private TextView closeAllButton;
    private FrameLayout gridContainer;
    private View gridView;
    /**
     * Tiles in position order, appended by init through addGrid; updateGrids indexes it by window
     * index, so entry i shows window i.
     */
    private List<PopMultiWindowGrid> gridList = new ArrayList<PopMultiWindowGrid>();
    /**
     * Created in onCreate on the main thread; it runs the delayed first build, the close-all work,
     * the rebuild after a configuration change and the messages from the tiles.
     */
    private Handler handler;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_button:
                    if (getWindowList() == null) {
                        return;
                    }

                    // Caps the list at twelve windows, the same number of slots init creates in
                    // either orientation (6 rows of 2, or 3 rows of 4).
                    if (getWindowList().size() >= 12) {
                        ToastUtils.show(MultiWindowActivity.this, R.string.multiwindow_add_msg2, Toast.LENGTH_SHORT);
                    } else {
                        ChoiceDialog window = new ChoiceDialog(MultiWindowActivity.this);
                        window.setOnChoiceListener(new ChoiceDialog.OnChoiceListener() {
                            @Override
                            public void onChoose(int index, String path) {
                                FileExplorerActivity explorer = FileExplorerActivity.getInstance();
                                explorer.openWindow(path);
                                finish();
                            }
                        });
                        window.show();
                    }
                    break;
                case R.id.settings_button:
                    Intent intent = new Intent(MultiWindowActivity.this, DefaultWindowSetting.class);
                    startActivity(intent);
                    break;
                case R.id.close_all_button:
                    AppDialog.Builder builder = new AppDialog.Builder(
                            MultiWindowActivity.this);
                    builder.setTitle(R.string.dialog_info);
                    builder.setMessage(R.string.multiwindow_delete_msg);
                    builder.setNegativeButton(R.string.confirm_cancel, null);
                    builder.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog and this screen are dismissed first, and the closing
                            // itself is posted so it runs on a later pass of the main thread's
                            // queue.
                            dialog.dismiss();
                            finish();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    WindowList list = getWindowList();
                                    if (list == null) {
                                        return;
                                    }

                                    // Home page windows are only closed for premium users
                                    boolean isPlusUser = PremiumManager.getInstance().isPremiumUser();
                                    int activeIndex = list.getCurrentIndex();
                                    // Walks from the last index down, so if closing window i
                                    // removes it from the list, the indices still to visit are
                                    // unaffected, and activeIndex is compared before any lower
                                    // window is closed. Example: five windows, active 2, free
                                    // user, home page at 0: windows 4, 3 and 1 close, 2 is
                                    // skipped, 0 stays.
                                    for (int i = list.size() - 1; i >= 0; --i) {
                                        boolean isHomePage = "#home_page#".equals(list.get(i).getPath());
                                        if (i == activeIndex) {
                                            continue;
                                        } else {
                                            if (isPlusUser || !isHomePage) {
                                                FileExplorerActivity explorer = FileExplorerActivity.getInstance();
                                                explorer.closeWindow(i);
                                            }
                                        }
                                    }

                                }
                            });
                        }
                    });
                    builder.show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiwindow_layout);
        setTitle(R.string.multiwindow_title);

        gridContainer = (FrameLayout) findViewById(R.id.grid_container);

        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        addWindowButton = (TextView) findViewById(R.id.add_button);
        settingsButton = (TextView) findViewById(R.id.settings_button);
        closeAllButton = (TextView) findViewById(R.id.close_all_button);
        addWindowButton.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);
        closeAllButton.setOnClickListener(clickListener);
        addWindowButton.setFocusable(true);
        settingsButton.setFocusable(true);
        closeAllButton.setFocusable(true);

        // Messages carry an action in what and a window index in arg1; if the explorer is gone
        // when one arrives, this screen just finishes.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Message message = new Message();
                message.what = msg.what;
                message.arg1 = msg.arg1;
                if (getWindowList() == null) {
                    finish();
                    return;
                }
                if (msg.what == 1) {
                    int windowIndex = msg.arg1;
                    int lastIndex = getWindowList().getCurrentIndex();
                }
                // 1: switch to the window, 2: close the window
                if (msg.what == 1) {
                    FileExplorerActivity explorer = FileExplorerActivity.getInstance();
                    explorer.switchToWindow(msg.arg1);
                    finish();
                } else if (msg.what == 2) {
                    FileExplorerActivity explorer = FileExplorerActivity.getInstance();
                    explorer.closeWindow(msg.arg1);
                    updateGrids();
                }
            }
        };

        // Delays the first build by 200 ms so it runs after onCreate returns; updateGrids must
        // follow init because it reads the gridList and gridView that init fills.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
                updateGrids();
            }
        }, 200);
    }

    /**
     * Appends to gridList, so it must start from an empty list; onConfigurationChanged clears the
     * list and the container before calling it again.
     */
    private void init() {
        gridView = ThemedLayoutInflater.from(this).inflate(R.layout.multiwindows_grids, null);

        LinearLayout group;
        PopMultiWindowGrid grid;
        // Positions are numbered row by row: portrait row i holds 2i and 2i+1, landscape row i
        // holds 4i to 4i+3, so both layouts cover positions 0 to 11.
        if (portrait) {
            LinearLayout[] groups = new LinearLayout[] {
                    (LinearLayout) gridView.findViewById(R.id.item1),
                    (LinearLayout) gridView.findViewById(R.id.item2),
                    (LinearLayout) gridView.findViewById(R.id.item3),
                    (LinearLayout) gridView.findViewById(R.id.item4),
                    (LinearLayout) gridView.findViewById(R.id.item5),
                    (LinearLayout) gridView.findViewById(R.id.item6),
            };

            for (int i = 0; i < 6; ++i) {
                group = groups[i];
                grid = (PopMultiWindowGrid)group.findViewById(R.id.grid_item1);
                // Example: portrait row 3 gives positions 6 and 7.
                addGrid(grid, i * 2 + 0);
                grid = (PopMultiWindowGrid)group.findViewById(R.id.grid_item2);
                addGrid(grid, i * 2 + 1);
            }
        } else {
            LinearLayout[] groups = new LinearLayout[] {
                    (LinearLayout) gridView.findViewById(R.id.item1),
                    (LinearLayout) gridView.findViewById(R.id.item2),
                    (LinearLayout) gridView.findViewById(R.id.item3),
            };

            for (int i = 0; i < 3; ++i) {
                group = groups[i];
                grid = (PopMultiWindowGrid)group.findViewById(R.id.grid_item1);
                // Example: landscape row 2 gives positions 8, 9, 10 and 11.
                addGrid(grid, i * 4 + 0);
                grid = (PopMultiWindowGrid)group.findViewById(R.id.grid_item2);
                addGrid(grid, i * 4 + 1);
                grid = (PopMultiWindowGrid)group.findViewById(R.id.grid_item3);
                addGrid(grid, i * 4 + 2);
                grid = (PopMultiWindowGrid)group.findViewById(R.id.grid_item4);
                addGrid(grid, i * 4 + 3);
            }
        }

        // Every tile gets the same handler, which is how tile actions reach handleMessage in
        // onCreate.
        for (PopMultiWindowGrid g : gridList) {
            g.setHandler(handler);
        }

        gridContainer.addView(gridView);
    }

    /**
     * Tiles that the layout lacks are skipped; the ones added start hidden until updateGrids
     * decides which to show.
     */
    private void addGrid(PopMultiWindowGrid grid, int position) {
        if (grid == null) return;

        gridList.add(grid);
        grid.setPosition(position);
        grid.setVisibility(View.GONE);
    }

    /**
     * Shows the first count tiles and binds each with the active index, then blanks or hides the
     * rest. An index error from gridList, for example while it is still empty before init has run,
     * is caught and only printed.
     */
    public void updateGrids() {
        try {
            if (getWindowList() == null) return;
            int count = getWindowList().size();
            int currentIndex = getWindowList().getCurrentIndex();

            for (int i = 0; i < count; ++i) {
                PopMultiWindowGrid grid = gridList.get(i);
                grid.setVisibility(View.VISIBLE);
                grid.bindItem(currentIndex);
            }

            // last index of the padded row; placeholders up to it stay invisible
            int listSize = 0;
            // Portrait with 3 windows: 3 % 2 = 1, so listSize = 3 + 1 - 1 = 3; tile 3 stays
            // INVISIBLE to keep the last row's width, and tiles 4 to 11 are GONE. Landscape with
            // 5: listSize = 5 + 3 - 1 = 7, so tiles 5 to 7 stay INVISIBLE. Full rows leave
            // listSize at 0, so every tile from count on is GONE; with count 0, tile 0 alone stays
            // INVISIBLE.
            if (portrait) {
                if (count % 2 > 0) {
                    listSize = count + (2 - count % 2) - 1;
                }
            } else {
                if (count % 4 > 0) {
                    listSize = count + (4 - count % 4) - 1;
                }
            }

            for (int i = count; i < gridList.size(); ++i) {
                if (i > listSize) {
                    gridList.get(i).setVisibility(View.GONE);
                } else {
                    gridList.get(i).setVisibility(View.INVISIBLE);
                }
            }

            gridView.requestFocus();
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected boolean shouldShowToolbarMenu() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        gridList.clear();
        gridContainer.removeAllViews();

        handler.post(new Runnable() {
            @Override
            public void run() {
                init();
                updateGrids();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tints the back arrow with the toolbar back-button color each time the screen starts.
        getSupportActionBar().setHomeAsUpIndicator(ThemeManager.getInstance().getTintedDrawable(getBackDrawable(), R.color.toolbar_back_button));
    }

    /**
     * Returns null when no FileExplorerActivity instance exists; every caller in this class checks
     * for that before using the list.
     */
    public WindowList getWindowList() {
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        if (explorer != null) return explorer.getWindowList();
        return null;
    }
}
