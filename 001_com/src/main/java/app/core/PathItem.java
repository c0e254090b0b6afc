/*
 * Card that shows a path's title, a usage bar and used and total size texts. The setters store the
 * title, path, sizes, listener and enabled state in fields, and bindView copies them into the
 * views found in rootView. setProgress, updateTitle, updateSizes and setEnabled also update views
 * that are already bound. setPath must be called before bindView, which calls path.equals.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.homepage.ActionBarRedDot;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.HomeSdcardProgressView;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.util.FileUtils;

public class PathItem extends BaseCard {
    private View.OnClickListener lis;
    private String path;
    private String title;
    private TextView titleView;
    private HomeSdcardProgressView progressView;
    private TextView usedView;
    private TextView totalView;
    private TextView detailsView;
    /**
     * A negative value in either size makes bindView show "0" in both texts and a progress of 0
     * out of 100.
     */
    private long usedBytes;
    private long totalBytes;
    private boolean enabled = true;
    /**
     * isProgressShow and isClickable are only stored and returned; bindView reads neither.
     */
    private boolean isProgressShow = true;
    private boolean isClickable = true;
    public PathItem(FileExplorerActivity fileExplorer) {
        super(fileExplorer);
    }

    @Override
    protected void bindView(View paramView) {
        titleView = ((TextView)rootView.findViewById(2131298346));
        titleView.setTextColor(ThemeManager.getInstance().getColor(2131100520));
        progressView = ((HomeSdcardProgressView)rootView.findViewById(2131297609));

        String appPath = AppPaths.getMainPath();

        // Only the main app path gets a bar color that depends on ActionBarRedDot.isRedDotShown().
        // Every other path uses the same color as the case where the red dot is not shown.
        if (path.equals(appPath)) {
            int colorId = ActionBarRedDot.isRedDotShown() ? 2131099928 : 2131100511;
            progressView.setProgressColor(FexApplication.getInstance().getThemeManager().getColor(colorId));
        } else {
            progressView.setProgressColor(FexApplication.getInstance().getThemeManager().getColor(2131100511));
        }
        rootView.setFocusable(true);
        usedView = ((TextView)rootView.findViewById(2131296612));
        usedView.setTextColor(ThemeManager.getInstance().getColor(2131100519));
        totalView = ((TextView)rootView.findViewById(2131299352));
        totalView.setTextColor(ThemeManager.getInstance().getColor(2131100519));
        detailsView = ((TextView)rootView.findViewById(2131299065));
        detailsView.setTextColor(ThemeManager.getInstance().getColor(2131100519));
        titleView.setText(title);
        // Example: used 5 and total -1 fail this check, so both texts read "0".
        if (usedBytes >= 0 && totalBytes >= 0) {
            if (totalBytes > 2147483647L) {
                this.usedView.setText(FileUtils.formatSize(usedBytes));
                this.totalView.setText(FileUtils.formatSize(totalBytes));
            } else {
                this.usedView.setText(FileUtils.formatSize(usedBytes));
                this.totalView.setText(FileUtils.formatSize(totalBytes));
            }
        } else {
            this.usedView.setText("0");
            this.totalView.setText("0");
        }

        // Unknown sizes are drawn as progress 0 out of 100.
        if (usedBytes >= 0 && totalBytes >= 0) {
            progressView.setProgress(usedBytes, totalBytes);
        } else {
            progressView.setProgress(0, 100);
        }
        // lis is null if setClickListener was never called. It is applied again on each bind.
        rootView.setOnClickListener(lis);
        rootView.setEnabled(enabled);
    }

    public String getPath() {
        return path;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public boolean isProgressVisible() {return isProgressShow;}

    /**
     * Stored so a later bindView applies it, and pushed at once when the card is already bound.
     */
    public void setEnabled(boolean paramBoolean) {
        enabled = paramBoolean;
        if (rootView != null) {
            rootView.setEnabled(paramBoolean);
        }
    }

    public void setClickable(boolean paramBoolean) {
        this.isClickable = paramBoolean;
    }

    public void setTitle(String paramString) {
        title = paramString;
    }

    /**
     * Unlike setTitle, this also updates a bound title view.
     */
    public void updateTitle(String paramString) {
        title = paramString;
        if (titleView != null) {
            titleView.setText(paramString);
        }
    }

    public void setClickListener(View.OnClickListener paramOnClickListener) {
        lis = paramOnClickListener;
    }

    public void setPath(String paramString) {
        path = paramString;
    }

    /**
     * Not stored: a later bindView sets the bar color again from the path.
     */
    public void setProgressColor(int paramInt) {
        if (progressView != null) {
            progressView.setProgressColor(paramInt);
        }
    }

    /**
     * Stores the sizes for bindView and updates a bound bar. Unlike updateSizes, it leaves the
     * size texts alone.
     */
    public void setProgress(long paramLong1, long paramLong2)
    {
        usedBytes = paramLong1;
        totalBytes = paramLong2;
        if (progressView != null) {
            progressView.setProgress(paramLong1, paramLong2);
        }
    }

    public void updateSizes(long paramLong1, long paramLong2) {
        usedBytes = paramLong1;
        totalBytes = paramLong2;
        // Until bindView has found the used and total views, only the sizes are stored.
        if ((usedView != null) && (totalView != null))
            if ((!PathUtils2.isRemotePath(path)) || (paramLong2 > 0)) {
                detailsView.setVisibility(View.VISIBLE);
                if ((paramLong1 >= 0) && (paramLong2 >= 0)) {
                    if (paramLong2 > 2147483647L) {
                        usedView.setText(FileUtils.formatSize(paramLong1));
                        totalView.setText(FileUtils.formatSize(paramLong2));
                    } else {
                        usedView.setText(FileUtils.formatSize(paramLong1));
                        totalView.setText(FileUtils.formatSize(paramLong2));
                    }
                } else {
                    usedView.setText("0");
                    totalView.setText("0");
                }
            } else {
                usedView.setText("");
                totalView.setText("");
                detailsView.setVisibility(View.INVISIBLE);
            }
    }

    public void setProgressVisible(boolean isProgressVisible)
    {
        this.isProgressShow = isProgressVisible;
    }
}
