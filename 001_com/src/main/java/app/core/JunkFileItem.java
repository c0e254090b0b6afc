package app.core;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

/**
 * The junk entry of an analysis (caches, leftovers): it leads to the cleaner.
 */
public class JunkFileItem extends AnalysisResult {

    public JunkFileItem(String id, boolean autoHide) {
        super("file", id);
        this.system = autoHide;
    }

    @Override
    public String getSubtitle() {
        return FexApplication.getInstance().getString(R.string.analysis_junk);
    }
}
