/*
 * Identifies a feed card or home item by an int type and an optional payload; two keys are equal
 * when types match and payloads are both null or equal.
 */
package com.pelvorix.android.ui.homepage;

/**
 * feed流中的item标识类
 */
public class HomeItemKey {

    /**
     * feed流中卡片或HomeItem的类型
     */
    public int type;

    /**
     * feed流中卡片或HomeItem标识的唯一信息
     */
    public Object payload;


    public HomeItemKey(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Casts unchecked, so passing any other non-null type throws ClassCastException.
        HomeItemKey oth = (HomeItemKey) obj;
        boolean result = type == oth.type;
        if (!result) {
            return false;
        }

        if (payload == null && oth.payload == null) {
            return true;
        }

        if (payload != null && oth.payload != null) {
            return payload.equals(oth.payload);
        }

        return false;
    }
}
