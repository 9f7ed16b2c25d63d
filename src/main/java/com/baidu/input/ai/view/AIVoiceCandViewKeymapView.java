/*
 * Wraps an AIVoiceCandView and, while attached, borrows the soft keyboard's handwriting view into
 * the same frame, switching between the two with changeMode. On attach it detaches the handwriting
 * view from its parent and remembers that parent and its params. It then tracks candidate-bar size
 * changes and starts in non-handwriting mode. On detach it returns the view. Drawer and
 * handwriting gestures are decided by testing points against the inner view's rects.
 */
package com.baidu.input.ai.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hwangjr.rxbus.RxBus;
import com.baidu.ServiceLocator2;
import com.baidu.input.ai.gesture.IAiPullDownController;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.cocomodule.robot.IRobotVisitor;
import com.baidu.input.common.function.Supplier;
import com.baidu.input.ime.handwriting.modified.IHwController;
import com.baidu.input.ime.pubevent.CandViewIconEvent;
import com.baidu.input.ime.viewmanager.KeymapViewManager;
import com.baidu.input.ime.viewmanager.OnViewSizeChangeListener;
import com.baidu.input.ime.viewmanager.type.ViewType;
import com.baidu.input.pub.Global;

public class AIVoiceCandViewKeymapView extends FrameLayout implements IAiPullDownController, ICandShowingView, IRobotVisitor, IHwController {

