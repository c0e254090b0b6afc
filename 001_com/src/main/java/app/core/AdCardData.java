package app.core;

import com.pelvorix.android.pop.app.ad.cn.AdType;

/**
 * An ad card: the kind of ad it shows and the value logged when it is shown.
 */
public class AdCardData extends BaseItem {
    private AdType adType;
    private String eventValue;

    public AdType getAdType() {
        return adType;
    }

    public String getEventValue() {
        return eventValue;
    }
}
