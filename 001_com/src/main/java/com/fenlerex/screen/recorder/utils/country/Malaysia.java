package com.fenlerex.screen.recorder.utils.country;

/**
 * Pairs Malaysia's country code with its mobile country code; the same code also appears in
 * SoutheastAsia.
 */
public enum Malaysia {
    MY("MY", "502"); //马来西亚

    private String countryCode;
    private String mcc;

    Malaysia(String countryCode, String mcc) {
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
