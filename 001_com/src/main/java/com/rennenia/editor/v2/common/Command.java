package com.rennenia.editor.v2.common;

import android.os.Bundle;

import com.rennenia.editor.core.Purchases;

/**
 * An order to the editor from its menus and dialogs (JeEditorActivity.doCommand).
 */
public class Command {
    public enum CommandEnum {
        /** args "line": the line, counted from 1, to put the cursor on. */
        GOTO_LINE,
        /** argument: the charset to read the file in again. */
        RELOAD_WITH_ENCODING,
        /** purchase: the language to highlight. */
        CHANGE_MODE
    }

    public final CommandEnum what;
    public final Bundle args = new Bundle();
    public Object argument;
    public Purchases.Purchase purchase;

    public Command(CommandEnum what) {
        this.what = what;
    }
}
