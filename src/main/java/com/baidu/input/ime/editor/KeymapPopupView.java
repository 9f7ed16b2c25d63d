/*
 * Hosts one swappable popup delegate inside a floating popup window drawn above the keyboard, and
 * forwards drawing and touch to that delegate, which also supplies the size, offset and behaviour
 * flags. A byte type chooses which delegate to build. showPopup either only refreshes the
 * candidate view, or interrupts composing or voice input, sets keymap state flag 6 and places the
 * window through update. dismiss undoes this: it releases the delegate, closes the window, posts a
 * hide event, refreshes dirty input and candidates, and restores pending input when
 * restoreOnDismiss was set. The expected call order is setPopupHandler, then show or showPopup,
 * then dismiss.
 */
package com.baidu.input.ime.editor;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.ServiceLocator3;
import com.baidu.aiboard.ImeService;
import com.baidu.input.accessibility.AccessibilityHelper;
import com.baidu.input.accessibility.EditControlAccessibilityHelper;
import com.baidu.input.accessibility.KeymapSelectAccessibilityHelper;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.KeyMapSwitcher;
import com.baidu.input.ime.editor.popupdelegate.AILayoutSelectDelegate;
import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;
import com.baidu.input.ime.editor.popupdelegate.AcsGuideDelegate;
import com.baidu.input.ime.editor.popupdelegate.AcsPickWordsDelegate;
import com.baidu.input.ime.editor.popupdelegate.AdjustHeightDelegate;
import com.baidu.input.ime.editor.popupdelegate.ClipboardDelegate;
import com.baidu.input.ime.editor.popupdelegate.CloseFloatHintDelegate;
import com.baidu.input.ime.editor.popupdelegate.CursorMoveGuideDelegate;
import com.baidu.input.ime.editor.popupdelegate.EditControlManagerDelegate;
import com.baidu.input.ime.editor.popupdelegate.FLauncherSelectorDelegate;
import com.baidu.input.ime.editor.popupdelegate.FloatModeMoveDelegate;
import com.baidu.input.ime.editor.popupdelegate.FontSettingDelegate;
import com.baidu.input.ime.editor.popupdelegate.GameCorpusDelegate;
import com.baidu.input.ime.editor.popupdelegate.GameKeyBoardTipDelegate;
import com.baidu.input.ime.editor.popupdelegate.HandWritingSettingDelegate;
import com.baidu.input.ime.editor.popupdelegate.HandwritingCoreLoadDelegate;
import com.baidu.input.ime.editor.popupdelegate.InputSelHintDelegate;
import com.baidu.input.ime.editor.popupdelegate.InputTypeChooserDelegate;
import com.baidu.input.ime.editor.popupdelegate.InputTypeSelectDelegate;
import com.baidu.input.ime.editor.popupdelegate.InputTypeSwitchDialogDelegate;
import com.baidu.input.ime.editor.popupdelegate.InstallSoftwardDelegate;
import com.baidu.input.ime.editor.popupdelegate.KeyTouchSettingDelegate;
import com.baidu.input.ime.editor.popupdelegate.KeymapSelectDelegate;
import com.baidu.input.ime.editor.popupdelegate.LogoMenuDelegate;
import com.baidu.input.ime.editor.popupdelegate.MiniEditDelegate;
import com.baidu.input.ime.editor.popupdelegate.MiniSlideDelegate;
import com.baidu.input.ime.editor.popupdelegate.MultimediaResultDelegate;
import com.baidu.input.ime.editor.popupdelegate.OperationHintDelegate;
import com.baidu.input.ime.editor.popupdelegate.SceneDelegate;
import com.baidu.input.ime.editor.popupdelegate.SearchEditorPasteDelegate;
import com.baidu.input.ime.editor.popupdelegate.SensitiveWordsDelegate;
import com.baidu.input.ime.editor.popupdelegate.ShiftHintDelegate;
import com.baidu.input.ime.editor.popupdelegate.SmartReplyHintDelegate;
import com.baidu.input.ime.editor.popupdelegate.SpaceHoldVoiceHintDelegate;
import com.baidu.input.ime.editor.popupdelegate.TransSelectorDelegate;
import com.baidu.input.ime.editor.popupdelegate.TwoStepConfirmDelegate;
import com.baidu.input.ime.editor.popupdelegate.WeixinSessionHintDelegate;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.ime.keymap.AbsKeyMapVoice;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.ocr.ui.OcrInProgressDelegate;
import com.baidu.input.ime.pubevent.KeymapPopupViewEvent;
import com.baidu.input.ime.voicerecognize.ui.VoiceCorrectGuideHintDelegate;
import com.baidu.input.ime.voicerecognize.ui.VoiceCorrectGuideSucDelegate;
import com.baidu.input.lazy.LazyCorpusDelegate;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

