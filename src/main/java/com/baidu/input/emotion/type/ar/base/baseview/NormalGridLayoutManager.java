/*
 * Same grid sizing as CommonGridLayoutManager, except a fixed 142 pixels is taken off the width
 * first. Example: width 1000, no padding and 4 columns give cells 858 / 4 = 214 wide.
 */
package com.baidu.input.emotion.type.ar.base.baseview;

import android.content.Context;

import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonAdapter;

public class NormalGridLayoutManager extends CommonGridLayoutManager {
    public NormalGridLayoutManager(Context context, int spanCount, ArCommonAdapter adapter) {
        super(context, spanCount, adapter);
    }

    @Override
    public int computeColumnWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 142;
    }
}
