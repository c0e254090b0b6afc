package com.fenlerex.screen.recorder.utils.country;

/**
 * Six regional entries carry only a mobile country code; Indonesia and Malaysia repeat codes from
 * their own single-country enums.
 */
public enum SoutheastAsia {
    INDONESIA("510"), //印度尼西亚
    MALAYSIA("502"), //马来西亚
    SINGAPORE("525"), //新加坡
    PHILIPPINES("515"), //菲律宾
    VIETNAM("452"), //越南
    THAILAND("520"); //泰国

    private String mcc;

    SoutheastAsia(String mcc) {
        this.mcc = mcc;
    }

    public String getMcc() {
        return mcc;
    }
}
