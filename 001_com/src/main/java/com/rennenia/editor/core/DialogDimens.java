package com.rennenia.editor.core;

import com.pelvorix.android.pop.R;

/**
 * The dimensions of the editor's dialogs.
 */
public class DialogDimens {
    public static final int je_dp_20 = R.dimen.je_dp_20;
    public static final int je_dp_25 = R.dimen.je_dp_25;
    public static final int customDialogPadding = R.dimen.customDialogPadding;
    public static final int customDialogTitleHeight = R.dimen.customDialogTitleHeight;
    public static final int customDialogBtnHeight = R.dimen.customDialogBtnHeight;
}
