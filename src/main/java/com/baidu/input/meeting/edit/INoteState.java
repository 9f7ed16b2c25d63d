package com.baidu.input.meeting.edit;

import android.view.View;

/**
 * Contract for each ResultView state. Clicks are forwarded to whichever state is current.
 */
public interface INoteState {

    /**
     * call when enter state
     */
    void onEnter();

    /**
     * on item click
     * @param view
     */
    void onItemClick(View view);

    /**
     * call when state finish
     */
    void onFinish();
}
