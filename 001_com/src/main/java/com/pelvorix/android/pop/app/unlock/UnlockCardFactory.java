/*
 * Maps a lock id string to the icon and text resources used for that lock in three places: an
 * unlock card, an unlock dialog and an unlock notification. buildCard creates and fills a fresh
 * InfoUnlockCard. The two fill methods instead complete an object the caller already holds, and
 * for most ids they only fill fields that are still empty, so values set earlier are kept. Strings
 * are resolved through AppStrings at call time. Ids are matched case-sensitively against string
 * literals, so a null or unknown id matches no branch and raises no exception.
 */
package com.pelvorix.android.pop.app.unlock;

import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockCard;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockDialog;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockNotification;

import app.core.AppStrings;
import app.core.PremiumManager;

public class UnlockCardFactory {

    /**
     * Always returns a new card, never null. For an id that matches none of the eight literals no
     * field is assigned, so callers must cope with an unset icon and unset text; UnlockCardView
     * does this by checking iconId > 0 and testing each string for emptiness.
     */
    public static InfoUnlockCard buildCard(String lockId) {
        InfoUnlockCard card = new InfoUnlockCard();
        // Each branch assigns the same five fields: iconId, title, msg, result and btn.
        // UnlockCardView shows msg and btn while the feature is locked, and result with a fixed
        // obtained label once it is obtained. Because equals is called on the literal, a null
        // lockId falls through every branch without a NullPointerException.
        if ("lock_theme".equals(lockId)) {
            card.iconId = R.drawable.app_unlock_theme_icon;
            card.title = AppStrings.getString(R.string.app_unlock_theme_title);
            card.msg = AppStrings.getString(R.string.app_unlock_theme_msg);
            card.result = AppStrings.getString(R.string.app_unlock_theme_result);
            card.btn = AppStrings.getString(R.string.app_unlock_theme_btn);

        } else if ("lock_nomedia".equals(lockId)) {
            card.iconId = R.drawable.app_unlock_nomedia_icon;
            card.title = AppStrings.getString(R.string.app_unlock_nomedia_title);
            card.msg = AppStrings.getString(R.string.app_unlock_nomedia_msg);
            card.result = AppStrings.getString(R.string.app_unlock_nomedia_result);
            card.btn = AppStrings.getString(R.string.app_unlock_nomedia_btn);

        } else if ("lock_SMB2".equals(lockId)) {
            // The literal is "lock_SMB2" with upper-case letters, and equals is case-sensitive, so
            // "lock_smb2" would match nothing and yield an empty card.
            card.iconId =R.drawable.app_unlock_smb2_icon;
            card.title = AppStrings.getString(R.string.app_unlock_smb2_title);
            card.msg = AppStrings.getString(R.string.app_unlock_smb2_msg);
            card.result = AppStrings.getString(R.string.app_unlock_smb2_result);
            card.btn = AppStrings.getString(R.string.app_unlock_smb2_btn);

        } else if ("lock_summer_theme".equals(lockId)) {
            card.iconId = R.drawable.app_unlock_summer_theme_icon;
            card.title = AppStrings.getString(R.string.app_unlock_summer_theme_title);
            card.msg = AppStrings.getString(R.string.app_unlock_summer_theme_msg);
            // Both seasonal themes reuse the generic theme result text and the SMB2 button label.
            // Only their icon, title and msg are specific to them.
            card.result = AppStrings.getString(R.string.app_unlock_theme_result);
            card.btn = AppStrings.getString(R.string.app_unlock_smb2_btn);

        } else if ("lock_dawn_theme".equals(lockId)) {
            card.iconId = R.drawable.app_unlock_dawn_theme_icon;
            card.title = AppStrings.getString(R.string.app_unlock_dawn_theme_title);
            card.msg = AppStrings.getString(R.string.app_unlock_dawn_theme_msg);
            // Same sharing as the summer branch: the result and button strings are the ones used
            // by lock_theme and lock_SMB2.
            card.result = AppStrings.getString(R.string.app_unlock_theme_result);
            card.btn = AppStrings.getString(R.string.app_unlock_smb2_btn);

        } else if ("lock_video_edit".equals(lockId)) {
            card.iconId = R.drawable.app_unlock_video_edit_icon;
            card.title = AppStrings.getString(R.string.app_unlock_video_edit_title);
            // For the video features msg and result are the same string, so the card text does not
            // change between the locked and obtained states. Only the button changes, because
            // UnlockCardView swaps in its obtained label.
            card.msg = AppStrings.getString(R.string.upgrade_video_edit_msg);
            card.result = AppStrings.getString(R.string.upgrade_video_edit_msg);
            card.btn = AppStrings.getString(R.string.app_unlock_smb2_btn);

        } else if ("lock_video_to_gif".equals(lockId)) {
            card.iconId = R.drawable.app_unlock_video_togif_icon;
            card.title = AppStrings.getString(R.string.app_unlock_video_togif_title);
            card.msg = AppStrings.getString(R.string.upgrade_video_togif_msg);
            card.result = AppStrings.getString(R.string.upgrade_video_togif_msg);
            // Every video branch, like both seasonal themes, ends with the SMB2 button label.
            card.btn = AppStrings.getString(R.string.app_unlock_smb2_btn);

        } else if ("lock_video_stitch".equals(lockId)) {
            card.iconId = R.drawable.app_unlock_video_stitch_icon;
            card.title = AppStrings.getString(R.string.app_unlock_video_stitch_title);
            card.msg = AppStrings.getString(R.string.upgrade_video_stitch_msg);
            card.result = AppStrings.getString(R.string.upgrade_video_stitch_msg);
            card.btn = AppStrings.getString(R.string.app_unlock_smb2_btn);

        }
        return card;
    }

