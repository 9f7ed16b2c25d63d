/*
 * Wraps whichever handwriting surface suits the current keyboard behind the IHandWritingView
 * interface. The surface is chosen in setHwMode. When handwriting data is ready and the mode is
 * being activated, it picks a half-panel view, an AI half-panel view or a full HandWritingView. It
 * replaces the held delegate only when that type changes, and points the soft keyboard view's
 * handWritingEventHandler at the delegate's handler. Every other method forwards to that single
 * delegate and does nothing, or answers false, null or 0, while none is held.
 */
package com.baidu.input.ime.handwriting.modified;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.ime.handwriting.HandWritingComposeDrawer;
import com.baidu.input.ime.handwriting.IHandWritingEventHandler;
import com.baidu.input.ime.handwriting.IHandWritingView;
import com.baidu.input.pub.Global;

public class ModifiedHandWritingController implements IHandWritingView {

    private Context mContext;

    /**
     * The one active delegate. It is null until setHwMode builds one and again after initView
     * drops it, which is why every forwarding method checks it first.
     */
    private IHandWritingView handWritingView;

    public ModifiedHandWritingController(Context context) {
        mContext = context;
    }

    @Override
    public void initView() {
        // Tears down rather than builds: the current delegate is reinitialised, cleaned and
        // dropped, so that setHwMode can put a view of another type in its place.
        if (handWritingView != null) {
            handWritingView.initView();
            handWritingView.clean();
            handWritingView = null;
        }
    }

    @Override
    public void setHwMode(byte hwMode, boolean active) {
        // Nothing is built when deactivating or before the handwriting file is ready; then only
        // the forwarding below runs, on whatever delegate already exists.
        if (Global.isHandWritingFileReady() && active) {
            ViewGroup handWritingContainer = findHandWritingContainer(getContext());
            byte keyboardMode = Global.imeService.inputStat.getKeyboardMode();
            // Keyboard modes 1 and 3 choose the half panel, and this test is checked before AI
            // support, so the AI half panel is used only for other modes. A null container, or one
            // that is not a FrameLayout, fails both half-panel tests and falls through to the full
            // HandWritingView.
            boolean isSoftReal = 1 == keyboardMode || 3 == keyboardMode;
            boolean isValidateAi = Global.isSupported();
            if (isSoftReal && (handWritingContainer instanceof FrameLayout)) {
                // When the wanted type is already held, that instance and its written strokes are
                // kept and only its key areas are recomputed; only a type change goes through
                // initView to clean the old view first.
                if (!(handWritingView instanceof HalfHandWritingView)) {
                    initView();
                    // 半面板展示手写管理类
                    handWritingView = new HalfHandWritingView(mContext, hwMode);
                } else {
                    // 已存在半面板时仅重新计算按键区域，手写数据不清除
                    handWritingView.setShowing(false);
                    ((HalfHandWritingView) handWritingView).computeKeyRects();
                }
            } else if (isValidateAi && (handWritingContainer instanceof FrameLayout)) {
                if (!(handWritingView instanceof AiHalfHandWritingView)) {
                    initView();
                    handWritingView = new AiHalfHandWritingView(mContext, hwMode);
                } else {
                    handWritingView.setShowing(false);
                    ((AiHalfHandWritingView)handWritingView).updateRects();
                }
            } else {
                if (!(handWritingView instanceof HandWritingView)) {
                    initView();
                    handWritingView = new HandWritingView(mContext, hwMode);
                } else {
                    handWritingView.setShowing(false);
                }
            }
            // Routes keyboard touches to the chosen surface by installing its handler on the soft
            // keyboard view.
            Global.imeService.softKeyboardView.handWritingEventHandler = handWritingView.getEventHandler();
        }

        if (handWritingView != null) {
            // Forwarded even when active is false, so an existing delegate also learns of
            // deactivation.
            handWritingView.setHwMode(hwMode, active);
        }

        // 更新KeyboardView上的事件处理器
        if (Global.imeService.softKeyboardView.handWritingEventHandler == null) {
            Global.imeService.softKeyboardView.handWritingEventHandler = getEventHandler();
        }
    }

    @Override
    public void setOffset(int offset) {
        if (handWritingView != null) {
            handWritingView.setOffset(offset);
        }
    }

    @Override
    public void refreshView() {
        if (handWritingView != null) {
            handWritingView.refreshView();
        }
    }

    @Override
    public void destroyView() {
        if (handWritingView != null) {
            handWritingView.destroyView();
        }
    }

