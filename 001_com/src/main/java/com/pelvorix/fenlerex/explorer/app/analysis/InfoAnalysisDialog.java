/*
 * Serializable dialog data that adds a cut-down percent, cut-down size and available size to the
 * show-scene dialog info.
 */
package com.pelvorix.fenlerex.explorer.app.analysis;

import com.pelvorix.fenlerex.explorer.app.scene.info.show.InfoShowSceneDialog;

import java.io.Serializable;

public class InfoAnalysisDialog extends InfoShowSceneDialog implements Serializable {
    public int cutDownPercent;
    public long cutDownSize;
    public long availableSize;
}
