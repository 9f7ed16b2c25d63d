/*
 * Implements a handwriting surface for the input method, hosted in a popup window whose content is
 * a relative-layout container around this view. Each touch is routed one of two ways: into the
 * base stroke engine through feedEvent, or back out as synthesized events to the input bar, the
 * candidate area or the soft keyboard. dispatchMotion makes that choice from a region fixed at
 * ACTION_DOWN. Gesture state lives in shared fields: touchState, hasDraw, pressed and the
 * pendingTap/pendingRepeat flags. The run method reads those flags whenever this view is posted as
 * a delayed callback. The constructor registers event-bus, layout and height listeners, and clean
 * removes the same ones. setHwMode positions and shows the popup, using layouts built by
 * setupForMode and rebuildTouchRegions.
 */
package com.baidu.input.ime.handwriting.modified;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.HandWriteListener;
import com.baidu.ServiceLocator3;
import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.accessibility.AccessibilityUtil;
import com.baidu.input.accessibility.IAccessibilityView;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.editor.SubPanelPopWindow;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.FloatPaint;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.ime.handwriting.HandWritingComposeDrawer;
import com.baidu.input.ime.handwriting.HandWritingUtils;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.keymap.KeymapVoice;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.anim.InputShowHideAnimHandler;
import com.baidu.input.ime.params.anim.KeyboardAnimationUtil;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.params.event.NavigationEvent;
import com.baidu.input.ime.pubevent.CandAreaChangeEvent;
import com.baidu.input.pub.Global;
import com.carelife.handwriter.HandWriteView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The view is itself the Runnable that scheduleRecognize, sendSyntheticTouch and the
 * keyboard-match up path post. clearCanvas and clean remove that one callback. The callback serves
 * recognition ticks and the synthetic tap sequence alike.
 */
