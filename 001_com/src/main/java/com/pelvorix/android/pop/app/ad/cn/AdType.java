/*
 * Lists each ad placement with its tag for statistics, the ids handed to each ad source, and
 * whether it loads as an interstitial, which dispatchAd checks through isInterAd. Arguments go in
 * the order tag, gdtId, ttId, hwId, ksId, funAdsId. The two shorter constructors chain into the
 * seven-argument one, which sets both ksIdStyle fields to ksId unless the eight-argument form
 * replaces them.
 */
package com.pelvorix.android.pop.app.ad.cn;

public enum AdType {
    SPLASH("splash", AdIds.SPLASH_GDT_ID,
            "",
            "t54mspm20g", 5011000880L,
            "6021000615-1821336264", 5011000531L, 5011000532L),
    HOME_BACK_SPLASH("switchsplash", "4051224110791468",
            "",
            "z3zjk4zmvd", 5011000535L,
            "6021000614-1449040460", 5011000531L, 5011000532L),
    LOG_RESULT("log", AdIds.LOG_GDT_ID, "",
            "u7d8t3zsme", 5011000519L, "6051000616-645716378"),
    ANALYSIS_RESULT("analysis", AdIds.ANALYSIS_GDT_ID,
            "",
            "h662fmwdrt", 5011000520L,
            "6051000618-183549744"),
    CLEANER_RESULT("cleaner", AdIds.CLEANER_GDT_ID,
            "",
            "y0zhnqbdkr", 5011000521L,
            "6051000617-1941417289"),
    HOME_FEED("homecard", AdIds.HOME_FEED_GDT_ID,
            "",
            "u7d8t3zsme", 5011000518L,
            "6051002232-776709715"),

    /**
     * Interstitial entries pass true as the last argument and 0 for ksId, so their style ids are 0
     * as well.
     */
    INTER_ANALYSIS_RESULT("analysis_popup", "7060885714222564", "", "",
            0, "6011000619-445861366", true),
    INTER_CLEANER_RESULT("cleaner_popup", "9070782724026505", "", "", 0,
            "6011000620-560592379", true),

    REWARD_VIDEO("reward_video", "", "", "",
            5011000473L, "6071000621-825098937"),
    ;

    String tag;

    String gdtId; // 广点通
    String ttId; // 穿山甲
    String hwId; // 华为
    String funAdsId;
    long ksId;// 快手

    long ksIdStyle1;// 快手广告id-广告样式1
    long ksIdStyle2;// 快手广告id-广告样式2

    boolean isInterAd;

    public String getFunAdsId() {
        return funAdsId;
    }

    public String getGdtId() {
        return gdtId;
    }

    public String getHwId() {
        return hwId;
    }

    public long getKsId() {
        return ksId;
    }

    public long getKsIdStyle1() {
        return ksIdStyle1;
    }

    public long getKsIdStyle2() {
        return ksIdStyle2;
    }

    public String getTag() {
        return tag;
    }

    public String getTtId() {
        return ttId;
    }

    public boolean isInterAd() {
        return isInterAd;
    }

    /**
     * Non-interstitial default: LOG_RESULT comes through here, so its ksIdStyle1 and ksIdStyle2
     * both equal 5011000519.
     */
    AdType(String tag, String gdtId, String ttId, String hwId, long ksId, String funAdsId) {
        this(tag, gdtId, ttId, hwId, ksId, funAdsId, false);
    }

    /**
     * The style ids must be set after this(...), which first copies ksId into them; for SPLASH
     * both become 5011000880 and are then replaced by 5011000531 and 5011000532.
     */
    AdType(String tag, String gdtId, String ttId, String hwId, long ksId, String funAdsId, long ksIdStyle1, long ksIdStyle2) {
        this(tag, gdtId, ttId, hwId, ksId, funAdsId, false);
        this.ksIdStyle1 = ksIdStyle1;
        this.ksIdStyle2 = ksIdStyle2;
    }

    AdType(String tag, String gdtId, String ttId, String hwId, long ksId, String funAdsId, boolean isInterAd) {
        this.tag = tag;
        this.gdtId = gdtId;
        this.ttId = ttId;
        this.hwId = hwId;
        this.isInterAd = isInterAd;
        this.ksId = ksId;
        this.funAdsId = funAdsId;
        this.ksIdStyle1 = ksId;
        this.ksIdStyle2 = ksId;
    }
}
