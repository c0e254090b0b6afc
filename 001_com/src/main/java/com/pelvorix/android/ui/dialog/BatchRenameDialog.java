/*
 * Collects batch-rename options for a list of files and runs the rename as a background task. show
 * builds RenameOptionsView inside an AppDialog, and OK calls applyRename. applyRename computes one
 * new name per file, stores it on each FileObject as the "item_rename_new_name" extra, and hands
 * the files to a RenameTask shown in an OperationDialog. Number mode builds names from a prefix,
 * or the old base name, plus a zero-padded counter; text mode uses a prefix plus the old base
 * name. A typed extension replaces each file's own.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.FileOperations;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.BaseViewController;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.local.EstoolClient;

import app.core.ActivityHost;
import app.core.RenameTask;
import app.core.TaskFinishListener;
import app.core.Task;
import app.core.TaskListener;

import java.text.DecimalFormat;
import java.util.List;

public class BatchRenameDialog {
	private Activity activity;
	private List<FileObject> files;
	private String folderPath;
	
	public BatchRenameDialog(ActivityHost activityHost, List<FileObject> files, String folderPath) {
		this.activity = activityHost.getActivity();
		this.files = files;
		this.folderPath = folderPath;
	}	
	
	/**
	 * Created in show and read by applyRename, so applyRename works only after show.
	 */
	private RenameOptionsView renameOptions = null;
	
	/**
	 * Field initializers run after super(activity) returns and before the constructor body, so
	 * every findView lookup below is done first.
	 */
	class RenameOptionsView extends BaseViewController {
		EditText numberPrefixEdit = (EditText)findView(R.id.rename_number_prefix);
		EditText startNumberEdit = (EditText)findView(R.id.rename_number_start);
		
		EditText textPrefixEdit = (EditText)findView(R.id.rename_text_prefix);
		
		EditText extensionEdit = (EditText)findView(R.id.rename_extension);
		
		RadioButton numberModeRadio = (RadioButton)findView(R.id.number_mode_radio);
		RadioButton textModeRadio = (RadioButton)findView(R.id.text_mode_radio);
		
		public RenameOptionsView(Activity activity) {
			super(activity);

			findView(R.id.number_mode_content).setOnClickListener(view -> numberModeRadio.setChecked(true));

			findView(R.id.text_mode_content).setOnClickListener(view -> textModeRadio.setChecked(true));
			
			// The two radios stay opposite: checking number unchecks text, unchecking number
			// checks text, and the text listener sets number to the inverse. CompoundButton
			// notifies only on an actual change, so the mutual calls stop after one round.
			numberModeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton btn, boolean checked) {
					if (checked) {
						textModeRadio.setChecked(false);
						
						startNumberEdit.setEnabled(true);
						startNumberEdit.setHintTextColor(ThemeManager.getInstance().getColor(2131100415));
						
						((TextView)findView(R.id.rename_number_prefix_label)).setTextColor(ThemeManager.getInstance().getColor(2131100412));
						
						// Leaving a mode clears its fields so stale input is not applied; only the
						// active mode's fields are enabled and take focus.
						textPrefixEdit.setText(null);
						textPrefixEdit.setEnabled(false);
						textPrefixEdit.setPadding(6, 0, 0, 0);
						textPrefixEdit.setHintTextColor(ThemeManager.getInstance().getColor(2131100414));

						numberPrefixEdit.setEnabled(true);
						numberPrefixEdit.requestFocus();
						numberPrefixEdit.setPadding(6, 0, 0, 0);
						numberPrefixEdit.setHintTextColor(ThemeManager.getInstance().getColor(2131100415));
						
						((TextView)findView(2131296586)).setTextColor(ThemeManager.getInstance().getColor(2131100412));
						
						((TextView)findView(2131298438)).setTextColor(ThemeManager.getInstance().getColor(2131100412));
						
						((TextView)findView(2131296587)).setTextColor(ThemeManager.getInstance().getColor(2131100413));
						
						((TextView)findView(2131298439)).setTextColor(ThemeManager.getInstance().getColor(2131100413));
					} else {
						textModeRadio.setChecked(true);	
						
						startNumberEdit.setText(null);
						startNumberEdit.setEnabled(false);
						startNumberEdit.setHintTextColor(ThemeManager.getInstance().getColor(2131100414));
						
						((TextView)findView(R.id.rename_number_prefix_label)).setTextColor(ThemeManager.getInstance().getColor(2131100413));
						
						numberPrefixEdit.setText(null);
						numberPrefixEdit.setEnabled(false);
						numberPrefixEdit.setHintTextColor(ThemeManager.getInstance().getColor(2131100414));
						
						textPrefixEdit.setEnabled(true);
						textPrefixEdit.requestFocus();
						textPrefixEdit.setHintTextColor(ThemeManager.getInstance().getColor(2131100415));
						
						((TextView)findView(2131296586)).setTextColor(ThemeManager.getInstance().getColor(2131100413));
						
						((TextView)findView(2131298438)).setTextColor(ThemeManager.getInstance().getColor(2131100413));
						
						((TextView)findView(2131296587)).setTextColor(ThemeManager.getInstance().getColor(2131100412));
						
						((TextView)findView(2131298439)).setTextColor(ThemeManager.getInstance().getColor(2131100412));
					}					
				}
			});
			
			textModeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton btn, boolean checked) {
					numberModeRadio.setChecked(!checked);
				}
			});
			
			// Starts in number mode, which runs the listener above to set the enabled fields and
			// colors.
			numberModeRadio.setChecked(true);
		}

	    @Override
	    protected int getLayoutId() {
	    	return 2131492998;
	    }		
	}

	private void applyRename(final DialogInterface dialog) {
		final String extension = renameOptions.extensionEdit.getText().toString();
		final boolean hasExtension = extension != null && !"".equals(extension);
		// Adds a missing leading dot, e.g. "jpg" becomes ".jpg" while ".jpg" stays; an empty field
		// keeps each file's own extension.
		final String ext = hasExtension && !extension.startsWith(".") ? "." + extension : extension;
		
		if (renameOptions.numberModeRadio.isChecked()) {
			String startNumberText = renameOptions.startNumberEdit.getText().toString();
			int startNumber = 1;
			int length = 0;
			// The digit width is the start text's length; when that text is empty it is the digit
			// count of the file count, and the counter starts at 1. E.g. 12 files give "00", so 01
			// to 12; "007" gives 007, 008. Unparsable text keeps start 1 but still uses its
			// length.
			if (startNumberText == null || "".equals(startNumberText)) {
				length = String.valueOf(files.size()).length();  
				startNumber = 1;
			}
			else {
				try {
					startNumber = Integer.parseInt(startNumberText);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
				length = startNumberText.length();
			}
			
			final String numberPrefix = renameOptions.numberPrefixEdit.getText().toString();
			StringBuilder formatBuilder = new StringBuilder();
			for (int i=0; i<length; i++)
				formatBuilder.append("0");
			
			// The zeros set only a minimum digit count; a wider number prints in full, e.g. 100
			// under "00".
			DecimalFormat formatter = new DecimalFormat(formatBuilder.toString());
			
			boolean hasPrefix = numberPrefix != null && !"".equals(numberPrefix);
			
			for (int i=0; i<files.size(); i++) {
				FileObject fi = files.get(i);
				String nameWithoutExtension = PathUtils2.getNameWithoutExtension(fi.getName());
				String fileExtension = "";
				if (hasExtension)
					fileExtension = ext;
				else
					fileExtension = fi.getName().substring(nameWithoutExtension.length());
				
				if (fileExtension == null)
					fileExtension = "";
				
				// E.g. prefix "img", empty start and files a.png, b.png, c.jpg give img1.png,
				// img2.png, img3.jpg; with no prefix, a.png becomes a1.png.
				String newName = (hasPrefix ? numberPrefix : nameWithoutExtension)
						+ formatter.format(startNumber + i) 
						+ (fileExtension != null ? fileExtension : "");
				
				fi.putExtra("item_rename_new_name", newName);				
			}			

		}
		else if (renameOptions.textModeRadio.isChecked()) {
			String textPrefix = renameOptions.textPrefixEdit.getText().toString();
			boolean hasPrefix = textPrefix != null && !"".equals(textPrefix);
			
			for (int i=0; i<files.size(); i++) {
				FileObject fi = files.get(i);
				String nameWithoutExtension = PathUtils2.getNameWithoutExtension(fi.getName());
				String fileExtension = "";
				if (hasExtension)
					fileExtension = ext;
				else
					fileExtension = fi.getName().substring(nameWithoutExtension.length());
				
				if (fileExtension == null)
					fileExtension = "";
				
				// E.g. prefix "new_" with report.txt gives new_report.txt; with no prefix and no
				// extension typed, each name stays as it was.
				String newName = (hasPrefix ? textPrefix : "") 
					+ nameWithoutExtension 
					+ (fileExtension != null ? fileExtension : "");				
				
				fi.putExtra("item_rename_new_name", newName);				
			}
		}
		
		// No names are passed here; RenameTask gets the files, which now carry their new-name
		// extras.
		Task renameTask = new RenameTask(activity, files, folderPath);
		TaskListener stateListener = new TaskListener() {
			
			@Override
			public void onStateChanged(Task task, int state, int progress) {
				// The root prompt creates a dialog, so it is posted to the UI thread rather than
				// shown from this callback.
				if (progress == 5 && task.getResult().code == 17) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							EstoolClient.showRootPromptDialog(activity);	
						}
					});
				}
			}
		};
		renameTask.addFinishListener(new TaskFinishListener() {			
			@Override
			public void onTaskFinished(Task renameTask, boolean result) {
				// Adds up the file lengths after the task ends, then reports the rename with the
				// path list, a success flag (state equal to 4) and the result code; the source is
				// the activity's current path for a FileExplorerActivity, otherwise folderPath.
				long size = 0;

				for (FileObject f : files)
                    size += f.length();
                String source = EventTracker.getSource(
                        activity instanceof FileExplorerActivity ?
                                ((FileExplorerActivity) activity).getCurrentPath()
                                : folderPath);
                String data = FileOperations.toPathList(files);
				FileOperations.reportOperation("rename", source, data,
                        renameTask.getState() == 4, size,
						renameTask.getResult().code);
			}
		});
		
		renameTask.setDescription(activity.getString(2131820945));
		// Both listeners are registered before start() so no early progress or result is missed.
		renameTask.addStateListener(stateListener);
		
		OperationDialog opDialog = new OperationDialog(activity, activity.getString(2131822969), renameTask);
		
		opDialog.setOption(false);
		opDialog.show();
		renameTask.start();
		
		dialog.dismiss();

	}
	
	public void show() {
		this.renameOptions = new RenameOptionsView(activity);
		
		AppDialog.Builder builder = new AppDialog.Builder(activity);
		builder.setTitle(2131820945);
		builder.setView(renameOptions.getRootView());
		builder.setPositiveButton(2131821189, (dialog, which) -> applyRename(dialog));

		builder.setNegativeButton(2131821184, (dialog, which) -> dialog.dismiss());

		// Touching outside does not close the dialog, so typed options are discarded only through
		// Cancel.
		builder.disableTouchOutside();

		builder.show();
	}
}
