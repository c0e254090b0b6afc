package com.rennenia.editor.v2.ui;

import com.rennenia.common.app.JecActivity;

/**
 * Base of the text editor's screens.
 */
public abstract class EditorActivity extends JecActivity {
}
