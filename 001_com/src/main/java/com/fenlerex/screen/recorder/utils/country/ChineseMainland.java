package com.fenlerex.screen.recorder.utils.country;

/**
 * Two constants carry mainland mobile country codes as strings, with no separate country code
 * field.
 */
public enum ChineseMainland {
    CN1("460"),  //中国移动，中国联通，中国电信
    CN2("461");  //中国移动，中国联通，中国电信

    private String mcc;

    ChineseMainland(String mcc) {
        this.mcc = mcc;
    }

    public String getMcc() {
        return mcc;
    }

}
