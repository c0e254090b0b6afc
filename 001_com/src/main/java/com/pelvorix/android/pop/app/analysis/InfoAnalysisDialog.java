/*
 * Serializable dialog data that extends the info-show scene dialog with an available size, a
 * cut-down size and a cut-down percentage.
 */
package com.pelvorix.android.pop.app.analysis;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

import java.io.Serializable;

public class InfoAnalysisDialog extends InfoShowSceneDialog implements Serializable {
    public long availableSize;
    public long cutDownSize;
    public int cutDownPercent;
}
