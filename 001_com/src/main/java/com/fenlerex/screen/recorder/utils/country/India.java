package com.fenlerex.screen.recorder.utils.country;

/**
 * The three constants share country code IN and differ only in mobile country code, so
 * getCountryCode cannot tell them apart and only getMcc does.
 */
public enum India {
    IN1("IN", "404"), //印度
    IN2("IN", "405"), //印度
    IN3("IN", "406"); //印度

    private String countryCode;
    private String mcc;

    India(String countryCode, String mcc) {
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
