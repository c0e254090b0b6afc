/*
 * A navigation menu entry with key l_note_edt. When clicked, it opens the note editor from the
 * file explorer activity with source nav and logs the click.
 */
package app.core;

import com.pelvorix.android.pop.app.editor.PopNoteEditor;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;

public class NoteEditorShortcut extends MenuEntry {

    public NoteEditorShortcut(String name) {
        super(null, name, "l_note_edt");
    }

    @Override
    public void onClick() {
        PopNoteEditor.launch(FileExplorerActivity.getInstance(), "nav");
        StatisticsManager.getInstance().logEventValue("editor_from_navi_click", "click");
    }

}
