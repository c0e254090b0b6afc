/*
 * Maps the United States and its territories to country codes and mobile country codes. The seven
 * US constants share country code US with consecutive codes from 310 to 316. Each territory has
 * its own two-letter country code, so matching on country code alone treats all seven US entries
 * as one.
 */
package com.fenlerex.screen.recorder.utils.country;

public enum USAEnum {
    USA1("US", "310"), //美国 310
    USA2("US", "311"), //美国 311
    USA3("US", "312"), //美国 312
    USA4("US", "313"), //美国 313
    USA5("US", "314"), //美国 314
    USA6("US", "315"), //美国 315
    USA7("US", "316"), //美国 316
    PUERTO_RICO("PR", "330"), //波多黎各
    VIRGIN_ISLANDS("VI", "332"), //美属维尔京群岛（美国的所属岛屿）
    NORTHERN_MARIANA_ISLANDS("MP", "534"), //北马里亚纳群岛美利坚合众国（美国的所属岛屿）
    GUAM("GU", "535"), //关岛（美国的所属岛屿）
    SAMOA("AS", "544"); //美属萨摩亚（美国的所属岛屿）

    private String countryCode;
    private String mcc;

    USAEnum(String countryCode, String mcc) {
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
