/*
 * Turns raw touch events on the voice key's rectangle into press gestures. A down inside the area
 * posts a timer on the main looper; if the timer fires before release, the press becomes a long
 * press (state 1) that can slide up. A release before that is a short press, or a pending tap when
 * state is already 0. state is -1 when finished, 0 when pending after a short press and 1 when
 * locked by a long press, and the listener hears each step. With accessibility on, the timer is
 * posted with no delay, and a release that is not a long press reports onSwitchDisabled.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.pub.Global;

/**
 * 语音输入手势监听器
 */
public class VoiceCtrlGestureDetector implements Runnable {

    private Rect area;

    private boolean longPressed;
    /**
     * -1 finished, 0 pending after a short press, 1 locked after the long-press timer fired.
     */
    private byte state = -1;
    /**
     * Time of the last down inside the area in milliseconds, or 0 when no press is tracked. Moves
     * and ups are ignored while it is 0.
     */
    private long pressTime = 0;
    /**
     * Selects longPressDelay over otherDelay. It is cleared after each tracked release and set
     * again by setArea only when the panel entrance is 0.
     */
    private boolean firstPress = true;

    private boolean slidingUp;

    private Handler handler = new Handler(Looper.getMainLooper());

    private GestureListener listener;

    private long longPressDelay = 700;

    private long otherDelay = 500;

    /**
     * 设置监听手势的区域
     */
    public void setArea(Rect area) {
        // A locked long press keeps its area and flags; any other state is fully reset.
        if (state != 1) {
            this.area = area;
            state = -1;
            pressTime = 0;

            if (VoicePanelEntranceManager.getEntrance() == 0) {
                firstPress = true;
            } else {
                firstPress = false;
            }

            longPressed = false;
            slidingUp = false;
        }
    }

    /**
     * 设置延迟
     */
    public void setDelays(long longPressTime, long otherTime) {
        longPressDelay = longPressTime;
        otherDelay = otherTime;
    }

    /**
     * 接收触摸通知
     */
    public void onTouch(int actionCode, int tx, int ty) {
        if (area == null) {
            return;
        }

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                if (area.contains(tx, ty)) {
                    if (listener != null) {
                        listener.onTouchDown();
                    }

                    pressTime = System.currentTimeMillis();
                    scheduleLongPress();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressTime > 0 && longPressed) {
                    // A slide-up is a move above the view's top (y below 0) within the area's
                    // horizontal bounds. onSlideUp fires on every such move, and moving back into
                    // the area clears the flag.
                    if (tx > area.left && tx < area.right && ty < 0) {
                         // 向上移动的运动
                        slidingUp = true;
                        if (listener != null) {
                            listener.onSlideUp();
                        }
                    } else if (slidingUp && area.contains(tx, ty)) {
                        slidingUp = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The timer is removed first, so a release can never be followed by a late long
                // press.
                cancelLongPress();
                if (pressTime > 0) {
                    if (slidingUp) {
                        slidingUp = false;
                        state = -1;
                        if (listener != null) {
                            listener.onGestureEnd();
                        }
                    } else if (longPressed) {
                        state = -1;
                        if (listener != null) {
                            listener.onLongPressCancel();
                        }
                    } else {
                        if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()) {
                            if (listener != null) {
                                listener.onSwitchDisabled();
                            }
                            // Returns before the press fields are cleared, so pressTime and
                            // firstPress stay set until the next down or reset.
                            return;
                        }
                        if (state == 0) {
                            state = -1;
                            if (listener != null) {
                                listener.onPendingTap();
                            }
                        } else {
                            // A release counts as a short press if it comes within the chosen
                            // delay plus 50 ms: 750 ms for a first press with the defaults, 550 ms
                            // otherwise. A slower release without a fired timer just ends the
                            // gesture.
                            long delay = 50;
                            if (firstPress) {
                                delay += longPressDelay;
                            } else {
                                delay += otherDelay;
                            }
                            if (System.currentTimeMillis() - pressTime < delay) {
                                // Moving to state 0 makes the next down skip the timer, so the
                                // next release reports onPendingTap.
                                setPending();
                                if (listener != null) {
                                    listener.onShortPress();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onGestureEnd();
                                }
                            }
                        }
                    }
                    pressTime = 0;
                    longPressed = false;
                    firstPress = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress();
                reset(true);
                break;
        }
    }

    private void scheduleLongPress() {
        // While pending, no timer is posted, so a second press can only end as a pending tap.
        if (state != 0) {
            long delay = 0;
            if (Global.accessibilityManager == null || !Global.accessibilityManager.isEnabled()) {
                if (firstPress) {
                    delay = longPressDelay;
                } else {
                    delay = otherDelay;
                }
            }
            // This object is the Runnable, so run() executes on the main looper when the delay
            // elapses.
            handler.postDelayed(this, delay);
        }
    }

    private void cancelLongPress() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        longPressed = true;
        state = 1;
        if (listener != null) {
            listener.onLongPressStart();
        }
    }

    /**
     * 获取当前状态
     */
    public byte getState() {
        return state;
    }

    /**
     * 是否向上滑动
     */
    public boolean isSlidingUp() {
        // Sliding up is reported only while the gesture is locked by a long press.
        return state == 1 && slidingUp;
    }

    /**
     * 重置
     */
    public void reset(boolean force) {
        // Without force, a locked long press survives; ACTION_CANCEL passes true, so it always
        // clears. slidingUp is left untouched here.
        if (state != 1 || force) {
            state = -1;
            pressTime = 0;
            longPressed = false;
            cancelLongPress();
        }
    }

    public void setPending() {
        state = 0;
    }

    /**
     * 设置监听器
     */
    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * 是否被按住了
     */
    public boolean isPressed() {
        return pressTime > 0;
    }

    public boolean isLongPressTriggered() {
        return longPressed;
    }

    public boolean isLocked() {
        return state == 1;
    }

    public boolean isFinished() {
        return state == -1;
    }

    /**
     * 语音键盘手势监听器
     */
    public static interface GestureListener {
        /**
         * 点击了
         */
        void onTouchDown();

        /**
         * 语音键盘切换无效
         */
        void onSwitchDisabled();

        /**
         * 长按开始了
         */
        void onLongPressStart();

        /**
         * 长按取消了
         */
        void onLongPressCancel();

        /**
         * 短按了
         */
        void onShortPress();

        /**
         * 点击延迟了
         */
        void onPendingTap();

        /**
         * 向上滑了
         */
        void onSlideUp();

        /**
         * 手势结束
         */
        void onGestureEnd();
    }
}
