/*
 * Hosts the active keymap and handles touch and painting for the soft keyboard. Touches go either
 * to the candidate bar or to the keymap, and painting either draws the keymap directly or slides
 * the old and new keymaps across each other. Keymaps are built on demand, kept in the switcher
 * cache by code, and swapped in a fixed order: setKeymapType runs prepareKeymapLoader, then
 * loadKeymap, then onKeymapSwitched and onKeymapReady (which calls resetState), then
 * selectPointerHandler. State is shared through Global statics and the inherited keymapState,
 * inputStat and pointerHandler. Four bus event types reach it through onEvent.
 */
package com.baidu.input.ime.keymap;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.ActionLogger;
import com.baidu.AutoSendController;
import com.baidu.ServiceLocator3;
import com.baidu.aiboard.ImeService;
import com.baidu.facemoji.keyboard.external.KeyExt;
import com.baidu.input.ImeSkinRecommendActivity;
import com.baidu.input.R;
import com.baidu.input.accessibility.AccessibilityHelper;
import com.baidu.input.accessibility.AccessibilityUtil;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ai.view.AIKeyMapVoice;
import com.baidu.input.cocomodule.core.IKeyboardInputController;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.gamekeyboard.voice.KeymapFloatTinyVoice;
import com.baidu.input.ime.AbsSoftView;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputStatMac;
import com.baidu.input.ime.KeyMapSwitcher;
import com.baidu.input.ime.KeymapMac;
import com.baidu.input.ime.MulitPointerHandler;
import com.baidu.input.ime.SinglePointerHandler;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.ime.editor.popupdelegate.SceneDelegate;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.handwriting.HandWritingComposeView;
import com.baidu.input.ime.handwriting.HandWritingFactory;
import com.baidu.input.ime.handwriting.IHandWritingComposeDrawer;
import com.baidu.input.ime.handwriting.IHandWritingEventHandler;
import com.baidu.input.ime.handwriting.IHandWritingView;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.inputbar.InputBarVisibleChangeEvent;
import com.baidu.input.ime.international.keymap.IKeymapSwitcher;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.international.model.IResourceCache;
import com.baidu.input.ime.keymap.emoji.AIKeyMapEmotion;
import com.baidu.input.ime.HintView;
import com.baidu.input.ime.keymap.emoji.KeyMapEmoji;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.ocr.ui.OcrCandView;
import com.baidu.input.ime.paneleasteregg.PanelEasterEggHandler;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.anim.IAnimTarget;
import com.baidu.input.ime.params.anim.InputShowHideAnimHandler;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.params.event.EventConfig;
import com.baidu.input.ime.params.event.PanelChangeEvent;
import com.baidu.input.ime.searchservice.event.DelegateShowReqEvent;
import com.baidu.input.ime.searchservice.event.SearchChangeEvent;
import com.baidu.input.ime.searchservice.event.SearchTypeChangeEvent;
import com.baidu.input.ime.toucheffect.ITouchEffect;
import com.baidu.input.ime.toucheffect.TouchEffectFactory;
import com.baidu.input.ime.uchelp.UCSearchRedirectionManager;
import com.baidu.input.ime.view.InputContainerView;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionPolicyFactory;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.ThemeInfo;

import java.util.ArrayList;

/**
 * As an IPostEvent it receives the four event types registered in the constructor. As an
 * OnLongHoverListener it lets an accessibility long hover over the voice key open voice input.
 */