/**
 * 候选区域上方的菜单调整绘制类
 */
public final class KeymapPopupView extends RelativeLayout {
    /**
     * Last type code passed in. getHelper uses it to pick an accessibility helper, dismiss checks
     * it for codes 2 and 9, and the delayed handwriting runnable checks that it is still 8.
     */
    private byte type;
    /**
     * Current delegate. It can become null after dismiss or hideGamePopup drops an interactive
     * one.
     */
    private AbsPopupDelegate popupDelegate;

    /**
     * Filled by canvas.getClipBounds on every draw, so each draw reuses one Rect.
     */
    private Rect clipBounds;
    /**
     * Screen height minus clip height, recomputed in onDraw and handed to the delegate's
     * drawPopup.
     */
    private int clipOffsetY;

    /**
     * Cleared by every showPopup. If it is set again before dismiss and type is 2 or 9, dismiss
     * sends key 10 and updates the input handler.
     */
    private boolean needEnCap;
    /**
     * Set when showing interrupts composing or active voice input, or when restorePendingInput
     * runs while the popup is shown. dismiss consumes it once.
     */
    private boolean restoreOnDismiss;
    private ImeService imeService;
    private InputEventHandler inputHandler;
    private FloatPopupWindow floatPopupWindow;

    /**
     * @param context 上下文
     */
    @SuppressLint("NewApi")
    public KeymapPopupView(ImeService context) {
        super(context, null);
        // A ViewGroup skips onDraw by default, so this is needed for onDraw to reach the
        // delegate's drawPopup.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imeService = context;
        inputHandler = imeService.inputEventHandler;
        clipBounds = new Rect();
        // The window takes this view as its content. With clipping disabled it may be positioned
        // partly outside the screen.
        floatPopupWindow = new FloatPopupWindow(this);
        floatPopupWindow.setClippingEnabled(false);
        floatPopupWindow.initLayout();
    }

