package com.rennenia.editor.core;

import android.content.Context;

import com.pelvorix.android.pop.app.premium.newui.PremiumPage;
import com.rennenia.editor.v2.EditorSetup;

/**
 * The editor's premium state, as the app set it up (EditorSetup), and the app's premium page.
 */
public class Editor {
    public static boolean isPremium() {
        return EditorSetup.e();
    }

    /**
     * @param from where the page was opened from, for the page's statistics
     */
    public static void openVipPage(Context context, int from) {
        PremiumPage.start(context, String.valueOf(from));
    }
}
