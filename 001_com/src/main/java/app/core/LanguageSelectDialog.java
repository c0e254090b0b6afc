/*
 * Shows a radio list of the entries in Purchases.purchases, with the editor's current language
 * preselected. Clicking an entry that needs premium, while the editor is not premium, opens a
 * purchase prompt and leaves the dialog open. Any other click sends a CHANGE_MODE command carrying
 * that entry and closes the dialog. Every click is logged, whichever branch runs.
 */
package app.core;

import android.content.Context;

import com.rennenia.common.utils.AppUtils;
import com.rennenia.common.widget.dialog.CustomDialog;
import com.rennenia.common.widget.dialog.DialogListAdapter;
import com.rennenia.common.widget.dialog.RadioListBuilder;
import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.editor.core.Editor;
import com.rennenia.editor.core.EventLog;
import com.rennenia.editor.core.Purchases;
import com.rennenia.editor.core.CompressTask;
import com.rennenia.editor.v2.common.Command;

public class LanguageSelectDialog extends BaseDialogHelper {
	/**
	 * Stays -1 when the current language matches no entry name, and is passed to the builder
	 * unchanged.
	 */
	private int selectedIndex = -1;

	public LanguageSelectDialog(Context activity) {
		super(activity);
		findSelectedLanguage();
	}

	/**
	 * Scans the whole array without breaking, so if two entries share a name the later index wins;
	 * a null current language leaves the index at -1.
	 */
	private void findSelectedLanguage() {
		String selectedLang = getEditorActivity().getCurrentLanguage();
		for (int i = 0, len = Purchases.purchases.length; i < len; ++i) {
			String lang = Purchases.purchases[i].name;
			if (selectedLang != null && selectedLang.equals(lang)) {
				selectedIndex = i;
			}
		}
	}

	@Override
	protected RadioListBuilder createDialogBuilder() {
		return new RadioListBuilder(hostContext);
	}

	public void showLanguageDialog() {
		RadioListBuilder dialogBuilder = createDialogBuilder();
		dialogBuilder.setRadioObjects(Purchases.purchases, selectedIndex);
		dialogBuilder.setTitleResId(CompressTask.je_select_lang_to_highlight);
		dialogBuilder.setItemClickListener(new CustomDialog.DialogItemListener() {
			@Override
			public void onItemClick(CustomDialog dialog, int position, AbstractDialogViewHolder dialogViewHolder, DialogListAdapter.DialogItem dialogItem) {
                // position indexes the same array handed to setRadioObjects, so it maps straight
                // back to the clicked entry.
                final Purchases.Purchase purchase = Purchases.purchases[position];
                if (purchase.requiresPremium && !Editor.isPremium()) {
                    AppUtils.promptPurchase(getEditorActivity(), purchase.name);
                } else {
                    Command cmd = new Command(Command.CommandEnum.CHANGE_MODE);
                    cmd.purchase = purchase;
                    getEditorActivity().doCommand(cmd);
                    dialog.dismiss();
                }
                // Runs in both branches, so purchase prompts are logged as well as mode changes.
                EventLog.reportHighlight("hld", "clk", purchase.name);
            }
		});
		final CustomDialog dialog = dialogBuilder.show();
		configureDialog(dialog);
	}
}