    /**
     * 根据类型创建对应的弹窗代理
     * 
     * @param t the type
     */
    public void setPopupHandler(byte t) {
        // A showing popup whose delegate is scrollable is closed before its delegate is replaced.
        // Child views of the previous delegate are then removed.
        dismissIfAsked();
        type = t;
        if (getChildCount() > 0) {
            removeAllViews();
        }
        // Codes 18, 41, 44 and 49 all build SpaceHoldVoiceHintDelegate, with variants 0 to 3. An
        // unlisted code such as 4 still sets type to 4 but leaves the previous delegate in place.
        switch (t) {
            case 1:
                popupDelegate = new AILayoutSelectDelegate(this);
                break;
            case 2:
                popupDelegate = new LogoMenuDelegate(this);
                break;
            case 3:
                popupDelegate = new MultimediaResultDelegate(this);
                break;
            case 5:
                popupDelegate = new OperationHintDelegate(this);
                break;
            case 7:
                popupDelegate = new AdjustHeightDelegate(this);
                break;
            case 8:
                popupDelegate = new HandwritingCoreLoadDelegate(this);
                break;
            case 9:
                popupDelegate = new EditControlManagerDelegate(this);
                break;
            case 11:
                popupDelegate = new WeixinSessionHintDelegate(this);
                break;
            case 12:
                popupDelegate = new FLauncherSelectorDelegate(this);
                break;
            case 13:
                popupDelegate = new ShiftHintDelegate(this);
                break;
            case 14:
                popupDelegate = new InputTypeSelectDelegate(this);
                break;
            case 15:
                popupDelegate = new InstallSoftwardDelegate(this);
                break;
            case 16:
                popupDelegate = new MiniEditDelegate(this);
                break;
            case 17:
                popupDelegate = new MiniSlideDelegate(this);
                break;
            case 18:
            	popupDelegate = new SpaceHoldVoiceHintDelegate(this, 0);
            	break;
            case 19:
                popupDelegate = new FloatModeMoveDelegate(this);
                break;
            case 20:
                popupDelegate = new SceneDelegate(this);
                break;
            case 21:
                popupDelegate = new CloseFloatHintDelegate(this);
                break;
            case 22:
                popupDelegate = new ClipboardDelegate(this);
                break;
            case 23:
                popupDelegate = new LazyCorpusDelegate(this);
                break;
            case 24:
            	popupDelegate = new KeyTouchSettingDelegate(this);
            	break;
            case 25:
            	popupDelegate = new KeymapSelectDelegate(this);
            	break;
            case 27:
                popupDelegate = new HandWritingSettingDelegate(this);
                break;
            case 29:
                popupDelegate = new InputSelHintDelegate(this);
                break;
            case 30:
                popupDelegate = new FontSettingDelegate(this);
                break;
            case 31:
                popupDelegate = new TwoStepConfirmDelegate(this);
                break;
            case 33:
                popupDelegate = new AcsPickWordsDelegate(this);
                break;
            case 34:
                popupDelegate = new AcsGuideDelegate(this);
                break;
            case 36:
                popupDelegate = new SearchEditorPasteDelegate(this);
                break;
            case 39:
                popupDelegate = new VoiceCorrectGuideHintDelegate(this);
                break;
            case 40:
                popupDelegate = new VoiceCorrectGuideSucDelegate(this);
                break;
            case 41:
            	popupDelegate = new SpaceHoldVoiceHintDelegate(this, 1);
            	break;
            case 42:
            	popupDelegate = new CursorMoveGuideDelegate(this);
            	break;
            case 43:
                popupDelegate = new SmartReplyHintDelegate(this);
                break;
            case 44:
            	popupDelegate = new SpaceHoldVoiceHintDelegate(this, 2);
            	break;
            case 45:
                popupDelegate = new TransSelectorDelegate(this);
                break;
            case 47:
                popupDelegate = new InputTypeChooserDelegate(this);
                break;
            case 48:
                popupDelegate = new InputTypeSwitchDialogDelegate(this);
                break;
            case 49:
            	popupDelegate = new SpaceHoldVoiceHintDelegate(this, 3);
            	break;
            case 50:
                popupDelegate = new GameKeyBoardTipDelegate(this);
                break;
            case 51:
                popupDelegate = new GameCorpusDelegate(this);
                break;
            case 52:
                popupDelegate = new SensitiveWordsDelegate(this);
                break;
            case 53:
                popupDelegate = new OcrInProgressDelegate(this);
                break;
            default:
                break;
        }
    }

    /**
     * Takes a prebuilt delegate, with the same dismiss and child removal as the byte overload. The
     * given type then drives getHelper and the key step in dismiss.
     */
    public void setPopupHandler(AbsPopupDelegate delegate, byte type) {
        dismissIfAsked();
        if (getChildCount() > 0) {
            removeAllViews();
        }
        popupDelegate = delegate;
        this.type = type;
    }

    /**
     * Closes the window only when it is showing and the current delegate reports isScrollable.
     * Otherwise the old popup stays on screen while its delegate is swapped.
     */
    private void dismissIfAsked() {
        if (isShowing()) {
            if (popupDelegate.isScrollable()) {
                dismiss();
            }
        }
    }

    public void setNeedEnCap(boolean need) {
        needEnCap = need;
    }

    public AbsPopupDelegate getPopupHandler() {
        return popupDelegate;
    }

    /**
     * Unlike the other two overloads, this one keeps the existing child views and the type
     * unchanged.
     */
    public void setPopupHandler(AbsPopupDelegate delegate) {
        dismissIfAsked();
        popupDelegate = delegate;
    }

    public PopupWindow getParentPopupWindow() {
        return floatPopupWindow;
    }

    public boolean isShowing() {
        return (floatPopupWindow != null) && floatPopupWindow.isShowing();
    }

