/*
 * Feeds a ViewPager from a list of views built beforehand. Each page is attached to the container
 * when the pager asks for it and detached when the pager drops it, and the view itself serves as
 * the page's key object.
 */
package com.torvilor.battery.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of ready-made page views.
 */
public class PageAdapter extends PagerAdapter {
	private final ArrayList<View> pages;

	public PageAdapter(Context context, ArrayList<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity check holds because instantiateItem returns the page view itself.
		return view == object;
	}
}
