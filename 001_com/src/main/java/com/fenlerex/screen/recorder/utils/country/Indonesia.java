package com.fenlerex.screen.recorder.utils.country;

/**
 * Pairs Indonesia's country code with its mobile country code; the same code also appears in
 * SoutheastAsia.
 */
public enum Indonesia {
    ID("ID", "510"); //印度尼西亚

    private String countryCode;
    private String mcc;

    Indonesia(String countryCode, String mcc) {
        this.countryCode = countryCode;
        this.mcc = mcc;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getMcc() {
        return mcc;
    }
}
