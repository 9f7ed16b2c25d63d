/*
 * Shows a cursor-move guide bubble inflated from a layout, with its arrow placed at the horizontal
 * centre of Global.statusRect, and fades it in after a short delay. initSizes computes the bubble
 * and arrow margins and adds the guide view to the popup view as invisible. It then posts the 250
 * ms fade-in to run 100 ms later. getViewHeight, getViewWidth and getBottomOffset size and place
 * the popup from values set up there. isInteractive sets isDismissed, stops the animation and
 * removes the views; the flag keeps chained animation listeners from starting any further step.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.pub.Global;

public class CursorMoveGuideDelegate extends AbsPopupDelegate {
    /**
     * The arrow's left margin is the status centre x minus this 8 dp offset, which is 24 px at
     * density 3.
     */
    private int arrowOffsetX = (int) (8 * Global.screenDensity);
    /**
     * 3 dp top margin for the bubble, also subtracted in getBottomOffset.
     */
    private int bubbleTopMargin = (int) (3 * Global.screenDensity);

    private ViewGroup guideView;
    private Runnable showAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            startShowAnimation();
        }
    };
    /**
     * Set once in isInteractive and read by the listeners that chainAnimations installs.
     */
    private boolean isDismissed = false;
    /**
     * Read from a dimension in initSizes and returned by getViewHeight, so it stays 0 until
     * initSizes has run.
     */
    private int viewHeight2;

    public CursorMoveGuideDelegate(KeymapPopupView keymapPopupView) {
        super(keymapPopupView);
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        popupView.dismiss();
    }

    @Override
    public boolean isInteractive() {
        // The flag is set before the animation is cleared, so an end callback that fires during
        // clearing does not start another animation.
        isDismissed = true;
        guideView.clearAnimation();
        popupView.removeAllViews();
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    @Override
    protected void initSizes() {
        int statusCenterX = Global.statusRect.centerX();
        // In mini map mode the status centre is shifted by the mini map's left offset before it is
        // used as a margin.
        if (Global.isMiniMapMode()) {
            statusCenterX -= MiniMapManager.getLeft();
        }

        viewHeight2 = imeService.getResources().getDimensionPixelSize(R.dimen.cursor_move_guide_pop_height);
        // Inflated without a parent; the bubble and arrow children are then cast to RelativeLayout
        // params, so the layout must use a RelativeLayout for them.
        guideView = (ViewGroup) LayoutInflater.from(imeService).inflate(R.layout.cursor_move_guide, null);
        ImageView cursorBubbleImage = (ImageView) guideView.findViewById(R.id.cursor_move_bubble);
        RelativeLayout.LayoutParams bubbleParam = (RelativeLayout.LayoutParams) cursorBubbleImage.getLayoutParams();
        bubbleParam.setMargins(getBubbleLeft(statusCenterX), bubbleTopMargin, 0, 0);
        cursorBubbleImage.setLayoutParams(bubbleParam);

        ImageView cursorBubbleArrow = (ImageView) guideView.findViewById(R.id.cursor_move_arrow);
        RelativeLayout.LayoutParams arrowParam = (RelativeLayout.LayoutParams) cursorBubbleArrow.getLayoutParams();
        arrowParam.setMargins(statusCenterX - arrowOffsetX, 0, 0, 0);
        cursorBubbleArrow.setLayoutParams(arrowParam);

        RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupView.addView(guideView, rootParam);
        guideView.setVisibility(View.INVISIBLE);
        // The guide is added hidden, and showAnimationRunnable starts the fade 100 ms later.
        guideView.postDelayed(showAnimationRunnable, 100);
    }

    private int getBubbleLeft(int statusCenterX) {
        int viewWidth2 = imeService.getResources().getDimensionPixelSize(R.dimen.cursor_move_guide_pop_width);
        // Example: status centre 540 and width 300 give 390, and a scaled keymap makes that 273. A
        // negative value is clamped to 0 and is not scaled.
        int bubbleLeft = statusCenterX - (viewWidth2 >> 1);
        if (bubbleLeft < 0) {
            bubbleLeft = 0;
        } else if (Global.isKeymapScaled()) {
            // 键盘缩放时按0.7的比例调整位置
            bubbleLeft *= 0.7;
        }

        return bubbleLeft;
    }

    private void startShowAnimation() {
        AlphaAnimation showAni = new AlphaAnimation(0.0f, 1.0f);
        // fillAfter on both the alpha animation and the set keeps the final alpha of 1 after the
        // 250 ms run.
        showAni.setFillAfter(true);
        AnimationSet as = new AnimationSet(true);
        as.setInterpolator(new LinearInterpolator());
        as.addAnimation(showAni);
        as.setDuration(250);
        as.setFillAfter(true);
        // With a single animation the loop in chainAnimations does nothing, and the null listener
        // is set on that one animation.
        chainAnimations(guideView, null, as);
        guideView.startAnimation(as);
    }

    private void chainAnimations(final View view, Animation.AnimationListener animationListener,
                                 Animation... animations) {
        // Each animation except the last starts the next one when it ends, unless the guide has
        // been dismissed; the last one gets the caller's listener.
        for (int i = 0; i < animations.length - 1; i++) {
            final int index=i;
            animations[i].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!isDismissed) {
                        view.startAnimation(animations[index + 1]);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        animations[animations.length - 1].setAnimationListener(animationListener);
    }

    @Override
    protected void initPaints() {

    }

    @Override
    protected void updateLayout() {

    }

    @Override
    protected int computeArrowTop(int arrowHeight) {
        return 0;
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected int getViewHeight() {
        return viewHeight2;
    }

    @Override
    protected int getViewWidth() {
        // The popup width is the keyboard's horizontal span.
        return Global.keyboardRight - Global.keyboardLeft;
    }

    @Override
    public int getBottomOffset() {
        // Example: topOffset 0 at density 3 gives 0 - 9 = -9.
        return Global.topOffset - bubbleTopMargin;
    }

    @Override
    public int getExtraHeight() {
        return Global.keyboardLeft;
    }

    @Override
    public boolean isDraggable() {
        // Returns true unconditionally.
        return true;
    }
}
