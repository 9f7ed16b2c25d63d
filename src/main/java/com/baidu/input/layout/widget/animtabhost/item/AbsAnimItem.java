/*
 * Base for one tab item. It inflates the layout named by layoutResId and lets the subclass bind
 * the title. It then switches the view's background between the selected and unselected looks held
 * by AnimItemCreater and calls the subclass hook for that state.
 */
package com.baidu.input.layout.widget.animtabhost.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

public abstract class AbsAnimItem {

	private int mIndex;
	protected Context mContext;
	protected View mView;
	protected AnimItemCreater creater;
	protected int layoutResId;

	protected AbsAnimItem(Context context, AnimItemCreater creater,
			int index) {
		mContext = context;
		this.creater = creater;
		mIndex = index;
		// The context is needed to inflate the layout, so construction fails with a
		// RuntimeException when it is null.
		if (null == mContext) {
			throw new RuntimeException("params with wrong values!");
		}
	}

	public final int getIndex() {
		return mIndex;
	}

	protected View createView(String title) {
		if (!TextUtils.isEmpty(title)) {
			inflateLayout();
			// A new view starts unselected. Null is returned for an empty title or when bindData
			// rejects it.
			if (bindData(title)) {
				update(false);
				return mView;
			}
		}
		return null;
	}

	public void update(boolean selected) {
		applySelection(selected);
		if (selected) {
			onSelected();
		} else {
			onDeselected();
		}
	}

	public abstract void onSelected();

	public abstract void onDeselected();

	public abstract boolean bindData(String data);

	public final void applySelection(boolean selected) {
		if (null != mView) {
			if (selected) {
				setSelectedBackground();
			} else {
				setUnselectedBackground();
			}
		}
	}

	private final void setUnselectedBackground() {
		if (null != mView) {
			// A positive resource id takes precedence over the colour.
			if (creater.unselectedBackgroundResId > 0) {
				mView.setBackgroundResource(creater.unselectedBackgroundResId);
			} else {
				mView.setBackgroundColor(creater.unselectedBackgroundColor);
			}
		}
	}

	private final void setSelectedBackground() {
		if (null != mView) {
			if (creater.selectedBackgroundResId > 0) {
				mView.setBackgroundResource(creater.selectedBackgroundResId);
			} else {
				mView.setBackgroundColor(creater.selectedBackgroundColor);
			}
		}
	}

	private final void inflateLayout() {
		if (null != creater) {
			mView = LayoutInflater.from(mContext).inflate(layoutResId, null);
		}
	}
}
