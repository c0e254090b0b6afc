package app.core;

import android.content.Context;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.ViewUtils;

import java.util.ArrayList;

/**
 * Toolkit shortcut group; items are rebuilt from scratch on every load.
 */
public class ToolkitMenu extends LabeledListItem {

    public ToolkitMenu() {
        // Both arguments go unchanged to LabeledListItem: the icon and the title's place in the group titles.
        super(2131233263, 4);
    }

    @Override
    public void initChildren() {
        Context context = FexApplication.getInstance().getApplicationContext();
        // A fresh list so repeated loads do not duplicate entries.
        children = new ArrayList<>();
        addChildIfVisible(new PathMenuEntry(2131233057, context.getString(2131820791), "download://"));
        addChildIfVisible(new MusicPlayerShortcut(context.getString(2131820823)));
        if (!ViewUtils.hideNoteEditor) {
            addChildIfVisible(new NoteEditorShortcut(context.getString(2131821883)));
        }

        if (!AppFlags.hideAppManager) {
            addChildIfVisible(new AppManagerItem());
        }
        addChildIfVisible(new GestureSetting(context.getString(com.pelvorix.android.pop.R.string.l_f_gesture)));
        // Always added last, whatever the flags hide.
        addChildIfVisible(new HiddenFilesOption());
    }

    @Override
    public String getKey() {
        return "Toolkit";
    }
}
