/*
 * Builds the category list for the top classify screen. loadItems rebuilds items in a fixed order:
 * three app entries when AppFlags.showMedia is set, an optional uninstalled entry unless
 * AppFlags.hideOthers is set, then recent, large-file and frequent entries. The summary and title
 * come from string resources.
 */
package com.pelvorix.android.ui.topclassify;

import android.content.Context;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.R;

import java.util.ArrayList;

/**
 * 分类列表模型
 */
public class TopClassifyCategory extends TopClassifyBase {

	public TopClassifyCategory(String name, Context c) {
		super(name, c);
	}

	@Override
	public void loadItems() {
		// A fresh list on each call keeps repeated loads from stacking duplicate entries.
		items = new ArrayList<TopClassifyItem>();
		
		if(AppFlags.showMedia) {
			addItem(new TopClassifyItem(installedType,R.drawable.top_classify_installed,R.string.top_apk_installed_title,14));
			addItem(new TopClassifyItem(updatedType,R.drawable.top_classify_updated,R.string.top_apk_updated_title,15));
			addItem(new TopClassifyItem(unusedType,R.drawable.top_classify_unused,R.string.top_apk_unused_title,16));
		}

		if (!AppFlags.hideOthers) {
			addOptionalItem(uninstalledType, R.drawable.top_classify_uninstalled, R.string.top_classify_uninstalled, 13);
		}

		addItem(new TopClassifyItem(recentType, R.drawable.top_classify_recent, R.string.top_classify_recent, 0));

		addItem(new TopClassifyItem(largeType, R.drawable.top_classify_largefile, R.string.top_classify_largefile, 3));

		addItem(new TopClassifyItem(frequentType, R.drawable.top_classify_frequent, R.string.top_classify_frequent, 1));

	}

	@Override
	protected int getSummaryResId() {
		return R.string.top_apk_classify_summary;
	}


	@Override
	public String getTitle() {
		return context.getResources().getString(R.string.top_apk_classify_category_tip);
	}

}
