package app.core;

import android.content.Context;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.ViewUtils;

import java.util.ArrayList;

/**
 * Toolkit shortcut group; items are rebuilt from scratch on every load.
 */
public class ToolkitMenu extends ShortcutGroup {

    public ToolkitMenu() {
        // Both arguments go unchanged to ShortcutGroup.
        super(2131233263, 4);
    }

    @Override
    public void loadItems() {
        Context context = FexApplication.getInstance().getApplicationContext();
        // A fresh list so repeated loads do not duplicate entries.
        items = new ArrayList<>();
        addItem(new DownloadShortcut(2131233057, context.getString(2131820791), "download://"));
        addItem(new TitledToolShortcut(context.getString(2131821808)));
        addItem(new MusicPlayerShortcut(context.getString(2131820823)));
        if (!AppFlags.hideOptionalTool) {
            addItem(new OptionalToolShortcut(context.getString(2131822099)));
        }

        addItem(new StandardToolShortcut(context.getString(2131821816)));
        if (!ViewUtils.hideNoteEditor) {
            addItem(new NoteEditorShortcut(context.getString(2131821883)));
        }
        if (!AppFlags.hideConditionalTool) {
            addItem(new ConditionalToolShortcut(context.getString(2131823049)));
        }

        if (!AppFlags.hideAppManager) {
            addItem(new AppManagerItem());
        }

        if (!AppFlags.hideSwitchableTool) {
            addItem(new SwitchableToolShortcut(context.getString(2131821754)));
        }
        // Always added last, whatever the flags hide.
        addItem(new TrailingToolItem());
    }

    @Override
    public String getName() {
        return "Toolkit";
    }
}
