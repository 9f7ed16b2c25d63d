/*
 * Shows a compose drawer's content in a floating popup that sits just above the screen's bottom
 * margin. A drawer hands itself over through onAttached, which reads the drawer's size and then
 * shows, moves and resizes the popup, or dismisses it when the size is empty. Touches go to the
 * current drawer only while input is not locked. Drawing right-aligns the drawer's rectangle
 * inside the view's own drawing rect. onDetached clears the drawer reference.
 */
package com.baidu.input.ime.handwriting;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.pub.Global;

/**
 * 笔迹编辑区悬浮窗。
 */
public final class HandWritingComposeView extends View implements IHandWritingComposeDrawer.DrawHolder {

    private FloatPopupWindow popupWindow;

    private HandWritingComposeDrawer drawer;

    private View anchorView;

    private Rect drawingRect = new Rect();
    private Rect composeRect = new Rect();

    public HandWritingComposeView(View anchor) {
        super(anchor.getContext());
        anchorView = anchor;
        popupWindow = new FloatPopupWindow(this);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
    }

    /* IHandWritingComposeDrawer.DrawHolder */
    @Override
    public View getView() { return this; }

    @Override
    public void onAttached(HandWritingComposeDrawer drawer2) {
        drawer = drawer2;

        // The drawer writes its wanted size into composeRect; only width and height matter here,
        // since draw() moves the rect before use.
        drawer.getSize(composeRect);

        if (composeRect.width() > 0 && composeRect.height() > 0) {
            // A popup cannot be shown against an anchor that has no window token or is hidden, so
            // the request is dropped and nothing is shown.
            if(anchorView == null || anchorView.getWindowToken() == null
                    || !anchorView.isShown()) {
                return;
            }

            // 贴在屏幕底部边距之上
            int y = Global.screenHeight - Global.bottomMargin - composeRect.height();
            if(!popupWindow.isShowing()) {
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, y);
            }

            // This runs after a fresh show as well, so the popup always takes the drawer's current
            // size and position.
            popupWindow.update(0, y, composeRect.width(), composeRect.height());
        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.update(0, 0);
                popupWindow.dismiss();
            }
        }
    }

    @Override
    public void onDetached(HandWritingComposeDrawer drawer2) {
        // Only the drawer that is attached now is cleared, so a late detach from an older drawer
        // leaves the current one in place.
        if (drawer == drawer2) {
            drawer = null;
        }
    }

    /* View */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!Global.imeService.inputStat.isInputLocked() && drawer != null) {
            drawer.onTouch(event);
        }

        // Every event is consumed, even when input is locked or no drawer is attached.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        getDrawingRect(drawingRect);

        if (drawer != null) {
            // Keeps the size from getSize and moves the rect so its right edge meets the view's
            // right edge.
            composeRect.offsetTo(drawingRect.right - composeRect.width(), drawingRect.top);
            drawer.draw(canvas, composeRect);
        }
    }
}
