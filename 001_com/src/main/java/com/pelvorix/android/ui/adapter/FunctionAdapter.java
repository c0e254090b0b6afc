package com.pelvorix.android.ui.adapter;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.ui.homepage.HomeItem;
import com.pelvorix.android.ui.topclassify.TopClassifyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The home shortcut editor's sections, one row each: the user's shortcuts first, then every
 * shortcut by group. A tap opens the shortcut; in edit mode a tap on one of the user's shortcuts
 * takes it off, and a tap on another group's shortcut adds it (nine at most).
 */
public class FunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int MAX_SHORTCUTS = 9;

    private List<Pair<String, List<HomeItem>>> sections;
    private final List<HomeItem> selected = new ArrayList<>();
    private boolean editMode;

    public FunctionAdapter(List<Pair<String, List<HomeItem>>> sections) {
        setSections(sections);
    }

    /** Shows the sections; the first one's shortcuts become the selection being edited. */
    public void setSections(List<Pair<String, List<HomeItem>>> sections) {
        this.sections = sections;
        selected.clear();
        selected.addAll(sections.get(0).second);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public List<String> getSelectedKeys() {
        List<String> keys = new ArrayList<>();
        for (HomeItem item : selected) {
            keys.add(item.title);
        }
        return keys;
    }

    private void onItemClick(View view, int section, HomeItem item) {
        if (!editMode) {
            TopClassifyManager.open(view.getContext(), item.path);
            return;
        }
        if (section == 0) {
            selected.remove(item);
        } else if (!selected.contains(item) && selected.size() < MAX_SHORTCUTS) {
            selected.add(item);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout sectionView = new LinearLayout(parent.getContext());
        sectionView.setOrientation(LinearLayout.VERTICAL);
        sectionView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(sectionView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LinearLayout sectionView = (LinearLayout) holder.itemView;
        sectionView.removeAllViews();
        String title = sections.get(position).first;
        if (title != null && !title.isEmpty()) {
            TextView titleView = new TextView(sectionView.getContext());
            titleView.setText(title);
            titleView.setPadding(24, 24, 24, 8);
            sectionView.addView(titleView);
        }
        List<HomeItem> items = position == 0 ? selected : sections.get(position).second;
        for (View row : TopClassifyManager.createRows(sectionView.getContext(), items,
                item -> onItemClick(sectionView, position, item))) {
            sectionView.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }
}
