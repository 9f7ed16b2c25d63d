/*
 * Abstract base for layouts hosted by an ImeLayoutActivity: it keeps the activity given at
 * construction, and subclasses supply the content view, height, visibility, layout mode and
 * show/hide callbacks.
 */
package com.baidu.input.layout;

import android.view.View;

import com.baidu.input.ImeLayoutActivity;

/**
 * 布局包装抽象类，子类可通过 {@link #getActivity()} 取得所属的 ImeLayoutActivity
 */
public abstract class AbsLayoutWrapper {
	private ImeLayoutActivity activity;

	public AbsLayoutWrapper(ImeLayoutActivity activity) {
		this.activity = activity;
	}

	public final ImeLayoutActivity getActivity() {
		return activity;
	}

	public abstract View getContentView();

	public abstract int getLayoutHeight();

	public abstract void setVisible(boolean show);

	public abstract void setLayoutMode(int layoutMode);

	public abstract void onHide();

	public abstract void onShow();
}
