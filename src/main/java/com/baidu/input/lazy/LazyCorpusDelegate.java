/*
 * Fills the keyboard popup with the lazy-corpus view and a split line above it, sized to the
 * keyboard height and aligned to the keyboard's horizontal bounds. The constructor logs an action
 * and builds the layout at once. Most touch and draw callbacks are empty; a touch release on the
 * popup closes it. The static helpers check Global.keymapPopupView to see whether this delegate is
 * the one being shown. releaseResources restores a saved keyboard height if one was stored, closes
 * the corpus view and detaches the height listener.
 */
package com.baidu.input.lazy;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.baidu.ActionLogger;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.reconstruction.SplitLineView;
import com.baidu.input.pub.Global;

/**
 * 懒人语库弹窗处理
 */
public class LazyCorpusDelegate extends AbsPopupDelegate {

    /**
     * 保存的键盘高度, 在关闭的时候还原
     */
    public static int savedKeyboardHeight = 0xFFFFFF00;
    private SplitLineView splitLine;
    /*布局整体*/
    LazyCorpusMode corpusMode;

    /**
     * 构造方法
     *
     * @param popupView 弹出显示View
     */
    public LazyCorpusDelegate(KeymapPopupView popupView) {
        super(popupView);
        ActionLogger.getInstance().logAction(268);
        initData();
    }

    /**
     * 是否显示语库界面
     */
    public static boolean isShowing() {
        return Global.keymapPopupView != null
                && Global.keymapPopupView.isShowing()
                && Global.keymapPopupView.getPopupHandler() instanceof LazyCorpusDelegate;
    }

    /**
     * 若正在显示, 则关闭
     */
    public static void dismissIfShowing() {
        if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()
                && Global.keymapPopupView.getPopupHandler() instanceof LazyCorpusDelegate) {
            Global.keymapPopupView.dismiss();
        }
    }


    /**
     * 初始化
     */
    private void initData() {
        // Clears the popup first so only the corpus view and the split line remain. lp lays out
        // the content at the bottom; dlp places the line by top margin.
        popupView.removeAllViews();
        int modHeight = getPopupHeight();
        corpusMode = new LazyCorpusMode();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, modHeight);

        LazyCorpusColorPick colorPicker = new LazyCorpusColorPick();

        // 分割线
        splitLine = new SplitLineView(Global.getAppContext(), colorPicker.getPopupBgColor(),
                colorPicker.getSplitLineColor());
        int arrowHeight = splitLine.getArrowHeight();
        RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, arrowHeight);

        // The content starts at keyboardLeft. When option flag 70 is set, both views take their
        // left edge from coolDownShort + 1 and a width of secondShort - coolDownShort - 2.
        // Otherwise both get a right margin of the space right of keyboardRight plus 1.
        lp.leftMargin = Global.keyboardLeft;
        if (Global.option.getFlag(70)) {
            lp.leftMargin = Global.coolDownShort + 1;
            lp.width = Global.secondShort - Global.coolDownShort - 2;
            dlp.leftMargin = Global.coolDownShort + 1;
            dlp.width = Global.secondShort - Global.coolDownShort - 2;
        } else {
            lp.rightMargin = Global.displayWidth - Global.keyboardRight
                    + 1;
            dlp.rightMargin = Global.displayWidth - Global.keyboardRight
                    + 1;
        }
        // With the mini map on, the content is raised by MiniMapManager.getBottom() and shortened
        // by the same amount, so its top edge stays in place.
        if (Global.miniMapEnabled && Global.miniMapMode > 0) {
            lp.bottomMargin = MiniMapManager.getBottom();
            lp.height -= MiniMapManager.getBottom();
        }
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // getPopupHeight returns keyboardHeight whenever it is positive, so this is then
        // -arrowHeight. For example, a 20-pixel arrow gives -20, putting the line just above the
        // popup's top.
        dlp.topMargin = Global.keyboardHeight - modHeight - arrowHeight;
        // 先添加，后添加在上面
        popupView.addView(corpusMode.getView(), lp);
        popupView.addView(splitLine, dlp);

        // Only input type 36 in fullscreen mode without the mini map registers the listener that
        // refreshes the popup on keyboard height changes.
        if (Global.imeService.inputStat.inputType == 36 && !Global.miniMapEnabled
                && Global.imeService.isFullscreenMode()) {
            Global.imeService.softKeyboardView.addHeightChangedListener(heightChangedListener);
        }
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public int getViewWidth() {
        return super.getViewWidth();
    }

    public int getPopupHeight() {
        // Prefers the current keyboard height, falls back to the default, and returns 0 when
        // neither is positive.
        int modHeight = 0;
        if (Global.keyboardHeight > 0) {
            modHeight = Global.keyboardHeight;
        } else if (Global.keyboardHeightDefault > 0) {
            modHeight = Global.keyboardHeightDefault;
        }
        return modHeight;
    }

    @Override
    public void drawContent(Canvas canvas) {

    }

    @Override
    public void onTouchDownAt(int x, int y) {
    }

    @Override
    public void onTouchMoveAt(int x, int y) {
    }

    /**
     * 抬起时关闭弹窗
     */
    @Override
    public void onTouchUpAt(int x, int y) {
        dismissIfShowing();
    }

    @Override
    public void updateLayout() {

    }

    @Override
    public void initPaints() {

    }

    @Override
    public void initSizes() {

    }

    @Override
    public int computeArrowTop(int layerHeight) {
        return 0;
    }

    @Override
    public void releaseResources() {
        // 0xFFFFFF00 marks that no height is saved. A stored height is pushed back to the service
        // once, and the marker is restored so a later release skips this step.
        if (savedKeyboardHeight != 0xFFFFFF00) {
            Global.imeService.onKeyboardHeightChanged(savedKeyboardHeight);
            savedKeyboardHeight = 0xFFFFFF00;
        }
        corpusMode.close();
        if (splitLine != null) {
            splitLine.onDestroy();
        }
        if (Global.imeService != null) {
            // Removes the listener that initData may have added.
            Global.imeService.softKeyboardView.removeHeightChangedListener(heightChangedListener);
        }
    }

    @Override
    public boolean isTouchable() {
        return true;
    }

    @Override
    public void onPointerDown(MotionEvent me) {

    }

    @Override
    public void onMultiTouchMove(MotionEvent me) {

    }

    @Override
    public void onPointerUp(MotionEvent me) {

    }

    /**
     * 键盘高度变化时刷新弹窗
     */
    private SoftKeyboardView.SoftKeyboardHeightChangedListner heightChangedListener =
            new SoftKeyboardView.SoftKeyboardHeightChangedListner() {
                @Override
                public void onHeightChanged() {
                    popupView.update();
                }
            };
}
