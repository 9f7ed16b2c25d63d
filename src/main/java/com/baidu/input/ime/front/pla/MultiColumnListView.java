package com.baidu.input.ime.front.pla;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The clipboard panel's list, its entries laid out in two columns.
 */
public class MultiColumnListView extends GridView {

    public MultiColumnListView(Context context) {
        super(context);
        setNumColumns(2);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(2);
    }
}
