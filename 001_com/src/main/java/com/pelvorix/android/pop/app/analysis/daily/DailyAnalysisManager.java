/*
 * A process-wide singleton that owns the daily report loader and opens the screens of the daily
 * file report. Callers get it through getInstance, pass a callback to loadData, and call release
 * when the report screen goes away. It also turns a date into a 0–6 weekday index used to pick
 * per-day visuals.
 */
package com.pelvorix.android.pop.app.analysis.daily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.DailyCounter;

import app.core.DailyFileReport;

import java.util.Calendar;
import java.util.Date;

public class DailyAnalysisManager {
    private static DailyAnalysisManager instance;
    private DailyFileReport loader;

    /**
     * Double-checked locking creates the one instance lazily on the first call.
     */
    public static DailyAnalysisManager getInstance() {
        if (instance == null) {
            synchronized (DailyAnalysisManager.class) {
                if (instance == null) {
                    instance = new DailyAnalysisManager();
                }
            }
        }
        return instance;
    }

    private DailyAnalysisManager () {
        loader = new DailyFileReport();

        new DailyCounter("daily_cms_status");
    }

    public void release() {
        loader.release();
    }

    public void loadData(DailyFileReport.LoadCallback callback) {
        loader.load(callback);
    }

    /**
     * Opens the file explorer with the analysis-scene action and finishes the calling activity, so
     * back does not return to it.
     */
    public void openAnalysisScene(Activity activity) {
        Intent intent = new Intent(activity, FileExplorerActivity.class);
        intent.setAction("com.pelvorix.android.pop.app.analysis.AnalysisSceneDialog");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public void openDailyReport(Context context) {
        Intent intent = new Intent(context, NewFileDailyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Calendar reports Sunday as 1 through Saturday as 7, so subtracting one gives Sunday 0,
     * Monday 1 and Saturday 6. A value below 1 is clamped to Sunday.
     */
    public static int getDayOfWeekIndex(Date date) {
        int[] WeekIndex = {0, 1, 2, 3, 4, 5, 6};

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayIndex = cal.get(Calendar.DAY_OF_WEEK);
        if (dayIndex < 1) {
            dayIndex = 1;
        }
        return WeekIndex[dayIndex - 1];
    }
}
