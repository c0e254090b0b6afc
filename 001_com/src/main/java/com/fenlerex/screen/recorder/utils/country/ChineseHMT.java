package com.fenlerex.screen.recorder.utils.country;

/**
 * Holds three constants, each carrying a mobile country code string that getMcc returns.
 */
public enum ChineseHMT {
    HK("454"),
    MO("455"),
    TW("466");

    private String mcc;

    ChineseHMT(String mcc) {
        this.mcc = mcc;
    }

    public String getMcc() {
        return mcc;
    }
}
