/*
 * Shows a non-interactive guide popup whose content view comes from the subclass. initPaints
 * measures that view unconstrained and adds it to the popup view, and initSizes then plays a
 * scale-and-fade-in from its top-left corner. Because show uses contentView, which only initPaints
 * assigns, initPaints has to run before initSizes. hideWithDelay later shrinks and fades the view
 * out, or removes it at once, and removing it also dismisses the popup. Size and offsets are
 * reported through the view-size and offset getters, which the three setters feed.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;
import com.baidu.input.pub.Global;

public abstract class AbsVoiceCorrectGuideDelegate extends AbsPopupDelegate {
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    private View contentView;
    private int offsetX;
    private int offsetY;
    private float scale = 1.0f;
    private int contentHeight;
    private int contentWidth;

    public AbsVoiceCorrectGuideDelegate(KeymapPopupView popupView) {
        super(popupView);
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void drawContent(Canvas canvas) {

    }

    @Override
    public void initSizes() {
        show();
    }

    @Override
    public void initPaints() {
        contentView = getContentView();
        // UNSPECIFIED on both axes lets the view take its natural size, which becomes the reported
        // width and height.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentHeight = contentView.getMeasuredHeight();//该方法获取的是控件onMeasure()测量之后的高度
        contentWidth = contentView.getMeasuredWidth();
        popupView.addView(contentView);
    }

    /**
     * 获取内容View。
     */
    public abstract View getContentView();

    @Override
    public void updateLayout() {

    }

    @Override
    protected int computeArrowTop(int viewTop) {
        return 0;
    }

    @Override
    public int getBottomOffset() {
        return offsetY;
    }

    @Override
    public int getExtraHeight() {
        // Reports the horizontal offset, already reduced by setOffsetX.
        return offsetX;
    }

    @Override
    public int getViewWidth() {
        return contentWidth;
    }

    @Override
    public int getViewHeight() {
        return contentHeight;
    }

    @Override
    public void releaseResources() {

    }

    private void show() {
        // A show that is already animating is not restarted.
        if (showAnimator != null && showAnimator.isRunning()) {
            return;
        }
        // Only scales above 1 grow the reported size, and the int fields truncate: width 101 with
        // scale 1.5 becomes 151. Smaller scales shrink only the drawn view.
        if (scale > 1.0f) {
            contentWidth *= scale;
            contentHeight *= scale;
        }

        // 设置伸缩中心
        contentView.setPivotX(0);
        contentView.setPivotY(0);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(contentView, "scaleX", 0f, scale);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(contentView, "scaleY", 0f, scale);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);

        showAnimator = new AnimatorSet();
        // Scale from 0 to scale and alpha from 0 to 1 run together over 400 ms.
        showAnimator.setDuration(400);
        showAnimator.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
        showAnimator.start();
    }

    public void hideWithDelay(long delay, final boolean animate) {
        // While a hide animation runs, an animated request is ignored; a non-animated one cancels
        // the animation and removes the content now, so the posted removal later finds the view
        // already gone.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            if (!animate) {
                hideAnimator.cancel();
                removeContentView();
            } else {
                return;
            }
        }
        // Runs after delay milliseconds on the popup view's message queue.
        popupView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animate) {
                    // 要缩小的view
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(contentView, "scaleX", scale, 0f);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(contentView, "scaleY", scale, 0f);
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f);

                    hideAnimator = new AnimatorSet();
                    hideAnimator.setDuration(400);
                    hideAnimator.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator);
                    // Removal waits for the animation end; Android also calls onAnimationEnd after
                    // a cancel, and the parent check in removeContentView turns the second removal
                    // into a no-op.
                    hideAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            removeContentView();
                        }
                    });

                    hideAnimator.start();
                } else {
                    removeContentView();
                }
            }
        }, delay);
    }

    private void removeContentView() {
        // Acts only while the content is still a child of this popup, so repeated calls do
        // nothing.
        if (contentView != null && contentView.getParent() == popupView) {
            popupView.removeView(contentView);
            // Dismissal is posted to run after the current work, and the isShowing check keeps an
            // already closed popup from being dismissed again.
            popupView.post(new Runnable() {
                @Override
                public void run() {
                    if (popupView.isShowing()) {
                        popupView.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Subtracts a fixed 5 dp, truncated to int; for example, density 2.0 and offset 100 store 90.
     */
    public void setOffsetX(int offsetX) {
        // 已写死间隔
        this.offsetX = offsetX - (int) (Global.density * 5);
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Read by later show and hide calls; it changes the reported size only if set before
     * initSizes.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

}