    private AIVoiceCandView candView;
    /**
     * Saved in onCreate and used in onDestroy to put the handwriting view back where it came from.
     */
    private ViewGroup.LayoutParams originalLayoutParams;
    private ViewGroup originalParent;
    private boolean handWriteMode;
    private View handWriteView;
    private IFirstDrawListener firstDrawListener;
    /**
     * 候选栏尺寸变化时，同步更新本视图的布局参数。
     */
    private OnViewSizeChangeListener sizeChangeListener = sizeInfor -> {
        // setLayoutParams runs only when the size differs, which avoids a relayout on every
        // callback. When no params exist yet, new ones are created and applied. The inner cand
        // view is asked to lay out again in every case.
        int width = sizeInfor.getViewWidth();
        int height = sizeInfor.getViewHeight();
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(width, height);
        }
        if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
        if (candView != null) {
            candView.requestLayout();
        }
    };

    public AIVoiceCandViewKeymapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AIVoiceCandViewKeymapView(Context context) {
        // All constructors end in the three-argument one, so init runs exactly once.
        this(context, null);
    }

    public AIVoiceCandViewKeymapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setRobotClickListener(Supplier<Boolean> predicate, OnClickListener listener) {
        candView.setRobotClickListener(predicate, listener);
    }

    private void init() {
        candView = new AIVoiceCandView(getContext());
        addView(candView);
    }

    private KeymapViewManager getKeymapViewManager() {
        return ServiceLocator2.get(IPanel.class).getKeymapViewManager();
    }

    @Override
    public boolean isRobotViewShowing() {
        // Also false while this wrapper is not VISIBLE, even if the robot itself is.
        return getVisibility() == VISIBLE && candView != null && candView.isRobotViewShowing();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onCreate must run first: applyMode returns early without a handwriting view. Key code 40
        // is sent to the IME's input handler only when one exists.
        onCreate();
        getKeymapViewManager().addSizeChangeListener(ViewType.TYPE_CAND, sizeChangeListener);
        if((Global.imeService.inputEventHandler) != null) {
            Global.imeService.inputEventHandler.handleKey(40);
        }
        applyMode(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDestroy();
        getKeymapViewManager().removeSizeChangeListener(ViewType.TYPE_CAND, sizeChangeListener);
        // Reset so the next attach reports a fresh first draw.
        firstDrawDone = false;
    }

    private boolean firstDrawDone = false;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The listener hears of each cycle's first draw at most once. A listener set after that
        // draw misses it until a detach or a GONE window resets the flag.
        if(!firstDrawDone) {
            firstDrawDone = true;
            if (firstDrawListener != null) firstDrawListener.onFirstDraw(this);
        }
    }

    private void onCreate() {
        // The handwriting view is fetched only when none is held. If it has no parent,
        // originalParent and originalLayoutParams keep whatever they held before. It is added
        // INVISIBLE, and the following applyMode(false) keeps it hidden.
        if (handWriteView == null) {
            View view = Global.imeService.softKeyboardView.getHandWriteView();
            if (view != null && view.getParent() != null) {
                originalParent = (ViewGroup) view.getParent();
                originalLayoutParams = view.getLayoutParams();
                removeFromParent(view);
            }
            handWriteView = view;
        }
        if (handWriteView != null && handWriteView.getParent() == null) {
            addView(handWriteView);
            handWriteView.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change hides the handwriting view again unless handwriting mode is on.
        if (handWriteView != null && !handWriteMode) {
            handWriteView.setVisibility(INVISIBLE);
        }
    }

    private void onDestroy() {
        // The view is handed back only if it is still this frame's child. The reference is cleared
        // so the next attach fetches it anew.
        if (handWriteView != null && handWriteView.getParent() == this) {
            removeView(handWriteView);
            if (originalParent != null) {
                originalParent.addView(handWriteView, originalLayoutParams);
            }
            handWriteView = null;
        }
    }

    @Override
    public void changeMode(boolean handWrite) {
        // Requests for the current mode are ignored; the call from onAttachedToWindow goes
        // straight to applyMode and bypasses this check.
        if (handWrite != handWriteMode) {
            applyMode(handWrite);
        }
    }

    private void applyMode(boolean handWrite) {
        // Without both views nothing changes, not even handWriteMode. The posted CandViewIconEvent
        // hides or shows the robot through AIVoiceCandView.onCandViewIconEvent.
        if (candView == null || handWriteView == null) return;
        handWriteMode = handWrite;
        if (handWrite) {
            RxBus.get().post(new CandViewIconEvent(false));
            candView.setVisibility(INVISIBLE);
            handWriteView.setVisibility(VISIBLE);
        } else {
            RxBus.get().post(new CandViewIconEvent(true));
            candView.setVisibility(VISIBLE);
            handWriteView.setVisibility(INVISIBLE);
        }
    }

    private void removeFromParent(View view) {
        if (view != null && view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    @Override
    public boolean isDrawerEnabled() {
        return !handWriteMode;
    }

    @Override
    public boolean isDrawerStartEnabled(float x, float y) {
        // A drawer pull may start only inside the top touch rect and outside both side rects.
        // Float coordinates are truncated to int, so 12.9 becomes 12.
        Rect topRect = candView.getTopContentTouchRect();
        Rect rightRect = candView.getRightContentRect();
        Rect leftRect = candView.getLeftContentRect();

        return topRect.contains((int)x,(int)y)
                && !rightRect.contains((int)x,(int)y)
                && !leftRect.contains((int)x,(int)y);
    }

    @Override
    public boolean isHandWriteEnable() {
        //剪贴板弹窗显示时不开启手写
        return !candView.isSmartClipboardShow();
    }

    @Override
    public boolean isHandWriteStartEnable(int x, int y) {
        // The reverse of the drawer test: a point in any of the three rects rejects handwriting. A
        // point in the top rect and in neither side rect starts a drawer pull but not handwriting.
        if(handWriteMode) {
            //当前是手写模式
            return false;
        }
        Rect topRect = candView.getTopContentTouchRect();
        Rect rightRect = candView.getRightContentRect();
        Rect leftRect = candView.getLeftContentRect();

        //手势隐藏键盘区域不开启手写
        if(topRect.contains(x,y)
                || rightRect.contains(x,y)
                || leftRect.contains(x,y)) {
            return false;
        }
        return true;
    }

    public void updateScrollDistance(float distance) {
        // The scroll distance becomes the robot's translationY.
        candView.updateRobotViewPosition(distance);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE resets the flag, so the first draw after the window reappears is reported;
        // INVISIBLE does not reset it.
        if(visibility == View.GONE){
            firstDrawDone = false;
        }
    }

    public void setFirstDrawListener(IFirstDrawListener listener) {
        this.firstDrawListener = listener;
    }
}
