/*
 * Holds fixed int constants named after view elements such as buttons, icons, text views and a web
 * view, exposed only as static fields.
 */
package app.core;

public final class ViewIds2 {

    public static final int bottom_separator = 2131296669;

    public static final int btn_agree = 2131296685;

    public static final int iv_app_icon = 2131297760;
    public static final int iv_toggle = 2131297836;

    public static final int tv_app_name = 2131299410;

    public static final int tv_content = 2131299427;
    public static final int tv_btn_desp = 2131299415;

    public static final int tv_terms = 2131299535;

    public static final int wv_content = 2131299696;

}
