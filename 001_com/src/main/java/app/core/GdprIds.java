package app.core;

/**
 * Layout resource ids of the GDPR activities.
 */
public final class GdprIds {
    /**
     * Values must match the generated layout ids.
     */
    public static final int gdpr_activity_consent = 2131493289;
    public static final int gdpr_activity_privacy_details = 2131493290;
    public static final int gdpr_activity_user_plan = 2131493291;
}
