package com.pelvorix.android.ui.topclassify;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.editor.PopNoteEditor;
import com.pelvorix.android.pop.app.videoeditor.VideoEditorHelper;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.homepage.HomeAdapter;
import com.pelvorix.android.ui.homepage.HomeEntries;
import com.pelvorix.android.ui.homepage.HomeItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home page's shortcut grid: the shortcuts HomeEntries shows, in rows of five, each opening
 * its path in the explorer ("type_all" opens the shortcut editor, "noteeditor" the note editor,
 * the "type_v_" video tools the picker that leads to the editor, the join or the GIF screen).
 * It is rebuilt when the user's shortcuts change.
 */
public class TopClassifyManager implements HomeEntries.ShortcutsChangeListener {
    private static final int COLUMNS = 5;

    private final Context context;
    private final RecyclerView.Adapter adapter;
    private final List<View> rows = new ArrayList<>();
    private String[] shownKeys;

    public TopClassifyManager(String name, Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        this.adapter = adapter;
        refresh();
        HomeEntries.getInstance().addListener(this);
    }

    public boolean isDisabled() {
        return rows.isEmpty();
    }

    public List<View> getItems() {
        return rows;
    }

    public void refresh() {
        rows.clear();
        shownKeys = HomeEntries.getInstance().getTypeKeys();
        rows.addAll(createRows(context, HomeEntries.getInstance().getVisibleEntries(true), item -> open(context, item.path)));
    }

    public interface OnItemClickListener {
        void onItemClick(HomeItem item);
    }

    /** The items as rows of five icons with their titles; a tap on one goes to the listener. */
    public static List<View> createRows(Context context, List<HomeItem> items, OnItemClickListener listener) {
        List<View> rows = new ArrayList<>();
        LinearLayout row = null;
        for (HomeItem item : items) {
            if (row == null || row.getChildCount() == COLUMNS) {
                row = new LinearLayout(context);
                rows.add(row);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.classify_item, null);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(item.iconId);
            ((TextView) view.findViewById(R.id.title)).setText(item.titleId);
            view.setOnClickListener(v -> listener.onItemClick(item));
            row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // The last row keeps the columns' width.
        while (row != null && row.getChildCount() < COLUMNS) {
            row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
        }
        return rows;
    }

    /**
     * Rebuilds the grid when the shortcut keys changed since it was built, and has the home list
     * bind it again.
     */
    public void onResume() {
        if (!Arrays.equals(shownKeys, HomeEntries.getInstance().getTypeKeys())) {
            refresh();
            if (adapter instanceof HomeAdapter) {
                ((HomeAdapter) adapter).updateLogHeader(-1);
            }
        }
    }

    @Override
    public void onShortcutsChanged(String[] types) {
        onResume();
    }

    public void release() {
        HomeEntries.getInstance().removeListener(this);
    }

    /** Opens a shortcut's path in the explorer, or its screen. */
    public static void open(Context context, String path) {
        if ("type_all".equals(path)) {
            FileExplorerActivity.getInstance().openPath("function://");
        } else if ("noteeditor".equals(path)) {
            context.startActivity(new Intent(context, PopNoteEditor.class));
        } else if ("type_v_edit".equals(path)) {
            VideoEditorHelper.pickVideoToEdit(FileExplorerActivity.getInstance());
        } else if ("type_v_stitch".equals(path)) {
            VideoEditorHelper.pickMediaToMerge(FileExplorerActivity.getInstance());
        } else if ("type_v_to_gif".equals(path)) {
            VideoEditorHelper.pickVideoToOpen(FileExplorerActivity.getInstance());
        } else {
            FileExplorerActivity.getInstance().openPath(path);
        }
    }
}
