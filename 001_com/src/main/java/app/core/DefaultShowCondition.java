package app.core;

import com.pelvorix.android.pop.FexApplication;

/**
 * Met once the application has finished starting.
 */
public class DefaultShowCondition implements ShowCondition {
    @Override
    public boolean isMet() {
        return FexApplication.getInstance().isReady();
    }
}
