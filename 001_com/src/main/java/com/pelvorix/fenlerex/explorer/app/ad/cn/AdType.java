/*
 * Maps each ad placement to a tag and per-channel ids, plus a flag for interstitial placements.
 * Entries use one of three constructors. All of them end in the seven-argument one, which first
 * sets both ks style ids to ksId. Only the eight-argument form, used by the two splash entries,
 * then replaces them with separate style ids.
 */
package com.pelvorix.fenlerex.explorer.app.ad.cn;

/**
 * <pre>
 *     desc   : 广告类型
 * </pre>
 */
public enum AdType {
    /**
     * 开屏页广告
     */
    SPLASH("splash", AdIds.SPLASH, "", "t54mspm20g", 5011000880L, "6021000615-1821336264", 5011000531L, 5011000532L),
    /**
     * 后台唤起App开屏页广告
     */
    HOME_BACK_SPLASH("switchsplash", "4051224110791468", "", "z3zjk4zmvd", 5011000535L, "6021000614-1449040460", 5011000531L, 5011000532L),
    /**
     * 日志分析页广告
     */
    LOG_RESULT("log", AdIds.LOG_RESULT, "", "u7d8t3zsme", 5011000519L, "6051000616-645716378"),
    /**
     * 分析结果页广告
     */
    ANALYSIS_RESULT("analysis", AdIds.ANALYSIS_RESULT, "", "h662fmwdrt", 5011000520L, "6051000618-183549744"),
    /**
     * 清理结果页广告
     */
    CLEANER_RESULT("cleaner", AdIds.CLEANER_RESULT, "", "y0zhnqbdkr", 5011000521L, "6051000617-1941417289"),
    /**
     * 首页卡片广告
     */
    HOME_FEED("homecard", AdIds.HOME_FEED, "", "u7d8t3zsme",  5011000518L, "6051002232-776709715"),
    /**
     * 分析结果页插屏广告
     */
    INTER_ANALYSIS_RESULT("analysis_popup", "7060885714222564", "", "", 0, "6011000619-445861366", true),
    /**
     * 清理结果页插屏广告
     */
    INTER_CLEANER_RESULT("cleaner_popup", "9070782724026505", "", "", 0, "6011000620-560592379", true),
    /**
     * 激励视频
     */
    REWARD_VIDEO("reward_video", "", "", "", 5011000473L, "6071000621-825098937");

    String tag;
    String gdtId;
    String ttId;
    String hwId;
    /**
     * True only for INTER_ANALYSIS_RESULT and INTER_CLEANER_RESULT, the only entries that pass
     * true to the seven-argument constructor.
     */
    boolean isInterAd;
    long ksId;
    long ksIdStyle1;
    long ksIdStyle2;
    String funAdsId;

    /**
     * Used by the non-splash, non-interstitial entries; isInterAd becomes false, and both style
     * ids equal ksId.
     */
    AdType(String tag, String gdtId, String ttId, String hwId, long ksId, String funAdsId) {
        this(tag, gdtId, ttId, hwId, ksId, funAdsId, false);
    }

    /**
     * Delegates first and then overwrites the style ids. For example, SPLASH ends with ksId
     * 5011000880 but style ids 5011000531 and 5011000532.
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

        // These defaults let getKsIdStyle1 and getKsIdStyle2 return ksId for entries without their
        // own style ids. For example, LOG_RESULT returns 5011000519 from all three getters.
        this.ksIdStyle1 = ksId;
        this.ksIdStyle2 = ksId;
    }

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
}
