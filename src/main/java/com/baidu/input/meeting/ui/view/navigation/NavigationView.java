package com.baidu.input.meeting.ui.view.navigation;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.R;

/**
 * Bottom row of the meeting entries (the meeting_note_add_control menu), one button per item.
 */
public class NavigationView extends LinearLayout implements View.OnClickListener {

    public interface OnNavigationClickListener {
        boolean onNavigationItemClick(MenuItem item);
    }

    private OnNavigationClickListener listener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        Menu menu = new MenuBuilder(context);
        new MenuInflater(context).inflate(R.menu.meeting_note_add_control, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView itemView = new TextView(context);
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(item.getTitle());
            itemView.setTag(item);
            itemView.setOnClickListener(this);
            addView(itemView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnNavigationItemClickListener(OnNavigationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onNavigationItemClick((MenuItem) v.getTag());
        }
    }
}
