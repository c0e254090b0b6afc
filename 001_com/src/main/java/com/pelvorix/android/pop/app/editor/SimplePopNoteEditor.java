package com.pelvorix.android.pop.app.editor;

import com.rennenia.editor.v2.ui.JeEditorActivity;

/**
 * The plain note editor PopNoteEditor picks on small screens, for large files and after a restart
 * of the default editor: the same edit box and Save as the full editor.
 */
public class SimplePopNoteEditor extends JeEditorActivity {
}
