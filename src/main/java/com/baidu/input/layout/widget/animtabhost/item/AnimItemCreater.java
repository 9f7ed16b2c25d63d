/*
 * Reads tab item styling from the host's styled attributes into public fields that items read, and
 * builds each tab as a TextWithBottomLineItem whose view carries the item as its tag. Defaults are
 * set first, so a null array or missing attributes leave them in place.
 */
package com.baidu.input.layout.widget.animtabhost.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.baidu.input.layout.widget.animtabhost.item.impl.TextWithBottomLineItem;

public class AnimItemCreater {

	private final static int SKIN_TYPE_WHITE_AND_BLACK = 0;

	public int textColor;
	public int textSize;
	public int lineColor;
	public int bottomLineHeight;
	public int skinType;
	public int selectedTextColor;
	public int selectedLineColor;
	public int unselectedBackgroundColor;
	public int selectedBackgroundColor;
	public int unselectedBackgroundResId;
	public int selectedBackgroundResId;

	public AnimItemCreater(TypedArray array) {
		setDefaults();
		readAttributes(array);
	}

	private final void readAttributes(TypedArray array) {
		if (null == array) {
			return;
		}

		// Selected colours start equal to the normal ones and are overridden only when their own
		// attribute is present. If only attribute 2 is given, both states use that colour.
		textColor = selectedTextColor = array.getColor(2, Color.BLACK);
		if (array.hasValue(3)) {
			selectedTextColor = array.getColor(3, Color.BLACK);
		}

		// getDimension returns pixels as a float, and 16 is used only when attribute 4 is missing.
		// The cast truncates, so 16.7 becomes 16.
		textSize = (int) array.getDimension(4, 16.0F);

		lineColor = selectedLineColor = array.getColor(5, Color.BLACK);
		if (array.hasValue(6)) {
			selectedLineColor = array.getColor(6, Color.BLACK);
		}

		bottomLineHeight = (int) array.getDimension(7, 2.0f);
		skinType = array.getInt(1, 0);

		// Attribute 8 sets both background states, as a colour or a resource depending on its
		// type; attribute 9 then overrides only the selected state.
		TypedValue return_value = array.peekValue(8);
		if (return_value != null) {
			if (return_value.type == TypedValue.TYPE_INT_COLOR_ARGB8
					|| return_value.type == TypedValue.TYPE_INT_COLOR_RGB8) {
				unselectedBackgroundColor = selectedBackgroundColor = array
						.getColor(8, 0x00FFFFFF);

			} else {
				unselectedBackgroundResId = selectedBackgroundResId = array
						.getResourceId(8, 0);
			}
		}

		return_value = array.peekValue(9);
		if (return_value != null) {
			if (return_value.type == TypedValue.TYPE_INT_COLOR_ARGB8
					|| return_value.type == TypedValue.TYPE_INT_COLOR_RGB8) {
				selectedBackgroundColor = array.getColor(9, 0x00FFFFFF);

			} else {
				selectedBackgroundResId = array.getResourceId(9, 0);
			}
		}
	}

	private final void setDefaults() {
		textColor = Color.BLACK;
		textSize = 16;
		lineColor = Color.GRAY;
		bottomLineHeight = 2;
		skinType = SKIN_TYPE_WHITE_AND_BLACK;
		unselectedBackgroundColor = 0x00FFFFFF;
		unselectedBackgroundResId = 0x0;
	}

	public View createItem(Context context, String title, int index) {
		AbsAnimItem item = null;
		if ((null != context) && (!TextUtils.isEmpty(title))) {
			item = new TextWithBottomLineItem(context, this, index);
		}

		View v = null;
		if (null != item) {
			v = item.createView(title);
			if (null != v) {
				v.setTag(item);
			}
		}

		return v;
	}
}
