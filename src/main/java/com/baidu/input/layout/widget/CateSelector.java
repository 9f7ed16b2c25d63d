/*
 * Controls a row of three category views, cate1 to cate3, each holding a name text view. A click
 * moves the selection to that view. setSelection stores the index (-1 means none), colours the
 * selected name dark and the others grey, then notifies the listener. The index of each view is
 * stored as its tag, which the shared click listener reads back.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;

public class CateSelector {
    private View[] cateViews;
    private TextView[] nameViews;
    private int selection = -1;
    private boolean deselectable = true;
    private int selectedColor = Color.parseColor("#3d3d3d");
    private int unselectedColor = Color.parseColor("#949494");
    private int backgroundColor = Color.parseColor("#FFFFFF");

    private OnSelectionChangedListener selectionListener;

    private ViewGroup container;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the index 0 to 2 set in the constructor.
            int selectTo = (Integer) view.getTag();

            // Clicking the item already selected neither deselects it nor notifies again.
            if (selection != selectTo) {
                setSelection(selectTo);
            }
        }
    };

    /**
     * With a root passed, inflate attaches the layout to panelHolder and returns panelHolder
     * itself, so panelHolder must be a LinearLayout.
     */
    public static CateSelector create(Context context, ViewGroup panelHolder) {
        return new CateSelector((LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.cate_selector, panelHolder));
    }

    public CateSelector(ViewGroup container) {
        super();
        // A missing id or missing name view surfaces as a NullPointerException, which is rethrown
        // with the container in the message.
        try {
            container.setBackgroundColor(backgroundColor);
            this.container = container;
            cateViews = new View[3];
            nameViews = new ImeTextView[3];

            cateViews[0] = this.container.findViewById(R.id.cate1);
            cateViews[1] = this.container.findViewById(R.id.cate2);
            cateViews[2] = this.container.findViewById(R.id.cate3);

            for (int i = 0; i < 3; i++) {
                cateViews[i].setOnClickListener(mClickListener);
                cateViews[i].setBackgroundColor(backgroundColor);
                cateViews[i].setTag(i);
                nameViews[i] = (ImeTextView) cateViews[i]
                        .findViewById(R.id.name);
                nameViews[i].setText(null);
            }

        } catch (NullPointerException e) {
            throw new RuntimeException(
                    "Input layout is not properly formatted: " + container, e);
        }
    }

    /**
     * Entries are string resource ids. Views beyond names.length are set to GONE; for example, two
     * names hide cate3. No call here shows them again, and more than three names throw on the
     * array.
     */
    public void setNames(int[] names) {
        int i = 0;
        for (; i < names.length; i++) {
            nameViews[i].setText(names[i]);
        }

        for (; i < 3; i++) {
            cateViews[i].setVisibility(View.GONE);
        }
    }

    public void setOnSelectionChangedListener(
            OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    /**
     * An out-of-range index clears the selection while deselectable is true, which is its only
     * value here. A direct call notifies the listener even when the selection does not change.
     */
    public void setSelection(int index) {
        if (index < 0 || index >= 3) {
            if (!deselectable) {
                return;
            }
            selection = -1;
        } else {
            selection = index;
        }

        for (int i = 0; i < 3; i++) {
            nameViews[i].setTextColor(i == selection ? selectedColor
                    : unselectedColor);
        }

        if (selectionListener != null) {
            selectionListener.onSelectionChanged(this, selection);
        }
    }

    public ViewGroup getContainer() {
        return container;
    }

    public static interface OnSelectionChangedListener {
        public void onSelectionChanged(CateSelector source, int selection);
    }
}
