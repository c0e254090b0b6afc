package com.pelvorix.android.pop.app.log;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import app.core.ApkFileEntry;
import app.core.NewFileMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileTypeLogUtils {
	/**
	 * Only the map's keys are read and the counts are ignored. Code 1 picks entry 0 of
	 * new_file_notify_text, 3 picks 1, 2 picks 2, 6 picks 3, 4 picks 4 and 5 picks 5; any other
	 * code adds nothing, so an empty map stores an empty set.
	 */
	public static void saveNotifySettings(Context context, HashMap<Integer, Integer> fileTypeCntMap) {
		Set<Integer> keys = fileTypeCntMap.keySet();
		Set<String> set = new HashSet<>();
		String[] types = context.getResources().getStringArray(R.array.new_file_notify_text);
		for (int key : keys) {
			switch (key) {
				case 1: {
					set.add(types[0]);
					break;
				}
				case 2: {
					set.add(types[2]);
					break;
				}
				case 3: {
					set.add(types[1]);
					break;
				}
				case 4: {
					set.add(types[4]);
					break;
				}
				case 5: {
					set.add(types[5]);
					break;
				}
				case 6: {
					set.add(types[3]);
					break;
				}
			}
		}

		// The set is stored first, then NewFileMonitor reloads its notify settings, and the
		// float-setting change mark comes last.
		FeatureSettings.getInstance().putStringSet("new_file_notify_setting", set);
		NewFileMonitor.getInstance().loadNotifySettings();
		FeatureSettings.getInstance().markFloatSettingChanged();
	}

	public static List<LogChooseFileTypeItem> loadAppFileTypes(final Context context) {
		Set<String> appFilter = FeatureSettings.getInstance().getLogAppFilter();

		FileSystemManager fileSystemManager = FileSystemManager.getInstance();
		List<LogChooseFileTypeItem> result = new ArrayList<>();
		List<FileObject> files = null;
		try {
			files = fileSystemManager.listFiles("app://");
			for (FileObject file : files) {
				String name = file.getName();
				String packName = ((ApkFileEntry) file).getPackageName();
				Drawable icon = getAppIcon(context, packName);
				// An app is checked when its package name is in the saved app filter; its icon may
				// be null.
				result.add(new LogChooseFileTypeItem(packName, name, icon, appFilter.contains(packName)));
			}
		} catch (FileSystemException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Drawable getAppIcon(final Context context, final String packageName) {
		Drawable drawable = null;
		PackageManager packageManager;
		try {
			packageManager = context.getPackageManager();
			// For a package that is not installed, NameNotFoundException is caught and null is
			// returned.
			drawable = packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return drawable;
	}

	public static List<LogChooseFileTypeItem> getCheckedFileTypes(final Context context) {
		List<LogChooseFileTypeItem> total = getFileTypeItems(context);
		List<LogChooseFileTypeItem> result = new ArrayList<>();
		for(LogChooseFileTypeItem item : total){
			if (item.isChecked) {
				result.add(item);
			}
		}

		return result;
	}

	public static List<LogChooseFileTypeItem> getFileTypeItems(final Context context) {
		List<LogChooseFileTypeItem> selectedTypes = FeatureSettings.getInstance().getLogFileTypes();
		List<String> typeIds = null;
		// typeIds stays null when nothing is saved, so isTypeChecked falls back to its default
		// instead of marking every type unchecked.
		if(selectedTypes != null && selectedTypes.size() > 0){
			typeIds = new ArrayList<>();
			for(LogChooseFileTypeItem type : selectedTypes){
				typeIds.add(type.textId);
			}
		}

		List<LogChooseFileTypeItem> result = new ArrayList<>();

		String[] selectionTexts = context.getResources().getStringArray(R.array.file_type_name_list);
		// Item i takes text i of file_type_name_list, so list positions match that array, which
		// getSelectionSummary relies on; several texts share code 4.
		result.add(new LogChooseFileTypeItem(1, R.drawable.setting_file_app, selectionTexts[0], isTypeChecked(selectionTexts[0], typeIds)));
		result.add(new LogChooseFileTypeItem(3, R.drawable.setting_file_package, selectionTexts[1], isTypeChecked(selectionTexts[1], typeIds)));
		result.add(new LogChooseFileTypeItem(2, R.drawable.setting_file_musics, selectionTexts[2], isTypeChecked(selectionTexts[2], typeIds)));
		result.add(new LogChooseFileTypeItem(6, R.drawable.setting_file_videos, selectionTexts[3], isTypeChecked(selectionTexts[3], typeIds)));
		result.add(new LogChooseFileTypeItem(4, R.drawable.setting_file_word, selectionTexts[4], isTypeChecked(selectionTexts[4], typeIds)));
		result.add(new LogChooseFileTypeItem(4, R.drawable.setting_file_excel, selectionTexts[5], isTypeChecked(selectionTexts[5], typeIds)));
		result.add(new LogChooseFileTypeItem(4, R.drawable.setting_file_ppt, selectionTexts[6], isTypeChecked(selectionTexts[6], typeIds)));
		result.add(new LogChooseFileTypeItem(4, R.drawable.setting_file_pdf, selectionTexts[7], isTypeChecked(selectionTexts[7], typeIds)));
		result.add(new LogChooseFileTypeItem(4, R.drawable.setting_file_txt, selectionTexts[8], isTypeChecked(selectionTexts[8], typeIds)));
		result.add(new LogChooseFileTypeItem(5, R.drawable.setting_file_other, selectionTexts[9], isTypeChecked(selectionTexts[9], typeIds)));
		result.add(new LogChooseFileTypeItem(4, R.drawable.setting_file_htm, selectionTexts[10], isTypeChecked(selectionTexts[10], typeIds)));

		return result;
	}

	public static String getSelectionSummary(List<LogChooseFileTypeItem> typeItems) {
		// Strings come from the FileExplorerActivity instance, not from a passed Context.
		Context context = FileExplorerActivity.getInstance();
		boolean isAllChecked = true;
		int checkedCount = 0;
		int firstCheckedIndex = -1;
		for (int i = 0; i < typeItems.size(); i++) {
			if (typeItems.get(i).isChecked) {
				checkedCount++;
				if (firstCheckedIndex == -1) {
					firstCheckedIndex = i;
				}
			} else {
				isAllChecked = false;
			}
		}
		// All checked and none checked give the same all_countries string. Example: with items 2
		// and 4 checked, checkedCount is 2 and firstCheckedIndex is 2, so the result is name 2, a
		// comma and the other string; with only item 2 checked it is name 2 alone.
		if (isAllChecked) {
			return context.getString(R.string.all_countries);
		} else {
			String[] typeNames = context.getResources().getStringArray(R.array.file_type_name_list);
			if (checkedCount == 0) {
				return context.getString(R.string.all_countries);
			} else {
				if (checkedCount == 1) {
					return typeNames[firstCheckedIndex];
				}
				return typeNames[firstCheckedIndex] + "," + context.getString(R.string.other);
			}
		}
	}

	private static boolean isTypeChecked(String typeName, List<String> activeList){
		// With no saved list, every type is checked except those whose text is exactly TXT or
		// Others; otherwise only types whose text is in the list are checked.
		if(activeList == null){
			return !(typeName.equals("TXT") || typeName.equals("Others"));
		} else {
			return activeList.contains(typeName);
		}
	}

	/**
	 * Needs at least one element, since an empty array throws ArrayIndexOutOfBoundsException at
	 * values[0]. Example: {5, 2, 9} returns 2.
	 */
	public static int findMinValue(int[] values){
		int min = values[0];
		for(int i = 0; i < values.length; i++){
			if(values[i] < min){
				min = values[i];
			}
		}
		return min;
	}
}
