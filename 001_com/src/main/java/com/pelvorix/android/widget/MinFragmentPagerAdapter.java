/*
 * Pads a wrapped fragment adapter so short page sets look longer. getCount turns one page into
 * four, two into four and three into six, and getItem folds each padded position back onto a real
 * page by modulo, or always page 0 for one page. Counts of four or more, and view matching, pass
 * straight through.
 */
package com.pelvorix.android.widget;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

public class MinFragmentPagerAdapter extends FragmentPagerAdapter {
	private FragmentPagerAdapter wrappedAdapter;

	protected MinFragmentPagerAdapter() {
		super(null);
	}
	
	@Override
	public int getCount() {
		int count = wrappedAdapter.getCount();
		switch(count) {
		case 1:
			return 4;
		case 2:
			return 2 * count;
		case 3:
			return 2 * count;
		default:
			return count;
		}
	}

	@Override
	public Fragment getItem(int position) {
		int count = wrappedAdapter.getCount();
		switch(count) {
		case 1:
			return wrappedAdapter.getItem(0);
		case 2:
			return wrappedAdapter.getItem(position % count);
		case 3:
			return wrappedAdapter.getItem(position % count);
		default:
			return wrappedAdapter.getItem(position);
		}
	}


	@Override
	public boolean isViewFromObject(View view, Object o) {
		return wrappedAdapter.isViewFromObject(view, o);
	}
}
