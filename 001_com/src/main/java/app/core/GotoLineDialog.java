/*
 * Asks the user for a line number and sends a GOTO_LINE command carrying it, under the "line" key,
 * to the editor activity.
 */
package app.core;

import android.content.Context;

import com.rennenia.common.utils.AppUtils;
import com.rennenia.common.utils.ErrorLogger;
import com.rennenia.common.utils.StringUtils;
import com.rennenia.editor.core.CompressTask;
import com.rennenia.editor.v2.common.Command;

public class GotoLineDialog extends BaseDialogHelper {
    public GotoLineDialog(Context context) {
        super(context);
    }

    public void showDialog() {
        AppUtils.showInputDialog(hostContext, CompressTask.je_goto_line, 0, null, 2, new AppUtils.InputCallback() {
            @Override
            public void onInput(CharSequence input) {
                try {
                    // Parsing and dispatch share one try block, so non-numeric input or a failing
                    // command is only logged and the entered value is dropped.
                    int line = StringUtils.toInt(input.toString());
                    Command command = new Command(Command.CommandEnum.GOTO_LINE);
                    command.args.putInt("line", line);
                    getEditorActivity().doCommand(command);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        });
    }
}
