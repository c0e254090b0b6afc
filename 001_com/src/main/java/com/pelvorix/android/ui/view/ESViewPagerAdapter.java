/*
 * Pager adapter that asks a PageProvider from its list to create each page view and adds that view
 * to the pager container. Positions are reduced modulo the page count, so with 3 pages both
 * position 4 and position -2 map to page 1. The returned view is itself the page key, which
 * isViewFromObject checks by identity. An empty list or a null provider yields no page.
 */
package com.pelvorix.android.ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ESViewPagerAdapter extends PagerAdapter {
	private ArrayList<PageProvider> pages = new ArrayList<PageProvider>();

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (pages.size() == 0)
			return;

		int relativePosition = position % pages.size();
		if (relativePosition < 0)
			relativePosition += pages.size();

		
		View child = (View) object;
		container.removeView(child);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (pages.size() == 0)
			return null;

		int relativePosition = position % pages.size();
		if (relativePosition < 0)
			relativePosition += pages.size();

		PageProvider pp = pages.get(relativePosition);
		if (pp == null)
			return null;

		View view = pp.createPage(relativePosition, container);
		if (view != null) {

			// in case the page view is still attached to another parent
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}

			container.addView(view);
		}

		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
