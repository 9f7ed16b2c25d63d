/*
 * Pairs a horizontal strip of clickable tab views with a ViewPager, stacked vertically with the
 * strip above or below the pager. Tab views come from AnimItemCreater, and each carries its
 * AbsAnimItem as its tag. They are kept in items in the same order as their indices. A tab click
 * and a page swipe both end in selectTab, which unhighlights the old item, highlights the new one,
 * moves the pager only when the change did not come from it, and reports the index to the
 * listener. Pages arrive separately through updateAdapter, so tab indices must match page
 * positions.
 */
package com.baidu.input.layout.widget.animtabhost;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.input.R;
import com.baidu.input.layout.widget.PagerAdapter;
import com.baidu.input.layout.widget.ViewPager;
import com.baidu.input.layout.widget.animtabhost.item.AbsAnimItem;
import com.baidu.input.layout.widget.animtabhost.item.AnimItemCreater;

import java.util.ArrayList;

public class AnimTabHost extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener {

	// Public Interfaces
	public interface IAnimTabChangedListener {
		public void onAnimTabChanged(int tabIndex);
	}

	// Local Elements
	private AnimTabWidget tabWidget;
	private ViewPager viewPager;
	private AnimItemCreater itemCreater;
	private ArrayList<AbsAnimItem> items;

	private int tabCount;
	/**
	 * Index of the highlighted tab, or -1 before any selection and after clearTabs; onClick and
	 * onPageSelected compare against it to ignore a repeat of the same tab.
	 */
	private int currentIndex;
	private IAnimTabChangedListener changedListener;
	private int tabPosition; // 0 for top, 1 for bottom

	public AnimTabHost(Context context) {
		super(context);
		initDefaults();
		initChildren(context, null);
	}

	public AnimTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();

		// Both the item creator and the tab widget read their styling from this array inside
		// initChildren, so it is recycled only after that call returns.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.animationtabhost);
		readTabPosition(array);
		initChildren(context, array);
		array.recycle();
	}

	private final void initDefaults() {
		tabPosition = 0; // default to be top
	}

	private final void readTabPosition(TypedArray ta) {
		if (null != ta) {
			tabPosition = ta.getInt(0, 0);
		}
	}

	private final void initChildren(Context context, TypedArray array) {
		currentIndex = -1;

		itemCreater = new AnimItemCreater(array);

		setOrientation(LinearLayout.VERTICAL);

		if (null == tabWidget) {
			tabWidget = new AnimTabWidget(context, array);
		}

		if (null == viewPager) {
			items = new ArrayList<AbsAnimItem>();

			viewPager = new ViewPager(context);
			// The pager's id comes from the current time in milliseconds, truncated to int and
			// passed through Math.abs.
			viewPager.setId(Math.abs((int) System.currentTimeMillis()));
			viewPager.setOffscreenPageLimit(4);
			viewPager.setOnPageChangeListener(this);
		}

		layoutChildren();
	}

	private final void layoutChildren() {
		if (null == tabWidget) {
			return;
		}
		if (null == viewPager) {
			return;
		}

		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		switch (tabPosition) {
		case 0:
			addView(tabWidget, lp);
			lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// The pager gets weight 1 so it takes the height left over after the wrap-content tab
			// strip.
			lp.weight = 1.0f;
			addView(viewPager, lp);
			break;
		case 1:
			lp.weight = 1.0f;
			addView(viewPager, lp);
			lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp.weight = 0.0f;
			addView(tabWidget, lp);
			break;
		}
	}

	public void setAnimTabChangedListener(IAnimTabChangedListener listener) {
		this.changedListener = listener;
	}

	public int getTabCount() {
		return tabCount;
	}

	private boolean addTab(String title) {
		if (TextUtils.isEmpty(title)) {
			return false;
		}

		if (null == itemCreater) {
			return false;
		}

		// The current count becomes the new tab's index, so indices run 0, 1, 2 in order of
		// addition and match positions in items.
		View v = itemCreater.createItem(getContext(), title, tabCount);
		if (null == v) {
			return false;
		}

		if (null == tabWidget) {
			return false;
		}

		v.setClickable(true);
		v.setOnClickListener(this);
		tabCount++;
		items.add((AbsAnimItem) v.getTag());
		return tabWidget.addItemView(v);
	}

	public final boolean addTabs(String[] titles) {
		if (null == titles) {
			return false;
		}
		int len = titles.length;
		for (int i = 0; i < len; i++) {
			// Stops at the first title that fails, for example an empty one; tabs added before it
			// remain.
			if (!addTab(titles[i])) {
				return false;
			}
		}
		return true;
	}

	public final void updateAdapter(PagerAdapter adapter) {
		if (null != adapter) {
			viewPager.removeAllViews();
			viewPager.setAdapter(adapter);
		}
	}

	public final void clearTabs() {
		if (tabCount <= 0) {
			return;
		}

		tabCount = 0;
		currentIndex = -1;
		items.clear();
		tabWidget.clearItems();
	}

	private final void selectTab(int index, boolean byPage) {
		if ((index < 0) || (index >= tabCount)) {
			return;
		}

		if ((currentIndex >= 0) && (currentIndex < tabCount)) {
			items.get(currentIndex).update(false);
		}
		items.get(index).update(true);
		currentIndex = index;

		// When the change came from onPageSelected, the pager is already on that page, so it is
		// not moved again.
		if ((null != viewPager) && (!byPage)) {
			viewPager.setCurrentItem(currentIndex);
		}

		notifyTabChanged();
	}

	public final void setCurrentTab(int index) {
		selectTab(index, false);
	}

	private void notifyTabChanged() {
		if (tabCount <= 0) {
			return;
		}
		if (null == changedListener) {
			return;
		}
		changedListener.onAnimTabChanged(currentIndex);
	}

	@Override
	public void onClick(View v) {
		if (null == v) {
			return;
		}

		// The tag set in AnimItemCreater.createItem supplies the tab's index.
		AbsAnimItem item = (AbsAnimItem) v.getTag();
		if (item.getIndex() != currentIndex) {
			setCurrentTab(item.getIndex());
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Do Nothing
	}

	@Override
	public void onPageSelected(int index) {
		if (index != currentIndex) {
			selectTab(index, true);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Do Nothing
	}
}
