/*
 * Lists the ad channels, each with a short string tag. Only TYPE_KS1 and TYPE_KS2 report a custom
 * countdown and native splash handling; every other channel, including TYPE_NONE, returns false
 * from both checks.
 */
package com.pelvorix.fenlerex.explorer.app.ad.cn;

/**
 * <pre>
 *     desc   : 广告渠道
 * </pre>
 */
public enum AdChannel {
    TYPE_GDT("gdt"),
    TYPE_HW("hw"),
    TYPE_KS("ks"),
    TYPE_KS1("ks1"),
    TYPE_KS2("ks2"),
    /**
     * 没有广告
     */
    TYPE_NONE("none");

    private String tag;

    AdChannel(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Tests the same two constants as isKsNativeForSplash, so the two checks always agree.
     */
    public boolean isCustomCountDown() {
        return this == TYPE_KS1 || this == TYPE_KS2;
    }

    public boolean isKsNativeForSplash() {
        return this == TYPE_KS1 || this == TYPE_KS2;
    }

}
