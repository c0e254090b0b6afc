package app.core;

/**
 * View ids in the GDPR activities' layouts. Values must match the generated ids.
 */
public final class GdprViewIds {
    public static final int iv_app_icon = 0x7f0905e0;
    public static final int iv_toggle = 0x7f09062c;
    public static final int tv_app_name = 0x7f090c52;
    public static final int tv_content = 0x7f090c63;
    public static final int wv_content = 0x7f090d70;
}
