package com.baidu.input.search.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The search page's list of history entries and suggestions, declared in its layout.
 */
public class SearchExtListView extends ListView {

    public SearchExtListView(Context context) {
        super(context);
    }

    public SearchExtListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