public final class HandWritingView extends HandWriteView implements IPostEvent,
        IModifiedHandWritingView, SoftKeyboardView.SoftKeyboardHeightChangedListner, Runnable {
    /**
     * Last move position, updated only when moves are forwarded in the pass-through branch of
     * handleTouch. It is the reference point for drawing-jump checks and for the synthetic
     * ACTION_UP sent from run.
     */
    public int lastX;
    public int lastY;
    /**
     * Position of the most recent ACTION_DOWN. handleTouch stores it before calling
     * handleLongPressCancel, which tests it against the enter-key rect; the move slop checks also
     * measure from it.
     */
    private int downX, downY;
    /**
     * Popup offset computed by setHwMode. popupY also shifts coordinates in offsetEventToCandidate
     * and, on Android O and later, in offsetEventX.
     */
    private int popupX;
    private int popupY;
    /**
     * Top of the keyboard board for states 2 and 4, taken from getBoardY. While it is 0, a down
     * outside boardRect does not enter the keyboard-match branch.
     */
    private short boardY;
    private HandwritingRelativeLayout container;
    private SubPanelPopWindow popWindow;
    private ImeService imeService;
    private byte touchSlop;
    /**
     * Pixel thresholds scaled by Global.screenScale. touchSlop gates forwarding of moves while
     * drawing. adjustSize is the tap tolerance before a press becomes a stroke; for example, scale
     * 6 with screenScale 3 gives 18.
     */
    private byte adjustSize;
    private boolean pressed;
    /**
     * Becomes true once the gesture is treated as handwriting. While it is set,
     * handleLongPressCancel returns true and downs, moves and ups go to the stroke engine.
     */
    private boolean hasDraw;
    /**
     * Flags read and cleared by run. pendingRepeat sends a synthetic up; pendingTap resets input
     * and re-shows the popup.
     */
    private boolean pendingRepeat;
    private boolean pendingTap;
    private boolean fullscreen;
    /**
     * Gesture state for the current press: 0 idle, 1 pass-through, 3 a writing key was hit,
     * LEFT_TOP/RIGHT_TOP corner arrows, KEYBOARD_MATCH and CHINESE_ENG_CANDIDATE.
     */
    private byte touchState;
    private InputEventHandler inputHandler;
    private HandWritingEventHandler eventHandler;
    /**
     * Keyboard board area for states 2 and 4, filled by updateBoardRect. In those states a down
     * outside it takes the keyboard-match path.
     */
    private Rect boardRect;
    /**
     * Four hit slots rebuilt per mode by rebuildTouchRegions. findKeyIndex stops at the first null
     * or empty slot, so the slots are filled in order.
     */
    private Rect[] keyRects;
    /**
     * State-1 areas where a down does not start writing immediately: the candidate strip and the
     * overlaps of other keys with the writing keys. isPointAllowed tests against them.
     */
    private List<Rect> excludeRects;
    /**
     * Enter-key rect shifted down by the candidate back height. A down inside it never hits a key
     * slot, and it ends drawing early in handleLongPressCancel.
     */
    private Rect excludeRect;
    /**
     * Region chosen at ACTION_DOWN by computeRegion: 3 input bar, 1 candidates, 2 keyboard. Later
     * moves reuse it, ACTION_UP resets it to 0, and applyRegionAction reads it.
     */
    private byte touchRegion;
    /**
     * Set from outside. updateLayout consumes it once, after an ACTION_UP, to turn composition
     * off.
     */
    private boolean shouldClean;
    private int popupWidth;
    private int popupHeight;
    /**
     * Snapshot of Global.getKeymapTopY at the last layout. The global layout listener compares it
     * with the current value to notice navigation-bar changes.
     */
    private int screenState;
    private int candAreaHeight;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Set by NavigationEvent and cleared by the layout listener once it has re-shown the popup.
     */
    private boolean needRefresh = false;

    private static final byte LEFT_TOP = 4;
    private static final byte RIGHT_TOP = 5;
    private static final byte KEYBOARD_MATCH = 7;
    private static final byte CHINESE_ENG_CANDIDATE = 8;

    /**
     * True once feedEvent has passed an ACTION_UP to the stroke engine. dispatchMotion uses it to
     * decide whether an up must hide the popup and reset the writing.
     */
    private boolean upSeen;

    /**
     * Touch interceptor for the popup window. On Android M and later it gives voice and sug
     * handling the first chance. An ACTION_OUTSIDE schedules the switch back to full size, and
     * returning false otherwise lets the popup deliver the event normally.
     */
    private OnTouchListener popupTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (handleVoiceTouch(event))
                    return true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                        scheduleSwitchBack();
                        break;
                }
            }

            return consumed;
        }
    };

    /**
     * The order of construction matters. eventHandler, keyRects and container must exist before
     * setupForMode, which resets the handler for the mode and rebuilds regions. The context must
     * be the ImeService, otherwise the cast throws ClassCastException.
     */
    public HandWritingView(Context context, byte state) {
        super(context, null);
        setZOrderOnTop(true);
        imeService = (ImeService) context;
        inputHandler = imeService.inputEventHandler;
        eventHandler = new HandWritingEventHandler(this, imeService, inputHandler);
        boardRect = new Rect();
        keyRects = new Rect[4];
        container = new HandwritingRelativeLayout(context);
        // Disabling clipping lets the popup be placed at offsets partly outside the screen, which
        // the negative float-mode popupY values in setHwMode rely on.
        popWindow = new SubPanelPopWindow(container);
        popWindow.setBackgroundDrawable(null);
        popWindow.setClippingEnabled(false);

        popWindow.setTouchInterceptor(popupTouchListener);
        container.setSugOffset(0);

        // Both subscriptions are delivered on the posting thread and routed through onEvent. clean
        // unregisters them.
        InnerEventBus.getInstance().register(this, CandAreaChangeEvent.class, false, 0, ThreadMode.PostThread);
        InnerEventBus.getInstance().register(this, NavigationEvent.class, false, 0, ThreadMode.PostThread);

        if (Global.imeService.softKeyboardView != null) {
            // Re-shows the popup only while it is showing and either a navigation event arrived or
            // the keymap top moved. It dismisses the popup, repositions it through setHwMode, then
            // relayouts. needRefresh stays set until a pass actually takes that branch.
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    boolean isNavigationChange = false;
                    if (Global.imeService.softKeyboardView != null) {
                        isNavigationChange = screenState != Global
                                .getKeymapTopY();
                    }
                    if (isHwEnabled() && (needRefresh || isNavigationChange)) {
                        initView();
                        setHwMode(HandWritingUtils.hwState, false);
                        relayoutView();
                        needRefresh = false;
                    }
                }
            };

            ViewTreeObserver vto = Global.imeService.softKeyboardView
                    .getViewTreeObserver();
            if (vto != null) {
                vto.addOnGlobalLayoutListener(layoutListener);
            }
        }

        if (Global.imeService.softKeyboardView != null) {
            // Keyboard height changes arrive in onHeightChanged, which relayouts through
            // onBoardChanged.
            Global.imeService.softKeyboardView.addHeightChangedListener(this);
        }
        setupForMode(state);
    }

    /**
     * Every posting calls onDelayTick first. A keyboard-match tap runs this callback twice. After
     * 15 ms, pendingRepeat sends a synthetic up at lastX/lastY. When not fullscreen, that up sets
     * pendingTap and reposts this callback after 100 ms. The second run then resets input and
     * re-shows the popup.
     */
    @Override
    public final void run() {
        if (eventHandler != null) {
            eventHandler.onDelayTick();
        }
        if (pendingTap) {
            pendingTap = false;
            touchState = 0;
            if (eventHandler != null) {
                eventHandler.recycleEvents();
            }
            if (HandWritingUtils.hwState == 2
                    || HandWritingUtils.hwState == 4) {
                if (Global.featureFlags[55]
                        && imeService.softKeyboardView.handWritingComposeDrawer != null) {
                    imeService.softKeyboardView.handWritingComposeDrawer.dismiss();
                }
                inputHandler.resetState();
                // Deferred to the next loop pass and locked on popWindow, the same lock
                // scheduleSwitchBack uses. The null check covers clean having run in between.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (popWindow != null) {
                            synchronized (popWindow) {
                                imeService.refreshSwitchWithHW(true);
                                setHwMode(HandWritingUtils.hwState, false);
                            }
                        }
                    }
                });
            }
        }
        if (pendingRepeat) {
            pendingRepeat = false;
            touchState = 0;
            sendSyntheticTouch(lastX, lastY, MotionEvent.ACTION_UP);
        }
    }

    /**
     * The container keeps the sug offset, and the constructor starts it at 0.
     */
    @Override
    public void setOffset(int offset) {
        container.setSugOffset(offset);
    }

    @Override
    public void refreshView() {
        invalidate();
    }

    /**
     * Uses postInvalidate so it can be called off the UI thread.
     */
    @Override
    public void destroyView() {
        postInvalidate();
    }

    @Override
    @Deprecated
    public final void draw(Canvas c) {
        if (!isSpecialMode()) {
            return;
        }
    }

    @Deprecated
    private boolean isSpecialMode() {
        byte vks = Global.imeService.inputStat.inputType;
        return vks == 40
                || vks == 53;
    }

    /**
     * Acts only in the thin flag-54 layout and clears the flag at once, so repeated outside
     * touches schedule one switch. After 127 ms, if the IME is not switching, panelType is above 1
     * and the sug window is hidden, setHwMode runs again. With the flag now false, it picks the
     * full keyboard-size layout.
     */
    private void scheduleSwitchBack() {
        if (Global.featureFlags[54]) {
            Global.featureFlags[54] = false;
            invalidate();
            postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (imeService != null
                            && !imeService.inputStat.isSwitching() &&
                            (imeService.inputStat.panelType > 1)
                            && (popWindow != null)) {
                        synchronized (popWindow) {
                            if (Global.sugWindow != null
                                    && !Global.sugWindow.isShowing()) {
                                imeService.refreshSwitchWithHW(false);
                                setHwMode(HandWritingUtils.hwState, false);
                            }
                        }
                    }
                }
            }, 127);
        }
    }

    /**
     * Returns true when the event is consumed. That happens when the insert-text handler is
     * active, when a keymap popup handler takes an outside touch, or when a voice keymap takes the
     * event. A visible keymap popup first clears strokes and cancels the pending region action. On
     * a voice keymap, an ACTION_UP also dismisses the handwriting popup.
     */
    private boolean handleVoiceTouch(MotionEvent event) {
        if (Global.isFloatMode()) {
            FloatPaint.refresh();
        }
        if (Global.imeService.insertTextHandler.isActive())
            return true;
        // sug显示时，点击手写屏，清掉当前输入
        if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
            eventHandler.clearStrokes(true);
            applyRegionAction();
            if (Global.keymapPopupView.getPopupHandler() != null) {
                return Global.keymapPopupView.getPopupHandler().handleOutsideTouch();
            }
        }
        KeyMap km = Global.imeService.softKeyboardView.keymap;
        if (km instanceof KeymapVoice) {
            ((KeymapVoice) km).dispatchViewTouch(HandWritingView.this, event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                initView();
            }
            container.hideLabel();
            return true;
        }
        return false;
    }

    private boolean isInExcludeRect(int x, int y) {
        if (excludeRect == null || excludeRect.isEmpty())
            return false;
        return excludeRect.contains(x, y);
    }

    /**
     * For ACTION_DOWN, a down on the enter-key rect while drawing ends drawing. It cancels the
     * posted callback and asks the handler to recognize immediately. The result is hasDraw for
     * every action, so true means the gesture keeps feeding the stroke engine.
     */
    private boolean handleLongPressCancel(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (hasDraw && isInExcludeRect(downX, downY)) {
                    hasDraw = false;
                    removeCallbacks(HandWritingView.this);
                    eventHandler.recognizeNow();
                }
                return hasDraw;
        }
        return hasDraw;
    }

    /**
     * Shifts the event down by the candidate view height.
     */
    public final MotionEvent offsetEventY(MotionEvent event) {
        // Copies every pointer's coordinates and properties, so multi-touch events keep their
        // pointer ids. Only y changes, by Global.topOffset.
        final int N = event.getPointerCount();
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[N];
        MotionEvent.PointerCoords pcFactory;
        for (int i = 0; i < N; i++) {
            pointerCoords[i] = pcFactory = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, pcFactory);
            pcFactory.y += Global.topOffset;
        }

        MotionEvent.PointerProperties[] ps = new MotionEvent.PointerProperties[N];
        MotionEvent.PointerProperties f;
        for (int i = 0; i < N; i++) {
            ps[i] = f = new MotionEvent.PointerProperties();
            event.getPointerProperties(i, f);
        }
        return MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                event.getAction(), event.getPointerCount(), ps, pointerCoords,
                event.getMetaState(), event.getButtonState(), event.getXPrecision(),
                event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags(),
                event.getSource(), event.getFlags());
    }

    /**
     * Maps events into stroke-engine coordinates by adding the float-mode left inset and, on
     * Android O and later, removing popupY. It undoes offsetEventToCandidate: with popupX 0, left
     * 40 and popupY 300, a popup point (100, 50) becomes (60, 350) and returns here as (100, 50).
     */
    public final MotionEvent offsetEventX(MotionEvent event) {
        final int N = event.getPointerCount();
        final int left = getInputLeft();
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[N];
        MotionEvent.PointerCoords pcFactory;
        for (int i = 0; i < N; i++) {
            pointerCoords[i] = pcFactory = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, pcFactory);
            pcFactory.x += left;
            if (Global.sdkInt >= Build.VERSION_CODES.O)
                pcFactory.y -= popupY;
        }

        MotionEvent.PointerProperties[] ps = new MotionEvent.PointerProperties[N];
        MotionEvent.PointerProperties f;
        for (int i = 0; i < N; i++) {
            ps[i] = f = new MotionEvent.PointerProperties();
            event.getPointerProperties(i, f);
        }

        return MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                event.getAction(), event.getPointerCount(), ps, pointerCoords,
                event.getMetaState(), event.getButtonState(), event.getXPrecision(),
                event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags(),
                event.getSource(), event.getFlags());
    }

    /**
     * Converts popup-local coordinates into the keyboard-based space that handleTouch uses for hit
     * tests. It adds popupX minus the input left inset to x and popupY to y.
     */
    private final MotionEvent offsetEventToCandidate(MotionEvent event) {
        final int N = event.getPointerCount();
        final int screenLeft = getInputLeft();
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[N];
        MotionEvent.PointerCoords pcFactory;
        for (int i = 0; i < N; i++) {
            pointerCoords[i] = pcFactory = new MotionEvent.PointerCoords();
            event.getPointerCoords(i, pcFactory);
            pcFactory.x += popupX - screenLeft;
            pcFactory.y += popupY;
        }

        MotionEvent.PointerProperties[] ps = new MotionEvent.PointerProperties[N];
        MotionEvent.PointerProperties f;
        for (int i = 0; i < N; i++) {
            ps[i] = f = new MotionEvent.PointerProperties();
            event.getPointerProperties(i, f);
        }
        return MotionEvent.obtain(
                event.getDownTime(),
                event.getEventTime(),
                event.getAction(),
                event.getPointerCount(),
                ps,
                pointerCoords,
                event.getMetaState(),
                event.getButtonState(),
                event.getXPrecision(),
                event.getYPrecision(),
                event.getDeviceId(),
                event.getEdgeFlags(),
                event.getSource(),
                event.getFlags()
        );
    }

    @Override
    public boolean clearCanvas() {
        return removeCallbacks(HandWritingView.this);
    }

    /**
     * Resets the stroke-start mark and upSeen on a down and records upSeen on an up. The shifted
     * event then goes to the base class's touch handling, not to this class's onTouchEvent
     * override.
     */
    @Override
    public final void feedEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            eventHandler.setStrokeStart(false);
            upSeen = false;
        }
        if (MotionEvent.ACTION_UP == action)
            upSeen = true;

        super.onTouchEvent(offsetEventX(event));
    }

    /**
     * Recognition ticks reuse this view as the callback, so a pending tap sequence and recognition
     * share one queue entry that clearCanvas removes.
     */
    @Override
    public boolean scheduleRecognize(long delayMillis) {
        return postDelayed(HandWritingView.this, delayMillis);
    }

    /**
     * Events landing on the popup are in popup coordinates. Keyboard-forwarded events arrive
     * through dispatchKeyboardTouchEvent and are shifted by topOffset.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        return handleTouch(offsetEventToCandidate(ev));
    }

    @Override
    public final boolean dispatchKeyboardTouchEvent(MotionEvent ev) {
        return handleTouch(offsetEventY(ev));
    }

    /**
     * An event that the show/hide animation takes returns false. On Android M and later,
     * ACTION_OUTSIDE is answered with true here because the popup interceptor already scheduled
     * the switch back. Every other path ends in handleTouch returning true.
     */
    public final boolean handleTouch(MotionEvent ev) {
        int action = ev.getAction();
        KeyboardAnimationUtil.onTouchDown(ev);
        if (InputShowHideAnimHandler.getInstance() != null
                && InputShowHideAnimHandler.getInstance().onTouchEvent(ev))
            return false;

        ServiceLocator3.getIdleTimer().onTouch(ev);

        if (action == MotionEvent.ACTION_OUTSIDE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return true;

        if (handleVoiceTouch(ev))
            return true;

        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        switch (action) {
            // Branch priority for a down: continue an active drawing, then the left or right
            // corner, then a states-2/4 touch outside the board, and finally a key-slot hit test.
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                if (handleLongPressCancel(ev)) {
                    // 发送给输入法候选区
                    feedEvent(ev);
                    eventHandler.recycleEvents();
                } else if (container.getRectLt().contains(x, y)) {
                    hasDraw = false;
                    touchState = LEFT_TOP;
                    eventHandler.recycleEvents();
                } else if (container.getRectRt().contains(x, y)) {
                    hasDraw = false;
                    touchState = RIGHT_TOP;
                    eventHandler.recycleEvents();
                } else if (((HandWritingUtils.hwState == 4) || (HandWritingUtils.hwState == 2))
                        && (boardY > 0) && !boardRect.contains(x, y)) {
                    // should be pass to keyboard
                    if ((inputHandler.getCandState().hasCandidates())
                            || Global.featureFlags[4]
                            || Global.isComposing) {
                        // Leaving the board while candidates, flag 4 or a composition exist. State
                        // 4 commits pending text first. State 2 with recognition-mode bit 1
                        // finishes the composition, and other cases reset the input state.
                        if ((HandWritingUtils.hwState == 4)
                                && Global.isComposing && Global.pendingText != null) {
                            inputHandler.commitText(Global.pendingText);
                        }
                        if (((HandWritingUtils.hwRecMode & 1) != 0)
                                && (HandWritingUtils.hwState == 2)) {
                            finishComposition();
                        } else {
                            inputHandler.resetState();
                        }
                    }
                    inputHandler.resetPendingState();
                    inputHandler.update();
                    eventHandler.recordEvent(ev);

                    // The up handler later replays this as a synthetic tap if flag 56 is off.
                    touchState = KEYBOARD_MATCH;
                } else {
                    boolean isHitEnable = false;
                    int id = findKeyIndex(x, y);
                    if (HandWritingUtils.hwState == 3) {
                        if ((!Global.featureFlags[4])
                                || (inputHandler.inputStat.keyMode == 3)) {
                            if (id >= 0) {
                                // The tap tolerance grows with the slot index: slot 0 gives 6 and
                                // slot 3 gives 15, each times screenScale.
                                setAdjustSizeByScale(id * 3 + 6);
                                isHitEnable = true;
                            }
                        }
                    } else if (HandWritingUtils.hwState == 1) {
                        if (id >= 0) {
                            int scale = 15;
                            // In state 1 a writing-key down outside every exclusion starts drawing
                            // immediately. It finishes or resets the composition, may show the sug
                            // bar, and sets the tolerance to 0.
                            if (!isPointAllowed(x, y)) {
                                if (Global.isComposing) {
                                    if ((HandWritingUtils.hwRecMode & 1) != 0) {
                                        finishComposition();
                                    } else {
                                        inputHandler.resetState();
                                    }
                                }
                                hasDraw = true;
                                if (!HandWritingUtils.isHwRecActive()) {
                                    // 没弹手写弹候选
                                    inputHandler.showSugBar();
                                }
                                scale = 0;
                                postInvalidate();
                            }
                            setAdjustSizeByScale(scale);
                            isHitEnable = true;
                        }
                    }
                    // A hit key both feeds the stroke engine and, unless drawing already started,
                    // goes to the target region. A move can then still turn the press into a
                    // stroke.
                    if (isHitEnable) {
                        touchState = 3;
                        feedEvent(ev);
                    } else {
                        eventHandler.recycleEvents();
                        touchState = 1;
                    }
                    // dispatchMotion computes touchRegion from this down, so later moves and the
                    // up reuse the same target.
                    if (!hasDraw)
                        dispatchMotion(ev.getDownTime(), ev.getEventTime(),
                                x, y, action);
                }
                // A new down clears the synthetic-tap flags, so a still-queued run finds nothing
                // pending. It also adds the start point and marks the press.
                pendingTap = false;
                pendingRepeat = false;
                eventHandler.addPoint(x, y);
                pressed = true;
                eventHandler.resetPending();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                scheduleSwitchBack();
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                // A drawn gesture ends by adding the final point, feeding the up and committing
                // the stroke. Otherwise the touchState chosen at down decides what the up means.
                if (handleLongPressCancel(ev)) {
                    eventHandler.addPoint(x, y);
                    feedEvent(ev);
                    eventHandler.commitStroke();
                    eventHandler.recycleEvents();
                } else {
                    // Corner taps turn into DPAD left or right key presses, depending on which
                    // corner the down hit.
                    if (touchState == RIGHT_TOP || touchState == LEFT_TOP) {
                        eventHandler.recycleEvents();
                        imeService.sendDownUpKeyEvents(touchState == RIGHT_TOP
                                ? KeyEvent.KEYCODE_DPAD_RIGHT
                                : KeyEvent.KEYCODE_DPAD_LEFT);
                    } else if (touchState == 1 || touchState == 3) {
                        eventHandler.recycleEvents();
                        dispatchMotion(ev.getDownTime(), ev.getEventTime(), x,
                                y, action);
                    } else if (touchState == KEYBOARD_MATCH
                            && (HandWritingUtils.hwState == 2 ||
                            HandWritingUtils.hwState == 4)) {
                        // Starts the synthetic tap sequence: a down now, then run fires after 15
                        // ms and sends the matching up.
                        if (!Global.featureFlags[56]) {
                            eventHandler.recordEvent(ev);
                            sendSyntheticTouch(x, y, MotionEvent.ACTION_DOWN);
                            pendingRepeat = true;
                            postDelayed(HandWritingView.this, 15);
                        }
                    } else if (touchState == CHINESE_ENG_CANDIDATE) {
                        this.dispatchMotion(ev.getDownTime(), ev.getEventTime(),
                                x, y, MotionEvent.ACTION_UP);
                    }

                    if (eventHandler != null) {
                        eventHandler.clearStrokes(true);
                    }
                    touchState = 0; // reset tap state
                }
                // Runs on every up, drawn or not, so a pending shouldClean takes effect at the end
                // of each gesture.
                updateLayout();
                break;
            // Moves and other actions. Corner presses ignore them, and pass-through presses
            // forward moves to the target region and drop any strokes begun.
            default:
                if (touchState == RIGHT_TOP || touchState == LEFT_TOP)
                    break;
                if (touchState == 1
                        || (touchState == 3 && imeService.keymapState.symbolMode)) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        dispatchMotion(ev.getDownTime(), ev.getEventTime(),
                                x, y, MotionEvent.ACTION_MOVE);
                        lastX = x;
                        lastY = y;
                        if (!eventHandler.isInputEmpty()) {
                            eventHandler.clearStrokes(true);
                        }
                    }
                    break;
                } else if (pressed) {
                    // Drawing continues with the stroke start marked. The engine first gets a
                    // synthetic down at the original down point.
                    if (handleLongPressCancel(ev)) {
                        if (eventHandler.isStrokeStart())
                            feedEvent(MotionEvent.obtain(
                                    ev.getDownTime(), 0,
                                    MotionEvent.ACTION_DOWN,
                                    downX, downY, 0));
                        // Jumps are measured against lastX/lastY, which this branch does not
                        // update. With screenScale 3 and recognition enabled at density 3 or
                        // lower, touchSlop is 12. A 5-pixel jump adds a point but is not fed, and
                        // a 20-pixel jump is both added and fed.
                        int xJump = Math.abs(x - lastX);
                        int yJump = Math.abs(y - lastY);
                        if (xJump > 3 || yJump > 3) {
                            eventHandler.addPoint(x, y);
                        }
                        // jump is too large should convert to golb ev
                        if (xJump > touchSlop || yJump > touchSlop) {
                            feedEvent(ev);
                        }
                    } else {
                        // Not drawing yet. Movement inside adjustSize on both axes is swallowed as
                        // tap jitter.
                        int xDelta = Math.abs(x - downX);
                        int yDelta = Math.abs(y - downY);
                        if (xDelta < adjustSize && yDelta < adjustSize) {
                            return true;
                        }
                        // A candidate-strip swipe stays a candidate gesture instead of becoming
                        // handwriting.
                        if (shouldTriggerCandidate(xDelta, yDelta, downX, downY)) {
                            // sync to candidate
                            dispatchMotion(ev.getDownTime(), ev.getEventTime(),
                                    x, y, action);
                            return true;
                        }

                        // From here the press becomes handwriting. Candidates from a hit key are
                        // dropped, states 2/4 replay the recorded events, and the tolerance is set
                        // to 6 times scale.
                        if (touchState == 3
                                && (inputHandler.getCandState().hasCandidates()
                                || Global.isComposing)) {
                            inputHandler.resetPendingState();
                            inputHandler.resetState();
                        }
                        if (HandWritingUtils.hwState == 2
                                || HandWritingUtils.hwState == 4) {
                            eventHandler.replayEvents();
                        } else if (HandWritingUtils.hwState == 1) {
                            postInvalidate();
                        }
                        setAdjustSizeByScale(6);
                        hasDraw = true;
                        if (!HandWritingUtils.isHwRecActive()) {
                            // 没弹手写弹候选
                            inputHandler.showSugBar();
                        }
                        touchState = 0;
                        // Cancels tips, repeats or menu state that the down started in the
                        // keyboard or candidate region.
                        applyRegionAction();
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Commits the current composition. When flags[56] is set and a cloud popup exists, that
     * popup commits its own result and returns, and pending text is not committed.
     * finishComposingText runs before the candidate state commit.
     */
    private void finishComposition() {
        // Flag 2494 is cleared before the compose-drawer early return, so it is reset on both
        // paths.
        if (inputHandler.imeService != null && inputHandler.imeService.softKeyboardView != null) {

            if (inputHandler.imeService.softKeyboardView.handWritingComposeDrawer != null
                    && Global.featureFlags[55]
                    && !Global.featureFlags[56]) {
                inputHandler.imeService.softKeyboardView.handWritingComposeDrawer.dismiss();
            }

            if (inputHandler.getCandState().hasCandidates()) {
                Global.option.setFlag(2494, false);
                if (Global.featureFlags[56]
                        && inputHandler.imeService.softKeyboardView.handWritingComposeDrawer != null) {
                    inputHandler.imeService.softKeyboardView.handWritingComposeDrawer.updateDraw();
                    return;
                }
                if (imeService.getCurrentInputConnection() != null) {
                    imeService.getCurrentInputConnection().finishComposingText();
                }
                inputHandler.getCandState().resetState();
            }

            // Runs whether or not candidates existed, except after the early return.
            if (Global.isComposing) {
                inputHandler.commitPendingText();
            }
        }
    }

    /**
     * Only states 1 and 3 take part. Expanded candidates always capture the move. With no
     * candidates and a down inside the candidate touch rect, a mostly horizontal move returns
     * true. For example, dx 20 and dy 5 goes to the candidates. A mostly vertical move needs the
     * slide threshold and switches touchState to CHINESE_ENG_CANDIDATE, and once in that state
     * further moves keep returning true.
     */
    private boolean shouldTriggerCandidate(int xDelta, int yDelta, int startX, int startY) {
        if ((HandWritingUtils.hwState == 1)
                || (HandWritingUtils.hwState == 3)) {
            if (inputHandler.getCandState().isExpanded()) {
                return true;
            } else if ((!inputHandler.getCandState().hasCandidates())
                    && (imeService.candidateView != null)) {
                Rect candRect = imeService.candidateView.candHandler.getTouchRect();
                if (candRect != null) {
                    if (candRect.contains(startX, startY)) {
                        if ((yDelta >= xDelta) || (yDelta >= adjustSize * 2)) {
                            if (CandHandler.isSlideBeyondThreshold()) {
                                touchState = CHINESE_ENG_CANDIDATE; // switch
                                return true;
                            } else if (touchState == CHINESE_ENG_CANDIDATE) {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Regions 3 and 0 need no cleanup. Region 1 also sets Global.candRefreshFlag to 1 before
     * update.
     */
    private final void applyRegionAction() {
        if (touchRegion == 2) {
            imeService.softKeyboardView.hideTips();
            imeService.softKeyboardView.cancelPendingAction();
            imeService.softKeyboardView.resetTouchState();
            inputHandler.resetRepeatState();
            inputHandler.update();
        } else if (touchRegion == 1) {
            CandHandler.resetMenuState();
            imeService.candidateView.cancelPendingAction();
            imeService.candidateView.candHandler.resetFlags(false, false);
            Global.candRefreshFlag = 1;
            inputHandler.update();
        }
    }

    /**
     * The callback is removed first so run cannot fire after fields are nulled. Popup, handler and
     * flags are then released, and the bus, height and layout registrations made in the
     * constructor are undone.
     */
    @Override
    public final void clean() {
        this.removeCallbacks(this);

        if (popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
        }

        if (eventHandler != null) {
            eventHandler.clean();
            eventHandler = null;
        }
        pendingRepeat = false;
        pendingTap = false;

        imeService = null;
        inputHandler = null;
        keyRects = null;
        excludeRects = null;
        excludeRect = null;
        touchRegion = 0;
        container.clean();

        InnerEventBus.getInstance().unregister(this, CandAreaChangeEvent.class);
        InnerEventBus.getInstance().unregister(this, NavigationEvent.class);

        if (Global.imeService.softKeyboardView != null) {
            Global.imeService.softKeyboardView.removeHeightChangedListener(this);

            if (layoutListener != null) {
                ViewTreeObserver vto = Global.imeService.softKeyboardView
                        .getViewTreeObserver();
                if (vto != null) {
                    vto.removeGlobalOnLayoutListener(layoutListener);
                }
                layoutListener = null;
            }
        }
    }

    /**
     * Removing and re-adding the view applies new params inside the container. The height is the
     * keyboard height minus the top from getInputTop, and that same top becomes the top margin.
     */
    private void relayoutView() {
        container.removeView(this);

        int top = getInputTop();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                Global.getKeyboardWidth(),
                Global.getKeyboardHeight() - top
        );
        lp.topMargin = top;
        setLayoutParams(lp);

        container.addView(this);
    }

    /**
     * hwState is set first because resetWithMode, rebuildTouchRegions and the alpha choice all
     * read it. touchSlop depends on recognition: with screenScale 2, it is 2 at density above 3
     * and 8 otherwise; without recognition it is 4.
     */
    private final void setupForMode(byte state) {
        HandWritingUtils.hwState = state;
        eventHandler.resetWithMode(state);
        Context context = imeService;

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        init(metrics.density, metrics.widthPixels, metrics.heightPixels,
                eventHandler.getBrushWidth());

        this.setHandWriteListener(new HandWriteListener() {
            @Override
            public void onWriteStart() {
            }

            @Override
            public void onWriteEnd() {
                if (HandWritingUtils.isHwRecActive()) {
                    setPopupVisible(false);
                }
            }
        });

        relayoutView();
        container.init();
        boardY = 0;
        pendingRepeat = false;
        pressed = false;
        hasDraw = false;
        pendingTap = false;
        if (eventHandler.recognizeEnabled) {
            if (Global.screenDensity > 3.f) {
                touchSlop = (byte) Global.screenScale;
            } else {
                touchSlop = (byte) (4 * Global.screenScale);
            }
        } else {
            touchSlop = (byte) (2 * Global.screenScale);
        }
        setAdjustSizeByScale(4);
        rebuildTouchRegions();
        eventHandler.clearStrokes(true);

        float alpha;
        // Stroke opacity from recognition-mode bits: bit 1 gives 1.0, bit 4 gives 0xCF/0xFF (about
        // 0.81), and otherwise 0xBB/0xFF (about 0.73).
        alpha = (HandWritingUtils.hwRecMode & 1) != 0 ? 1.0f
                : (float) (((HandWritingUtils.hwRecMode & 4) != 0
                ? 0xCF
                : 0xBB) * 1.0 / 0xFF);

        setStrokeAlpha(alpha);
        setWordFinishDelayTime(eventHandler.getRecognizeDelay());

        // Decode failures are swallowed. A null bitmap returns early after skipPointRate, so the
        // brush bitmap is left as it was.
        Bitmap bm = null;
        try {
            if (eventHandler.recognizeEnabled) {
                bm = HalfHandWritingView.decodeRawBitmap(Global.getAppContext().getResources(),
                        R.raw.brush3);
            } else {
                bm = HalfHandWritingView.decodeRawBitmap(Global.getAppContext().getResources(),
                        R.raw.brush_without_opt);
            }
        } catch (Throwable t) {
        }
        skipPointRate(2);
        if (bm == null) {
            return;
        }
        // The brush image is reduced to its alpha mask and drawn through a SRC_ATOP color filter.
        // The result keeps the brush shape in the handwriting color.
        Bitmap newAlphaBm = bm.extractAlpha();
        Paint paint = new Paint();
        // set anti alias

        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setFilterBitmap(true);
        paint.setDither(true); // 防抖动处理
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColorFilter(new PorterDuffColorFilter(
                HandWritingUtils.getHandWritingColor(), PorterDuff.Mode.SRC_ATOP));
        Bitmap newBm = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
                bm.getConfig());
        Canvas cv = new Canvas(newBm);
        cv.drawBitmap(newAlphaBm, new Matrix(), paint);
        setBrushBitmap(newBm);
    }

    /**
     * PopupWindow.update is needed for the changed touchable flag to reach a popup that is already
     * showing.
     */
    @Override
    public void setTouchable(boolean touchable) {
        if (popWindow != null) {
            popWindow.setTouchable(touchable);
            popWindow.update();
        }
    }

    @Override
    public boolean isVisible() {
        return isShown();
    }

    /**
     * Reports whether a stroke is in progress.
     */
    @Override
    public boolean isCleanPending() {
        return hasDraw;
    }

    @Override
    public void setHasDraw(boolean hasDraw) {
        this.hasDraw = hasDraw;
    }

    /**
     * Skipped in float edit mode or while an active dialog shows. Three layouts exist: before the
     * handwriting file is ready, a keyboard-size popup; with flag 54, a one-pixel strip that is
     * outside-touchable so ACTION_OUTSIDE reaches the interceptor; otherwise the full keyboard
     * size. Each popupY then gets the keymap top added.
     */
    @Override
    public final void setHwMode(byte newState, boolean alertForDownload) {
        if (!Global.isFloatMode()
                || !KeyboardFloatingContainer.getInstance(imeService).isInEditMode()) {
            if (Global.activeDialog == null || !Global.activeDialog.isShowing()) {
                dismissPopups();
                if (popWindow != null) {
                    popupY = 0;
                    popupX = 0;
                    screenState = Global.getKeymapTopY();
                    if (Global.imeService.getCurentState() != null) {
                        candAreaHeight = Global.imeService.getCurentState().getCandAreaHeight();
                    }
                    if (!Global.isHandWritingFileReady()) {
                        popupWidth = Global.keyboardWidth;
                        popupHeight = Global.keyboardHeight;

                        if (Global.isFloatMode()) {
                            popupY = -FloatModeManager.getTop() - popupHeight;
                        } else {
                            popupY = Global.keyboardHeight
                                    + getCandidateViewHeight() - popupHeight;
                        }
                        popWindow.setOutsideTouchable(false);
                    } else if (Global.featureFlags[54]) {
                        popupWidth = Global.keyboardWidth;
                        popupHeight = 1;
                        // For example, with keyboardHeight 600, topOffset 100 and
                        // getKeyboardHeight 700, the strip sits at 600 + 100 - 699 = 1 before the
                        // keymap top is added.
                        popupY = Global.keyboardHeight + getCandidateViewHeight()
                                - (Global.getKeyboardHeight() - popupHeight);
                        if (Global.isFloatMode()) {
                            popupY = 0;
                        }
                        popWindow.setOutsideTouchable(true);
                    } else {
                        popupWidth = Global.getKeyboardWidth();
                        popupHeight = Global.getKeyboardHeight();
                        popupX = 0;

                        if (Global.isFloatMode()) {
                            popupY = -Global.getKeyboardHeight();
                        } else {
                            popupY = Global.keyboardHeight + getCandidateViewHeight()
                                    - popupHeight;
                        }
                        popWindow.setOutsideTouchable(false);
                    }
                    popupY += screenState;
                    // States 3 and 4 wait for the handwriting file. The keyboard view must also be
                    // attached and shown. hwState only switches to newState when the popup is
                    // actually shown or updated.
                    if (((Global.isHandWritingFileReady()) ||
                            !((newState == 3)
                                    || (newState == 4)))
                            && (imeService != null)
                            && (imeService.softKeyboardView != null)
                            && (imeService.softKeyboardView.getWindowToken() != null)
                            && (imeService.softKeyboardView.isShown())
                            ) {
                        try {
                            if (!popWindow.isShowing()) {
                                popWindow.showAtLocation(
                                        imeService.softKeyboardView.getView(),
                                        Gravity.NO_GRAVITY,
                                        popupX,
                                        popupY);
                            }
                        } catch (WindowManager.BadTokenException e) {
                            // just ignore this exception, do not lead to IME crash
                        }
                        HandWritingUtils.hwState = newState;
                        popWindow.update(popupX, popupY, popupWidth, popupHeight);
                        setPopupVisible(false);
                    }
                }

                if (Global.isHandWritingFileReady()) {
                    if (alertForDownload == true) {
                        rebuildTouchRegions();
                        showHwTypeToast();
                    }
                }

                shouldClean = false;
            }
        }
    }

    /**
     * With flag false the container still shows while recognition is inactive and hwState is
     * nonzero. It hides only while recognition is active or the state is 0, and a hidden popup
     * also stops taking touches.
     */
    public void setPopupVisible(boolean flag) {
        if (popWindow != null && popWindow.isShowing()) {
            if (flag
                    || (!HandWritingUtils.isHwRecActive() && HandWritingUtils.hwState != 0)) {
                container.setVisibility(View.VISIBLE);
                setTouchable(true);
            } else {
                container.setVisibility(View.INVISIBLE);
                setTouchable(false);
            }
        }
    }

    private void dismissPopups() {
        if (inputHandler != null) {
            inputHandler.dismissMenuDialog();
        }
        if (Global.activeDialog != null && Global.activeDialog.isShowing()) {
            Global.activeDialog.dismiss();
        }
        if (Global.confirmDialog != null && Global.confirmDialog.isShowing()) {
            Global.confirmDialog.dismiss();
        }
    }

    /**
     * Each hint shows once. Bit 0x01 of option 2485 marks the full-screen hint and bit 0x02 the
     * half-screen one, and the hint text is picked by the stored recognition type.
     */
    private final void showHwTypeToast() {
        if (Global.option != null && imeService != null) {
            String content = null;
            byte hasShown = Global.option.getByte(2485);
            String hwHintMessage[] = imeService.getResources().getStringArray(
                    R.array.hwRecType);
            if (Global.isHwFullScreen) {
                if ((hasShown & 0x01) == 0) {
                    Global.option.setByte(2485, hasShown | 0x01);
                    content = hwHintMessage[ImePref.fullScreenRecType];
                }
            } else if ((hasShown & 0x02) == 0) {
                Global.option.setByte(2485, hasShown | 0x02);
                content = hwHintMessage[ImePref.halfScreenRecType];
            }
            if (content != null) {
                content += imeService.getApplicationContext().getString(
                        R.string.hw_rec_toast);
                ToastUtil.showText(imeService.getApplicationContext(), content,
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Enabled means the popup is showing, so initView and clean both turn it off.
     */
    @Override
    public final boolean isHwEnabled() {
        return popWindow != null && popWindow.isShowing();
    }

    /**
     * Moves the popup to the origin before dismissing it. isHwEnabled reports false until
     * setHwMode shows it again.
     */
    @Override
    public final void initView() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.update(0, 0);
            popWindow.dismiss();
        }
    }

    /**
     * The argument is ignored. It always hides the popup and refreshes the switch without
     * handwriting.
     */
    @Override
    public void setDrawing(boolean isDraw) {
        initView();
        imeService.refreshSwitchWithHW(false);
    }

    @Override
    public final HandWritingEventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * Only state 4 recomputes boardY, and only when both keyboard heights are positive. A visible
     * input bar is subtracted from it.
     */
    @Override
    public final void resize() {
        if ((HandWritingUtils.hwState == 4)) {
            if ((Global.getKeyboardHeight() > 0) && (Global.keyboardHeight > 0)) {
                boardY = getBoardY();
                if (inputHandler.isInputBarShowing() && Global.inputBarHeight > 0) {
                    boardY -= Global.inputBarHeight;
                }
            }
        }
    }

    private final void setAdjustSizeByScale(int scale) {
        adjustSize = (byte) (scale * Global.screenScale);
    }

    /**
     * The first argument is the input-bar height, not boardY. With input bar 50 and candidate area
     * 100, y 30 gives 3, y 120 gives 1 (at most 150), and y 200 gives 2. With input bar 0, the
     * region is 1 up to y 100.
     */
    private byte computeRegion(int boardY, int backHeight, int y) {
        if (boardY > 0 && y <= boardY) {
            touchRegion = 3;
        } else if (backHeight > 0 && y <= boardY + backHeight) {
            touchRegion = 1;
        } else {
            touchRegion = 2;
        }
        return touchRegion;
    }

    /**
     * States 1/3 add the candidate-area height minus the back height, which is 0 whenever both
     * equal topOffset. States 2/4 subtract boardY to make y relative to the board.
     */
    private int adjustYForMode(int y) {
        switch (HandWritingUtils.hwState) {
            case 1:
            case 3:
                y = getCandAreaHeight() + y - getCandidateBackHeight();
                break;
            case 2:
            case 4:
                y -= boardY;
                break;
        }
        return y;
    }

    /**
     * An up while recognition is active hides the popup if the stroke start is marked or no up was
     * fed. An up that never reached the engine also resets the base writing state. The event is
     * then rebuilt for the region fixed at the down.
     */
    private final void dispatchMotion(long downTime, long nowTime,
                                      int originX, int originY, int tstate) {
        if ((MotionEvent.ACTION_UP == tstate)
                && HandWritingUtils.isHwRecActive()) {
            if (eventHandler.isStrokeStart() || !upSeen) {
                setPopupVisible(false);
            }
        }
        if (MotionEvent.ACTION_UP == tstate && !upSeen)
            resetWrite();

        int xbase = originX;
        originY = adjustYForMode(originY);
        if (Global.isFloatMode()
                && (HandWritingUtils.hwState == 4 || HandWritingUtils.hwState == 2)) {
            xbase -= FloatModeManager.getLeft();
        }

        // The input-bar band counts only in state 4 while the bar is visible. It is subtracted
        // from y for the candidate and keyboard targets.
        final int infoHeight = (HandWritingUtils.hwState == 4
                && inputHandler.isInputBarShowing() && Global.inputBarHeight > 0)
                ? Global.inputBarHeight : 0;
        final int inputBarHeight = getCandAreaHeight();
        byte region;
        if (tstate == MotionEvent.ACTION_DOWN) {
            region = computeRegion(infoHeight, inputBarHeight, originY);
        } else {
            region = touchRegion;
            if (tstate == MotionEvent.ACTION_UP) {
                touchRegion = 0;
            }
        }
        if (region == 3) {
            // Input bar coordinates start at coolDownShort. The clamp keeps x from going
            // negative: x 10 with an offset of 30 gives 0.
            xbase = Math.max(0, xbase - Global.coolDownShort);
            MotionEvent ev = MotionEvent.obtain(downTime, nowTime, tstate,
                    xbase, originY, 0);
            inputHandler.inputBarView.dispatchEvent(ev);
        } else if (region == 1) {
            // The two candidate getters both return topOffset, so the non-compact term adds 0. The
            // y passed is originY minus the input-bar band.
            MotionEvent ev = MotionEvent.obtain(
                    downTime,
                    nowTime,
                    tstate,
                    xbase,
                    originY - infoHeight + (ImePref.compactCandBar ? 0 :
                            getCandidateViewHeight() - getCandidateBackHeight()),
                    0
            );
            // With accessibility on, touches become hover events for the candidate view's helper
            // instead of plain dispatch. An IllegalArgumentException from plain dispatch is
            // ignored.
            if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()) {
                dispatchAccessibilityEvent(ev, imeService.candidateView);
            } else {
                if (imeService.getCurentState() != null) {
                    try {
                        imeService.getCurentState().dispatchTouch(ev);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        } else if (region == 2) {
            // Keyboard y excludes both the candidate area and the input-bar band. For example,
            // originY 400 with candidate area 100 and band 0 gives 300.
            originY -= inputBarHeight;
            MotionEvent ev = MotionEvent.obtain(downTime, nowTime, tstate,
                    xbase, originY - infoHeight, 0);
            if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()) {
                dispatchAccessibilityEvent(ev, imeService.softKeyboardView);
            } else {
                imeService.softKeyboardView.dispatchTouchEvent(ev);
            }
        }
    }

    /**
     * In fullscreen, the event goes straight to the keyboard root view. Otherwise nothing is
     * dispatched: an up only schedules run after 100 ms with pendingTap set, and a down has no
     * effect.
     */
    private final void sendSyntheticTouch(int x, int y, int action) {
        MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);

        if (fullscreen) {
            imeService.softKeyboardView.getRootView().dispatchTouchEvent(ev);
        } else {
            if (action == MotionEvent.ACTION_UP) {
                pendingTap = true;
                postDelayed(HandWritingView.this, 100);
            }
        }
    }

    /**
     * The enter-key rect and, when candidates exist, the candidate strip (state 1) or the
     * candidate bounds (state 3) block hits. The first slot containing the point gives the index,
     * and an unset slot ends the search with -1.
     */
    private int findKeyIndex(int x, int y) {
        if ((excludeRect != null) && !excludeRect.isEmpty()
                && excludeRect.contains(x, y)) {
            return -1;
        }
        if (keyRects != null) {
            for (int i = 0; i < keyRects.length; ++i) {
                if (keyRects[i] == null || keyRects[i].isEmpty()) {
                    return -1;
                }
                //考虑区域重叠的情况
                if (HandWritingUtils.hwState == 1
                        && inputHandler.getCandState().hasCandidates()) {
                    if (keyRects[0].contains(x, y)) {
                        return -1;
                    }
                }
                if (HandWritingUtils.hwState == 3
                        && inputHandler.getCandState().hasCandidates()
                        && imeService.candidateView.candHandler != null) {
                    if (imeService.candidateView.candHandler.bounds.contains(x, y)) {
                        return -1;
                    }
                }
                if (keyRects[i].contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns true when any nonempty rect contains the point. If rects exist but none contains it,
     * the result is false. With no nonempty rects, or a null list, it returns true.
     */
    private boolean isPointAllowed(int x, int y) {
        boolean allowed = true;
        if (excludeRects != null) {
            for (int i = 0; i < excludeRects.size(); ++i) {
                Rect rect = excludeRects.get(i);
                if (rect != null && !rect.isEmpty()) {
                    allowed = rect.contains(x, y);
                    if (allowed) {
                        return true;
                    }
                }
            }
        }
        return allowed;
    }

    /**
     * The candidate back height is used as the y offset because key bounds start below the
     * candidate strip.
     */
    private void updateExcludeBelowCandidate() {
        updateExcludeRect(0, getCandidateBackHeight()); // exclude input bar
    }

    private void updateExcludeRect(int xoffset, int yoffset) {
        if (imeService != null && imeService.softKeyboardView != null) {
            KeyMap keymap = imeService.softKeyboardView.keymap;
            if (keymap != null) {
                excludeRect = keymap.getEnterKeyRect();
                if (excludeRect != null) {
                    excludeRect.offset(xoffset, yoffset);
                }
            }
        }
    }

    /**
     * Non-float example: 700 - 600 - 100 = 0, which leaves the keyboard-match branch of
     * handleTouch disabled.
     */
    private short getBoardY() {
        if (Global.isFloatMode()) {
            return (short) (Global.getKeyboardHeight() - FloatModeManager.getTop());
        } else {
            return (short) (Global.getKeyboardHeight() - Global.keyboardHeight - getCandAreaHeight());
        }
    }

    private void refreshBoardY() {
        boardY = getBoardY();
    }

    /**
     * Non-float uses the full width from the candidate area's top down to the bottom. Float mode
     * spans the floating keyboard's left and right edges.
     */
    private void updateBoardRect() {
        if (Global.isFloatMode()) {
            boardRect.left = FloatModeManager.getLeft();
            boardRect.bottom = Global.getKeyboardHeight()
                    - (FloatModeManager.getTop() - Global.keyboardHeight - getCandidateBackHeight());
            boardRect.top = Global.getKeyboardHeight() - FloatModeManager.getTop();
            boardRect.right = FloatModeManager.getRight();
        } else {
            boardRect.left = 0;
            boardRect.bottom = Global.getKeyboardHeight();
            boardRect.top = Global.getKeyboardHeight() - Global.keyboardHeight - getCandAreaHeight();
            boardRect.right = Global.getKeyboardWidth();
        }
    }

    /**
     * Clears all slots and the enter-key exclusion, then fills them for the current hwState.
     * States with other values leave them empty.
     */
    private final void rebuildTouchRegions() {
        if (keyRects != null) {
            Arrays.fill(keyRects, null);
            excludeRect = null;
            int offset = 0;
            switch (HandWritingUtils.hwState) {
                case 1:
                    // tempRects keeps copies of the writing-key rects. Their overlaps with every
                    // other key go into excludeRects, so a down on a shared edge does not start
                    // drawing.
                    Rect[] tempRects = new Rect[keyRects.length];
                    excludeRects = new ArrayList<Rect>();
                    if (getCandidateBackHeight() > 0) {
                        keyRects[0] = new Rect(0, 0, Global.getKeyboardWidth(),
                                getCandidateBackHeight());
                        excludeRects.add(keyRects[0]);
                        offset = 1;
                    }
                    if (imeService != null
                            && imeService.softKeyboardView != null) {
                        KeyMap kmk = imeService.softKeyboardView.keymap;
                        if (kmk != null && kmk.keys != null) {
                            for (int i = 0; i < kmk.keys.length; ++i) {
                                KeyParam key = kmk.keys[i];
                                final int status = KeyMap.getKeyActionCode(key,
                                        (byte) 2);
                                // Matching keys fill the slots after the candidate strip, in key
                                // order. Keys beyond the fourth slot are skipped.
                                if ((key != null)
                                        && (status == 983093)
                                        && (offset < keyRects.length)) {
                                    keyRects[offset] = new Rect(key.hitBounds);
                                    keyRects[offset
                                            ++].offset(
                                                    0,
                                                    getCandidateBackHeight());
                                    tempRects[offset - 1] = new Rect(
                                            key.hitBounds);
                                    tempRects[offset - 1].offset(
                                            0,
                                            getCandidateBackHeight());
                                }
                            }
                            for (int i = 0; i < kmk.keys.length; ++i) {
                                KeyParam key = kmk.keys[i];
                                final int status = KeyMap.getKeyActionCode(key,
                                        (byte) 2);
                                if ((key != null)
                                        && (status != 983093)) {
                                    Rect tkey = new Rect(key.hitBounds);
                                    tkey.offset(0, getCandidateBackHeight());
                                    for (int j = 0; j < tempRects.length; ++j) {
                                        if ((tempRects[j] != null)
                                                && !tempRects[j].isEmpty()
                                                && Rect.intersects(tkey,
                                                tempRects[j])) {
                                            Rect tRect = new Rect(tempRects[j]);
                                            tRect.intersect(tkey);
                                            excludeRects.add(tRect);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    updateExcludeBelowCandidate(); // exclude input bar
                    break;
                case 2:
                case 4:
                    // States 2 and 4 split the board into quadrants: width 1080 and height 700
                    // give slot 0 as (0,0,540,350) and slot 3 as (540,350,1080,700).
                    keyRects[0] = new Rect(0, 0, Global.getKeyboardWidth() >> 1,
                            Global.getKeyboardHeight() >> 1);
                    keyRects[1] = new Rect(0, Global.getKeyboardHeight() >> 1,
                            Global.getKeyboardWidth() >> 1,
                            Global.getKeyboardHeight());
                    keyRects[2] = new Rect(Global.getKeyboardWidth() >> 1, 0,
                            Global.getKeyboardWidth(),
                            Global.getKeyboardHeight() >> 1);
                    keyRects[3] = new Rect(Global.getKeyboardWidth() >> 1,
                            Global.getKeyboardHeight() >> 1,
                            Global.getKeyboardWidth(), Global
                            .getKeyboardHeight());
                    // The fullscreen flag is refreshed here. It decides whether sendSyntheticTouch
                    // dispatches to the root view.
                    fullscreen = imeService != null ? imeService.isFullscreenMode()
                            : false;

                    refreshBoardY();
                    // State 2 places both corner rects at half of boardY.
                    if (HandWritingUtils.hwState == 2) {
                        int y = boardY >> 1;
                        container.setRectLt(y);
                        container.setRectRt(y);
                        eventHandler.clearStrokes(false);
                    }
                    if (boardRect != null) {
                        updateBoardRect();
                    }
                    break;
                // State 3 uses quadrants over the top three quarters of the hand board: height 800
                // gives rows 0 to 400 and 400 to 600.
                case 3:
                    int height = getKeyHandBoardH();
                    keyRects[0] = new Rect(0, 0, Global.getKeyboardWidth() >> 1, height >> 1);
                    keyRects[1] = new Rect(Global.getKeyboardWidth() >> 1, 0,
                            Global.getKeyboardWidth(), height >> 1);
                    keyRects[2] = new Rect(0, height >> 1, Global.getKeyboardWidth() >> 1, height * 3 >> 2);
                    keyRects[3] = new Rect(Global.getKeyboardWidth() >> 1,
                            height >> 1, Global.getKeyboardWidth(), height * 3 >> 2);
                    updateExcludeBelowCandidate(); // exclude input bar
                    break;
            }
        }
    }

    /**
     * Keyboard type 2 uses only the topOffset height. A positive miniMapMode takes the mini map's
     * bottom off the full height.
     */
    private int getKeyHandBoardH() {
        if (Global.keyboardType == 2) {
            return Global.topOffset;
        } else if (Global.miniMapMode <= 0) {
            return Global.keyboardHeight + Global.topOffset;
        } else {
            return Global.keyboardHeight + Global.topOffset - MiniMapManager.getBottom();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setHwController(IHwController hwController) {
    }

    @Override
    public void setOnDrawStateChangeListener(IHwDrawStateChangeListener l) {
    }

    @Override
    public void onAttached(HandWritingComposeDrawer drawer) {
    }

    @Override
    public void onDetached(HandWritingComposeDrawer drawer) {
    }

    /**
     * With accessibility on, hover enter, move and exit are replayed as down, move and up on a
     * copy, and the copy is recycled. The result is always handled.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        boolean handled = true;
        if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()) {
            final int action = event.getAction();
            event = AccessibilityUtil.copyEvent(event);
            switch (action) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    event.setAction(MotionEvent.ACTION_DOWN);
                    onTouchEvent(event);
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    event.setAction(MotionEvent.ACTION_MOVE);
                    onTouchEvent(event);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    event.setAction(MotionEvent.ACTION_UP);
                    onTouchEvent(event);
            }
            event.recycle();
        } else {
            handled = super.onHoverEvent(event);
        }
        return handled;
    }

    /**
     * Changes the action of the given event in place to the hover form. Below SDK 14 nothing is
     * dispatched.
     */
    public void dispatchAccessibilityEvent(MotionEvent event,
                                           IAccessibilityView dispatcher) {
        if (RomUtil.isSdkAtLeast14()) {
            int action = event.getAction();
            // transform action to hoverEvent action
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    event.setAction(MotionEvent.ACTION_HOVER_ENTER);
                    break;
                case MotionEvent.ACTION_UP:
                    event.setAction(MotionEvent.ACTION_HOVER_EXIT);
                    break;
                case MotionEvent.ACTION_MOVE:
                    event.setAction(MotionEvent.ACTION_HOVER_MOVE);
                    break;
            }
            dispatcher.handleAccessibilityEvent(dispatcher.getView(), dispatcher.getHelper(), event);
        }
    }

    private int getCandidateViewHeight() {
        return Global.topOffset;
    }

    private int getCandidateBackHeight() {
        return Global.topOffset;
    }

    /**
     * The cached candAreaHeight applies while search, voice entrance or a keyboard panel is
     * active. Otherwise the value is topOffset.
     */
    @Override
    public int getCandAreaHeight() {
        if (Global.imeService.isSearchServiceOn()
                || Global.imeService.isVoiceEnranceOn()
                || (Global.imeService.softKeyboardView != null
                && Global.imeService.softKeyboardView.isPanelShown())) {
            return candAreaHeight;
        } else {
            return Global.topOffset;
        }
    }

    @Override
    public void setShowing(boolean showing) {
        if (container != null) {
            container.refreshLabel(showing);
        }
    }

    @Override
    public void setIsFromHw(byte isFromHw) {
    }

    @Override
    public byte getIsFromHw() {
        return 0;
    }

    @Override
    public void setShouldClean(boolean shouldClean) {
        this.shouldClean = shouldClean;
    }

    @Override
    public void setHwGestureTouchListener(IHWGestureTouchListener listener) {
    }

    @Override
    public void onEvent(IEvent event) {
        if (event instanceof CandAreaChangeEvent) {
            onCandAreaChanged((CandAreaChangeEvent) event);
        } else if (event instanceof NavigationEvent) {
            onNavigation((NavigationEvent) event);
        }
    }

    /**
     * Regions and the keymap top are refreshed on every change, and a showing popup is
     * repositioned unless panelType is 0. Relayout happens only when the height actually differs.
     */
    private void onCandAreaChanged(CandAreaChangeEvent event) {
        int lastHeight = candAreaHeight;
        candAreaHeight = event.getArea();
        rebuildTouchRegions();
        screenState = Global.getKeymapTopY();
        if (popWindow != null && popWindow.isShowing()) {
            if (imeService.inputStat.panelType != 0) {
                setHwMode(HandWritingUtils.hwState, false);
                postInvalidate();
            }
        }
        if (lastHeight != candAreaHeight) {
            onBoardChanged();
        }
    }

    /**
     * Needs the keyboard view and its container. The container's mask view is refreshed after
     * relayout.
     */
    private void onBoardChanged() {
        if (((Global.imeService.softKeyboardView != null)
                && (Global.imeService.softKeyboardView.getContainer() != null))) {
            relayoutView();
            container.refreshMaskView();
        }
    }

    /**
     * Follows the same three cases as setHwMode, but the last case branches on panelType. It also
     * refreshes candAreaHeight as a side effect. Outside float mode the default panel branch
     * yields 0, so the result is just the keymap top.
     */
    private int getInputTop() {
        int keymapTop = Global.getKeymapTopY();
        if (Global.imeService.getCurentState() != null) {
            candAreaHeight = Global.imeService.getCurentState().getCandAreaHeight();
        }
        int _y;
        if (!Global.isHandWritingFileReady()) {
            short fontHeight = (short) Global.keyboardHeight;
            if (Global.isFloatMode()) {
                _y = -FloatModeManager.getTop() - fontHeight;
            } else {
                _y = Global.keyboardHeight + getCandidateViewHeight() - fontHeight;
            }
        } else if (Global.featureFlags[54]) {
            _y = Global.keyboardHeight + getCandidateViewHeight()
                    - (Global.getKeyboardHeight() - 1);
            if (Global.isFloatMode()) {
                _y = 0;
            }
        } else {
            switch (Global.imeService.inputStat.panelType) {
                case 2:
                case 4:
                    int height1 = Global.getKeyboardHeight();
                    if (Global.isFloatMode()) {
                        _y = -Global.getKeyboardHeight();
                    } else {
                        _y = Global.keyboardHeight + getCandidateViewHeight() - height1;
                    }
                    break;
                default:
                    int height = Global.keyboardHeight + getCandidateBackHeight();
                    if (Global.isFloatMode()) {
                        _y = -FloatModeManager.getTop();
                    } else {
                        _y = Global.keyboardHeight + getCandidateViewHeight() - height;
                    }
                    break;
            }
        }
        return _y + keymapTop;
    }

    /**
     * Returns the soft keyboard view's token instead of this view's own.
     */
    @Override
    public IBinder getWindowToken() {
        return imeService.softKeyboardView.getWindowToken();
    }

    /**
     * Only in float mode, with the file ready, flag 54 off and panelType other than 2 or 4, is the
     * left inset nonzero.
     */
    private int getInputLeft() {
        int left = 0;
        if (Global.isHandWritingFileReady()
                && !Global.featureFlags[54]) {
            switch (Global.imeService.inputStat.panelType) {
                case 2:
                case 4:
                    break;
                default:
                    if (Global.isFloatMode()) {
                        left = FloatModeManager.getLeft();
                    }
                    break;
            }
        }
        return left;
    }

    private int getInputRight() {
        int right = Global.keyboardRight;
        if (Global.isFloatMode()) {
            right = FloatModeManager.getRight();
        }
        return right;
    }

    /**
     * One-shot: if composition was on, it is switched off and the bd/fh character buffers are
     * dropped. The flag is cleared either way.
     */
    @Override
    public void updateLayout() {
        if (shouldClean) {
            if (Global.imeService.keymapState.compositionOn) {
                Global.imeService.keymapState.compositionOn = false;
                Global.imeService.softKeyboardView.setHandWritingEnabled(false);
                Global.bdChars = null;
                Global.fhChars = null;
            }
            shouldClean = false;
        }
    }

    @Override
    public void onHeightChanged() {
        this.onBoardChanged();
    }

    /**
     * Only marks the refresh; the global layout listener repositions the popup on the next layout
     * pass.
     */
    private void onNavigation(NavigationEvent event) {
        needRefresh = true;
    }
}
