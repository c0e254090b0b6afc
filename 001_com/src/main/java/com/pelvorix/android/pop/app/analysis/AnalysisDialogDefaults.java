/*
 * Fills empty fields of an analysis dialog with a default button text, message, icon and title
 * before it is shown, and keeps any field already set.
 */
package com.pelvorix.android.pop.app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.pop.R;

import app.core.AppStrings;

public class AnalysisDialogDefaults {

    public static void fillDialogDefaults(InfoAnalysisDialog infoDialog) {
        if (TextUtils.isEmpty(infoDialog.btn)) {
            infoDialog.btn = AppStrings.getString(R.string.scene_info_show_btn_clean);
        }
        if (TextUtils.isEmpty(infoDialog.msg)) {
            infoDialog.msg = AppStrings.getString(R.string.scene_info_show_max_used);
        }
        if (TextUtils.isEmpty(infoDialog.icon)) {
            infoDialog.iconId = R.drawable.message_item_space_icon;
        }
        // Integer division truncates, so a cutDownSize of 1,572,864 bytes gives 1, and anything
        // under 1,048,576 gives 0, which passes the title choice on to the percent.
        int cutDownMBSize = (int) (infoDialog.cutDownSize / (1024 * 1024));

        if (TextUtils.isEmpty(infoDialog.title)) {
            if (cutDownMBSize > 0) {
                infoDialog.title = AppStrings.getFormattedString(2131820751, cutDownMBSize + "");
            } else if (infoDialog.cutDownPercent > 0) {
                infoDialog.title = AppStrings.getFormattedString(2131820751, infoDialog.cutDownPercent + "");
            } else {
                // With neither a whole megabyte nor a positive percent, the same format gets the
                // fixed value 20.
                infoDialog.title = AppStrings.getFormattedString(2131820751, "20");
            }
        }
    }
}
