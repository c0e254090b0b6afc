package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.homepage.HomeAdapter;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The home page's storage panel: one row for each storage volume, with its used and total space
 * and a bar; a tap on a row opens the volume. The listener hears the first volume's space.
 */
public class HomePanel {

    /** Space of one storage volume, in bytes. */
    public static class PathInfo {
        public String path;
        public long usedBytes;
        public long totalBytes;
    }

    public interface InfoListener {
        void onInfoUpdated(boolean pathChanged, PathInfo pathInfo);
    }

    private final FileExplorerActivity activity;
    private InfoListener listener;
    private LinearLayout container;
    private final List<ProgressBar> bars = new ArrayList<>();
    private PathInfo last;
    private int progressColor;

    public HomePanel(FileExplorerActivity activity, HomeAdapter adapter) {
        this.activity = activity;
    }

    public void setListener(InfoListener listener) {
        this.listener = listener;
    }

    public void attach(LinearLayout container) {
        this.container = container;
    }

    /** Builds the rows again from the volumes now mounted. */
    public void populate() {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        bars.clear();
        PathInfo first = null;
        for (String path : PathUtils2.getStoragePaths()) {
            PathInfo info = readInfo(path);
            if (info.totalBytes <= 0) {
                continue;
            }
            if (first == null) {
                first = info;
            }
            container.addView(createRow(info));
        }
        if (listener != null) {
            boolean changed = first != null && (last == null || last.usedBytes != first.usedBytes
                    || last.totalBytes != first.totalBytes);
            last = first;
            listener.onInfoUpdated(changed, first);
        }
    }

    public void refresh() {
        populate();
    }

    /** Forgets the last reading, so the next refresh reports the space as changed. */
    public void refreshAll() {
        last = null;
    }

    public void updateProgress(int color) {
        progressColor = color;
        for (ProgressBar bar : bars) {
            bar.getProgressDrawable().setTint(color);
        }
    }

    private static PathInfo readInfo(String path) {
        File file = new File(path);
        PathInfo info = new PathInfo();
        info.path = path;
        info.totalBytes = file.getTotalSpace();
        info.usedBytes = info.totalBytes - file.getUsableSpace();
        return info;
    }

    private View createRow(final PathInfo info) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText(PathUtils2.getFileName(info.path) + "  " + FileUtils.formatSize(info.usedBytes)
                + " / " + FileUtils.formatSize(info.totalBytes));
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setProgress((int) (info.usedBytes * 100 / info.totalBytes));
        if (progressColor != 0) {
            bar.getProgressDrawable().setTint(progressColor);
        }
        bars.add(bar);
        row.addView(text);
        row.addView(bar);
        row.setOnClickListener(v -> activity.openPath(info.path));
        return row;
    }
}
