/*
 * Base grid adapter for emoji store pages that captures the screen width from the Activity and
 * derives item cell sizes from a column count. Subclasses read columnCount, itemWidth and
 * itemHeight when they build their cells.
 */
package com.baidu.input.layout.store.emoji;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.baidu.input.pub.Global;

public abstract class AbsEmojiStoreAdapter extends BaseAdapter {
	protected int columnCount;
	protected int itemWidth;
	protected int itemHeight;
	public static int screenWidth;
	protected Context mContext;
	public LayoutInflater inflater;
	public View.OnClickListener clickListener;

	public AbsEmojiStoreAdapter(Context context) {
		mContext = context;
		inflater = ((Activity) mContext).getLayoutInflater();

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		screenWidth = metrics.widthPixels;

	}

	public void release() {

	}

	/**
	 * 设置列数
	 * 
	 * @param columnCount
	 */
	public void setColumnCount(int columnCount) {
		// Example with a screen width of 1080 and a screenScale of 1: margin 4, column width
		// (1080-4)/2=538, and since 538>32 the inset is 538/15=35. The width becomes
		// (503/18)*18=486, a multiple of 18, and the height is 388. The column count must be
		// nonzero.
		int itemMargin = (int) (4f * Global.screenScale);
		int columnWidth = ((screenWidth - itemMargin) / (columnCount));
		int noMarginM = columnWidth > itemMargin * 2 * 4 ? columnWidth / 15
				: itemMargin;

		itemWidth = (columnWidth - noMarginM) / 18 * 18;
		itemHeight = (int) (itemWidth * 0.8f);
		this.columnCount = columnCount;
	}

}
