/*
 * Vertical scroll container whose only child is a DraggableGridView built from the same manager,
 * with the manager's background behind it.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.widget.ScrollView;

import com.baidu.input.gamekeyboard.GameKeyboardManager;

public class ScrollViewIntl extends ScrollView {

    private DraggableGridView gridView;
    private DraggableManager manager;


    public ScrollViewIntl(Context context, DraggableManager manager) {
        super(context);
        this.manager = manager;
        init(context);
    }

    private void init(Context context) {
        gridView = new DraggableGridView(context, manager);
        addView(gridView);
        // Uses the manager's drawable unless it is null or the game keyboard corpus is active; if
        // either lookup throws, the manager's back colour is used.
        try {
            // 背景
            if (manager.backgroundDrawable == null
                    || GameKeyboardManager.getInstance().isCorpusActive()) {
                setBackgroundColor(manager.getMainParams().getBackgroundColor());
            } else {
                setBackgroundDrawable(manager.backgroundDrawable);
            }
        } catch (Exception e) {
            setBackgroundColor(manager.getBackColor());
        }

    }
}
