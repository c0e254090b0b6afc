package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

/**
 * The guide dialog's scene: its button turns the new-file float (first switch) and the new-file
 * notification (second switch) on or off as the switches stand.
 */
public class GuideDialogScene extends DialogSceneHandler {
    public GuideDialogScene(Context context, InfoShowSceneDialog dialog) {
        super(context, dialog);
    }

    @Override
    public void handleAction(SceneEvent event) {
        super.handleAction(event);
        if (event instanceof GuideEvent && event.action == 1) {
            GuideEvent guideEvent = (GuideEvent) event;
            NewFileMonitor.getInstance().setEnabled(guideEvent.switch1Checked);
            NewFileMonitor.getInstance().setNewFileNotify(guideEvent.switch2Checked);
        }
    }
}
