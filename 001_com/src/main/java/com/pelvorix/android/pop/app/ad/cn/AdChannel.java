/*
 * Enumerates the ad channels, each with a short tag that AdStatistics writes as adchannel;
 * TYPE_KS1 and TYPE_KS2 are the only channels for which both flag methods return true.
 */
package com.pelvorix.android.pop.app.ad.cn;

public enum AdChannel {

    TYPE_GDT("gdt"),
    TYPE_HW("hw"),
    TYPE_KS("ks"),
    TYPE_KS1("ks1"),
    TYPE_KS2("ks2"),
    TYPE_NONE("none"),
    ;

    private String tag;

    AdChannel(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public boolean isCustomCountDown() {
        return this == TYPE_KS1 || this == TYPE_KS2;
    }

    public boolean isKsNativeForSplash() {
        return this == TYPE_KS1 || this == TYPE_KS2;
    }
}
