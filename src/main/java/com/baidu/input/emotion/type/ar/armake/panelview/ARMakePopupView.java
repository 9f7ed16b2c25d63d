/*
 * A PopupWindow that registers itself with LifeManager when it is created, shown or updated, and
 * unregisters only when closed through dismissIfShowing. While registered, POP_STATE_OFF and
 * POP_STATE_ON events make it untouchable or touchable. update() is called after each change so it
 * takes effect on the visible popup.
 */
package com.baidu.input.emotion.type.ar.armake.panelview;

import android.view.View;
import android.widget.PopupWindow;

import com.baidu.input.emotion.type.ar.lifemonitor.EventInterface;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeEvent;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeObserver;

public class ARMakePopupView extends PopupWindow implements LifeObserver {

    public ARMakePopupView(View contentView, int width, int height) {
        super(contentView, width, height);
        LifeManager.getInstance().registerObserver(this);
    }

    @Override
    public void update(int x, int y, int width, int height) {
        super.update(x, y, width, height);
        LifeManager.getInstance().registerObserver(this);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        LifeManager.getInstance().registerObserver(this);
    }

    /**
     * Returns whether the popup was showing. The observer is removed only in that case, and a
     * plain dismiss() call leaves it registered.
     */
    public boolean dismissIfShowing() {
        boolean isShowing = this.isShowing();
        if (isShowing) {
            this.dismiss();
            LifeManager.getInstance().unregisterObserver(this);
        }
        return isShowing;
    }

    @Override
    public String getArTag() {
        return ARMakePopupView.class.getSimpleName() + "ARLIFE";
    }

    @Override
    public void onEvent(EventInterface type, String tag, Object obj) {
        if (type == LifeEvent.AREvent.POP_STATE_OFF) {
            this.setTouchable(false);
            // A change to touchability on a popup that is already showing is applied only by
            // update().
            update();
        } else if (type == LifeEvent.AREvent.POP_STATE_ON) {
            this.setTouchable(true);
            update();
        }
    }

}