    /**
     * Completes a dialog in place. For the nomedia, theme, SMB2, summer and dawn ids it fills only
     * fields that are still empty, then always overwrites ad_type_msg. For the three video ids it
     * overwrites icon, title, msg and btn unconditionally and leaves ad_type_msg alone. Any other
     * id leaves the dialog unchanged.
     */
    public static void fillDialogDefaults(InfoUnlockDialog dialog, String lockId) {
        // Used only for the ad_type_msg strings, which are resolved through the application
        // context rather than through AppStrings.
        FexApplication app = FexApplication.getInstance();
        if ("lock_nomedia".equals(lockId)) {
            // TextUtils.isEmpty treats null and "" alike, so a blank string set by the caller is
            // also replaced by the default.
            if (TextUtils.isEmpty(dialog.btn)) {
                dialog.btn = AppStrings.getString(R.string.unlock_dialog_btn);
            }
            if (TextUtils.isEmpty(dialog.msg)) {
                dialog.msg = AppStrings.getString(R.string.app_unlock_nomedia_msg_dialog);
            }
            if (TextUtils.isEmpty(dialog.title)) {
                dialog.title = AppStrings.getString(R.string.app_unlock_nomedia_title);
            }
            // The guard tests the icon string, but the default is written to iconId. A dialog that
            // already carries an icon string therefore keeps whatever iconId it had.
            if (TextUtils.isEmpty(dialog.icon)) {
                dialog.iconId = R.drawable.app_unlock_nomedia;
            }
            // ad_type_msg is replaced even if the caller set it. It gets
            // R.string.ad_rewarded_video when PremiumManager reports isAvailable, and
            // R.string.ad_no_thanks otherwise. The other four fill-if-empty branches repeat this
            // exact choice.
            if (PremiumManager.getInstance().isAvailable()) {
                dialog.ad_type_msg = app.getString(R.string.ad_rewarded_video);
            } else {
                dialog.ad_type_msg = app.getString(R.string.ad_no_thanks);
            }
        } else if ("lock_theme".equals(lockId)) {
            // The theme branch follows the same fill-if-empty pattern as nomedia; only the
            // resource ids differ.
            if (TextUtils.isEmpty(dialog.btn)) {
                dialog.btn = AppStrings.getString(R.string.unlock_dialog_btn);
            }
            if (TextUtils.isEmpty(dialog.msg)) {
                dialog.msg = AppStrings.getString(R.string.app_unlock_theme_msg_dialog);
            }
            if (TextUtils.isEmpty(dialog.title)) {
                dialog.title = AppStrings.getString(2131823162);
            }
            if (TextUtils.isEmpty(dialog.icon)) {
                dialog.iconId = R.drawable.app_unlock_theme;
            }
            if (PremiumManager.getInstance().isAvailable()) {
                dialog.ad_type_msg = app.getString(R.string.ad_rewarded_video);
            } else {
                dialog.ad_type_msg = app.getString(R.string.ad_no_thanks);
            }
        } else if ("lock_SMB2".equals(lockId)) {
            if (TextUtils.isEmpty(dialog.btn)) {
                dialog.btn = AppStrings.getString(R.string.unlock_dialog_btn);
            }
            if (TextUtils.isEmpty(dialog.msg)) {
                // Only the SMB2 dialog varies its message by entry point. A dialog whose from is
                // "leftNavi" gets the navigation message; any other from value, null included,
                // gets the upgrade message.
                if ("leftNavi".equals(dialog.from)) {
                    dialog.msg = AppStrings.getString(R.string.unlock_dialog_navi_msg);
                } else {
                    dialog.msg = AppStrings.getString(R.string.upgrade_f_smb_msg);
                }
            }
            if (TextUtils.isEmpty(dialog.title)) {
                dialog.title = AppStrings.getString(R.string.app_unlock_smb2_title);
            }
            if (TextUtils.isEmpty(dialog.icon)) {
                dialog.iconId = R.drawable.unlock_icon_smb2;
            }
            if (PremiumManager.getInstance().isAvailable()) {
                dialog.ad_type_msg = app.getString(R.string.ad_rewarded_video);
            } else {
                dialog.ad_type_msg = app.getString(R.string.ad_no_thanks);
            }
        } else if ("lock_summer_theme".equals(lockId)) {
            // The summer and dawn branches keep the same pattern, with their own message, title
            // and icon resources.
            if (TextUtils.isEmpty(dialog.btn)) {
                dialog.btn = AppStrings.getString(R.string.unlock_dialog_btn);
            }
            if (TextUtils.isEmpty(dialog.msg)) {
                dialog.msg = AppStrings.getString(R.string.app_unlock_summer_theme_msg_dialog);
            }
            if (TextUtils.isEmpty(dialog.title)) {
                dialog.title = AppStrings.getString(2131823153);
            }
            if (TextUtils.isEmpty(dialog.icon)) {
                dialog.iconId = 2131233303;
            }
            if (PremiumManager.getInstance().isAvailable()) {
                dialog.ad_type_msg = app.getString(R.string.ad_rewarded_video);
            } else {
                dialog.ad_type_msg = app.getString(R.string.ad_no_thanks);
            }
        } else if ("lock_dawn_theme".equals(lockId)) {
            if (TextUtils.isEmpty(dialog.btn)) {
                dialog.btn = AppStrings.getString(R.string.unlock_dialog_btn);
            }
            if (TextUtils.isEmpty(dialog.msg)) {
                dialog.msg = AppStrings.getString(R.string.app_unlock_dawn_theme_msg);
            }
            if (TextUtils.isEmpty(dialog.title)) {
                // The title is built by plain concatenation with no separator, so any spacing
                // between the two parts must come from the string resources themselves.
                dialog.title = AppStrings.getString(R.string.activity_has_expired) + AppStrings.getString(R.string.app_unlock_dawn_theme_title);
            }
            if (TextUtils.isEmpty(dialog.icon)) {
                dialog.iconId = 2131233298;
            }
            if (PremiumManager.getInstance().isAvailable()) {
                dialog.ad_type_msg = app.getString(R.string.ad_rewarded_video);
            } else {
                dialog.ad_type_msg = app.getString(R.string.ad_no_thanks);
            }
        } else if ("lock_video_edit".equals(lockId)) {
            // The video branches assign without emptiness checks, so anything the caller put in
            // these four fields is replaced. The button again reuses the SMB2 label, matching
            // buildCard.
            dialog.iconId = R.drawable.app_unlock_video_edit_icon;
            dialog.title = AppStrings.getString(R.string.app_unlock_video_edit_title);
            dialog.msg = AppStrings.getString(R.string.upgrade_video_edit_msg);
            dialog.btn = AppStrings.getString(R.string.app_unlock_smb2_btn);
        } else if ("lock_video_to_gif".equals(lockId)) {
            dialog.iconId = R.drawable.app_unlock_video_togif_icon;
            dialog.title = AppStrings.getString(R.string.app_unlock_video_togif_title);
            dialog.msg = AppStrings.getString(R.string.upgrade_video_togif_msg);
            dialog.btn = AppStrings.getString(R.string.app_unlock_smb2_btn);
        } else if ("lock_video_stitch".equals(lockId)) {
            dialog.iconId = R.drawable.app_unlock_video_stitch_icon;
            dialog.title = AppStrings.getString(R.string.app_unlock_video_stitch_title);
            dialog.msg = AppStrings.getString(R.string.upgrade_video_stitch_msg);
            dialog.btn = AppStrings.getString(R.string.app_unlock_smb2_btn);
        }

    }

