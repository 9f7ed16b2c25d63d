/*
 * Shows a subclass-supplied view in a floating popup placed above the keyboard and hides it again
 * after a delay. show() rebuilds the content from createContentView(), sizes and places the window
 * from Global offsets and the subclass's width and height, and posts dismissRunnable on the
 * subclass's handler. Each touch on the popup restarts that timer. hideBubble() plays an exit
 * animation on API 21 and above before cancel() dismisses the window and drops any pending hide.
 * The popup starts untouchable and becomes touchable only once it has been shown against the
 * keyboard's root view.
 */
package com.baidu.input.emojis.ui;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.pub.Global;

/**
 * 气泡基类，子类需实现createContentView方法，用来创建内容视图
 * 子类需要实现getViewWidth()和getViewHeight()方法，用来获取内容宽高，该值用来确定气泡窗口的宽高
 * 子类需要实现getBubuleHandler来指定抛出任务的线程，一般为主线程
 * 子类如果指定显示时间，那么需要继承getDelayOfDismissTime()方法，如果返回值小于等于0，则使用自己的消失策略
 * 子类如果指定其对齐方式，需要继承getAlignment()方法
 * 子类在指定了显示时间的情况下，显示会定时消失
 * 该类对外提供接口show手动显示，cancel手动取消卸载
 */
public abstract class BaseBubbleView extends RelativeLayout {
    private Context mContext;
    /**
     * Created once in the constructor with this view as its content and reused across every show()
     * and cancel().
     */
    private FloatPopupWindow popupWindow;

    /**
     * 用来提供自动销毁机制，只有用户点击的时候才会重新唤起销毁任务
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            hideBubble();
        }
    };

    /**
     * The popup is set up once here: not touchable until show() attaches it, clipping turned off,
     * and laid out in screen coordinates.
     */
    public BaseBubbleView(Context context) {
        super(context);
        this.mContext = context;
        popupWindow = new FloatPopupWindow(this);
        popupWindow.setTouchable(false);
        popupWindow.setClippingEnabled(false);
        popupWindow.setLayoutInScreen(true);
    }

    /**
     * 获取销毁时间
     *
     * @return 小于等于0时显示后不自动安排销毁
     */
    public long getDelayOfDismissTime() {
        return 2000;
    }

    /**
     * When this returns 1, show() puts the bubble's right edge at Global.secondShort; any other
     * value leaves x at 0.
     */
    public int getAlignment() {
        return 1;
    }

    /**
     * On API 21 and above, hiding and cancel() wait for the searchbubble_implicit animation to
     * end; on older versions both happen at once.
     */
    protected void hideBubble() {
        if (RomUtil.isSdkAtLeast21()) {
            Animation animation = AnimationUtils.loadAnimation(
                    mContext, R.anim.searchbubble_implicit);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                    cancel();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(animation);
        } else {
            setVisibility(GONE);
            cancel();
        }
    }

    /**
     * Does nothing unless the popup is showing; otherwise it updates the popup with (0, 0),
     * dismisses it and removes any queued dismissRunnable.
     */
    protected void cancel() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.update(0, 0);
            popupWindow.dismiss();
            getBubuleHandler().removeCallbacks(dismissRunnable);
        }
    }

    protected boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Removing the callback first means a repeated show() restarts the timer instead of stacking a
     * second hide.
     */
    protected void show() {
        getBubuleHandler().removeCallbacks(dismissRunnable);
        removeAllViews();
        setVisibility(VISIBLE);
        addView(createContentView());

        int width = getViewWidth();
        int height = getViewHeight();
        // Example: topOffset 100, bubbleOffset 20 and height 60 give y = 20; with secondShort 1080
        // and width 300, right alignment gives x = 780.
        int y = Global.topOffset - Global.bubbleOffset + -height;
        int x = 0;
        if (getAlignment() == 1) {
            x = Global.secondShort - width;
        }

        // The window is attached only if the keyboard's root view has a window token and is shown;
        // otherwise it is not attached on this call.
        if (!popupWindow.isShowing()) {
            View view = Global.imeService.softKeyboardView.getRootView();
            if (view != null && view.getWindowToken() != null && view.isShown()) {
                popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
                popupWindow.setTouchable(true);
            }
        }
        // Applies the new position and size both to a popup attached just now and to one already
        // visible, so a second show() moves and resizes it.
        popupWindow.update(x, y, width, height);
        // Returns false so touches still reach the content; the interceptor only restarts the hide
        // timer.
        popupWindow.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getBubuleHandler().removeCallbacks(dismissRunnable);
                getBubuleHandler().postDelayed(dismissRunnable, getDelayOfDismissTime());
                return false;
            }
        });
        // A delay of zero or less queues no automatic hide here, so the subclass has to call
        // hideBubble() or cancel() itself.
        if (getDelayOfDismissTime() > 0) {
            getBubuleHandler().postDelayed(dismissRunnable, getDelayOfDismissTime());
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * 更新位置
     */
    public void updatePosition() {
        if (isShowing()) {
            // Uses the same y formula as show() and the right-aligned x formula.
            int y = -getViewHeight() + (Global.topOffset - Global.bubbleOffset);
            popupWindow.update(Global.secondShort - getViewWidth(), y, getViewWidth(), getViewHeight());
        }
    }

    public abstract View createContentView();

    public abstract int getViewWidth();

    public abstract int getViewHeight();

    /**
     * Must return the same handler on every call, because removeCallbacks only clears runnables
     * posted to that handler.
     */
    protected abstract Handler getBubuleHandler();
}