    @Override
    public boolean isHwEnabled() {
        // Query methods answer false, null or 0 with no delegate, so callers may ask before
        // setHwMode has run.
        return handWritingView != null ? handWritingView.isHwEnabled() : false;
    }

    @Override
    public IHandWritingEventHandler getEventHandler() {
        return handWritingView != null ? handWritingView.getEventHandler() : null;
    }

    @Override
    public void clean() {
        if (handWritingView != null) {
            handWritingView.clean();
        }
    }

    @Override
    public boolean dispatchKeyboardTouchEvent(MotionEvent event) {
        return handWritingView != null
                ? handWritingView.dispatchKeyboardTouchEvent(event)
                : false;
    }

    @Override
    public void setDrawing(boolean drawing) {
        if (handWritingView != null) {
            handWritingView.setDrawing(drawing);
        }
    }

    @Override
    public void resize() {
        if (handWritingView != null) {
            handWritingView.resize();
        }
    }

    @Override
    public void setTouchable(boolean touchable) {
        if (handWritingView != null) {
            handWritingView.setTouchable(touchable);
        }
    }

    @Override
    public boolean isVisible() {
        return handWritingView != null ? handWritingView.isVisible() : false;
    }

    @Override
    public boolean isCleanPending() {
        return handWritingView != null ? handWritingView.isCleanPending() : false;
    }

    @Override
    public void setHasDraw(boolean hasDraw) {
        if (handWritingView != null) {
            handWritingView.setHasDraw(hasDraw);
        }
    }

    @Override
    public Context getContext() {
        return handWritingView != null ? handWritingView.getContext() : null;
    }

    @Override
    public int getCandAreaHeight() {
        return handWritingView != null ? handWritingView.getCandAreaHeight() : 0;
    }

    @Override
    public void setShowing(boolean isShowing) {
        if (handWritingView != null) {
            handWritingView.setShowing(isShowing);
        }
    }

    @Override
    public void setIsFromHw(byte isFromHw) {
        if (handWritingView != null) {
            handWritingView.setIsFromHw(isFromHw);
        }
    }

    @Override
    public byte getIsFromHw() {
        return handWritingView != null ? handWritingView.getIsFromHw() : 0;
    }

    @Override
    public void setShouldClean(boolean shouldClean) {
        if (handWritingView != null) {
            handWritingView.setShouldClean(shouldClean);
        }
    }

    @Override
    public View getView() {
        return handWritingView != null ? handWritingView.getView() : null;
    }

    @Override
    public void onAttached(HandWritingComposeDrawer parent) {
        if (handWritingView != null) {
            handWritingView.onAttached(parent);
        }
    }

    @Override
    public void onDetached(HandWritingComposeDrawer parent) {
        if (handWritingView != null) {
            handWritingView.onDetached(parent);
        }
    }

    /**
     * 获取修饰视图的容器
     */
    public static ViewGroup findHandWritingContainer(Context context) {
        // In floating mode the container is separate: API 26 and later take it from the floating
        // container, older versions take the third ancestor of fakeSoftViewSecondary. An exception
        // here falls through to the docked lookup below.
        try {
            if (Global.isFloatMode()) {
                if (RomUtil.isSdkAtLeast26()) {
                    return KeyboardFloatingContainer.getInstance(context).getHandWritingContainer();
                } else {
                    return (ViewGroup) Global.imeService.fakeSoftViewSecondary.getParent().getParent().getParent();
                }
            }
        } catch (Exception e) {
        }
        ViewGroup candView = null;
        try {
            // Docked case, the third ancestor of the input view. A missing parent or a
            // non-ViewGroup ancestor throws, is swallowed and leaves null.
            candView = (ViewGroup) (Global.imeService.getKeymapViewManager().getInputView().getParent().getParent().getParent());
        } catch (Exception e) {
        }
        return candView;
    }

    @Override
    public void updateLayout() {
        if (handWritingView != null) {
            handWritingView.updateLayout();
        }
    }

    @Override
    public void setHwController(IHwController controller) {
        if (handWritingView != null) {
            handWritingView.setHwController(controller);
        }
    }

    @Override
    public void setOnDrawStateChangeListener(IHwDrawStateChangeListener listener) {
        if (handWritingView != null) {
            handWritingView.setOnDrawStateChangeListener(listener);
        }
    }

    @Override
    public void setHwGestureTouchListener(IHWGestureTouchListener listener) {
        if (handWritingView != null) {
            handWritingView.setHwGestureTouchListener(listener);
        }
    }
}
