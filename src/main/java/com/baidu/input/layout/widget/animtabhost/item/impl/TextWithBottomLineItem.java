package com.baidu.input.layout.widget.animtabhost.item.impl;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.layout.widget.animtabhost.item.AbsAnimItem;
import com.baidu.input.layout.widget.animtabhost.item.AnimItemCreater;

/**
 * A tab item showing its title over a line; the selected item shows the line and takes the
 * creator's selected colors.
 */
public class TextWithBottomLineItem extends AbsAnimItem {
	private TextView label;
	private View line;

	public TextWithBottomLineItem(Context context, AnimItemCreater creater, int index) {
		super(context, creater, index);
		layoutResId = R.layout.layout_text_with_bottom_line;
	}

	@Override
	public boolean bindData(String data) {
		if (null == mView) {
			return false;
		}
		label = (TextView) mView.findViewById(R.id.tabitem_label);
		line = mView.findViewById(R.id.tabitem_indicator1);
		if (null == label) {
			return false;
		}
		label.setText(data);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, creater.textSize);
		if (null != line) {
			ViewGroup.LayoutParams params = line.getLayoutParams();
			if (null != params) {
				params.height = creater.bottomLineHeight;
				line.setLayoutParams(params);
			}
		}
		return true;
	}

	@Override
	public void onSelected() {
		if (null != label) {
			label.setTextColor(creater.selectedTextColor);
		}
		if (null != line) {
			line.setBackgroundColor(creater.selectedLineColor);
			line.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDeselected() {
		if (null != label) {
			label.setTextColor(creater.textColor);
		}
		if (null != line) {
			line.setBackgroundColor(creater.lineColor);
			line.setVisibility(View.INVISIBLE);
		}
	}
}
