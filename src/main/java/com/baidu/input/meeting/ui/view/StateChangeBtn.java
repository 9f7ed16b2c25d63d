/*
 * A horizontal compound button inflated from view_state_change_btn, whose icon and label come from
 * the StateChangeBtn XML attributes.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.R;

public class StateChangeBtn extends LinearLayout {

    private int mIconId;
    private String mText;

    public StateChangeBtn(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StateChangeBtn);
        // Indices 0 and 1 follow the attribute order in the StateChangeBtn styleable. -1 marks a
        // missing icon, and init then skips setting the image.
        mIconId = array.getResourceId(0, -1);
        mText = array.getString(1);
        array.recycle();

        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        setClickable(true);

        // Inflation must happen before the findViewById calls below, because they look up its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_state_change_btn, this);

        if (-1 != mIconId) {
            ImageView iconView = (ImageView) findViewById(R.id.icon);
            iconView.setImageResource(mIconId);
        }

        TextView textView = (TextView) findViewById(R.id.text);
        textView.setText(mText);
    }
}
