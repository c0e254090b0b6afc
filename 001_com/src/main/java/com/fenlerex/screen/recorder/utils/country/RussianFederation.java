package com.fenlerex.screen.recorder.utils.country;

/**
 * Pairs the Russian Federation's two-letter country code with its mobile country code, both held
 * as strings.
 */
public enum RussianFederation {
    RU("RU", "250"); //俄罗斯联邦

    private String countryCode;
    private String mcc;

    RussianFederation(String countryCode, String mcc) {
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
