/*
 * Records the chain of sources a flow came through, as an ordered list of tags with the newest at
 * the end, and carries it between components as a Parcelable Intent extra. Callers build a route
 * with create or read one with fromIntent, append their own tag with add, pass it on with
 * toIntent, and write the newest few tags into analytics properties with toJson. copy returns a
 * route with its own list, so appending to the copy leaves the original unchanged.
 */
package com.pelvorix.android.statistics;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceRoute implements Parcelable, Serializable {
    /**
     * Intent extra key used by both toIntent and fromIntent.
     */
    public static final String KEY_SOURCE = "trace_from";
    /**
     * toJson joins this with a 1-based position counted from the newest tag, giving From1, From2
     * and so on.
     */
    private static final String KEY_FROM_PREFIX = "From";
    private final ArrayList<String> mFroms;

    public static final String VALUE_FROM_AUTOBACKUP_DIALOG = "AbakDialog";
    public static final String VALUE_FROM_AUTOBAK_IMG = "AbakImg";
    public static final String VALUE_FROM_AUTOBAK_VIDEO = "AbakVideo";
    public static final String VALUE_FROM_AUTOBAK_AUDIO = "AbakAudio";
    public static final String VALUE_FROM_AUTOBAK_FOLDER = "AbakFolder";
    public static final String VALUE_FROM_AUTOBAK_MAIN_PAGE = "AbakMain";

    public static final String VALUE_FROM_MOD_VIDEO = "VideoMod";
    public static final String VALUE_FROM_MOD_IMG = "ImgMod";
    public static final String VALUE_FROM_MOD_AUDIO = "AudioMod";

    public static final String VALUE_FROM_LOG_HEADER = "LogHeader";
    public static final String VALUE_FROM_SYSTEM_HIDDEN = "system_hidden";
    public static final String VALUE_FROM_TEST = "Test";
    public static final String VALUE_FROM_THEME_ACTIVITY = "theme";
    public static final String VALUE_FROM_ADUNLOCK = "ADUnlock";
    public static final String VALUE_FROM_VIDEO_GIF = "video_gif";
    public static final String VALUE_FROM_VIDEO_STITCH = "video_stitch";
    public static final String VALUE_FROM_LEFT_NAVI = "nav";
    public static final String VALUE_FROM_SMB = "smb";
    public static final String VALUE_FROM_HOME = "fixed_home";
    public static final String VALUE_FROM_LOCAL = "fixed_local";
    public static final String VALUE_FROM_RECALL_DIALOG = "RecallDialog";
    public static final String VALUE_FROM_VIDEOEDIT = "videoedit";
    public static final String VALUE_FROM_DEFAULT_WINDOW_MANAGE = "window_delete_home";
    public static final String VALUE_FROM_NAV_MANAGE = "nav_manage";
    public static final String VALUE_FROM_MANAGE_HOME_DIALOG = "palace_manage_dialog";
    public static final String VALUE_FROM_UPGRADE = "premium_upgrade";
    public static final String VALUE_FROM_RETAIN_DIALOG = "premium_retain";

    public static final String VALUE_FROM_HOME_FUNC_PAGE = "palace_manage";
    public static final String VALUE_FROM_HOME_FUNC_LONGTOUCH = "functionlongpress";
    public static final String VALUE_FROM_HOME_FUNCTION = "homeFunction";
    public static final String VALUE_FROM_HOME_MENU = "homeMenu";
    public static final String VALUE_FROM_LOCAL_BANNER = "localBanner";
    public static final String VALUE_FROM_PREMIUM = "premium_page";
    public static final String VALUE_FROM_PREMIUM_SPLASH = "PremiumSplash";
    public static final String VALUE_FROM_SETTING = "setting";
    public static final String VALUE_FROM_MORE_AUTOBAK = "MoreAbak";
    public static final String VALUE_FROM_TBD = "TBD";
    public static final String VALUE_FROM_EDITOR_THEME = "textedit_theme";
    public static final String VALUE_FROM_EDITOR_HIGHLIGHT = "textedit_highlight";


    private TraceRoute(@NonNull String... froms) {
        // Copying into a new ArrayList makes the list growable; the fixed-size list from
        // Arrays.asList would throw on add.
        mFroms = new ArrayList<>(Arrays.asList(froms));
    }

    public static TraceRoute create(@NonNull String... froms) {
        return new TraceRoute(froms);
    }

    @NonNull
    public static TraceRoute fromIntent(@NonNull Intent intent) {
        TraceRoute traceRoute = intent.getParcelableExtra(KEY_SOURCE);
        if (null == traceRoute) {
            // A missing extra yields a one-entry route marked TBD, so callers never get null.
            traceRoute = new TraceRoute(TraceRoute.VALUE_FROM_TBD);
        }
        return traceRoute;
    }

    @NonNull
    public static TraceRoute fromIntent(Intent intent, @NonNull String newRoute) {
        TraceRoute traceRoute = intent.getParcelableExtra(KEY_SOURCE);
        if (null == traceRoute) {
            traceRoute = new TraceRoute(newRoute);
        } else {
            // An existing route gets newRoute appended at the end, which makes it the newest tag.
            traceRoute.add(newRoute);
        }
        return traceRoute;
    }

    public void add(@NonNull String newSource) {
        mFroms.add(newSource);
    }

    public TraceRoute copy() {
        String[] newFroms = new String[mFroms.size()];
        mFroms.toArray(newFroms);
        return TraceRoute.create(newFroms);
    }

    public void toIntent(@NonNull Intent intent) {
        // The cast picks the Parcelable putExtra overload, since the class is also Serializable,
        // so getParcelableExtra in fromIntent can read it back.
        intent.putExtra(KEY_SOURCE, (Parcelable) this);
    }

    public void toJson(JSONObject dataJson) throws JSONException {
        // Defaults to the three newest tags.
        toJson(dataJson, 3);
    }

    public void toJson(JSONObject dataJson, @IntRange(from = 0) int maxLength) throws JSONException {
        int iLast = mFroms.size() - 1;
        for (int i = iLast; i >= 0; --i) {
            // Stops once maxLength entries are written. Example with [a, b, c, d] and 3: iLast is
            // 3, giving From1=d, From2=c and From3=b, and at i=0 the bound 1 ends the loop.
            // maxLength 0 writes nothing, an empty route never enters the loop, and a route
            // shorter than maxLength writes every tag.
            if (i < iLast - maxLength + 1) {
                break;
            }
            String from = mFroms.get(i);
            dataJson.put(KEY_FROM_PREFIX + (iLast - i + 1), from);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads the same string list back
        // with createStringArrayList.
        dest.writeStringList(this.mFroms);
    }

    protected TraceRoute(Parcel in) {
        this.mFroms = in.createStringArrayList();
    }

    /**
     * Android uses this to rebuild routes from a Parcel, for example when getParcelableExtra reads
     * the intent extra.
     */
    public static final Parcelable.Creator<TraceRoute> CREATOR = new Parcelable.Creator<TraceRoute>() {
        @Override
        public TraceRoute createFromParcel(Parcel source) {
            return new TraceRoute(source);
        }

        @Override
        public TraceRoute[] newArray(int size) {
            return new TraceRoute[size];
        }
    };
}