public final class SoftKeyboardView
        extends AbsSoftView
        implements IPostEvent, KeyMap.OnLongHoverListener {
    /**
     * Null until the first loadKeymap or switchToKeymap, and null again after releaseKeyMaps, so
     * nearly every method checks it before use.
     */
    public KeyMap keymap;
    /**
     * Always copied from keymap.candHandler right after keymap.updateCandHandler, so the touch
     * routing and drawCandidateBar use the bar of the current keymap.
     */
    public CandHandler candHandler;
    public IHandWritingView handWritingView;
    public HandWritingComposeView handWritingComposeView;
    public IHandWritingEventHandler handWritingEventHandler;
    private Paint paint;
    /**
     * Last numeric keymap code per orientation: index 0 for portrait, 1 for landscape, and -1
     * until one is set. prepareKeymapLoader reads it to decide the custom skin for non-numeric
     * codes.
     */
    private byte[] lastKeymapCodes = new byte[] {-1, -1};
    /**
     * Set when the handwriting view's mode is reapplied. While it is set, a touch taken by the
     * candidate bar also clears the view's drawn state and flag 8. setHandWritingEnabled,
     * setHandWritingPending and resetState clear it.
     */
    private boolean handWritingReset;
    /**
     * Set by setHandWritingPending. The next onPaint or refreshHandWriting consumes it by
     * reapplying the handwriting mode.
     */
    private boolean handWritingPending;
    /**
     * Set while input is locked during a size change. The end of onPaint consumes it and shows the
     * more-candidates view if input is still locked; onKeymapReady drops it.
     */
    private boolean candRefreshPending;
    /**
     * Set once per size change that leaves a visible handwriting view out of step with the buffer.
     * It is consumed together with handWritingPending.
     */
    private boolean handWritingInvalidated;
    /**
     * Consumed at the end of onPaint, where it refreshes views and hot letters under the same
     * flag-4 condition that set it.
     */
    private boolean skinRefreshPending;
    /**
     * Nonzero only while the keymap switch slide runs. The sign picks the direction. It is copied
     * from pendingAnimDirection in resetState and cleared by onPaint once the slide time has
     * passed.
     */
    private byte animDirection;
    public byte pendingAnimDirection;
    /**
     * Together with animDuration, this gives the slide progress in onPaint as elapsed time divided
     * by duration.
     */
    private long animStartTime;
    private int animDuration;
    /**
     * Code of the keymap being slid out, taken from the old keymap in setPendingAnimDirection. It
     * is set to -1 when the slide ends, so the old keymap is no longer drawn.
     */
    private byte hotLetterCode;
    /**
     * Previous code seen by onKeymapTypeChanged. It is used only to detect entering or leaving
     * codes 12 and 13.
     */
    private byte lastKeymapType;
    /**
     * Held while the view is not shown; hasPendingDelegate reports it. Nothing in this class
     * clears or replays it.
     */
    public DelegateShowReqEvent pendingDelegateEvent;
    /**
     * touchX, touchY, touchedKey and touchOnKey are written only by dispatchTouchMini on a down
     * event. They are read on the matching up event and by onRepeatKey.
     */
    private int touchX;
    private int touchY;
    private KeyExt touchedKey = null;
    private boolean touchOnKey = false;
    public IHandWritingComposeDrawer handWritingComposeDrawer;
    public final HandWritingEntrance hwEntrance = new HandWritingEntrance();
    /**
     * Notified from onLayout before the new height is stored. The list is not deduplicated, so a
     * listener added twice is called twice.
     */
    private ArrayList<SoftKeyboardHeightChangedListner> heightListeners = new ArrayList<SoftKeyboardHeightChangedListner>();

    /**
     * At most one interceptor is held. When set, it can veto the hide and the show steps in
     * invokeKeymapLifecycle separately.
     */
    private IKeyboardInputController.OnKeymapChangeInterceptor keymapInterceptor;

    public SoftKeyboardView(ImeService service, InputContainerView view) {
        super(service, (byte) 1, view);
        setLongClickable(true);
        if (Global.accessibilityManager != null) {
            Global.accessibilityManager.register(1, this);
        }
        // SearchChangeEvent and InputBarVisibleChangeEvent are delivered on the posting thread,
        // and the other two on the main thread. All four end up in onEvent.
        InnerEventBus.getInstance().register(this, SearchChangeEvent.class, false, 0, ThreadMode.PostThread);
        InnerEventBus.getInstance().register(this, DelegateShowReqEvent.class, false, 0, ThreadMode.MainThread);
        InnerEventBus.getInstance().register(this, SearchTypeChangeEvent.class, false, 0, ThreadMode.MainThread);
        InnerEventBus.getInstance().register(this, InputBarVisibleChangeEvent.class, false, 0, ThreadMode.PostThread);
    }

    public boolean isSpecialTheme() {
        // Category 5 in either global counts, which keeps the emoji keymap cached and suppresses
        // the AI layout hint.
        return Global.editorCategory == 5 || ImeBaseGlobal.editorCategory == 5;
    }

    public interface SoftKeyboardHeightChangedListner {
        public void onHeightChanged();
    }

    @Override
    protected final boolean acceptsTouchAt(int x, int y) {
        // Returns true in every case. Asking also releases any pressed keys and resets the shared
        // current action, so a caller gets a clean keymap touch state as a side effect.
        if (keymap != null) {
            keymap.releasePressedKeys();
            KeyMap.currentAction.reset();
        }
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Only keyboard type 1 is handled here. For other types the event is reported as not
        // consumed.
        if (Global.keyboardType != 1) {
            return false;
        }
        // The show/hide animation sees the event first. If it takes it, the keymap never does.
        if (InputShowHideAnimHandler.getInstance() != null && InputShowHideAnimHandler.getInstance().onTouchEvent(event)) {
            return false;
        }
        // Any touch stops a playing logo animation and the scene it shows, then cancels the
        // remaining logo animations.
        if (LogoAnimManager.getInstance() != null) {
            if (LogoAnimManager.getInstance().playing) {
                LogoAnimManager.getInstance().playing = false;
                SceneDelegate.sceneShowing = false;
            }
            LogoAnimManager.getInstance().cancelAnimations();
        }
        OcrCandView.getInstance().hide();
        PanelEasterEggHandler.getInstance().resetEggs(false);
        // With input locked or no input height, the event is swallowed without reaching the bar or
        // the keys.
        if (inputStat.isInputLocked() || Global.inputHeight <= 0) {
            return true;
        }
        int action;
        if (keymap == null) {
            return true;
        }
        // Coordinates come from the down point of the pointer numbered activePointers, which is
        // the most recent pointer. For a move, each pointer is read again further below.
        int x = pointerHandler.getDownPoint(pointerHandler.activePointers).x;
        int y = pointerHandler.getDownPoint(pointerHandler.activePointers).y;
        action = pointerHandler.action;
        // Pointer state is copied into the keymap before anything is dispatched, so its handlers
        // see the current multi-touch mode.
        keymap.multiTouchActive = pointerHandler.moved;
        keymap.pointerMode = pointerHandler.activePointers;
        // While a character hint is open, the touch only drives the hint. Several pointers are
        // ignored, an up event commits or closes the hint, and any other action moves the
        // selection to x.
        if (keymapState.hintShowing) {
            if (pointerHandler.activePointers > 1) {
                return true;
            }
            if (action == MotionEvent.ACTION_UP) {
                if (!Global.isKeyboardExtMode()) {
                    // The synthetic up event at (-1, -1) ends the keymap's press away from every
                    // key, so closing the hint does not also type the key under the finger.
                    inputHandler.showCharsHint(null, true, false);
                    resetTouchState();
                    dispatchTouch(MotionEvent.ACTION_UP, -1, -1, 0);
                } else {
                    inputHandler.commitChosenMoreKey(x, y);
                    resetTouchState();
                }
            } else {
                inputHandler.selectHintItem(x);
            }
            invalidate();
        } else {
            // When a minimap button is held while the side bar is shown, neither the candidate bar
            // nor the keymap receives the touch.
            boolean extCandPressed = Global.sideBarState > 0 && buttonPressed != null && (buttonPressed[0] || buttonPressed[1] || buttonPressed[2]);
            boolean processed = false;
            // The bar is tried only if it was drawn in the last paint (pendingDelete), the touch
            // is not in the sub list, and no key is active.
            if (extCandPressed == false && pendingDelete && !keymap.touchInSubList && (!keymap.isPressedKeyActive())) {
                // 判断落点是否在候选区域内
                Rect delIntercepter = new Rect(x, y - 8, x + 8, y);
                if (Rect.intersects(candHandler.bounds, delIntercepter)) {
                    // 发现多点触控，取消所有事件
                    if (pointerHandler.activePointers > 1) {
                        return true;
                    }
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // A new down event clears the cancel flag. While the flag is set,
                            // later move and up events are kept from the bar, and an up event only
                            // resets the bar's flags.
                            Global.candTouchCanceled = false;
                            processed = candHandler.dispatchTouchEvent(event);
                            if (processed) {
                                // Effect type 2 marks the touch as a candidate press for the touch
                                // effect.
                                TouchEffectFactory.getInstance().setEffectType(2);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (Global.candTouchCanceled) {
                                candHandler.resetFlags(false, false);
                                processed = false;
                            } else {
                                // 重置keymap的内部状态
                                processed = candHandler.dispatchTouchEvent(event);
                                if (processed == true) {
                                    resetTouchState();
                                }
                            }
                            break;
                        default:
                            if (Global.candTouchCanceled) {
                                processed = false;
                            } else {
                                processed = candHandler.dispatchTouchEvent(event);
                            }
                            break;
                    }
                    // While any panel flag is set, the event counts as handled even if the bar
                    // refused it, so it never reaches the keys.
                    if (ServiceLocator3.getState().getPanelFlags() != 0) {
                        processed = true;
                    }
                } else {
                    // 模拟松手，重置候选区的触摸状态
                    MotionEvent upEvent = MotionEvent.obtain(event);
                    upEvent.setAction(MotionEvent.ACTION_UP);
                    upEvent.setLocation(MotionEvent.INVALID_POINTER_ID,
                            MotionEvent.INVALID_POINTER_ID);
                    candHandler.dispatchTouchEvent(upEvent);
                    if (keymapState.isPlaying()) {
                        processed = true;
                    }
                }
            }
            // A touch handled by the bar resets the shared key action, so the keymap does not
            // finish a press that started on a key.
            if (processed) {
                if (handWritingReset) {
                    handWritingView.setHasDraw(false);
                    Global.featureFlags[8] = false;
                }
                KeyMap.currentAction.reset();
            } else {
                // With three or more pointers, the keymap gets nothing.
                if (pointerHandler.activePointers > 2) {
                    return true;
                }
                if (!extCandPressed) {
                    // 判断落点是否在keymap的按钮上，或者在keymap的subList上，或者触发手势处理。
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                        // Pressure and contact size are recorded only on release, for the key
                        // action that is ending.
                        KeyMap.currentAction.pressure = event.getPressure();
                        KeyMap.currentAction.touchSize = event.getSize();
                    }
                    if (!keymap.onInterceptTouchEvent(event)) {
                        if (action == MotionEvent.ACTION_MOVE) {
                            // Each tracked pointer, from 1 to the smaller of pointCount and
                            // maxPoints, gets its own move dispatch. pointerMode is set to its
                            // index so the keymap knows which finger moved.
                            for (int i = 1; i <= Math.min(pointerHandler.pointCount, pointerHandler.maxPoints); ++i) {
                                keymap.pointerMode = i;
                                x = pointerHandler.getDownPoint(i).x;
                                y = pointerHandler.getDownPoint(i).y;
                                dispatchTouch(action, x, y, event.getHistorySize());
                            }
                        } else {
                            dispatchTouch(action, x, y, 0);
                        }
                    }
                }
                //[1]-滚条
                if (Global.miniMapMode > 0) {
                    // Minimap buttons react only while button slot 3 is set, one finger is down,
                    // and the keymap has no active touch. Otherwise all three button states are
                    // dropped.
                    if (buttonPressed[3] && pointerHandler.activePointers == 1 && !keymap.hasActiveTouch()) {
                        switch (action) {
                            case MotionEvent.ACTION_UP: //水滴松开后替换原位置
                                // On release, the first pressed button wins: 0 swaps the hand
                                // side, 1 opens the language popup, and 2 clears option flag 70
                                // and sends key 112.
                                if (buttonPressed[0]) {
                                    handleMiniMapAction(0);
                                } else if (buttonPressed[1]) {
                                    handleMiniMapAction(1);
                                } else if (buttonPressed[2]) {
                                    Global.option.setFlag(70, false);
                                    Global.option.addCount((short) 34);
                                    Global.imeService.inputEventHandler.handleKey(112);
                                    ActionLogger.getInstance().logAction(410);
                                }
                                buttonPressed[0] = false;
                                buttonPressed[1] = false;
                                buttonPressed[2] = false;
                                break;
                            default:
                                buttonPressed[0] = false;
                                buttonPressed[1] = false;
                                buttonPressed[2] = false;
                                Rect rect = new Rect();
                                // The hit margin grows with the screen. For example, a screenScale
                                // of 2 gives 40 px on every side of each button.
                                int thr = (int) (20.0f * Global.screenScale); // 各方向推动阈值一致
                                for (int i = 0; i < 3; i++) {// 目前只有三个按钮，限定目前的范围值
                                    rect.left = buttonRects[i].left;
                                    rect.right = buttonRects[i].right;
                                    // Stored button y values are measured against keymapHeight and
                                    // are converted by subtracting them from it. For example, a
                                    // height of 600 and a stored value of 100 give 500.
                                    rect.top = Global.keymapHeight - buttonRects[i].top;
                                    rect.bottom = Global.keymapHeight - buttonRects[i].bottom;
                                    if (x > rect.left - thr && x < rect.right + thr
                                            && y > rect.top - thr && y < rect.bottom + thr) {// 各方向推动阈值一致.
                                        buttonPressed[i] = true;
                                        // Only the first button in range is marked, so overlapping
                                        // margins favour the lower index.
                                        break;
                                    }
                                }
                                break;
                        }
                    } else {
                        buttonPressed[0] = false;
                        buttonPressed[1] = false;
                        buttonPressed[2] = false;
                    }
                }
            }
            // Any pointer movement restarts the trail counters.
            if (pointerHandler.moved) {
                trailCount = 0;
                trailFrames = 0;
            }
            // The input handler is updated after every handled event, and the method reports the
            // event as consumed.
            inputHandler.update();
        }
        return true;
    }

    @Override
    public final void onViewSizeChanged(int screenWidth, int screenHeight, int bufWidth, int bufHeight) {
        // These flags are only recorded here. The next onPaint applies them, when the canvas
        // reflects the new size.
        if (Global.featureFlags[4] && (inputStat.isInputLocked() || Global.miniMapMode > 0)) {
            skinRefreshPending = true;
        }
        if (inputStat.isInputLocked()) {
            candRefreshPending = true;
        }
        // A visible handwriting view is invalidated once per mismatch, and only when screen and
        // buffer sizes differ. Voice keymaps are left alone.
        if (handWritingView != null && handWritingView.isVisible() &&
                !handWritingInvalidated && (screenWidth != bufWidth || screenHeight != bufHeight)
                && !(keymap instanceof AbsKeyMapVoice)) {
            handWritingInvalidated = true;
            postInvalidate();
        }
        updateKeymapSwitchers(bufWidth, bufHeight);
    }

    /**
     * Keeps the keymap switchers sized to the area the keys really cover. In minimap mode that is
     * the keyboard span by the buffer height minus the minimap bottom; for example, 800 minus 100
     * gives 700. Non-positive sizes are skipped. The extended-mode switcher reloads only when
     * resize reports a change, while the emoji and secondary switchers are always resized.
     */
    private void updateKeymapSwitchers(int bufWidth, int bufHeight) {
        int targetWidth = bufWidth;
        int targetHeight = bufHeight;
        if (Global.miniMapMode > 0) {
            targetWidth = (Global.keyboardRight - Global.keyboardLeft);
            targetHeight = targetHeight - MiniMapManager.getBottom();
        }
        if (targetWidth <= 0 || targetHeight <= 0) {
            return;
        }
        if (Global.isKeyboardExtMode()) {
            IKeymapSwitcher keymapSwitcher = KeymapSwitcherFactory.getInstance();
            if (keymapSwitcher.resize(targetWidth, targetHeight)) {
                keymapSwitcher.reload(false, false);
            }
        }
        KeymapSwitcherFactory.getEmojiSwitcher().resize(targetWidth, targetHeight);
        KeymapSwitcherFactory.getSecondarySwitcher().resize(targetWidth, targetHeight);
    }

    /**
     * Releasing the view only hides the keymap; it stays cached and assigned.
     */
    @Override
    protected final void onRelease() {
        if (keymap != null) {
            keymap.onHide();
        }
    }

    /**
     * Runs the same handwriting reapply as the end of onPaint, after recomputing the handwriting
     * state, without waiting for a repaint.
     */
    public void refreshHandWriting() {
        updateHandWritingState();
        if ((handWritingPending || handWritingInvalidated) && handWritingView != null) {
            handWritingPending = false;
            handWritingReset = true;
            handWritingInvalidated = false;
            handWritingView.setHwMode(inputStat.getInputMode(), true);
            dismissKeymapPopup();
        }
    }

    /**
     * Panel type 1 is the normal keyboard panel and 2 the full one; 0 when none is chosen.
     */
    public final byte getPanelType() {
        return inputStat.panelType;
    }

    /**
     * Sizes may be stale after a font change, so the keymap reports them again and the view is
     * laid out anew.
     */
    public final void correctPosition() {
        if (keymap != null) {
            keymap.updateSizeInfo();
        }
        requestLayout();
    }

    /**
     * Any pending long-press action is cancelled before the shared keymap popup is closed.
     */
    public final void dismissPopups() {
        cancelPendingAction();
        if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
            Global.keymapPopupView.dismiss();
        }
    }

    /**
     * Clears the keymap's touch state and reapplies its candidate bar; afterKeyMapReady then
     * runs the ready steps again.
     */
    public final void resetKeyMap() {
        if (keymap != null) {
            keymap.reset();
        }
        refreshCandBar();
    }

    /**
     * Reruns the ready steps, which also restarts a pending slide animation and rebuilds the
     * paint.
     */
    public final void afterKeyMapReady() {
        if (keymap != null) {
            onKeymapReady();
        }
    }

    /**
     * The keymap may replace its candidate handler, so the view's reference is taken again before
     * repainting.
     */
    public final void refreshCandBar() {
        if (keymap != null) {
            keymap.updateCandHandler();
            candHandler = keymap.candHandler;
        }
        invalidate();
    }

    /**
     * Repaints with the keymap's style read again.
     */
    public final void refreshKeyboard() {
        if (keymap != null) {
            keymap.reloadKeymapStyle();
        }
        update();
    }

    /**
     * Shows the hint at the keymap's popup point after the delay, unless the keymap is gone by
     * then.
     */
    public final void showHintDelayed(final HintView hint, long delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (keymap != null) {
                    hint.showAt(getContainer(), keymap.popupX, keymap.popupY);
                }
            }
        }, delay);
    }

    /**
     * A panel over the keyboard takes the candidate area's stored height.
     */
    public final boolean isPanelShown() {
        return Global.imeService.panelController.getPanelState().isActive();
    }

    public final void hideTips() {
        if (inputHandler.hintView != null) {
            inputHandler.hintView.hideHint(false);
        }
    }

    /**
     * The input view is shown: the keymap becomes visible again and is repainted.
     */
    public final void onShown() {
        if (keymap != null) {
            keymap.setVisible(true);
        }
        update();
    }

    /**
     * Refreshes the popup that is showing; a dismissed one keeps its delegate and stays closed.
     */
    public final void dismissKeymapPopup() {
        if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
            Global.keymapPopupView.update();
        }
    }

    /**
     * The result is stored in keymapState, where onPaint reads it to decide whether views are
     * refreshed.
     */
    public void refreshPointerDown() {
        keymapState.pointerDown = computePointerDown();
    }

    /**
     * When handwriting is off, only the search pointer flag is refreshed, and pending handwriting
     * is cancelled if composition is on and a voice entrance exists. Otherwise handwriting is made
     * ready and pending. With a negative input mode the view always takes touches and pointerDown
     * is cleared; otherwise it takes touches unless flag 1 is set.
     */
    public final void updateHandWritingState() {
        // 确认是否需要手写功能
        if (inputStat.isInputLocked() || inputStat.getInputMode() == 0 || Global.handWritingOff) {
            refreshPointerDown();
            if (keymapState.compositionOn && VoicePanelEntranceManager.getEntrance() != 0) {
                setHandWritingPending(false);
            }
        } else {
            // When the existing view does not match the current mode, it is disabled first.
            // Enabling builds a view only when none exists, so this forces a new one of the right
            // kind.
            boolean isCurrentMode = HandWritingFactory.isCurrentModeView(handWritingView);
            if (!keymapState.compositionOn || !isCurrentMode) {
                if (!isCurrentMode) {
                    setHandWritingEnabled(false);
                }
                keymapState.compositionOn = true;
                setHandWritingEnabled(true);
                // The two character arrays are loaded again each time composition is switched on
                // or the view is rebuilt.
                Global.bdChars = getResources().getStringArray(R.array.BDchar);
                Global.fhChars = getResources().getStringArray(R.array.FHchar);
            }
            setHandWritingPending(true);

            if (inputStat.getInputMode() >= 0) {
                refreshPointerDown();
                if (handWritingView != null) {
                    handWritingView.setTouchable(Global.featureFlags[1] ? false : true);
                }
            } else {
                keymapState.pointerDown = false;
                if (handWritingView != null) {
                    handWritingView.setTouchable(true);
                }
            }
        }
    }

    private IKeymapSwitcher getKeymapSwitcher() {
        return KeymapSwitcherFactory.getInstance();
    }

    /**
     * The code is cast to a byte, so codes must fit in -128 to 127 to address the intended cache
     * slot.
     */
    private KeyMap getKeymap(int keymapCode) {
        return KeyMap.getKeyMap((byte) keymapCode);
    }

    /**
     * Writes into the current switcher's cache. Putting null is how clearKeymap removes an entry.
     */
    private boolean putKeymap(int keymapCode, KeyMap map) {
        return getKeymapSwitcher().getCache().put(keymapCode, map);
    }

    /**
     * Both the preference and the state must allow the search pointer. Language group 16 turns it
     * off, and a forced search turns it back on, but only with the preference enabled.
     */
    private final boolean computePointerDown() {
        boolean res = ImePref.searchHintEnabled & keymapState.searchAllowed;
        if (inputStat != null && inputStat.primaryMode == 16) {
            res = false;
        }
        if (Global.searchBarLocked && ImePref.searchHintEnabled) {
            res = true;
        }
        return res;
    }

    public final void setHandWritingEnabled(boolean enable) {
        // Enabling first leaves any special mode. The view, its event handler, the compose view
        // and the compose drawer are created together, only when no view exists yet.
        if (enable) {
            Context cxt = getContext();
            if (Global.isSpecialMode()) {
                Global.setSpecialMode(0);
            }
            if (handWritingView == null) {
                handWritingView = HandWritingFactory.createView(cxt);
                handWritingEventHandler = handWritingView.getEventHandler();
                //新建在线手写视图
                handWritingComposeView = HandWritingFactory.createComposeView(getContainer());
                handWritingComposeDrawer = HandWritingFactory.createComposeDrawer(Global.imeService.inputEventHandler);
            }
        } else {
            // Disabling drops the view and its handler but keeps the compose view and drawer. The
            // drawer is redrawn only while flag 56 is set, and flag 54 is always cleared.
            if (handWritingView != null) {
                handWritingView.initView();
                handWritingView.clean();
                handWritingView = null;
            }
            handWritingEventHandler = null;
            if (handWritingComposeDrawer != null && Global.featureFlags[56]) {
                handWritingComposeDrawer.updateDraw();
            }
            Global.featureFlags[54] = false;
        }
        handWritingReset = false;
    }

    /**
     * The view's drawing state follows the pending flag. handWritingReset is cleared so a bar
     * touch no longer clears the drawing.
     */
    public final void setHandWritingPending(boolean pending) {
        if (handWritingView != null) {
            handWritingView.setDrawing(pending);
        }

        handWritingReset = false;
        this.handWritingPending = pending;
    }

    public final void setItems(String[] items) {
        if (keymap != null) {
            keymap.setSubListItems(items);
        }
    }

    public final void resetSubList() {
        if (keymap != null && keymap.subList != null) {
            keymap.subList.resetScrollOffset();
            keymap.subList.clearSelected();
        }
    }

    /**
     * Does nothing until the keymap is shown with a height. Non-empty text fetches hot letters.
     * Empty text resets them and repaints only for input mode 3 and above.
     */
    public final void onComposingChanged(String text) {
        if (isKeymapReady()) {
            if (text != null && text.length() != 0) {
                KeyMap.fetchHotLetters();
            } else {
                KeyMap.resetHotLetters();
                if (inputStat != null && inputStat.getInputMode() >= 3) {
                    update();
                }
            }
        }
    }

    public boolean isKeymapReady() {
        return Global.inputHeight > 0 && keymap != null && keymap.isVisible();
    }

    public final void update() {
        // The two flag tests reduce to bit 0 of stateFlags being clear. Bit 0 stays set while the
        // candidate bar animates, and it suppresses this invalidate. The touch effect still plays
        // on every call.
        if (!keymapState.redrawLocked && (keymapState.stateFlags == 0 || (keymapState.stateFlags & 1) == 0) && keymap != null) {
            invalidate();
        }
        ITouchEffect effect = TouchEffectFactory.getInstance();
        effect.playTouchEffect(getContext(), effect.getCurrentStyleIndex());
    }

    /**
     * The refresh task is cancelled first so it cannot run against a released keymap. Every slot
     * from 0 to capacity - 1 of the current switcher's cache is cleaned, then the emoji switcher's
     * slot 18, and the current keymap is hidden and dropped.
     */
    public final void releaseKeyMaps() {
        removeCallbacks(refreshTask);
        if (keymap != null) {
            keymap.clean();
        }
        for (byte i = 0; i < getKeymapSwitcher().getCache().capacity(); i++) {
            clearKeymap(i);
        }
        clearCachedKeymap(KeymapSwitcherFactory.getEmojiSwitcher(), (byte) 18);
        if (keymap != null) {
            keymap.onHide();
            keymap = null;
        }
    }

    /**
     * The two listed theme ids, together with flags[14] and language group 32, force code 15.
     * Otherwise the first set flag among 60, 63, 29, 57 and 65 decides: 60 gives 8, and 63, 29 and
     * 57 give 20 for code 7 and 19 for any other code, while 65 gives 28. With none of these flags
     * set the code is returned unchanged.
     */
    private byte adjustKeymapCode(byte code) {
        String themeId = ThemeArranger.getCurrentThemeName();
        // Code 15 is chosen only when the theme is one of the two listed, flag 14 is set and the
        // primary mode is 32. If any of these fails, the flag chain below applies.
        if (!"ed840e3b5e853bc14a9d72e05df165a8".equals(themeId) && !"65032e782f12dfdf946800d87ef317c3".equals(themeId)
                || !Global.featureFlags[14] || inputStat.primaryMode != 32) {
            if (Global.featureFlags[60]) {
                code = 8;
            } else if (Global.featureFlags[63]) {
                if (code == 7) {
                    code = 20;
                } else {
                    code = 19;
                }
            } else if (Global.featureFlags[29]) {
                if (code == 7) {
                    code = 20;
                } else {
                    code = 19;
                }
            } else if (Global.featureFlags[57]) {
                if (code == 7) {
                    code = 20;
                } else {
                    code = 19;
                }
            } else if (Global.featureFlags[65]) {
                code = 28;
            }
        } else {
            code = 15;
        }
        return code;
    }

    @Override
    public final void onPaint(Canvas canvas) {
        // Non-type-1 keyboards, a missing keymap, or an animation that drew its own targets all
        // end the paint before the canvas is saved.
        if (Global.keyboardType != 1) {
            return;
        }

        if (keymap == null) {
            return;
        }

        if (InputShowHideAnimHandler.getInstance() != null &&
                InputShowHideAnimHandler.getInstance().drawTargets((byte) 0, canvas, paint)) {
            return;
        }

        if (UCSearchRedirectionManager.isEnabled()) {
            inputHandler.updateUcSearchVisibility();
        }
        canvas.save();
        // Slide progress is linear: offset = elapsed × width / duration. For example, a width of
        // 1000, a duration of 400 and 200 ms elapsed give 500. The division runs only while
        // elapsed is below the duration, so it never sees a zero divisor.
        if (animDirection != 0) {
            // 切换动画
            int offset;
            long baseTime = System.currentTimeMillis();
            int screenWidth = Global.keyboardRight - Global.keyboardLeft;
            final int keyMapWidth = screenWidth;
            int oldSplitLeft;
            int newSplitLeft;
            // When the time is up, the old keymap is pushed a full width away. The slide flag
            // (state bit 2) and hotLetterCode are cleared, so this frame draws only the new
            // keymap.
            if (baseTime - animStartTime >= animDuration) {
                offset = screenWidth;
                animDirection = 0;
                keymapState.setStateFlag((byte) 2, false);
                hotLetterCode = -1;
            } else {
                int timeElapsed = (int) (baseTime - animStartTime);
                offset = (timeElapsed * screenWidth) / animDuration;
            }
            // Each frame shortens the remaining duration by 15 ms, so the slide finishes sooner
            // the more frames are drawn.
            animDuration -= 15;
            // A negative direction slides to the left: the old keymap is clipped to the part left
            // of left + offset + width. A positive direction keeps the part right of left +
            // offset.
            if (animDirection < 0) {
                offset = 0 - offset;
                clipRect.set(Global.keyboardLeft, 0, Global.keyboardLeft + offset + screenWidth, Global.inputHeight);
                canvas.clipRect(clipRect, Region.Op.REPLACE);
            } else {
                clipRect.set(Global.keyboardLeft + offset, 0, Global.keyboardRight, Global.inputHeight);
                canvas.clipRect(clipRect, Region.Op.REPLACE);
            }

            oldSplitLeft = offset;

            // The new keymap sits exactly one width from the old one. For example, with a positive
            // direction, width 1000 and offset 300, the old keymap is drawn at 300 and the new one
            // at -700, clipped to the first 300 px.
            newSplitLeft = oldSplitLeft;

            if (animDirection != 0) {
                // The old keymap is drawn only while the slide runs and its code is still cached.
                // After the last frame, the new keymap is drawn at 0 across the full width.
                if (hotLetterCode >= 0 && getKeymap(hotLetterCode) != null) {
                    getKeymap(hotLetterCode).drawContent(canvas, paint,
                            oldSplitLeft, clipRect);
                }
            }

            if (animDirection < 0) {
                newSplitLeft += keyMapWidth;
                clipRect.set(Global.keyboardLeft + newSplitLeft, 0, Global.keyboardRight, Global.inputHeight);
                canvas.clipRect(clipRect, Region.Op.REPLACE);
            } else {
                newSplitLeft -= keyMapWidth;
                clipRect.set(Global.keyboardLeft, 0, Global.keyboardLeft + newSplitLeft + keyMapWidth,
                        Global.inputHeight);
                canvas.clipRect(clipRect, Region.Op.REPLACE);
            }

            keymap.drawContent(canvas, paint, newSplitLeft, clipRect);
            // The clip is widened back to the whole canvas before the candidate bar is drawn.
            clipRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            // 滚条模式下，恢复clip中去除的区域
            if (Global.miniMapMode > 0) {
                // Minimap mode restores the panel bitmap on both sides outside the keyboard span,
                // which the slide clips had removed.
                if (KeymapLoader.panelBitmap != null) {
                    canvas.clipRect(0, 0, Global.keyboardLeft, Global.inputHeight, Region.Op.REPLACE);
                    canvas.clipRect(Global.keyboardRight, 0, Global.screenWidth, Global.inputHeight, Region.Op.UNION);
                    KeymapLoader.drawPanelBitmapAt(canvas, null, 0, (byte) 1);
                }
            }
            drawCandidateBar(canvas);
            inputHandler.update();
        } else {
            // 直接绘制
            if (ServiceLocator3.getState().getSubListMode() == 1 &&
                    isSubListScrollable()) {
                setSubListIdle(false);
                setSubListActive(true);
                postDelayed(refreshTask, 1500L);
            }

            keymap.drawContent(canvas, paint, 0, clipRect);

            // Cleared before the bar is drawn, so it ends up true only if the bar was drawn in
            // this frame. The next touch uses it to decide whether the bar can take the touch.
            pendingDelete = false;
            drawCandidateBar(canvas);

            if (ServiceLocator3.getState().getSubListMode() == 1) {
                // While the sub list is still moving, a frame is requested every 15 ms. When it
                // stops, the 1500 ms refresh timer restarts if it can move, and state bit 3 is
                // cleared.
                if (moveSubListDown() || moveSubListUp()) {
                    postInvalidateDelayed(15L);
                } else {
                    if (canSubListMove()) {
                        setSubListIdle(false);
                        removeCallbacks(refreshTask);
                        postDelayed(refreshTask, 1500L);
                    }
                    keymapState.setStateFlag((byte) 3, false);
                }
            }

            // The default of true means the bilingual dialog appears only when the key was
            // explicitly stored as false. Storing true afterwards shows it once. The early return
            // leaves the remaining steps to a later paint.
            boolean isShowLangDialogShow =
                    PreferenceManager.mmkvPreference
                            .getBoolean("KEY_switch_language_dialog_shown", true);
            if (!isShowLangDialogShow
                    && !GameKeyboardManager.getInstance().isGameMode()
                    && Global.imeService.getCurentState() != Global.imeService.getTinyVoiceCandState()
            ) {
                //显示双语提示对话框
                Global.keymapPopupView.setPopupHandler((byte) 48);
                Global.keymapPopupView.show(Global.isFloatMode() ?
                        Global.imeService.getKeymapViewManager().getInputView() : Global.imeService.getKeymapViewManager().getAnchorView());
                PreferenceManager.mmkvPreference
                        .putBoolean("KEY_switch_language_dialog_shown", true).apply();
                return;
            }
            // The version hint is shown from an idle handler once the message queue has nothing to
            // do. Returning false removes the handler after one run.
            boolean needToShow = PreferenceManager.mmkvPreference.getBoolean("version_update_hint_show", false);
            if (needToShow && !ImeSkinRecommendActivity.recommendShowing) {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        showVersionUpdateDialog();
                        return false;
                    }
                });

            }
            if (!RomUtil.isCustomRom()) {
                // The permission dialog replaces any one already showing. The time shown and the
                // count of showings are stored together in one apply.
                if (PermissionPolicyFactory.shouldRequest() && !needToShow) {
                    AlertDialog dialog = PermissionManager.getInstance().createResultDialog(getContext(), getWindowToken());
                    if (Global.permissionDialog != null && Global.permissionDialog.isShowing()) {
                        Global.permissionDialog.dismiss();
                    }
                    Global.permissionDialog = dialog;
                    Global.permissionDialog.show();
                    IPreference preference = PreferenceManager.mmkvPreference;
                    preference.putLong("import_contact_clock", System.currentTimeMillis());
                    int cnt = preference.getInt("import_contact_noti_times", 0);
                    preference.putInt("import_contact_noti_times", cnt + 1);
                    preference.apply();
                }
            }
            // Pending handwriting is applied only once a handwriting view exists; otherwise the
            // flags stay set for a later paint.
            if (handWritingPending || handWritingInvalidated) {
                if (handWritingView != null) {
                    handWritingPending = false;
                    handWritingReset = true;
                    handWritingInvalidated = false;
                    handWritingView.setHwMode(inputStat.getInputMode(), true);
                    dismissKeymapPopup();
                }
            }
        }
        canvas.restore();

        // 将滚条，叠加在当前绘制完成的画布上
        if (Global.miniMapMode > 0) {
            if ((inputHandler.sugBarView != null && inputHandler.sugBarView.getSugMoreView() != null)
                    ? inputHandler.sugBarView.getSugMoreView().isShowing() : false) {
                drawButtons(canvas, paint, Global.inputHeight, false);//是否需要跟随候选进行变化
            } else {
                drawButtons(canvas, paint, Global.inputHeight, true);//是否需要跟随候选进行变化
            }
        }

        // The mask 0x12 tests bits 1 and 4: only bit 1 set refreshes candidates. A pending
        // candidate refresh is used only when that case does not apply.
        if ((keymapState.stateFlags & 0x12) == 2) {
            inputHandler.refreshCandidates();
        } else if (candRefreshPending) {
            candRefreshPending = false;
            // 刷新候选区
            if (inputStat.isInputLocked()) {
                inputHandler.imeService.moreCandidateView.showAt(getContainer(), false);
            }
        }
        // The flag is cleared before its condition is checked again, so a refresh that no longer
        // applies is dropped rather than retried.
        if (skinRefreshPending) {
            skinRefreshPending = false;
            if ((Global.featureFlags[4]) && (inputStat.isInputLocked() || Global.miniMapMode > 0)) {
                if (keymapState.pointerDown) {
                    inputHandler.refreshViews();
                }
                onComposingChanged(inputHandler.composingText);
            }
        }
    }

    /**
     * Replaces any version dialog that is showing with a new one anchored to this view's window as
     * an attached dialog, sized 290 by 168 density units.
     */
    private void showVersionUpdateDialog() {
        if (Global.versionDialog != null && Global.versionDialog.isShowing()) {
            Global.versionDialog.dismiss();
        }
        InputAlertDialog dialog = new InputAlertDialog(Global.imeService, R.style.verInfoTheme);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(Global.imeService)
                .inflate(R.layout.version_info_layout, null, false);
        LinearLayout ok = (LinearLayout) view.findViewById(R.id.ver_comfirm);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global.versionDialog != null && Global.versionDialog.isShowing()) {
                    Global.versionDialog.dismiss();
                }
                ActionLogger.getInstance().logAction(588);
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        Global.versionDialog = dialog;
        Window window = Global.versionDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Without a window token, the dialog is stored in Global.versionDialog but never shown.
        // The preference stays set, so a later paint schedules it again.
        if (getWindowToken() == null) {
            return;
        }
        params.token = getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        AcgfontUtils.showDialog(Global.versionDialog);
        window.setAttributes(params);
        window.setLayout((int) (Global.screenDensity * 290), (int) (Global.screenDensity * 168));
        window.setContentView(view);
        // The hint flag is cleared only after the dialog has been shown, so it appears once per
        // set flag.
        PreferenceManager.mmkvPreference.putBoolean("version_update_hint_show", false).apply();
        ActionLogger.getInstance().logAction(586);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {

    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Hardware keys are never consumed by this view.
        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The previous height is kept in option 2758. Listeners run only when the laid-out height
        // differs from it, and before the new value is stored.
        int curHeight = Global.option.getInt(2758);
        int nextHeight = b - t;
        if (curHeight != nextHeight) {
            if (heightListeners != null) {
                for (SoftKeyboardHeightChangedListner listner : heightListeners) {
                    listner.onHeightChanged();
                }
            }
            Global.option.setInt(2758, nextHeight);
        }
        // Popups over the keys (the more-candidates grid) rest on popupBaseY + topOffset, the
        // keyboard's bottom in the window.
        Global.popupBaseY = Global.getKeymapTopY() + nextHeight - Global.topOffset;
        // Input views are refreshed on every layout, whether or not the height changed.
        Global.imeService.inputEventHandler.refreshInputViews(getContainer());
    }

    public void addHeightChangedListener(SoftKeyboardHeightChangedListner listner) {
        heightListeners.add(listner);
    }

    public void removeHeightChangedListener(SoftKeyboardHeightChangedListner listner) {
        // Removes one occurrence per call.
        if (heightListeners.contains(listner)) {
            heightListeners.remove(listner);
        }
    }

    /**
     * The order of steps matters. Flags are updated from the raw type before adjustment, the
     * loader is prepared before the keymap is built, and the pointer handler is recreated last,
     * because its kind depends on the keymap selected just before.
     */
    public final void setKeymapType(byte type, boolean updateForSpecialTheme) {
        byte targetCode;
        boolean modeChange;

        removeCallbacks(refreshTask);
        updateKeymapFlags(type);
        if (updateForSpecialTheme) {
            targetCode = adjustKeymapCode(type);
        } else {
            targetCode = type;
        }
        // If the theme adjustment changed the code while tiny voice is on, tiny voice is closed,
        // unless the result is the tiny voice code 22 itself.
        if (type != targetCode && Global.imeService.isTinyVoiceOn()
                && targetCode != 22
        ) {
            //强制关闭极简语音界面
            Global.imeService.clickTinyVoice(false);
        }
        prepareKeymapLoader(targetCode);

        // Remembered per orientation, so prepareKeymapLoader can later tell whether the last
        // numeric keymap was the handwriting one.
        if (KeymapMac.isNumericType(targetCode)) {
            lastKeymapCodes[Global.isPortrait ? 0 : 1] = targetCode;
        }
        // Ensures some loader is active, using code 0, before the keymap is built.
        if (KeymapLoader.activeInstance == null) {
            KeymapLoaderWrapper.loadKeymap((byte) 0);
        }
        if (Global.imeService.isServiceInitialFinished()) {
            onKeymapTypeChanged(targetCode);
        }
        // The input state is bound only while input is not locked.
        modeChange = ! inputStat.isInputLocked();
        loadKeymap(targetCode, modeChange);
        KeyMapSwitcher.selectByKey(inputStat.keymapId);
        selectPointerHandler();
        showAiHintIfNeeded(targetCode);
    }

    /**
     * The AI layout hint is shown for codes 10 and 11 outside special themes. The preference is
     * only read here, so the hint comes back on every switch until something else stores it.
     */
    private void showAiHintIfNeeded(byte targetCode) {
        if ((targetCode == 10
                || targetCode == 11
        )
                && !isSpecialTheme()
                && !PreferenceManager.mmkvPreference.getBoolean("ai_pylayout_select_shown", false)) {
            Global.keymapPopupView.setPopupHandler((byte) 1); //AI hint
            Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getAnchorView());
        }
    }

    public void refreshKeymapType() {
        if (keymap != null) {
            onKeymapTypeChanged(keymap.requestedKeymapType);
        }
    }

    /**
     * FLauncherManager refreshes only when crossing into or out of the pair 12 and 13. For
     * example, 6 to 12 or 13 to 6 refresh, while 12 to 13 does not.
     */
    private void onKeymapTypeChanged(byte keymapCode) {
        // 进入或离开手写键盘时重置
        if ((keymapCode == 13
                || keymapCode == 12)
                && lastKeymapType != 13
                && lastKeymapType != 12
                ||
                (lastKeymapType == 13
                        || lastKeymapType == 12)
                        && keymapCode != 13
                        && keymapCode != 12
        ) {
            FLauncherManager.getInstance().refresh();
        }
        lastKeymapType = keymapCode;
    }

    /**
     * Makes sure the loader for the code has the skin it should have before the keymap is built. A
     * mismatch drops the cached keymap and reloads the loader.
     */
    private void prepareKeymapLoader(byte keymapCode) {
        KeymapLoader loader;
        // The emoji keymap is dropped when switching to any other code, except in a special theme.
        if (keymapCode != 18 && !isSpecialTheme()) {
            clearKeymap((byte) 18);
        }
        if (keymapCode == 0) {
            return;
        }
        byte loaderCode = KeyMap.resolveKeymapType(keymapCode);
        // Reset first, so a locked skin or a theme with attribute 1 leaves the custom skin off.
        KeymapLoader.customSkinEnabled = false;
        if (!ServiceLocator3.getState().isSkinLocked()) {
            ThemeInfo theme = ThemeArranger.getInstance().getCurrentTheme();
            boolean hasCustomSkin = theme != null && !theme.hasAttribute(1);
            if (hasCustomSkin) {
                byte lastKeymapCode = lastKeymapCodes[Global.isPortrait ? 0 : 1];
                if (KeymapMac.isNumericType(keymapCode)) {
                    // A numeric code enables it only for 12. Other codes enable it when classic
                    // mode (flag 70) is off and the last numeric keymap in this orientation was
                    // 12.
                    KeymapLoader.customSkinEnabled = keymapCode == 12;
                } else {
                    boolean classicMode = Global.option.getFlag(70);

                    KeymapLoader.customSkinEnabled = !classicMode && lastKeymapCode == 12;
                }
                loader = KeymapLoaderWrapper.getKeymapLoader(loaderCode);
                if ((loader != null) && (KeymapLoader.customSkinEnabled != loader.isCustomSkinLoaded())) {
                    clearKeymap(keymapCode);
                    KeymapLoaderWrapper.loadKeymap(loaderCode);
                }
            }
        }

        // Loader 32 is skipped. For other loaders, a skin path different from the expected skin
        // file forces a reload, unless the skin is locked.
        if (loaderCode != 32 && keymapCode != 0 && loaderCode != 32) {
            loader = KeymapLoaderWrapper.getKeymapLoader(loaderCode);
            if (loader != null) {
                String path = loader.getSkinPath();
                if (!TextUtils.isEmpty(path)) {
                    String expectedSkin = KeymapLoader.getSkinFile(loaderCode);
                    if (!ServiceLocator3.getState().isSkinLocked() && !path.equals(expectedSkin)) {
                        clearKeymap(keymapCode);
                        KeymapLoaderWrapper.loadKeymap(loaderCode);
                    }
                }
            }
        }
    }

    /**
     * Builds a KeyMapIntl on a cache miss and always evicts the emoji keymap first. Unlike
     * loadKeymap, it neither binds the input state nor touches the panel count.
     */
    public final void switchToKeymap(int keymapCode) {
        clearCachedKeymap(KeymapSwitcherFactory.getEmojiSwitcher(), (byte) 18);
        KeymapLoader.customSkinEnabled = false;
        if (getKeymap(keymapCode) == null) {
            putKeymap(keymapCode, new KeyMapIntl(keymapCode));
        }
        setSubListIdle(true);
        if (keymap != null) {
            keymap.onHide();
        }
        keymap = getKeymap(keymapCode);
        onKeymapSwitched();
    }

    public void onKeymapSwitched() {
        PanelChangeEvent.getInstance().setType(keymap.keymapType);
        // The old height is saved before the new keymap's height replaces it. For example, 600 to
        // 720 reports a changed split mode to the view manager.
        KeyMap.cachedKeyCode = (short) Global.keymapHeight;
        short lastSplitKey = (short) Global.keymapHeight;
        Global.keymapHeight = keymap.getKeymapHeight();
        Global.inputHeight = Global.keymapHeight;
        boolean symMode = inputStat.isExpanded();
        boolean splitModeChanged = Global.keymapHeight != lastSplitKey;

        invokeKeymapLifecycle();

        Global.imeService.getKeymapViewManager().onKeymapChanged(splitModeChanged, symMode);
        keymap.updateCandHandler();
        candHandler = keymap.candHandler;
        // Style reload and the ready steps wait until the service has finished initialising. The
        // style is not reloaded while a loader is still loading.
        if (Global.imeService.isServiceInitialFinished()) {
            if (!KeymapLoader.loadingFlag.get()) {
                keymap.reloadKeymapStyle();
            }
            onKeymapReady();

            if (keymapState.useFactory || keymapState.hintActive) {
                Global.imeService.inputEventHandler.hintView.init();
            }
        }
    }

    /**
     * Hide and show can each be vetoed separately by the interceptor. Size info is always
     * refreshed afterwards.
     */
    private void invokeKeymapLifecycle() {
        if (keymapInterceptor == null || !keymapInterceptor.shouldInterceptHide()) {
            keymap.hidePanel();
        }
        if (keymapInterceptor == null || !keymapInterceptor.shouldInterceptShow()) {
            keymap.showPanel();
        }
        keymap.updateSizeInfo();
    }

    public final void loadKeymap(byte keymapCode, boolean setInputStat) {
        // A class is chosen per code only on a cache miss. For codes 18, 21 and 22 the choice
        // depends on the mode at creation, and the cached instance stays until it is cleared.
        if (getKeymap(keymapCode) == null) {
            switch (keymapCode) {

                case 1:
                case 2:
                case 4:
                case 5:
                case 10:
                    putKeymap(keymapCode, new KeyMap10(keymapCode));
                    break;
                case 30:
                case 31: {
                    putKeymap(keymapCode, new KeymapSymbol26(keymapCode));
                    break;
                }
                case 6:
                case 7:
                case 24:
                case 25: {
                    putKeymap(keymapCode, new KeymapEn26(keymapCode));
                    break;
                }
                case 8: {
                    putKeymap(keymapCode, new KeyMapNum9(keymapCode));
                    break;
                }
                case 18: {
                    if (Global.isAiKeyboardMode()) {
                        putKeymap(keymapCode, new AIKeyMapEmotion(keymapCode));
                    } else {
                        putKeymap(keymapCode, new KeyMapEmoji(keymapCode));
                    }
                    break;
                }
                case 3:
                case 23: {
                    putKeymap(keymapCode, new KeyMapDef26(keymapCode));
                    break;
                }
                case 12:
                case 13: {
                    putKeymap(keymapCode, new KeyMapHandwriting(keymapCode));
                    break;
                }
                case 21: {
                    if (Global.isAiKeyboardMode()) {
                        putKeymap(keymapCode, new AIKeyMapVoice());
                    } else {
                        putKeymap(keymapCode, new KeymapVoice());
                    }
                    break;
                }
                case 22: {
                    if (GameKeyboardManager.getInstance().isGameMode()) {
                        putKeymap(keymapCode, new KeymapFloatTinyVoice());
                    } else {
                        putKeymap(keymapCode, new KeymapTinyVoice());
                    }
                    break;
                }
                case 11:
                case 15:
                case 16:
                case 17:
                case 26: {
                    putKeymap(keymapCode, new KeyMapPy26(keymapCode));
                    break;
                }
                default: {
                    putKeymap(keymapCode, new KeyMap(keymapCode));
                }
            }
        }
        if (setInputStat) {
            // noCandidate is true when the new keymap's loader has no input parameters.
            Global.noCandidate = getKeymap(keymapCode).getNowKeymapLoader().input == null;
            inputStat.bind(inputHandler);
        }
        setSubListIdle(true);
        if (keymap != null) {
            keymap.onHide();
        }
        keymap = getKeymap(keymapCode);
        onKeymapSwitched();
        // While a panel is active, its count is reset, unless skipReset was set. That flag is
        // consumed, so it skips exactly one reset.
        if (Global.imeService.panelController.getPanelState().isActive()) {
            if (!Global.imeService.panelController.getPanelState().skipReset) {
                Global.imeService.panelController.getPanelState().count = 0;
            } else {
                Global.imeService.panelController.getPanelState().skipReset = false;
            }
        }
    }

    /**
     * Runs after each switch once the service is ready. Both pending refresh flags are dropped
     * because the keymap is initialised again.
     */
    private final void onKeymapReady() {
        candRefreshPending = false;
        skinRefreshPending = false;
        keymap.init();
        resetState();
        if (!Global.featureFlags[59]) {
            updateHandWritingState();
        }

        // In sub list mode 1, language group 16 keeps the previous items when no flag matches. Any
        // other mode clears the items.
        if (hasSubList == true) {
            if (ServiceLocator3.getState().getSubListMode() == 1) {
                // In language group 16 the URL or password list is chosen by flag. When no flag
                // matches, the previous items are kept.
                if (inputStat.primaryMode == 16) {
                    if (Global.featureFlags[63]) {
                        keymap.subListValues = getResources().getStringArray(R.array.LISTURL);
                        keymap.subListNames = keymap.subListValues;
                    } else if (Global.featureFlags[57]) {
                        keymap.subListValues = getResources().getStringArray(R.array.LISTURL);
                        keymap.subListNames = keymap.subListValues;
                    } else if (Global.featureFlags[29]) {
                        keymap.subListValues = getResources().getStringArray(R.array.LISTPSWD);
                        keymap.subListNames = keymap.subListValues;
                    }
                }
            } else {
                keymap.subListValues = null;
                keymap.subListNames = null;
            }
            // Convert rule 3 restores the list handler's selection. An index of -1 means none.
            if (inputStat.convertRule == 3) {
                if (inputHandler.getListState().getSelectedIndex() != -1) {
                    subList.selectIndex(inputHandler.getListState().getSelectedIndex());
                }
            }

            if (inputStat.keymapId == 50) {
                // Keymap 50 restores the selection saved in config 1702.
                subList.selectIndex(Global.option.getInt(1702));
            }
            subList.setNeedsRedraw(true);
        }

        // Keeps the view's sub list in step with the keymap, and the input height with the keymap
        // height.
        setSubList(keymap.subList);
        Global.inputHeight = Global.keymapHeight;
        attached = true;

        if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()) {
            // The long hover listener is attached only while accessibility is enabled, so
            // onLongHover never runs otherwise.
            keymap.setLongHoverListener(this);
        }
    }

    /**
     * Cleans the keymap before removing it from the current switcher's cache, so a later getKeymap
     * builds it again.
     */
    public final void clearKeymap(byte keymapCode) {
        if (getKeymap(keymapCode) != null) {
            getKeymap(keymapCode).clean();
            putKeymap(keymapCode, null);
        }
    }

    /**
     * Same as clearKeymap, but for the cache of any given switcher.
     */
    private void clearCachedKeymap(IKeymapSwitcher switcher, byte keymapCode) {
        IResourceCache<KeyMap> cache = switcher.getCache();
        if (cache.get(keymapCode) != null) {
            cache.get(keymapCode).clean();
            cache.put(keymapCode, null);
        }
    }

    private final void dispatchTouch(int action, int x, int y, int size) {
        if (action == MotionEvent.ACTION_DOWN) {
            // A new press stops automatic sending, except on the emoji keymap.
            if (keymap == null || !(keymap instanceof KeyMapEmoji)) {
                AutoSendController.stopAutoSend();
            }
        }

        // Extended mode also feeds the external keyboard; other modes only drive the keymap.
        if (Global.isKeyboardExtMode()) {
            dispatchTouchMini(action, x, y, size);
        } else {
            dispatchTouchSimple(action, x, y, size);
        }
    }

    private final void dispatchTouchSimple(int action, int x, int y, int size) {
        switch (action) {
            // A press in the sub list gets effect type 6, and a press on a key with index above 0
            // gets effect type 1. With several fingers, the long-press action is cancelled instead
            // of scheduled.
            case MotionEvent.ACTION_DOWN: {
                KeyMap.currentAction.isMoving = false;
                keymap.onTouchDown(x, y);
                // 判断是否需要设置touch特效
                if (keymap.touchInSubList) {
                    TouchEffectFactory.getInstance().setEffectType(6);
                } else if (keymap.pressedKeyIndex > 0) {
                    TouchEffectFactory.getInstance().setEffectType(1);
                }

                if (keymap.multiTouchActive) {
                    cancelPendingAction();
                } else {
                    schedulePendingKey(getPendingKey());
                }
                break;
            }
            // On release, the key event is processed before any pending long-press action is
            // cancelled.
            case MotionEvent.ACTION_UP:
                KeyMap.currentAction.isMoving = false;
                keymap.onTouchUp(x, y);
                inputHandler.processKeyEvent2();
                cancelPendingAction();
                break;
            case MotionEvent.ACTION_MOVE:
            default:
                KeyMap.currentAction.isMoving = true;
                keymap.onTouchMove(x, y, size);
                break;
        }
        // The trail count restarts after any event if handwriting has no input waiting.
        if (handWritingEventHandler != null &&
                !handWritingEventHandler.hasPendingInput()) {
            trailCount = 0;
        }
    }

    private void dispatchTouchMini(int action, int x, int y, int size) {
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                KeyMap.currentAction.isMoving = false;
                keymap.onTouchDown(x, y);
                if (keymap.pressedKeyIndex > 0) {
                    TouchEffectFactory.getInstance().setEffectType(1);
                }
                if (keymap.multiTouchActive) {
                    cancelPendingAction();
                } else {
                    schedulePendingKey(getPendingKey());
                }
                // In minimap mode, x is made relative to the minimap's left edge. For example, 300
                // with the edge at 100 gives 200.
                touchX = Global.miniMapMode > 0 ? (x - MiniMapManager.getLeft()) : x;
                touchY = y;
                // In compact layout the key area stops above the minimap bottom. A press outside
                // the key area sets touchOnKey to false, and the key is then neither pressed nor
                // typed on release.
                int keymapBottom = Global.isCompactLayout() ? (Global.inputHeight - MiniMapManager.getBottom()) : Global.inputHeight;

                if (touchX < 0 || touchX > Global.keyboardRight - Global.keyboardLeft ||
                        touchY < 0 || touchY > keymapBottom) {
                    touchOnKey = false;
                } else {
                    touchOnKey = true;
                }
                touchedKey = Global.mKeyboardExt.detectKey(touchX, touchY);
                if (touchedKey != null && touchOnKey) {
                    Global.latinManager.onPressKey(touchedKey.mCode, 0, true);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (touchOnKey) {
                    // Direction 2 types the key under the release point. Direction 0 types the
                    // pressed key's hint label, if it has one. In both cases the long-press action
                    // is cancelled first.
                    if (KeyMap.currentAction.touchDir == 2) {
                        int actualTouchX = Global.miniMapMode > 0 ? (x - MiniMapManager.getLeft()) : x;
                        KeyExt key = Global.mKeyboardExt.detectKey(actualTouchX, y);
                        if (key != null) {
                            cancelPendingAction();
                            Global.latinManager.onInput(key, actualTouchX, y, false);
                            Global.latinManager.onReleaseKey(key.mCode, false);
                        }
                    } else if (KeyMap.currentAction.touchDir == 0
                            && touchedKey != null && touchedKey.mHintLabel != null) {
                        cancelPendingAction();
                        Global.latinManager.onHintInput(touchedKey.mHintLabel);
                    }
                }
                // After extended handling, the release still passes through the keymap and key
                // processing, the same as in simple mode.
                KeyMap.currentAction.isMoving = false;
                keymap.onTouchUp(x, y);
                inputHandler.processKeyEvent2();
                cancelPendingAction();
                break;
            case MotionEvent.ACTION_MOVE:
            default:
                KeyMap.currentAction.isMoving = true;
                keymap.onTouchMove(x, y, size);
                break;
        }
        if (handWritingEventHandler != null &&
                !handWritingEventHandler.hasPendingInput()) {
            trailCount = 0;
        }
    }

    @Override
    protected final KeyParam getPendingKey() {
        // Used as the key whose long press is scheduled on a down event; null without a keymap.
        return keymap != null ? keymap.getPressedKeyParam() : null;
    }

    /**
     * Drawing the bar sets pendingDelete, and an animating bar requests another frame. In
     * candidate line mode 2 the candidate view draws the line in its own window, above the keys.
     */
    private final void drawCandidateBar(Canvas canvas) {
        // Skipped when the keymap has no candidate bar or candidate line mode is 2. In that mode
        // the candidate line is drawn elsewhere.
        if (candHandler != null && (keymap == null || keymap.hasCandidateBar())
                && ServiceLocator3.getState().getCandLineMode() != 2) {
            boolean behaviorAvailable = candHandler.isVisible();
            if (behaviorAvailable) {
                pendingDelete = true;
                candHandler.draw(canvas, clipRect);
                // While the bar is animating, another frame is requested. Once it stops, state bit
                // 0 is cleared so update can invalidate again.
                if (candHandler.advanceAnimation()) {
                    postInvalidate();
                } else {
                    keymapState.setStateFlag((byte) 1, false);
                }
            }
        }
    }

    private final void resetState() {
        pendingDelete = false;
        // A new paint is created on every ready pass, which picks up the current font settings.
        paint = new ImeBasePaint();
        setSubList(keymap.subList);
        inputHandler.setSubList(subList);
        //设置touch effect
        TouchEffectFactory.getInstance().configure(getContext(), false);
        // A slide requested before the switch starts here. For example, a screenScale of 2 gives
        // 340 + 120 = 460 ms.
        if (pendingAnimDirection != 0) {
            animDirection = pendingAnimDirection;
            pendingAnimDirection = 0;
            keymapState.setStateFlag((byte) 2, true);
            animStartTime = System.currentTimeMillis();
            animDuration = 340 + (int) (60.0f * Global.screenScale);
        }
        handWritingReset = false;
    }

    /**
     * Records the current keymap's code as the one to slide out. Without a keymap, no slide is
     * requested.
     */
    public final void setPendingAnimDirection(int direction) {
        if (keymap == null) {
            pendingAnimDirection = 0;
        } else {
            pendingAnimDirection = (byte) direction;
            hotLetterCode = keymap.requestedKeymapType;
        }
    }

    public final byte getThemeIndex() {
        // Returns 0 when there is no keymap or no loader.
        return (keymap == null || keymap.getNowKeymapLoader() == null) ? 0 : keymap.getNowKeymapLoader().themeMode;
    }


    /**
     * True while the current keymap shows the core's hot letters.
     */
    public final boolean isHotLetterOn() {
        return keymap != null && keymap.hotLetterMode;
    }

    public final CandState getCandState() {
        return candState;
    }

    public final InputBarState getInputBarState() {
        return inputHandler.getInputBarState();
    }

    public final InputStatMac getInputStat() {
        return inputStat;
    }

    public final void resizeHandWriting() {
        if (handWritingView != null) {
            handWritingView.resize();
        }
    }

    private final void handleMiniMapAction(int action) {
        switch (action) {
            case 0:  //左右手切换
                // Side 0 or 2 becomes 1, side 1 becomes 2, and any other value is kept.
                byte side = MiniMapManager.getSide();
                switch (side) {
                    case 0:
                    case 2:
                        side = 1;
                        break;
                    case 1:
                        side = 2;
                        break;
                    default:
                        break;
                }
                // The first and third arguments mirror the horizontal span. For example, a screen
                // width of 1080 with the span 100 to 700 gives 380 to 980.
                MiniMapManager.setLayout(Global.screenWidth - MiniMapManager.getRight(), MiniMapManager.getHeight(),
                        Global.screenWidth - MiniMapManager.getLeft(), MiniMapManager.getBottom());
                MiniMapManager.setSide(side);
                inputHandler.handleKey(112);
                break;
            case 1: //弹出语言选择框
                // Counts the action and clears option flag 2515, then sends key 40 and reopens the
                // shared popup with handler 16.
                if (Global.option != null) {
                    Global.option.addCount((short) 470);
                    Global.option.setFlag(2515, false);
                }
                Global.imeService.inputEventHandler.handleKey(40);
                Global.keymapPopupView.dismiss();
                Global.keymapPopupView.setPopupHandler((byte) 16); //显示语言弹出
                Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getAnchorView());
                break;
            default:
                break;
        }
    }

    public final void resetTouchState() {
        if (keymap != null) {
            keymap.resetTouchState();
        }

        // Minimap button states are cleared only in minimap modes 1 and 2.
        if (Global.miniMapMode == 1 || Global.miniMapMode == 2) {
            buttonPressed[0] = false;
            buttonPressed[1] = false;
            buttonPressed[2] = false;
        }
    }

    public final void dispatchCurrentPoint() {
        // Replays the current pointer as a fresh press. Nothing happens when no down point is
        // recorded.
        Point pt = pointerHandler.getDownPoint(pointerHandler.activePointers);
        if (pt != null) {
            dispatchTouch(MotionEvent.ACTION_DOWN, pt.x, pt.y, 0);
            inputHandler.update();
        }
    }

    public final void updateKeymapFlags(byte keymapType) {
        boolean sameKeymap;
        // A change between case variants of the same keyboard is not a switch: 6 to 7 keeps
        // keymapSwitched false, while 6 to 8 sets it. A previous type of 32 or more never counts
        // as a switch.
        if (keymapType == keymapState.keymapType) {
            sameKeymap = true;
        } else if (keymapState.keymapType >= 32) {
            sameKeymap = true;
        } else {
            // 同一键盘的大小写切换不算键盘切换
            switch (keymapState.keymapType) {
                case 4:
                    sameKeymap = keymapType == 5;
                    break;
                case 5:
                    sameKeymap = keymapType == 4;
                    break;
                case 6:
                    sameKeymap = keymapType == 7;
                    break;
                case 7:
                    sameKeymap = keymapType == 6;
                    break;
                default:
                    sameKeymap = false;
            }
        }
        keymapState.keymapSwitched = !sameKeymap;
        keymapState.keymapType = keymapType;
    }

    /**
     * Reached from the account dialog listeners after the account state is applied. It sets option
     * flag 2438, resolves the action type when both a detector and editor info exist, and applies
     * layout mode 1.
     */
    final void applyFullscreenMode() {
        Global.option.setFlag(2438, true);

        if (inputHandler.hintDetector != null && inputHandler.imeService.getCurrentInputEditorInfo() != null) {
            keymapState.actionType = inputHandler.hintDetector.resolveHintType(inputHandler.imeService.getCurrentInputEditorInfo());
        }
        inputHandler.imeService.updateFullscreenMode();

        Global.layoutMode = 1;
        inputHandler.update();
    }

    @Override
    public boolean isSubListScrollable() {
        // Keymap 50's sub list never scrolls.
        if (inputStat.keymapId == 50) {
            return false;
        } else {
            return super.isSubListScrollable();
        }
    }


    public final boolean hasCandidateSkin(byte keymapType, boolean symbolSupported) {
        // Checks are ordered: locked input with symbol support, or a special skin, gives false.
        // Theme type 3 gives true. Otherwise the candidate style decides, giving false when a
        // keymap, loader or style is missing.
        if (symbolSupported && inputStat.isInputLocked()) {
            return false;
        }
        if (KeymapLoaderWrapper.getKeymapLoader(keymapType) != null && KeymapLoaderWrapper.getKeymapLoader(keymapType).isSpecialSkin()) {
            return false;
        }
        if (KeymapLoader.themeType == 3) {
            return true;
        } else if (Global.imeService.softKeyboardView.keymap != null && KeymapLoaderWrapper.getKeymapLoader(keymapType) != null) {
            CandParam cp = KeymapLoaderWrapper.getKeymapLoader(keymapType).candidate;
            if (cp != null && cp.loader != null && cp.loader.getStyleParam() != null) {
                return cp.loader.getStyleParam().hasImage;
            }
        }
        return false;
    }

    /**
     * In candidate-key mode the labelled letter keys carry the candidates: uppercaseKeys gives
     * them weights 'A' to 'Z', the offsets matchKey reads.
     */
    public final boolean isCandidateKey(KeyParam key, boolean candidateKeyMode) {
        return candidateKeyMode && key != null && key.hasLabel
                && key.keyWeight >= 'A' && key.keyWeight <= 'Z';
    }

    public final boolean checkCandidateSkin(boolean symbolSupported) {
        // Needs a keymap on the service's keyboard view and checks the current keymap's type.
        if (Global.imeService.softKeyboardView.keymap != null) {
            return hasCandidateSkin(keymap.keymapType, symbolSupported);
        }
        return false;
    }

    /**
     * Keymap 50 tracks a single pointer, and every other keymap tracks several.
     */
    public final void selectPointerHandler() {
        if (inputStat.keymapId == 50) {
            pointerHandler = new SinglePointerHandler();
        } else {
            pointerHandler = new MulitPointerHandler();
        }
    }

    public IBinder getDialogToken() {
        // Only float mode with an input view has a token to give; otherwise null.
        if (Global.isFloatMode() && Global.imeService.getKeymapViewManager().getInputView() != null) {
            return Global.imeService.getKeymapViewManager().getInputView().getWindowToken();
        }
        return null;
    }

    public IAnimTarget createAnimTarget(EventConfig config) {
        return keymap == null ? null : keymap.createAnimTarget(config);
    }

    @Override
    protected void onRepeatKey() {
        // Only key code -5 repeats, and only when it was pressed in extended mode inside the key
        // area.
        if (touchedKey != null && touchOnKey && touchedKey.mCode == -5) {
            Global.latinManager.onInput(touchedKey, touchX, touchY, true);
        }
    }

    // 处理长按语音键
    @Override
    public boolean onLongHover(int x, int y) {
        if (keymap == null) {
            return false;
        }
        // The voice key is found by kind 2 and text id 983078. Hover outside its hit bounds, or a
        // key that is not a voice key, gives false.
        int voiceKeyIndex = keymap.findKeyIndex((byte) 2, 983078);
        if (voiceKeyIndex == -1) {
            return false;
        }

        KeyParam voice = keymap.keys[voiceKeyIndex];
        if (voice.hitBounds.contains(x, y) && isVoiceKey(voice)) {
            // The search service is switched off first, unless flag 4 is set.
            if (Global.imeService.isSearchServiceOn() && !Global.featureFlags[4]) {
                inputHandler.toggleSearchService(true);
            }
            keymapState.voiceLongPressed = true;
            VoicePanelEntranceManager.setPoint(x, y);
            KeyMap.currentAction.reset();
            // Key 72 starts voice input. The 300 ms vibration confirms the long hover, and the
            // option flag and counter are recorded only when options exist.
            inputHandler.handleKey(72);
            ((Vibrator) Global.imeService.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300L);
            if (Global.option != null) {
                Global.option.setFlag(1939, true);
            }
            if (Global.option != null) {
                Global.option.addCount((short) 404);
            }
            return true;
        }

        return false;
    }

    // 处理无障碍事件
    @Override
    public boolean handleAccessibilityEvent(View view, AccessibilityHelper helper, MotionEvent event) {
        // The keymap gets the hover first; unhandled hovers are sent on as plain hover events. The
        // result is always true.
        if (!keymap.handleHover(view, helper, event)) {
            AccessibilityUtil.sendHoverEvent(view, event);
        }
        return true;
    }

    @Override
    public void onEvent(IEvent event) {
        // Events of any other type are ignored.
        if (event instanceof SearchChangeEvent) {
            handleSearchChange((SearchChangeEvent) event);
        } else if (event instanceof DelegateShowReqEvent) {
            handleDelegateShowReq((DelegateShowReqEvent) event);
        } else if (event instanceof SearchTypeChangeEvent) {
            handleSearchTypeChange((SearchTypeChangeEvent) event);
        } else if (event instanceof InputBarVisibleChangeEvent) {
            handleInputBarVisibleChange((InputBarVisibleChangeEvent) event);
        }
    }

    private void handleInputBarVisibleChange(InputBarVisibleChangeEvent event) {
        // Type 0 means the input bar is shown, and both the handwriting view and the input handler
        // are told.
        boolean shown = event.getType() == 0;
        if (Global.imeService.softKeyboardView.handWritingView != null) {
            Global.imeService.softKeyboardView.handWritingView.setShowing(shown);
        }
        Global.imeService.inputEventHandler.setInputBarVisible(shown);
    }

    //SearchChangeEvent事件处理方法
    private void handleSearchChange(SearchChangeEvent event) {
        boolean changed = false;
        // Entering search type 3 turns the search hint off. Leaving 3 reloads it from preferences.
        // pointerDown is recomputed only if the value changed.
        if (event.getToType() == 3) {
            if (ImePref.searchHintEnabled) {
                ImePref.searchHintEnabled = false;
                changed = true;
            }
        } else if (event.getFromType() == 3) {
            boolean oldFlag = ImePref.searchHintEnabled;
            IPreference preference = PreferenceManager.defaultPreference;
            if (preference != null) {
                ImePref.loadSearchHint(preference);
            }
            changed = (oldFlag != ImePref.searchHintEnabled);
        }
        if (changed) {
            refreshPointerDown();
        }
    }

    private void handleDelegateShowReq(DelegateShowReqEvent event) {
        // A delegate requested while hidden is parked in pendingDelegateEvent instead of being
        // shown.
        if (isShown()) {
            event.showDelegate();
        } else {
            pendingDelegateEvent = event;
        }
    }

    private void handleSearchTypeChange(SearchTypeChangeEvent event) {
        // Changes made while hidden are dropped. Type 5 selects state 2 and any other type state
        // 3.
        if (isShown()) {
            if (event.getType() == 5) {
                Global.imeService.updateState(1, 2);
            } else {
                Global.imeService.updateState(1, 3);
            }
            postInvalidate();
        }
    }

    public boolean isKeyBlocked(KeyParam param, boolean accessible) {
        boolean blocked = false;
        // Never blocks in extended mode. Otherwise it blocks the voice-entry key when long-press
        // voice is on and the key is a plain one: not accessible, style 0, and a primary code
        // other than 34 or 37.
        if (param != null && !Global.isKeyboardExtMode()) {
            boolean isVoiceEntry = param.textValueId == 983078;
            boolean isPlainKey = !accessible && (param.styleId == 0)
                    && (param.getPrimaryCode() != 34) && (param.getPrimaryCode() != 37);
            if (ImePref.longPressVoiceEnabled
                    && isVoiceEntry
                    && isPlainKey
            ) {
                blocked = true;
            }
        }
        return blocked;
    }

    public View getHandWriteView() {
        return handWritingView == null ? null : handWritingView.getView();
    }

    public boolean hasPendingDelegate() {
        return pendingDelegateEvent != null;
    }

    @Override
    public View getView() {
        return getContainer();
    }

    public int getKeyboardWidth() {
        // Returns the full screen width, not the keyboard span used in minimap mode.
        return Global.screenWidth;
    }

    public int getKeyboardHeight() {
        return Global.inputHeight;
    }

    @Override
    public void onDetached() {
        clearHoverListener();
    }

    /**
     * The refresh task ends the sub list's active state 1500 ms after it was set; going idle
     * cancels it.
     */
    private void setSubListIdle(boolean idle) {
        // Only going idle has an effect, by cancelling the refresh. Passing false does nothing.
        if (idle) {
            cancelRefresh();
        }
    }

    private void setSubListActive(boolean active) {
        refreshSubList(active);
    }

    public void addKeymapInterceptor(IKeyboardInputController.OnKeymapChangeInterceptor interceptor) {
        // Replaces any earlier interceptor, and null restores both the hide and the show steps.
        keymapInterceptor = interceptor;
    }
}