    /**
     * Notification counterpart of fillDialogDefaults, covering only the nomedia and theme ids.
     * Every field is filled only when empty, using the same icon-string guard before writing
     * iconId. Notifications for any other id, the video and seasonal locks included, are left
     * unchanged.
     */
    public static void fillNotificationDefaults(InfoUnlockNotification notification, String lockId) {
        if ("lock_nomedia".equals(lockId)) {
            if (TextUtils.isEmpty(notification.btn)) {
                // The notification button reuses the card button text for this lock, not the
                // generic unlock_dialog_btn that the dialog uses.
                notification.btn = AppStrings.getString(R.string.app_unlock_nomedia_btn);
            }
            if (TextUtils.isEmpty(notification.msg)) {
                notification.msg = AppStrings.getString(R.string.app_unlock_nomedia_msg_notification);
            }
            if (TextUtils.isEmpty(notification.title)) {
                notification.title = AppStrings.getString(R.string.app_unlock_nomedia_title_notification);
            }
            if (TextUtils.isEmpty(notification.icon)) {
                notification.iconId = R.drawable.app_unlock_nomedia;
            }
        } else if ("lock_theme".equals(lockId)) {
            // Same fill-if-empty pattern as nomedia, with the theme's button, notification message
            // and icon resources.
            if (TextUtils.isEmpty(notification.btn)) {
                notification.btn = AppStrings.getString(R.string.app_unlock_theme_btn);
            }
            if (TextUtils.isEmpty(notification.msg)) {
                notification.msg = AppStrings.getString(R.string.app_unlock_theme_msg_notification);
            }
            if (TextUtils.isEmpty(notification.title)) {
                notification.title = AppStrings.getString(2131823162);
            }
            if (TextUtils.isEmpty(notification.icon)) {
                notification.iconId = R.drawable.app_unlock_theme;
            }
        }
    }
}
