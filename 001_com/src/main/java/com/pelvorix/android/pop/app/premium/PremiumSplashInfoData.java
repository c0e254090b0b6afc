/*
 * Holds the settings for a premium splash: display counters, an interval in hours, and up to two
 * SKU offers parsed from JSON. PremiumSplashSku.parse builds each offer from a JSONObject. The
 * whole object moves between Android components as a Parcelable, with each offer written as a
 * Java-serialized blob. writeToParcel and readFromParcel must keep the same field order, because
 * the parcel carries no keys.
 */
package com.pelvorix.android.pop.app.premium;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

public class PremiumSplashInfoData implements Parcelable {
    /**
     * Serializable rather than Parcelable because the outer class writes each offer with
     * writeSerializable; the string constants below are the JSON field names.
     */
    public static class PremiumSplashSku implements Serializable {
        private static final String KEY_SKU_ID = "sku_id";
        private static final String KEY_SKU_SALE = "sku_sale";
        private static final String KEY_SKU_PRICE = "sku_price";
        private static final String KEY_BUTTON_TEXT = "btn_text";
        private static final String KEY_PROMOTION_SALE = "promotion_s";
        private static final String KEY_PROMOTION_TIPS = "promotion_t";
        private static final String KEY_HOT = "hot";
        private static final String KEY_PERIOD = "period";
        private static final String KEY_UNIT_PRICE = "unit_price";

        public String pSkuId = "";
        public String pSkuSale = "";
        public String pSkuPrice = "";
        public String pButtonText = "";
        public String pPromotionSale = "";
        public String pPromotionTips = "";
        public boolean pHot;
        public String pPeriod;
        public String pUnitPrice;

        /**
         * Returns null when sku_id is missing or empty, so callers must null-check. Every other
         * key is optional: optString gives "" and optBoolean gives false when the key is absent.
         */
        public static PremiumSplashSku parse(@NonNull JSONObject jsonObject) {
            PremiumSplashSku splashSku = new PremiumSplashSku();
            splashSku.pSkuId = jsonObject.optString(KEY_SKU_ID);
            if (TextUtils.isEmpty(splashSku.pSkuId))
                return null;
            splashSku.pSkuSale = jsonObject.optString(KEY_SKU_SALE);
            splashSku.pSkuPrice = jsonObject.optString(KEY_SKU_PRICE);
            splashSku.pButtonText = jsonObject.optString(KEY_BUTTON_TEXT);
            splashSku.pPromotionSale = jsonObject.optString(KEY_PROMOTION_SALE);
            splashSku.pPromotionTips = jsonObject.optString(KEY_PROMOTION_TIPS);
            splashSku.pHot = jsonObject.optBoolean(KEY_HOT);
            splashSku.pPeriod = jsonObject.optString(KEY_PERIOD);
            splashSku.pUnitPrice = jsonObject.optString(KEY_UNIT_PRICE);

            return splashSku;
        }
    }

    public int showCount = 0;
    public int intervalHours = 24;
    public int activeShowCount = 0;
    public boolean hasPrimarySku = false;
    public PremiumSplashSku primarySku;
    public PremiumSplashSku secondarySku;
    /**
     * The has-flags are stored separately from primarySku and secondarySku; isEmpty and
     * getSkuCount look only at the references.
     */
    public boolean hasSecondarySku = false;

    public boolean isEmpty() {
        if (primarySku == null && secondarySku == null) {
            return true;
        }
        return false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Booleans travel as one byte,
     * where non-zero means true, and the offers come back as deserialized copies.
     */
    public void readFromParcel(Parcel pc) {
        showCount = pc.readInt();
        intervalHours = pc.readInt();
        activeShowCount = pc.readInt();
        hasPrimarySku = pc.readByte() != 0;
        primarySku = (PremiumSplashSku) pc.readSerializable();
        secondarySku = (PremiumSplashSku) pc.readSerializable();
        hasSecondarySku = pc.readByte() != 0;
    }

    /**
     * Counts the non-null offers, giving 0, 1 or 2; for example, with only secondarySku set the
     * result is 1.
     */
    public int getSkuCount() {
        int count = 0;
        count = primarySku == null ? count : count + 1;
        count = secondarySku == null ? count : count + 1;
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(showCount);
        dest.writeInt(intervalHours);
        dest.writeInt(activeShowCount);
        dest.writeByte((byte) (hasPrimarySku ? 1 : 0));
        dest.writeSerializable(primarySku);
        dest.writeSerializable(secondarySku);
        dest.writeByte((byte) (hasSecondarySku ? 1 : 0));
    }

    protected PremiumSplashInfoData(Parcel pc) {
        readFromParcel(pc);
    }

    public PremiumSplashInfoData() {
    }

    /**
     * The Parcelable contract requires this CREATOR; createFromParcel goes through the protected
     * constructor, which calls readFromParcel.
     */
    public static final Creator<PremiumSplashInfoData> CREATOR = new Creator<PremiumSplashInfoData>() {
        @Override
        public PremiumSplashInfoData createFromParcel(Parcel in) {
            return new PremiumSplashInfoData(in);
        }

        @Override
        public PremiumSplashInfoData[] newArray(int size) {
            return new PremiumSplashInfoData[size];
        }
    };
}
