/*
 * Holds unlock scene data: the inherited show-scene fields plus a result string.
 */
package com.pelvorix.android.pop.app.unlock.info;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowScene;

public class InfoUnlockCard extends InfoShowScene {

    public String result;
}
