package app.core;

import android.app.Activity;

import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialogActivity;
import com.pelvorix.android.pop.esclasses.ESActivity;

/**
 * Blocks while another scene dialog is open.
 */
public class ExtraShowChecker implements ShowChecker {
    @Override
    public boolean shouldBlock(SceneCmsConfig config) {
        for (Activity activity : ESActivity.getActivities()) {
            if (activity instanceof SceneDialogActivity) {
                return true;
            }
        }
        return false;
    }
}
