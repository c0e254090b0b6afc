package com.fenlerex.screen.recorder.utils.country;

/**
 * Pairs Mexico's two-letter country code with its mobile country code, both held as plain strings.
 */
public enum Mexico {
    MX("MX", "334"); //墨西哥

    private String countryCode;
    private String mcc;

    Mexico(String countryCode, String mcc) {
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