    public ImeService getIMEService() {
        return imeService;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: a screen height of 1920 and a clip height of 600 give a clipOffsetY of 1320.
        canvas.getClipBounds(clipBounds);
        clipOffsetY = Global.screenHeight - (clipBounds.height());

        // Every draw clears state flag 6, which showPopup sets. The flag therefore only lasts
        // until the next draw or dismiss.
        if (imeService != null && imeService.keymapState != null)
            imeService.keymapState.setStateFlag((byte) 6, false);

        if (null != popupDelegate) {
            popupDelegate.drawPopup(clipOffsetY, canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Blocks on the input handler's core thread before any touch reaches the delegate.
        inputHandler.waitForCoreThread();
        if (popupDelegate != null) {
            // Returning false leaves the event unconsumed when the delegate hands touches to child
            // views. In every other case the event is consumed, even when there is no delegate.
            if (popupDelegate.dispatchesToChildren()) {
                return false;
            }
            popupDelegate.onTouchEvent(e);
        }
        return true;
    }

    /**
     * Builds a new helper on each call. Type 1 gets KeymapSelectAccessibilityHelper, type 9 gets
     * EditControlAccessibilityHelper, and every other type gets the base helper.
     */
    private AccessibilityHelper getHelper() {
        AccessibilityHelper helper = null;
        switch (type) {
        case 1:
            helper = new KeymapSelectAccessibilityHelper(getContext(), Global.accessibilityManager);
            break;
        case 9:
            helper = new EditControlAccessibilityHelper(getContext(), Global.accessibilityManager);
            break;
        default:
            helper = new AccessibilityHelper(getContext(), Global.accessibilityManager);
            break;
        }
        return helper;
    }
    
    /**
     * @param vAnchor 弹窗锚点
     */
    public void show(View vAnchor) {
    	// Non-modal show. It takes the candidate-refresh branch whenever feature flag 4 is set.
    	showPopup(vAnchor, false);
    }

    /**
     * @param vAnchor 弹窗锚点
     * @param modal 为 true 时不走候选栏刷新分支，直接显示弹窗
     */
    public void showPopup(View vAnchor, boolean modal) {
        // Only a setNeedEnCap(true) made after this call can trigger the key step in dismiss.
        needEnCap = false;

        if (Global.isFloatMode())
            KeyboardFloatingContainer.getInstance(getContext()).setSoftViewVisible(View.VISIBLE);

        // Attached under id 4, which dismiss detaches.
        if (Global.accessibilityManager != null)
            Global.accessibilityManager.attachView(4, popupDelegate, getHelper());

        // In this branch only the candidate menus are reset and the candidate view is redrawn. The
        // delegate is not initialised and the window is not placed.
        if (Global.featureFlags[4] && !modal) {
            if (imeService.candidateView.candHandler != null) {
                imeService.candidateView.candHandler.resetMenuAll();
            }
            imeService.candidateView.update();
        } else {
            if (imeService != null && imeService.inputStat != null) {
                // Composing input is abandoned: list state is reset, panels are closed, system
                // state is reset, and restoreOnDismiss is set. Otherwise a clickable delegate only
                // stops active voice input.
                if (imeService.inputStat.isComposing()) {
                    inputHandler.getListState().reset();
                    inputHandler.onPanelsClosed();
                    imeService.resetSysState();
                    restoreOnDismiss = true;
                } else if (popupDelegate != null && popupDelegate.isClickable()) {
                    resetInputState();
                }
                
                imeService.keymapState.setStateFlag((byte) 6, true);
            }

            if (popupDelegate != null) {
                // init is called before getExtraHeight and getBottomOffset are read, so placement
                // uses the values after init.
                popupDelegate.init();
                int height = popupDelegate.getExtraHeight();
                int offset = popupDelegate.getBottomOffset();
                // PopupWindow.showAtLocation needs the anchor's window token, so the window is
                // placed only for an attached, visible anchor. postInvalidate still runs when the
                // window is not placed.
                if (vAnchor != null && vAnchor.getWindowToken() != null && vAnchor.isShown()) {
                    update(vAnchor, height, offset);
                }
                postInvalidate();

                inputHandler.showSugBar();
            }
        }
    }

    /**
     * Acts only when the current keymap is a voice keymap with voice active. It stops voice, sets
     * restoreOnDismiss, and clears pending key actions, tips, touch state and key-repeat state.
     */
    public void resetInputState() {
        AbsKeyMapVoice voicePanel = getVoiceKeymap();
        if (voicePanel != null && voicePanel.isVoiceActive()) {
            voicePanel.stop();
            restoreOnDismiss = true;
            imeService.softKeyboardView.cancelPendingAction();
            imeService.softKeyboardView.hideTips();
            imeService.softKeyboardView.resetTouchState();
            inputHandler.resetRepeatState();
        }
    }

    /**
     * Touch enablement is refreshed from the delegate on each call. The height and offset
     * arguments are passed as the position arguments of showAtLocation and of the positional
     * update.
     */
    public void update(View anchor, int height, int offset) {
        if (popupDelegate != null) {
            floatPopupWindow.setTouchEnabled(popupDelegate.isTouchable());

            // First placement: the delegate's size is applied, the window is shown, event code 0
            // is posted and the idle timer is notified. Later calls skip this block.
            if (!floatPopupWindow.isShowing()) {
                floatPopupWindow.setWidth(popupDelegate.viewWidth);
                floatPopupWindow.setHeight(popupDelegate.viewHeight);
                floatPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, height, offset);
                InnerEventBus.getInstance().post(new KeymapPopupViewEvent(popupDelegate,
                                (byte) 0));
                ServiceLocator3.getIdleTimer().onShow();
            }

            // Fixed-position delegates are only resized. All others are also moved to the height
            // and offset position.
            if (popupDelegate.isFixedPosition()) {
                floatPopupWindow.update(popupDelegate.viewWidth, popupDelegate.viewHeight);
            } else {
                floatPopupWindow.update(height, offset, popupDelegate.viewWidth, popupDelegate.viewHeight);
            }
        }
    }

    /**
     * Re-places the window using the keymap view manager's anchor and the delegate's current extra
     * height and bottom offset.
     */
    public final void update() {
        if (popupDelegate != null) {
            update(Global.imeService.getKeymapViewManager()
                    .getAnchorView(), popupDelegate.getExtraHeight(), popupDelegate.getBottomOffset());
        }
    }

    /**
     * Does nothing unless the game corpus is active. Unlike dismiss, it neither releases the
     * delegate nor refreshes input or candidates.
     */
    public final void hideGamePopup() {
        if (!GameKeyboardManager.getInstance().isCorpusActive()) return;

        if (Global.isFloatMode())
            KeyboardFloatingContainer.getInstance(getContext()).setSoftViewVisible(View.VISIBLE);
        if (floatPopupWindow != null && floatPopupWindow.isShowing()) {
            // The window is resized to zero before it is dismissed, the same order dismiss uses.
            floatPopupWindow.update(0, 0);
            floatPopupWindow.dismiss();
            InnerEventBus.getInstance().post(new KeymapPopupViewEvent(popupDelegate,
                    (byte) 1));
            ServiceLocator3.getIdleTimer().onHide();
        }
        // Only an interactive GameCorpusDelegate is dropped. Any other delegate is kept.
        if (popupDelegate != null && popupDelegate instanceof GameCorpusDelegate && popupDelegate.isInteractive())
            popupDelegate = null;
    }

    public void dismiss() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (Global.isFloatMode())
            KeyboardFloatingContainer.getInstance(getContext()).setSoftViewVisible(View.VISIBLE);

        // needEnCap is cleared before its key step, so a repeated dismiss does not send key 10
        // twice.
        if (needEnCap) {
            needEnCap = false;
            if (2 == type || 9 == type) {
                inputHandler.handleKey(10);
                inputHandler.update();
            }
        }
        
        if (imeService.keymapState != null) {
            imeService.keymapState.hintShowing = false;
        }

        // availableMask is reset to 3 on every dismiss, whatever the popup type.
        KeyMapSwitcher.availableMask = 3;

        if (popupDelegate != null) {
            // The delegate is released before the window closes, so the hide event carries the
            // released delegate.
            popupDelegate.release();
        }

        if (floatPopupWindow != null && floatPopupWindow.isShowing()) {
            floatPopupWindow.update(0, 0);
            floatPopupWindow.dismiss();
            // Event code 1 is the hide counterpart of code 0 posted in update.
            InnerEventBus.getInstance().post(new KeymapPopupViewEvent(popupDelegate,
                            (byte) 1));
            ServiceLocator3.getIdleTimer().onHide();
        }

        if (inputHandler != null) {
            // A committed input state sends key 61 to the handler.
            if (inputHandler.mCommitted) {
                inputHandler.handleKey(61);
            }

            if (imeService.keymapState.inputDirty) {
                imeService.softKeyboardView.hideTips();
                // Dirty input always hides tips, but the input handler is updated only when
                // Global.updateCount is above zero.
                if (Global.updateCount > 0) {
                    inputHandler.update();
                }
            }
        }

        if (imeService.candidateView != null && imeService.keymapState.inputDirty) {
            if (imeService.candidateView.candHandler != null) {
                imeService.candidateView.candHandler.resetMenuAll();
                // Candidate menus are reset and candUpdateMode is set to 1 before the candidate
                // view is redrawn.
                Global.candUpdateMode = 1;
                imeService.candidateView.update();
            }
        }

        if (Global.accessibilityManager != null) {
            Global.accessibilityManager.detachView(4);
        }

        // Interactive delegates are discarded, so a later show needs a new delegate.
        // Non-interactive ones stay for reuse.
        if (popupDelegate != null && popupDelegate.isInteractive()) {
            popupDelegate = null;
        }
        
        // By this point the window is closed, so restorePendingInput takes its handwriting or
        // voice branch instead of setting the flag again. Nothing is restored when there are no
        // candidates.
        if (restoreOnDismiss) {
            restoreOnDismiss = false;
            if (imeService != null && imeService.inputStat.getCandCount() > 0) {
                restorePendingInput();
            }
        }

        // Clears state flag 6 set in showPopup.
        if (imeService != null && imeService.keymapState != null)
            imeService.keymapState.setStateFlag((byte) 6, false);

        if (inputHandler != null) {
            // Pairs with showSugBar in showPopup.
            inputHandler.resetSugBar();
        }
    }

