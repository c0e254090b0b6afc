/*
 * Shows a radio list of editor themes and applies the one the user picks. A stored premium theme
 * is reset to index 0 for a non-premium user before the list opens. Tapping a premium theme
 * without premium opens the upgrade page, while any other tap asks for confirmation, stores the
 * index, finishes the current editor activity and starts a new one. Every tap is reported.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import com.rennenia.common.utils.DialogUtils;
import com.rennenia.common.widget.dialog.CustomDialog;
import com.rennenia.common.widget.dialog.DialogListAdapter;
import com.rennenia.common.widget.dialog.RadioListBuilder;
import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.editor.core.Editor;
import com.rennenia.editor.core.EventLog;
import com.rennenia.editor.core.Settings2;
import com.rennenia.editor.core.CompressTask;
import com.rennenia.editor.core.ThemeList;
import com.rennenia.editor.v2.ui.JeEditorActivity;

public class ThemePickerDialog extends BaseDialogHelper {
    public ThemePickerDialog(Context context) {
        super(context);
    }

    private void launchEditor() {
        final Intent intent = new Intent(hostContext, JeEditorActivity.class);
        getEditorActivity().finish();
        hostContext.startActivity(intent);
    }

    @Override
    protected RadioListBuilder createDialogBuilder() {
        return new RadioListBuilder(hostContext);
    }

    public void showThemePicker() {
        int selectedIndex = Settings2.getSettings(hostContext).getThemeIndex();
        // The stored index must be a valid index into ThemeList.themes.
        if(ThemeList.themes[selectedIndex].premium && !Editor.isPremium()) {
            selectedIndex = 0;
            Settings2.getSettings(hostContext).setThemeIndex(0);
        }

        RadioListBuilder builder = createDialogBuilder();
        builder.setRadioObjects(ThemeList.themes, selectedIndex);
        builder.setTitleResId(CompressTask.je_change_theme);
        builder.setItemClickListener(new CustomDialog.DialogItemListener() {
            @Override
            public void onItemClick(CustomDialog dialog, final int position, AbstractDialogViewHolder holder, DialogListAdapter.DialogItem item) {
                dialog.dismiss();

                if(!Editor.isPremium() && ThemeList.themes[position].premium) {
                    Editor.openVipPage(hostContext, 8);
                } else {
                    DialogUtils.showConfirm(hostContext, CompressTask.je_confirm_change_theme_message, new DialogUtils.ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            Settings2.getSettings(hostContext).setThemeIndex(position);
                            launchEditor();
                        }
                    });
                }
                // Logged for every tap, including premium taps that only open the upgrade page and
                // confirmations that are later declined.
                EventLog.reportTheme("thd", "clk", ThemeList.themes[position].name);
            }
        });
        builder.show();
    }
}
