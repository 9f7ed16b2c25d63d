/*
 * Grid layout manager for the personal show list that reports the column width as the inner width
 * minus a fixed 156 pixels.
 */
package com.baidu.input.emotion.type.ar.arview.myshow;

import android.content.Context;

import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonAdapter;
import com.baidu.input.emotion.type.ar.base.baseview.CommonGridLayoutManager;

/**
 * 个人爱啦布局，弃用
 */

@Deprecated
public class ArMyShowLayoutManager extends CommonGridLayoutManager {

    public ArMyShowLayoutManager(Context context, int spanCount, ArCommonAdapter adapter) {
        super(context, spanCount, adapter);
    }

    @Override
    public int computeColumnWidth() {
        // Padding is removed before the fixed amount, so a width of 1080 with no padding gives
        // 924.
        return getWidth() - getPaddingLeft() - getPaddingRight() - 156;
    }
}
