package app.core;

import com.pelvorix.android.pop.FexApplication;

public class AppFileItem extends AnalysisResult {
    public int kind;

    int labelResId;
    public String label2;
    public String packageName;
    public String versionName;
    public int versionCode;
    public long updateTime;
    public long installTime;
    public int flags = 0;
    public int state = 0;
    public String uri;

    public AppFileItem(String path, int labelResId, String category) {
        super("app", path);
        this.labelResId = labelResId;
        setDescription("app://");
        setItemCount(2);
        this.category = category;
    }

    @Override
    public String getSubtitle() {
        // labelResId must name a valid string resource, or getString throws; it is looked up again
        // on each call.
        return FexApplication.getInstance().getString(labelResId);
    }
}
