/*
 * Builds unlock dialog items for a fixed set of item ids and returns null when the context or item
 * is missing.
 */
package app.core;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.unlock.UnlockDialogItem;

public class UnlockDialogSceneFactory implements DialogSceneFactory {
    @Override
    public SceneDialogHelp create(Context context, InfoShowSceneDialog item) {
        if (context != null && item != null) {
            return new UnlockDialogItem(context, item);
        }
        return null;
    }

    @Override
    public boolean supports(int itemId) {
        // Accepts exactly six ids: 1, 7, 8, 101, 107 and 108; any other id is declined.
        return itemId == 101
                || itemId == 1
                || itemId == 107
                || itemId == 7
                || itemId == 108
                || itemId == 8
                ;
    }
}
