package com.pelvorix.android.pop.app.analysis.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CardRegistry;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisResultDetailActivity;
import com.pelvorix.android.pop.app.analysis.viewholders.AnalysisResultGeneralViewHolder;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.util.FileUtils;

import app.core.AnalysisResult;
import app.core.BaseItem;
import app.core.JunkFileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The result list of the analysis page: one row per kind of result (new, duplicate, large,
 * redundant files, app folders ...) with its count and size; a tap opens the result's screen. The
 * overview comes as a pie of the space each type of file takes.
 */
public class AnalysisResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Extras of an entry that the analysis filled: its file count and bytes. */
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_SIZE = "size";
    /** The overview's label; the analysis puts the bytes of each type on it ("img", "doc", ...). */
    public static final String LABEL_OVERVIEW = "pandect";
    private static final int TYPE_OVERVIEW = 1;

    private final Context context;
    private final List<AnalysisResult> results = new ArrayList<>();
    private final List<BaseItem> cards = new ArrayList<>();
    public String openFrom = "";

    public AnalysisResultAdapter(Context context) {
        this.context = context;
    }

    /** Shows the entries that have a screen of their own. */
    public void setResults(List<AnalysisResult> records) {
        results.clear();
        for (AnalysisResult result : records) {
            addIfShown(result);
        }
        notifyDataSetChanged();
    }

    public void addResult(AnalysisResult result) {
        int index = results.indexOf(result);
        if (index >= 0) {
            notifyItemChanged(index);
        } else if (addIfShown(result)) {
            notifyItemInserted(results.size() - 1);
        }
    }

    public void addResults(Object[] items) {
        for (Object item : items) {
            addResult((AnalysisResult) item);
        }
    }

    private boolean addIfShown(AnalysisResult result) {
        // the junk row leads to the cleaner, the permission row to its own list: neither has a count
        if (result.getExtra(EXTRA_COUNT) == null && result.getExtra("other") == null && !(result instanceof JunkFileItem)
                && !"sensitive_permission".equals(result.getLabel())) {
            return false;
        }
        results.add(result);
        return true;
    }

    /** Asks for the page's cards (the code's own card channel). */
    public void loadCards(String key, boolean force) {
        CardRegistry.getInstance().requestCards(key, force, items -> cards.addAll(items));
    }

    public void release() {
        cards.clear();
    }

    public void destroy() {
        results.clear();
        cards.clear();
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public AnalysisResult getResult(int position) {
        return results.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return LABEL_OVERVIEW.equals(results.get(position).getLabel()) ? TYPE_OVERVIEW : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_OVERVIEW) {
            return new AnalysisResultGeneralViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.analysis_result_general, parent, false));
        }
        return new ResultHolder(LayoutInflater.from(context).inflate(R.layout.analysis_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final AnalysisResult result = results.get(position);
        if (viewHolder instanceof AnalysisResultGeneralViewHolder) {
            ((AnalysisResultGeneralViewHolder) viewHolder).bind(result, context);
            return;
        }
        ResultHolder holder = (ResultHolder) viewHolder;
        final String title = result.getSubtitle();
        holder.title.setText(title);
        holder.summary.setText(result.getExtra(EXTRA_COUNT) == null ? "" : context.getString(R.string.analysis_result_summary,
                result.getExtra(EXTRA_COUNT), FileUtils.formatSize((Long) result.getExtra(EXTRA_SIZE))));
        holder.itemView.setOnClickListener(v -> {
            if (result instanceof JunkFileItem && FileExplorerActivity.getInstance() != null) {
                FileExplorerActivity.getInstance().openPath("clean://");
            } else {
                AnalysisResultDetailActivity.start(context, result.getDescription(), result.getLabel(), result.getCategory(), title);
            }
        });
    }

    static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView summary;

        ResultHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            summary = itemView.findViewById(R.id.summary);
        }
    }
}
