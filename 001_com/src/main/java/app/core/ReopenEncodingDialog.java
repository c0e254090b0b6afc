/*
 * Shows a radio list of every charset name the runtime offers, preselecting the current document's
 * encoding. Picking one cancels the dialog and sends the editor a RELOAD_WITH_ENCODING command
 * carrying the chosen name.
 */
package app.core;

import android.content.Context;

import com.rennenia.common.widget.dialog.CustomDialog;
import com.rennenia.common.widget.dialog.DialogListAdapter;
import com.rennenia.common.widget.dialog.RadioListBuilder;
import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.editor.core.CompressTask;
import com.rennenia.editor.v2.common.Command;

import java.nio.charset.Charset;
import java.util.Set;
import java.util.SortedMap;

public class ReopenEncodingDialog extends BaseDialogHelper {
    private String[] encodings;
    private int selectedIndex;

    public ReopenEncodingDialog(Context context) {
        super(context);
        loadEncodings();
    }

    /**
     * availableCharsets is sorted by canonical name, and encodings keeps that order. Only an exact
     * match with the document's encoding string preselects; otherwise selectedIndex stays 0.
     */
    private void loadEncodings() {
        SortedMap<String, Charset> charsets = Charset.availableCharsets();
        Set<String> names = charsets.keySet();
        // Without an editor activity or document, encodings stays null.
        if (getEditorActivity() == null || getEditorActivity().getCurrentDocument() == null) {
            return;
        }
        String encoding = getEditorActivity().getCurrentDocument().getEncoding();

        encodings = new String[charsets.size()];
        int i = 0;
        for (String name : names) {
            if (name.equals(encoding)) {
                selectedIndex = i;
            }
            encodings[i++] = name;
        }
    }

    @Override
    protected RadioListBuilder createDialogBuilder() {
        RadioListBuilder builder = new RadioListBuilder(hostContext);
        builder.setRadioItems(encodings, selectedIndex);
        builder.setTitleResId(CompressTask.je_reopen_with_encoding);
        builder.setItemClickListener(new CustomDialog.DialogItemListener() {
            @Override
            public void onItemClick(CustomDialog dialog, int position, AbstractDialogViewHolder vh, DialogListAdapter.DialogItem item) {
                // position indexes encodings directly because the list was built from that same
                // array.
                selectedIndex = position;
                dialog.cancel();
                Command command = new Command(Command.CommandEnum.RELOAD_WITH_ENCODING);
                command.argument = encodings[position];
                getEditorActivity().doCommand(command);
            }
        });
        builder.setNegativeTextResId(CompressTask.je_cancel);

        return builder;
    }

    public void showDialog() {
        CustomDialog dialog = createDialogBuilder().create();
        dialog.show();
        configureDialog(dialog);
    }
}
