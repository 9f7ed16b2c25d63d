/*
 * Builds a popup that shows a KeyTouchFeedBack settings view inside a ScrollView over the
 * keyboard's horizontal span, reaching down to the screen bottom or to the top of the mini map
 * band. Most touch callbacks do nothing, and a release above the keyboard dismisses the shared
 * keymap popup. Each call to isInteractive saves the feedback settings and reports the popup as
 * non-interactive. When topOffset is positive, updateLayout puts a SplitLineView just above the
 * panel and replaces the one it added before.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baidu.ThemeColors;
import com.baidu.input.ime.editor.KeyTouchFeedBack;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.reconstruction.SplitLineView;
import com.baidu.input.pub.Global;

public class KeyTouchSettingDelegate extends AbsPopupDelegate {
    KeyTouchFeedBack feedBack;
    private SplitLineView addedSplitLine;

    public KeyTouchSettingDelegate(KeymapPopupView popupView) {
        super(popupView);
        // Turns off the inherited split-line flag; when a line is needed, updateLayout adds its
        // own SplitLineView instead.
        drawSplitLine = false;

        feedBack = new KeyTouchFeedBack(popupView.getContext());
        feedBack.setShownInBoard(true);
        ScrollView scrollView = new ScrollView(popupView.getContext());
        scrollView.addView(feedBack);

        // In mini map mode the band height is taken off the panel and given back as bottom margin,
        // e.g. keyboardHeight 800 with getBottom() 100 gives a 700-high panel sitting 100 above
        // the parent's bottom.
        int keyBoardheight = Global.keyboardHeight;
        int bottomSpace = 0;

        if (Global.isMiniMapMode()) {
            keyBoardheight = Global.keyboardHeight - MiniMapManager.getBottom();
            bottomSpace = MiniMapManager.getBottom();
        }

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(Global.secondShort - Global.coolDownShort, keyBoardheight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Width and side margins pin the panel to [coolDownShort, secondShort]; with screenWidth
        // 1080, coolDownShort 40 and secondShort 1040 the width is 1000 and both margins are 40.
        int leftMargin = Global.coolDownShort;
        int rightMargin = Global.screenWidth - Global.secondShort;
        layoutParams.setMargins(leftMargin, 0, rightMargin, bottomSpace);
        this.popupView.addView(scrollView, layoutParams);

        scrollView.setBackgroundColor(ThemeColors.computeBgColor());
    }

    @Override
    public boolean isInteractive() {
        // Saving is a side effect of this query, so the settings are written each time the caller
        // asks.
        if (feedBack != null) {
            feedBack.saveSettings();
        }
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void initSizes() {
        popupBounds.left = Global.coolDownShort;
        popupBounds.right = Global.secondShort;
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

    /**
     * The keyboard top is screenHeight - keyboardHeight + topOffset; with 2000, 800 and 0 that is
     * 1200, so a release at y 1150 or 1200 dismisses and one at 1300 does not.
     */
    @Override
    protected void onTouchUpAt(int x, int y) {
        // a release above the keyboard area closes the popup
        if (y <= Global.screenHeight - Global.keyboardHeight + Global.topOffset) {
            Global.keymapPopupView.dismiss();
        }
    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }

    @Override
    protected void updateLayout() {
        if (Global.topOffset > 0) {
            int keyBoardHeight = Global.keyboardHeight;

            if (Global.isMiniMapMode()) {
                keyBoardHeight = Global.keyboardHeight - MiniMapManager.getBottom();
            }

            // Removing the previous line first keeps repeated layout passes from stacking split
            // lines on the popup view.
            if (addedSplitLine != null) {
                popupView.removeView(addedSplitLine);
            }
            SplitLineView splitLineView = new SplitLineView(Global.getContext(), false, fillPaint, null);
            RelativeLayout.LayoutParams splitLineParams =
                    new RelativeLayout.LayoutParams(
                            Global.secondShort - Global.coolDownShort,
                            splitLineView.getArrowHeight());
            splitLineParams.leftMargin = Global.coolDownShort;
            // Places the line's bottom edge at the panel top: available height minus panel height
            // minus the line's own arrow height.
            splitLineParams.topMargin =
                    DraggableManager.getAvailableHeight() - keyBoardHeight - splitLineView.getArrowHeight();
            popupView.addView(splitLineView, splitLineParams);
            addedSplitLine = splitLineView;
        }
    }

    @Override
    protected int computeArrowTop(int anchorTop) {
        return 0;
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    protected boolean useAltColors() {
        return true;
    }
}
