/*
 * Horizontal strip that holds the tab views. It takes its background and padding from the host's
 * styled attributes and falls back to white with no padding when none are given.
 */
package com.baidu.input.layout.widget.animtabhost;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

public class AnimTabWidget extends LinearLayout {

	private int backgroundColor;
	private int backgroundResId;
	private int paddingHorizontal;
	private int paddingVertical;

	/**
	 * Defaults must be set before readAttributes so that unset attributes keep them; initView then
	 * applies the result.
	 */
	protected AnimTabWidget(Context context, TypedArray array) {
		super(context);
		resetDefaults();
		readAttributes(array);
		initView();
	}

	private final void readAttributes(TypedArray array) {
		if (null != array) {
			paddingHorizontal = array.getDimensionPixelSize(11, 0);
			paddingVertical = array.getDimensionPixelSize(12, 0);

			// Attribute 10 may be a colour or a reference. Its type decides whether it is stored
			// as a colour or as a resource id, and a positive resource id wins in initView.
			TypedValue return_value = array.peekValue(10);
			if (return_value != null) {
				if (return_value.type == TypedValue.TYPE_INT_COLOR_ARGB8
						|| return_value.type == TypedValue.TYPE_INT_COLOR_RGB8) {
					backgroundColor = array.getColor(10, Color.WHITE);
				} else {
					backgroundResId = array.getResourceId(10, 0);
				}
			}
		}
	}

	private final void resetDefaults() {
		backgroundColor = Color.WHITE;
		paddingHorizontal = 0;
		paddingVertical = 0;
	}

	private final void initView() {
		setOrientation(LinearLayout.HORIZONTAL);
		if (backgroundResId > 0) {
			setTabWidgetBackgound(backgroundResId);
		} else {
			setTabWidgetBackgroudColor(backgroundColor);
		}
		setPadding(paddingHorizontal, paddingVertical, paddingHorizontal,
				paddingVertical);
	}

	protected final boolean addItemView(View item) {
		if (null == item) {
			return false;
		}

		LinearLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Equal weights with wrap-content widths make the tabs share the leftover width evenly.
		lp.weight = 1.0f;
		addView(item, lp);
		return true;
	}

	protected final void setTabWidgetBackgound(int resId) {
		if (resId > 0) {
			setBackgroundResource(resId);
		}
	}

	protected final void setTabWidgetBackgroudColor(int color) {
		setBackgroundColor(color);
	}
	
	public final void clearItems() {
		removeAllViews();
	}
}
