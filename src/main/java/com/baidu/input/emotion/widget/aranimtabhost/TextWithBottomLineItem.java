/*
 * A tab item that shows a text label over two bottom lines. The constructor sets the layout id,
 * and bindData sets the label text and size and the line colours. onSelected and onDeselected then
 * swap the text and thin-line colours and show or hide the taller indicator. Each view is
 * null-checked, so a layout without one of them still works.
 */
package com.baidu.input.emotion.widget.aranimtabhost;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.emotion.R;

/**
 * 功能描述：
 * (1) 显示文字，选中的项目文字显示效果为文字变色
 * (2) 底部带指示线，选中的情况下显示加高的指示线
 *
 */
public class TextWithBottomLineItem extends AbsAnimItem {

    /**
     * 文字标签
     */
    protected TextView label;
    /**
     * 底部指示线：indicator 为选中时显示的指示线，高度为底线高度的3倍；secondIndicator 为底部底线
     */
    protected View indicator, secondIndicator;

    public TextWithBottomLineItem(Context context,
                                  AnimItemCreater creater, int index) {
        super(context, creater, index);
        // This is assigned after super but before createView inflates, which is the order
        // AbsAnimItem relies on.
        layoutId = R.layout.layout_text_with_bottom_line;
    }

    @Override
    protected boolean bindData(String data) {
        label = (ImeTextView) mView.findViewById(R.id.tabitem_label);
        if (label != null) {
            label.setText(data);
            // creater.textSize is already in pixels, so it is applied in PX units without
            // rescaling.
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, creater.textSize);
        }
        secondIndicator = mView.findViewById(R.id.tabitem_indicator2);
        if (secondIndicator != null) {
            secondIndicator.setBackgroundColor(creater.normalBottomLineColor);
        }

        indicator = mView.findViewById(R.id.tabitem_indicator1);
        if (indicator != null) {
            // The height is written into the inflated view's layout params. For example, a
            // bottomLineHeight of 2 gives a 6px indicator.
            indicator.getLayoutParams().height = creater.bottomLineHeight * 3;
            indicator.setBackgroundColor(creater.focusBottomLineColor);
        }
        // This always returns true, so createView goes on to update(false) even when some views
        // are missing.
        return true;
    }

    @Override
    protected void onDeselected() {
        if (label != null) {
            label.setTextColor(creater.normalTextColor);
        }
        if (secondIndicator != null) {
            secondIndicator.setBackgroundColor(creater.normalBottomLineColor);
        }
        if (indicator != null) {
            // INVISIBLE rather than GONE keeps the indicator's height reserved, so the item's size
            // does not change between states.
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onSelected() {
        if (label != null) {
            label.setTextColor(creater.focusTextColor);
        }
        if (secondIndicator != null) {
            secondIndicator.setBackgroundColor(creater.focusBottomLineColor);
        }
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }
    }
}
