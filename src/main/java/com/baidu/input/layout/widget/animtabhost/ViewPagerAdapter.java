/*
 * Serves a fixed list of views as pager pages. The page object is the view itself, so
 * isViewFromObject compares by identity.
 */
package com.baidu.input.layout.widget.animtabhost;

import android.view.View;

import com.baidu.input.layout.widget.PagerAdapter;
import com.baidu.input.layout.widget.ViewPager;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages.
		return (null == views ? 0 : views.size());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);
	}

	public final View getItemView(int position) {
		// Returns null instead of throwing for a null list or a position outside 0 to count minus
		// 1.
		if ((null != views) && (position >= 0)
				&& (position < getCount())) {
			return views.get(position);
		} else {
			return null;
		}
	}

	public final void release() {
		try {
			finalize();
		} catch (Throwable e) {
		}
	}
}
