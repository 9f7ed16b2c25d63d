// Stand-in for the office/PDF document viewer SDK; documents are shown as plain text or web pages.
package com.baidu.hi.officemodule.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ImageReadyListener;

import java.util.List;

// The row of sheet tabs: one tab per name; a tapped tab is selected and reported to the listener
// with its name and index.
public class PageTabView extends LinearLayout {

    public PageTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void loadTabs(final List<String> names, final ImageReadyListener listener) {
        removeAllViews();
        for (int i = 0; i < names.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(names.get(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < getChildCount(); j++) {
                        setTabSelected(j, j == index);
                    }
                    if (listener != null) {
                        listener.onImageReady(names.get(index), names.get(index), index);
                    }
                }
            });
            addView(tab);
        }
    }

    public void setTabSelected(int index, boolean selected) {
        View tab = getChildAt(index);
        if (tab != null) {
            tab.setSelected(selected);
        }
    }
}
