/*
 * Shows the daily new-files report. On creation it looks up its views and asks the shared manager
 * to load the report; when the callback delivers it, the screen fills the item list, the
 * percentage chart and the summary line, then hides the progress bar. Tapping a list item
 * highlights the matching chart sector, and the detail button leaves for the analysis scene. The
 * background follows the current weekday, and leaving the screen releases the manager's loader.
 */
package com.pelvorix.android.pop.app.analysis.daily;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.daily.view.DailyChartView;
import com.pelvorix.android.pop.app.analysis.daily.view.DailyListView;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.Logger;

import app.core.DailyFileReport;
import app.core.DailyItem;
import app.core.DailyReport;

import java.util.Date;
import java.util.List;

public class NewFileDailyActivity extends ESActivity implements DailyListView.ItemClickListener {

    private DailyListView listView;
    private ProgressBar progressBar;
    private TextView summaryText; // 统计数据
    private TextView detailButton;
    private View chartContainer;
    private DailyChartView chartView;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_daily);

        // Views must be looked up before loading, because the load callbacks write to the progress
        // bar, list, chart and summary fields.
        findViews();
        loadReport();
        StatisticsManager.getInstance().logCount("storagedailyrepory_page_show");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DailyAnalysisManager.getInstance().release();
    }

    /**
     * With new files, the file count is wrapped in a font tag so Html.fromHtml renders it in a
     * highlight colour inside the formatted summary string. Without new files, a fixed
     * no-new-files message is shown.
     */
    private void bindSummary(DailyReport report) {
        if (report.hasNewFiles) {
            String fileStr = "<font color='#f5d762'>" + report.getFileCountText() + "</font>";
            Spanned sp = Html.fromHtml(getString(R.string.daily_new_detail_summary, fileStr, report.getSizeText()));
            summaryText.setText(sp);
        } else {
            summaryText.setText(R.string.daily_no_new_file);
        }
    }

    /**
     * The container starts invisible in findViews and is shown only once a report arrives. A max
     * size of 0 leaves only the chart's own measure limits, while without new files the chart is
     * further capped to the chart-size dimension. The first sector is selected by default.
     */
    private void bindChart(DailyReport report) {
        chartContainer.setVisibility(View.VISIBLE);
        if (report.hasNewFiles) {
            chartView.setMaxSize(0);
        } else {
            chartView.setMaxSizeRes(R.dimen.daily_chart_size);
        }
        chartView.setData(report.percents, 0);
    }

    private void bindReport(DailyReport report) {
        bindList(report.getItems());
        bindChart(report);
        bindSummary(report);
    }

    /**
     * A null or empty list hides the list view entirely instead of leaving an empty block.
     */
    private void bindList(List<DailyItem> items) {
        if (items == null || items.isEmpty()) {
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            listView.setItems(items);
            listView.setOnItemClickListener(this);
        }
    }

    /**
     * Progress is shown on onStart and hidden only after the report is bound in onResult. The
     * background is set right after the load request is issued, without waiting for the result.
     */
    private void loadReport() {
        DailyAnalysisManager.getInstance().loadData(new DailyFileReport.LoadCallback() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(DailyReport report) {
                bindReport(report);
                progressBar.setVisibility(View.GONE);
            }
        });

        updateBackground();
    }

    private void findViews() {
        listView = (DailyListView) findViewById(R.id.list_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        summaryText = (TextView) findViewById(R.id.summary_text);
        summaryText.setText("");
        detailButton = (TextView) findViewById(R.id.detail_button);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().logCount("storagedailyrepory_page_anlyze");
                DailyAnalysisManager.getInstance().openAnalysisScene(NewFileDailyActivity.this);
            }
        });
        chartContainer = findViewById(R.id.chart_container);
        // INVISIBLE keeps the chart's space in the layout while there is no data yet.
        chartContainer.setVisibility(View.INVISIBLE);
        chartView = (DailyChartView) findViewById(R.id.chart_view);
        rootLayout = (RelativeLayout) findViewById(R.id.root_view);
    }

    /**
     * Picks the background drawable matching today's day of week.
     */
    private void updateBackground() {
        Date localTime = new Date();
        int weekIndex = DailyAnalysisManager.getDayOfWeekIndex(localTime);
        // Index 0 is Sunday and 6 is Saturday, as produced by getDayOfWeekIndex; for example, a
        // Wednesday gives 3 and picks the Wednesday drawable.
        switch (weekIndex) {
            case 1: {
                rootLayout.setBackgroundResource(R.drawable.daily_mon_bg);
                break;
            }
            case 2: {
                rootLayout.setBackgroundResource(R.drawable.daily_tues_bg);
                break;
            }
            case 3: {
                rootLayout.setBackgroundResource(R.drawable.daily_wed_bg);
                break;
            }
            case 4: {
                rootLayout.setBackgroundResource(R.drawable.daily_tur_bg);
                break;
            }
            case 5: {
                rootLayout.setBackgroundResource(R.drawable.daily_fri_bg);
                break;
            }
            case 6: {
                rootLayout.setBackgroundResource(R.drawable.daily_sat_bg);
                break;
            }
            case 0: {
                rootLayout.setBackgroundResource(R.drawable.daily_sun_bg);
                break;
            }
        }
    }

    @Override
    public void onItemSelected(DailyItem item) {
        Logger.debug("onItemClicked", "index = " + item.index);
        if (chartView != null) {
            chartView.setSelectedIndex(item.index);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DailyAnalysisManager.getInstance().release();
    }
}
