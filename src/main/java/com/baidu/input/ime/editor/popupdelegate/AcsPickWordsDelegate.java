/*
 * Shows a view-based pick-words page inside the keymap popup and passes the user's actions to a
 * StatusListener. The constructor subscribes to InputMethodHideEvent. initSizes inflates the page
 * and wires the exit button, the touch-feedback view, the scroll arrows and the error layer, then
 * subscribes to AcsStateEvent on the main thread. Feedback taps, scroll clicks and the final
 * dismissal go out through the listener; the dismissal carries whether the input method was hidden
 * meanwhile. State events either dismiss the popup or reveal the error layer, and releaseResources
 * undoes both subscriptions and releases the feedback view.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.ActionLogger;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.pubevent.InputMethodHideEvent;
import com.baidu.input.ime.searchservice.acs.TouchFeedBackView;
import com.baidu.input.ime.searchservice.event.AcsStateEvent;
import com.baidu.input.pub.Global;

/**
 * 搜索服务候选词选择页面
 */
public class AcsPickWordsDelegate extends AbsPopupDelegate implements IPostEvent {

    /**
     * Replaces any earlier listener. A null listener silences every callback, because each call
     * site checks for null first.
     */
    public void setStatusListener(StatusListener mStatusListener) {
        this.statusListener = mStatusListener;
    }

    /**
     * Cleared once onDismissed has been delivered, so a dismissal is reported at most once per
     * listener.
     */
    private StatusListener statusListener;

    private Context mContext;
    /**
     * Set when an InputMethodHideEvent arrives and never cleared in this class; it is handed to
     * onDismissed.
     */
    private boolean inputHidden;

    /**
     * 页面出现状态监听器
     */
    public interface StatusListener {

        void onScrollUp();

        void onScrollDown();

        /**
         * 触屏反馈区域被点击
         */
        void onFeedbackTouch(int x, int y);

        /**
         * 页面消失
         */
        void onDismissed(boolean inputHidden);
    }

    /**
     * 构造函数，记录上下文并监听输入法隐藏事件
     *
     * @param PopupView 弹出窗口View
     */
    public AcsPickWordsDelegate(KeymapPopupView PopupView) {
        super(PopupView);
        mContext = PopupView.getContext();
        this.disabled = true;
        inputHidden = false;
        // Registered in the constructor, unlike AcsStateEvent, so a hide event is seen even before
        // initSizes runs; it is delivered on the posting thread.
        InnerEventBus.getInstance().register(this, InputMethodHideEvent.class, false, 0, ThreadMode.PostThread);
    }

