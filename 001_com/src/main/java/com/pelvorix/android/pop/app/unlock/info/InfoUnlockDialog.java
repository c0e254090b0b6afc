/*
 * Extends the show-scene dialog data with unlock details such as the lock id and the ad type,
 * which defaults to download. getRoute hands back mRoute when one is set and otherwise builds a
 * route from lock_Id.
 */
package com.pelvorix.android.pop.app.unlock.info;

import androidx.annotation.NonNull;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.statistics.TraceRoute;

import java.io.Serializable;

import org.json.JSONObject;

public class InfoUnlockDialog extends InfoShowSceneDialog implements Serializable {
    public static final String AD_TYPE_VIDEO = "video";
    public static final String AD_TYPE_DOWNLOAD = "download";
    public String lock_Id;
    public String from;
    public String adType = AD_TYPE_DOWNLOAD;
    public String ad_type_msg;
    public boolean isShowLater;
    public TraceRoute mRoute;

    /**
     * The built route is not stored in mRoute, so each call made while mRoute is null calls
     * TraceRoute.create again.
     */
    @NonNull
    public TraceRoute getRoute() {
        if (mRoute != null) {
            return mRoute;
        }
        return TraceRoute.create(lock_Id);
    }

    /**
     * Parsing defers wholly to the parent; none of the unlock fields are read from the JSON here.
     */
    @Override
    public void parseJson(JSONObject jsonObject) throws Exception {
        super.parseJson(jsonObject);

    }
}
