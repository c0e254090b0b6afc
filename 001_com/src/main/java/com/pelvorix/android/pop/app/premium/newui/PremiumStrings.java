/*
 * Supplies the string resource used as PremiumPayButton's default title.
 */
package com.pelvorix.android.pop.app.premium.newui;

import androidx.annotation.StringRes;

public class PremiumStrings {

    @StringRes
    public static int getPremiumTitleRes() {
        return 2131823333;
    }

}
