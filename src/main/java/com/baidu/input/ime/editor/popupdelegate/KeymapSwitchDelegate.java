package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * A delegate that does nothing: it is not interactive, draws nothing, ignores every touch, lays
 * nothing out and puts the arrow at 0.
 */
public class KeymapSwitchDelegate extends AbsPopupDelegate {
    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void initSizes() {

    }

    @Override
    protected void initPaints() {

    }

    @Override
    protected void onTouchDownAt(int x, int y) {

    }

    @Override
    protected void onTouchDown(MotionEvent event) {

    }

    @Override
    protected void onTouchMoveAt(int x, int y) {

    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {

    }

    @Override
    protected void onTouchUpAt(int x, int y) {

    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }

    @Override
    protected void updateLayout() {

    }

    @Override
    protected int computeArrowTop(int anchorTop) {
        return 0;
    }

    @Override
    protected void releaseResources() {
    }

    /**
     * Passes null as the popup view to the base; being protected, it can only be called from this
     * package or a subclass.
     */
    protected KeymapSwitchDelegate() {
        super(null);
    }
}
