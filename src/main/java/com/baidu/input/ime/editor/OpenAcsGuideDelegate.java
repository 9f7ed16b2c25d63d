/*
 * Shows a fixed guide view in the keyboard's popup layer: the given layout, 300 by 380 dp and
 * centered, sits on a translucent dark mask that fills the popup. The delegate draws nothing
 * itself, so its paint, size, layout, drawing and release hooks do nothing, and it reports itself
 * as not interactive. show registers it as the popup handler and then opens the popup at the
 * keymap's anchor view. Both show and the offset calculation read Global.imeService and its keymap
 * view manager.
 */
package com.baidu.input.ime.editor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;
import com.baidu.input.pub.Global;

public class OpenAcsGuideDelegate extends AbsPopupDelegate {
    public OpenAcsGuideDelegate(KeymapPopupView parentView, View layout) {
        super(parentView);
        // Existing children are removed so that only the masked guide appears.
        popupView.removeAllViews();
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(DensityUtils.dipToPx(300.0F), DensityUtils.dipToPx(380.0F));
        lp.gravity = Gravity.CENTER;
        FrameLayout masklayout = new FrameLayout(parentView.getContext());
        masklayout.setBackgroundColor(Color.parseColor("#80000000"));
        masklayout.addView(layout, lp);
        popupView.addView(masklayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onTouchUpAt(int x, int y) {
        super.onTouchUpAt(x, y);
    }

    @Override
    public int getBottomOffset() {
        // Anchor offset minus keyboard height, e.g. keymap top 600 plus offset 0 minus height 500
        // gives 100.
        return getAnchorOffset() - getViewHeight();
    }

    @Override
    protected void initPaints() {
        return;
    }

    @Override
    protected void updateLayout() {
        return;
    }

    @Override
    protected int computeArrowTop(int viewWidth) {
        return 0;
    }

    @Override
    protected int getViewHeight() {
        return Global.getKeyboardHeight();
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    protected void releaseResources() {
        return;
    }

    private int getAnchorOffset() {
        return Global.imeService.getKeymapViewManager().getKeymapTop() + Global.imeService.getKeymapViewManager().getKeymapOffset();
    }

    @Override
    protected void initSizes() {
        return;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        return;
    }

    public void show() {
        popupView.setPopupHandler(this);
        popupView.show(Global.imeService.getKeymapViewManager().getAnchorView());
    }
}