    public byte getType() {
        return type;
    }

    /**
     * Returns null when the current keymap is not a voice keymap.
     */
    private AbsKeyMapVoice getVoiceKeymap() {
        KeyMap keymap = imeService.softKeyboardView.keymap;
        return keymap instanceof AbsKeyMapVoice ? (AbsKeyMapVoice) keymap : null;
    }

    /**
     * While shown, it only defers by setting restoreOnDismiss. Otherwise it first tries the
     * handwriting core popup if the handwriting file is ready. If that is not ready or not tried,
     * a voice keymap with candidates gets changeCandState(true). Example: file ready but game
     * corpus active, so tryShowHandwritingCore returns false and the voice branch runs.
     */
    public void restorePendingInput() {
        if (isShowing()) {
            restoreOnDismiss = true;
        } else if (!Global.isHandWritingFileReady() || !tryShowHandwritingCore()) {
            if (getVoiceKeymap() != null && imeService.inputStat.getCandCount() > 0) {
                imeService.changeCandState(true);
            }
        }
    }

    /**
     * Switches to type 8 and shows at the keymap anchor unless the game corpus is active, option
     * flag 2731 is set, or handwriting is unsupported. After 31 ms onEnter runs only if type is
     * still 8 with that delegate, so a popup replaced in between is left alone. It returns true
     * whenever it tried to show, even if the anchor could not be used.
     */
    private boolean tryShowHandwritingCore() {
        boolean triedToShow = false;
        if (!GameKeyboardManager.getInstance().isCorpusActive()
                && !Global.option.getFlag(2731)
                && SysInfo.isHandwritingSupported()) {
            setPopupHandler((byte) 8);
            show(imeService.getKeymapViewManager().getAnchorView());
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popupDelegate != null && type == 8) {
                        if (popupDelegate instanceof HandwritingCoreLoadDelegate) {
                            ((HandwritingCoreLoadDelegate) popupDelegate).onEnter();
                        }
                    }
                }
            }, 31);
            triedToShow = true;
        }
        return triedToShow;
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        // Also invalidates only the drawable's own bounds within this view.
        invalidate(drawable.getBounds());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every measure pass also clears the input handler's state.
        inputHandler.clearState();
    }
    
    public void setSoftViewLayoutChangedListener(FloatPopupWindow.OnLayoutChangedListener l) {
        // The layout is re-initialised and the listener attached only when RomUtil.isEmui() is
        // true. Otherwise the listener is not set.
        if (RomUtil.isEmui() && floatPopupWindow != null) {
            floatPopupWindow.initLayout();
            floatPopupWindow.setLayoutChangedListener(l);
        }
    }
}
