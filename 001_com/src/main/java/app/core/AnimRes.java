package app.core;

/**
 * Style resources of the recorder's dialogs: their theme and their window animations.
 */
public final class AnimRes {
    public static final int DurecTheme_CustomDialog = 2131886359;
    public static final int durec_common_dialog_anim = 2131886987;
}
