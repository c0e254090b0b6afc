/*
 * Base for analysis-list rows. Each subclass fills its views from an AnalysisResult in bind, and
 * the shared helpers toggle text and progress views and load file icons.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.R;
import com.pelvorix.fs.FileObject;

import app.core.FileIconHelper;
import app.core.AnalysisResult;

public abstract class AnalysisViewHolder extends RecyclerView.ViewHolder {

    public AnalysisViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called by the list for each result; receives the context needed for resources.
     */
    public abstract void bind(AnalysisResult result, Context context);

    /**
     * Null or empty values hide the view entirely instead of showing blank text.
     */
    public void setTextOrHide(TextView textView, String value) {
        if (TextUtils.isEmpty(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(value);
        }
    }

    protected void showProgress() {
        // The lookup can return null in layouts without this bar, and in that case nothing
        // happens.
        ProgressBar progressBar = itemView.findViewById(R.id.pb_progress);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        ProgressBar progressBar = itemView.findViewById(R.id.pb_progress);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void loadIcon(FileObject fileInfo, ImageView imageView) {
        // Thumbnail types load from the display path, with the icon key also passed; all other
        // files load by the icon key alone.
        if (FileIconHelper.isThumbnailType(fileInfo)) {
            IconLoader.loadThumbnail(fileInfo.getDisplayPath(), imageView, fileInfo, FileIconHelper.getIconKey(fileInfo));
        } else {
            IconLoader.loadIcon(FileIconHelper.getIconKey(fileInfo), imageView, fileInfo);
        }
    }
}