    @Override
    public boolean isInteractive() {
        // 关闭页面
        if (statusListener != null) {
            // Delivers the dismissal with the hide flag, then drops the listener so a second call
            // reports nothing. The method answers false in every case.
            statusListener.onDismissed(inputHidden);
            statusListener = null;
        }
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {
    }

    @Override
    protected void onPointerDown(MotionEvent event) {
    }

    @Override
    public boolean isTouchable() {
        // Returns false; input is handled instead by the page's child views through the listeners
        // installed in initSizes.
        return false;
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
    }

    @Override
    protected void initSizes() {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // 初始化取词页面布局
        RelativeLayout acsPickWordsLayout = (RelativeLayout) mInflater.inflate(R.layout.acs_pick_words, null);
        final RelativeLayout.LayoutParams acsPickWordsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The page fills the popup below a top margin of Global.popupTopMargin.
        acsPickWordsLayoutParams.setMargins(0, Global.popupTopMargin, 0, 0);

        View acsExitBtn = acsPickWordsLayout.findViewById(R.id.acs_exit);
        //用户离开搜索服务
        acsExitBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on an up or pointer-up action, so a press on the button does nothing
                // until release. Returning false leaves the event to the button's normal handling.
                if (v.getId() == R.id.acs_exit && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP)) {
                    ActionLogger.getInstance().logEvent(518);
                    popupView.dismiss();
                }
                return false;
            }
        });
        if (HwTheme.isHwTheme()) {
            RelativeLayout titleContainer = (RelativeLayout) acsPickWordsLayout.findViewById(R.id.titleContainer);
            titleContainer.setBackgroundColor(ThemeColors.getFgColor());
        }

        RelativeLayout contentLayout = (RelativeLayout) acsPickWordsLayout.findViewById(R.id.content);
        feedbackView = (TouchFeedBackView) contentLayout.findViewById(R.id.touchFeedView);
        feedbackView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.touchFeedView) {
                    // Only ACTION_UP is handled. Raw coordinates are screen-relative, not relative
                    // to the feedback view, and returning false keeps the view's own touch
                    // handling.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            int touchedX = (int) event.getRawX();
                            int touchedY = (int) event.getRawY();
                            if (statusListener != null) {
                                statusListener.onFeedbackTouch(touchedX, touchedY);
                            }
                            break;
                    }
                }
                return false;
            }
        });

        View scrollNav = mInflater.inflate(R.layout.acs_scroll_nav, null);
        ImageView scrollUp = (ImageView) scrollNav.findViewById(R.id.scrollUp);
        scrollUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusListener != null) {
                    statusListener.onScrollUp();
                }
            }
        });
        ImageView scrollDown = (ImageView) scrollNav.findViewById(R.id.scrollDown);
        scrollDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusListener != null) {
                    statusListener.onScrollDown();
                }
            }
        });
        // The navigation strip is 47 by 91 scaled by Global.screenScale, for example 94 by 182 px at a
        // scale of 2.
        RelativeLayout.LayoutParams scrollNavParam = new RelativeLayout.LayoutParams((int) (47 * Global.screenScale), (int) (91 * Global.screenScale));
        // Pinned to the right edge and centred vertically inside the content area.
        scrollNavParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        scrollNavParam.addRule(RelativeLayout.CENTER_VERTICAL);
        contentLayout.addView(scrollNav, scrollNavParam);

        errLayer = acsPickWordsLayout.findViewById(R.id.err_layer);
        // The out animation ends by setting the layer GONE, and the layer stays visible until it
        // finishes. showErrLayer, in contrast, reveals it at once without animation.
        errLayerOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.acs_err_layer_out);
        errLayerOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                errLayer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // A tap anywhere on the layer, or on its close button, starts the same fade-out.
        errLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateErrLayerOut();
            }
        });
        Button errClose = (Button) errLayer.findViewById(R.id.acs_err_close);
        errClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateErrLayerOut();
            }
        });

        popupView.addView(acsPickWordsLayout, acsPickWordsLayoutParams);

        // Subscribed on the main thread because the handler touches views; releaseResources
        // removes this subscription together with the hide-event one.
        InnerEventBus.getInstance().register(this, AcsStateEvent.class, false, 0, ThreadMode.MainThread);
        ActionLogger.getInstance().logEvent(430);
    }

    private TouchFeedBackView feedbackView;

    @Override
    protected int getViewWidth() {
        return Global.keyboardWidthDefault;
    }

    @Override
    protected void initPaints() {
    }

    @Override
    protected void updateLayout() {
    }

    @Override
    protected int computeArrowTop(int anchorKeyTop) {
        return 0;
    }

    @Override
    protected void releaseResources() {
        InnerEventBus.getInstance().unregister(this, AcsStateEvent.class);
        InnerEventBus.getInstance().unregister(this, InputMethodHideEvent.class);
        // The null check plus clearing the field means a repeated release call skips the feedback
        // view instead of releasing it twice.
        if (feedbackView != null) {
            feedbackView.release();
            feedbackView = null;
        }
    }

    @Override
    public int getBottomOffset() {
        // The negated view height, e.g. -600 for a 600 px view.
        return -getViewHeight();
    }

    @Override
    public void onEvent(IEvent e) {
        if (e instanceof AcsStateEvent) {
            AcsStateEvent stateEvent = (AcsStateEvent) e;
            switch (stateEvent.getState()) {
                // State 0 dismisses the popup only while it is showing, state 1 reveals the error
                // layer, and any other state is ignored.
                case 0: // 关闭
                    if (popupView != null && popupView.isShowing()) {
                        popupView.dismiss();
                    }
                    break;
                case 1: // 出错
                    showErrLayer();
                    break;
            }
        } else if (e instanceof InputMethodHideEvent) {
            // Only recorded here; the flag is reported when the page is dismissed.
            this.inputHidden = true;
        }
    }

    private View errLayer;
    private Animation errLayerOutAnim;

    private void showErrLayer() {
        errLayer.setVisibility(View.VISIBLE);
    }

    private void animateErrLayerOut() {
        errLayer.startAnimation(errLayerOutAnim);
    }

}
