/*
 * Holds integer identifiers under fixed names; two are assigned in a static block, so unlike the
 * others they are not compile-time constants inlined by callers.
 */
package app.core;

public final class GdprResourceIds {
    public static final int gdpr_btn_agree_description = 2131821730;
    public static final int gdpr_btn_agree_text = 2131821731;
    public static final int gdpr_privacy_policy_title = 2131821732;
    public static final int gdpr_user_plan_content;
    public static final int gdpr_user_plan_content_deny;
    public static final int gdpr_user_plan_title = 2131821735;

    static {
        gdpr_user_plan_content = 2131821733;
        gdpr_user_plan_content_deny = 2131821734;
    }
}
