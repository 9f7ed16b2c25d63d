/*
 * Fills the keymap popup with a clipboard list view that covers the panel (or keyboard) height
 * plus the candidate bar and spans the keyboard's horizontal range. The list is built in the
 * constructor and handles its own input, so the drawing and touch hooks stay empty;
 * releaseResources tells the list to exit.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.front.ClipboardPanelListView;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.pub.Global;

/**
 * about the clipboardList
 *
 */
public class ClipboardDelegate extends AbsPopupDelegate {

    public ClipboardDelegate(KeymapPopupView PopupView) {
        super(PopupView);
        initClipboardList(PopupView);
    }

    private void initClipboardList(KeymapPopupView PopupView) {
        // Earlier child views are removed first, so the clipboard list is the popup's only child.
        popupView.removeAllViews();
        int heightTemp = getViewHeight();
        // In landscape with the mini map on, the mini map's bottom value is taken off the height.
        if (Global.isLandscape && Global.miniMapMode > 0){
            heightTemp -= MiniMapManager.getBottom();
        }
        clipboardList = new ClipboardPanelListView(PopupView.getContext(), Global.keyboardRight - Global.keyboardLeft,
                heightTemp);
        RelativeLayout.LayoutParams paramClpList = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, heightTemp);
        // Margins match the keyboard's edges. On a 1080 px screen with the keyboard at 40..1040,
        // the list is 1000 px wide with 40 px on each side.
        paramClpList.leftMargin = Global.keyboardLeft;
        paramClpList.rightMargin = Global.screenWidth - Global.keyboardRight;
        paramClpList.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        popupView.addView(clipboardList, paramClpList);
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    @Override
    protected void onTouchDownAt(int x, int y) {
    }

    @Override
    protected void onTouchMoveAt(int x, int y) {
    }

    @Override
    protected void onTouchUpAt(int x, int y) {
    }

    @Override
    protected void initSizes() {
    }

    @Override
    protected void initPaints() {
    }

    @Override
    protected void updateLayout() {
    }

    @Override
    protected int getViewWidth() {
        return super.getViewWidth();
    }

    @Override
    protected int getViewHeight() {
        int heightTemp = 0;
        // Panel height wins over keyboard height, and 0 is used when neither is positive. For
        // example, no panel, a 600 px keyboard and a 90 px candidate bar give 690.
        if (Global.panelHeight > 0) {
            heightTemp = Global.panelHeight;
        } else if (Global.keyboardHeight > 0) { // keymapHeight
            heightTemp = Global.keyboardHeight;
        }
        return heightTemp + Global.candBarHeight;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public boolean isTouchable() {
        return true;
    }

    @Override
    protected int computeArrowTop(int anchorKeyTop) {
        return 0;
    }

    @Override
    protected void onPointerDown(MotionEvent fptr) {
    }

    @Override
    protected void onMultiTouchMove(MotionEvent fptr) {
    }

    @Override
    protected void onPointerUp(MotionEvent fptr) {
    }

    @Override
    protected void releaseResources() {
        // clipboardList is assigned in the constructor, so it is set by the time resources are
        // released.
        clipboardList.onExit();
    }

    /** the view of clipboard list **/
    private ClipboardPanelListView clipboardList;
}
