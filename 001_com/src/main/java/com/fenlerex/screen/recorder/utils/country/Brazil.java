/*
 * Pairs Brazil's two-letter country code with its mobile country code, both held as strings.
 */
package com.fenlerex.screen.recorder.utils.country;

public enum Brazil {
    BR("BR", "724");

    private String countryCode;
    private String mcc;

    Brazil(String countryCode, String mcc) {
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
