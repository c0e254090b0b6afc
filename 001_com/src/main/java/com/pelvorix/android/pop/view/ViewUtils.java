package com.pelvorix.android.pop.view;

/**
 * Switches of this build that decide which views, entries and prompts are offered.
 */
public class ViewUtils {

    /** The build for markets outside mainland China. */
    public static boolean IS_OVERSEA = true;

    public static boolean hideNoteEditor = false;
    public static boolean noteEditorHidden = false;
    public static boolean hideRateDialog = false;
    public static boolean hideRateEntry = false;
    public static boolean purchaseDisabled = false;
    public static boolean restrictedMode = false;
}
