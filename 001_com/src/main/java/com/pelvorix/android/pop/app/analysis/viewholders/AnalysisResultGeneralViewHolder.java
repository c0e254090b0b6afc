/*
 * Renders a storage-analysis card made of a pie chart and a six-row legend of per-category sizes.
 * bind reads the category sizes from the result's extras into the shared sizes array, adds up the
 * storage total and works out the remainder, then builds the labels and a width limit. showContent
 * then colors the legend dots, fills each row and feeds the pie. The rows, colors and sizes all
 * share one index order: 0–5 are the categories, 6 is the remainder and 7 is the total. When the
 * result is selected and not editable, the card shows a progress bar in place of its content.
 */
package com.pelvorix.android.pop.app.analysis.viewholders;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.util.FileUtils;

import app.core.AnalysisResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnalysisResultGeneralViewHolder extends AnalysisViewHolder {

    private TextView labelView;
    private TextView sizeView;
    private LinearLayout summaryLayout;
    private LinearLayout detailLayout;
    private ProgressBar progressBar;
    private AnalysisResultGeneralPieView pieView;
    private Button actionButton;
    private String path;
    private String[] labels;
    private String sizeText;
    /**
     * Eight slots, reused across binds: six categories, the uncovered remainder at 6 and the total
     * at 7.
     */
    private long[] sizes;
    private int[] colors;
    /**
     * Upper bound, in pixels, for a legend row's label plus size text; set in bind before any row
     * is laid out.
     */
    private int maxLabelWidth;
    private TextView emptyHintView;
    private Context context;

    /**
     * Seven theme color keys: the first six match the legend rows and the seventh colors the
     * remainder slice.
     */
    private final int[] pieColors = new int[]{
            2131099727,
            2131099718,
            2131099721,
            2131099713,
            2131099732,
            2131099724,
            2131099717
    };

    /**
     * Parallel to sizeViewIds and labelViewIds: entry i of each belongs to category i of sizes.
     */
    private final int[] legendDotIds = new int[]{
            R.id.iv_image, R.id.iv_document, R.id.iv_audio,
            R.id.iv_apk, R.id.iv_video, R.id.iv_other
    };

    private final int[] sizeViewIds = new int[]{
            R.id.tv_image_size, R.id.tv_document_size, R.id.tv_audio_size,
            R.id.tv_apk_size, R.id.tv_video_size, R.id.tv_other_size
    };

    private final int[] labelViewIds = new int[]{
            R.id.tv_image, R.id.tv_document, R.id.tv_audio,
            R.id.tv_apk, R.id.tv_video, R.id.txt_other
    };

    public AnalysisResultGeneralViewHolder(View itemView) {
        super(itemView);
        initViews();
        initArrays();
    }

    private void initViews() {
        summaryLayout = itemView.findViewById(R.id.ll_general_pie);
        detailLayout = itemView.findViewById(R.id.ll_general_summary);
        actionButton = itemView.findViewById(R.id.btn_optimize_now);
        pieView = itemView.findViewById(R.id.piechart);
        progressBar = itemView.findViewById(R.id.pb_loading);
        emptyHintView = itemView.findViewById(R.id.empty_hint_image);
    }

    private void initArrays() {
        // Seven colors but only six legend dots, so applyLegendColors fills the last slot
        // separately.
        colors = new int[7];
        sizes = new long[8];
    }

    /**
     * Each dot's background must be a GradientDrawable or the cast throws; colors are resolved
     * through ThemeManager on every call.
     */
    private void applyLegendColors() {
        for (int i = 0; i < legendDotIds.length; i++) {
            GradientDrawable background = (GradientDrawable) itemView.findViewById(legendDotIds[i]).getBackground();
            colors[i] = ThemeManager.getInstance().getColor(pieColors[i]);
            background.setColor(colors[i]);
        }
        colors[colors.length - 1] = ThemeManager.getInstance().getColor(pieColors[pieColors.length - 1]);
    }

    private void updatePieChart() {
        List<Integer> colorList = new ArrayList<>();
        List<Long> sizeList = new ArrayList<>();
        float percentUsed = 0f;

        // Local paths get every color and all eight sizes, and the percentage is categories over
        // total, e.g. 30 used of 120 gives 25.
        if (PathUtils2.isLocalPath(path)) {
            for (int i = 0; i < colors.length; i++) {
                colorList.add(colors[i]);
            }

            // sums the six file categories, skipping free space (6) and total (7)
            long usedSize = 0;
            for (int i = 0; i < sizes.length; i++) {
                sizeList.add(sizes[i]);
                if (i < sizes.length - 2) {
                    usedSize += sizes[i];
                }
            }

            // A zero total would make the float division yield NaN or infinity, so the percentage
            // stays 0.
            if (sizeList.get(7) > 0) {
                percentUsed = (usedSize * 1f / sizeList.get(7)) * 100;
            }
        } else if (PathUtils2.isAppPath(path)) {
            colorList.add(colors[3]);
            colorList.add(colors[6]);
            sizeList.add(sizes[3]);
            sizeList.add(sizes[6]);
            sizeList.add(sizes[7]);
        }
        pieView.setColorAndData(colorList, sizeList, percentUsed);
    }

    @Override
    public void bind(AnalysisResult result, Context context) {
        // Kept so getScreenWidth can reach resources after bind returns.
        this.context = context;
        path = result.getDescription();

        if (result.isEditable() || !result.isSelected()) {
            long totalSize = 0l;
            List<String> allStorage = PathUtils2.getStorageRoots();
            for (String storage : allStorage) {
                // A path of "/" matches every root, so the total covers all storage.
                if (path.startsWith(storage) || path.equals("/")) {
                    long[] hostUsedAndTotal = FileUtils.getStorageStats(storage);
                    // Adds the product of the first and third stats entries for each matching
                    // root.
                    totalSize += hostUsedAndTotal[0] * hostUsedAndTotal[2];
                }
            }
            sizes[7] = totalSize;

            // Categories missing from the result count as zero; the array is reused, so it is
            // cleared first.
            Arrays.fill(sizes, 0, 6, 0L);
            if (result.getExtra("img") != null) {
                sizes[0] = (long) result.getExtra("img");
            }
            if (result.getExtra("doc") != null) {
                sizes[1] = (long) result.getExtra("doc");
            }
            if (result.getExtra("audio") != null) {
                sizes[2] = (long) result.getExtra("audio");
            }
            if (result.getExtra("apk") != null) {
                sizes[3] = (long) result.getExtra("apk");
            }
            if (result.getExtra("video") != null) {
                sizes[4] = (long) result.getExtra("video");
            }
            if (result.getExtra("other") != null) {
                sizes[5] = (long) result.getExtra("other");
            }

            // index 6 holds the space not covered by any category
            sizes[6] = sizes[7] - (sizes[0] + sizes[1] + sizes[2] + sizes[3] + sizes[4] + sizes[5]);
            // If the categories exceed the measured total, the remainder is clamped to 0 and the
            // total is raised to the category sum, e.g. total 100 and categories 120 give 0 and
            // 120.
            if (sizes[6] < 0) {
                sizes[6] = 0;
                sizes[7] = sizes[0] + sizes[1] + sizes[2] + sizes[3] + sizes[4] + sizes[5];
            }

            labels = new String[]{context.getString(2131821326),
                    context.getString(2131821323),
                    context.getString(2131821322),
                    context.getString(2131821321),
                    context.getString(2131821327),
                    context.getString(2131821325),
                    context.getString(2131823000)};

            // Screen width minus the pie and twice each of four margins; e.g. 1080 − 400 −
            // 2×(10+20+30+40) = 480, which gives maxLabelWidth 240.
            int totalWidth = getScreenWidth() - pieView.getLayoutParams().width
                    - context.getResources().getDimensionPixelSize(2131165393) * 2
                    - context.getResources().getDimensionPixelSize(2131165456) * 2
                    - context.getResources().getDimensionPixelSize(2131165437) * 2
                    - context.getResources().getDimensionPixelSize(2131165368) * 2;
            maxLabelWidth = totalWidth / 2;

            String description = result.getDescription();
            // The hint shows for non-local descriptions and for "/".
            if (!PathUtils2.isLocalPath(description) || description.equals("/")) {
                emptyHintView.setVisibility(View.VISIBLE);
                emptyHintView.setText(context.getString(2131820712));
            } else {
                emptyHintView.setVisibility(View.GONE);
            }

            showContent();
        } else {
            summaryLayout.setVisibility(View.INVISIBLE);
            detailLayout.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showContent() {
        summaryLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Colors must be filled before updatePieChart reads them, and labels and maxLabelWidth
        // must already be set by bind.
        applyLegendColors();

        for (int i = 0; i < labelViewIds.length; i++) {
            bindLegendRow(i);
        }

        updatePieChart();
    }

    private int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private void bindLegendRow(int index) {
        // sizeText is rebuilt on every call, so no earlier row's short form carries over.
        sizeText = " " + FileUtils.formatSize(sizes[index]);

        labelView = itemView.findViewById(labelViewIds[index]);
        sizeView = itemView.findViewById(sizeViewIds[index]);

        int labelWidth = Math.round(labelView.getPaint().measureText(labels[index]));
        int sizeWidth = Math.round(sizeView.getPaint().measureText(sizeText));
        // The last row is never resized or shortened.
        if (index != labelViewIds.length - 1) {
            // With a max of 240, a 180-pixel label and a 90-pixel size text, the label is narrowed
            // to 150; with a 250-pixel size text the leftover is negative, so the size switches to
            // its short format and the label keeps its width.
            if (labelWidth + sizeWidth > maxLabelWidth) {
                int newLabelWidth = maxLabelWidth - sizeWidth;
                if (newLabelWidth > 0) {
                    ViewGroup.LayoutParams layoutParams = labelView.getLayoutParams();
                    layoutParams.width = newLabelWidth;
                    labelView.setLayoutParams(layoutParams);
                } else {
                    sizeText = " " + FileUtils.formatSizeShort(sizes[index]);
                }
            }
        }

        sizeView.setText(sizeText);
        labelView.setText(labels[index]);
    }
}
