/*
 * Placement ids passed as gdtId to five AdType entries; each is chosen between two values by
 * ViewUtils.IS_OVERSEA once, when the class loads, and does not change afterwards.
 */
package com.pelvorix.android.pop.app.ad.cn;

import com.pelvorix.android.pop.view.ViewUtils;

public class AdIds {
    public static final String SPLASH_GDT_ID = ViewUtils.IS_OVERSEA ? "1091326679012391" : "7001116983788796";//欢迎页

    public static final String CLEANER_GDT_ID = ViewUtils.IS_OVERSEA ? "3091821865670417" : "2080451850783591";//加速

    public static final String ANALYSIS_GDT_ID = ViewUtils.IS_OVERSEA ? "9071827885973445" : "7070552830781419";//扫描

    public static final String LOG_GDT_ID = ViewUtils.IS_OVERSEA ? "5011427855575429" : "1050457810984475";//日志

    public static final String HOME_FEED_GDT_ID = ViewUtils.IS_OVERSEA ? "5051821835870454" : "2090681724520744";//首页

}
