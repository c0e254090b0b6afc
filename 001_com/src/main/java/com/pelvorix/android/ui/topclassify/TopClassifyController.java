package com.pelvorix.android.ui.topclassify;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.homepage.HomeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The transfer page's row of received kinds (apps, pictures, music, videos, others), each with
 * the count of files received lately (FileTransferPageView gives the counts); a tap opens that kind's list in the page.
 */
public class TopClassifyController {
    /** The title of each kind, by its type (1 to 5, as FileTransferManager.getFileType gives it). */
    public static final int[] TITLES = {0, R.string.category_apk, R.string.category_picture,
            R.string.category_music, R.string.category_video, R.string.other};
    private static final int[] ICONS = {0, R.drawable.analysis_general_dot_apk, R.drawable.analysis_general_dot_image,
            R.drawable.analysis_general_dot_audio, R.drawable.analysis_general_dot_video, R.drawable.analysis_general_dot_other};

    private final Context context;
    private final List<View> rows;
    private final List<TextView> titleViews = new ArrayList<>();

    public TopClassifyController(String name, Context context, RecyclerView.Adapter adapter) {
        this.context = context;
        List<HomeItem> items = new ArrayList<>();
        for (int type = 1; type < TITLES.length; type++) {
            items.add(new HomeItem(String.valueOf(type), ICONS[type], TITLES[type], null));
        }
        rows = TopClassifyManager.createRows(context, items, item -> open(Integer.parseInt(item.path)));
        // the five kinds make one row
        for (int i = 0; i < TITLES.length - 1; i++) {
            titleViews.add((TextView) ((ViewGroup) rows.get(0)).getChildAt(i).findViewById(R.id.title));
        }
    }

    /** Opens the kind's list in the transfer page. */
    private void open(int type) {
        FileExplorerActivity.getInstance().getCurrentFileGrid().browseTo(new ClassifyPathItem(type, context.getString(TITLES[type])));
    }

    public List<View> getClassifyData() {
        return rows;
    }

    /** Shows each kind's count of new files after its title (none when there are none). */
    public void setCategoryCounts(Map<Integer, Integer> counts) {
        for (int type = 1; type < TITLES.length; type++) {
            Integer count = counts.get(type);
            String title = context.getString(TITLES[type]);
            titleViews.get(type - 1).setText(count == null || count == 0 ? title : title + " (" + count + ")");
        }
    }
}
