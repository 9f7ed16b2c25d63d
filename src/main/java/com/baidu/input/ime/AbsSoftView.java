/*
 * Provides the shared touch, long-press and drawing behaviour for the input method's soft views;
 * concrete views supply onPaint and optional hooks such as getPendingKey, getRepeatCode and
 * onRepeatKey. dispatchTouchEvent screens each event against service state and open popups, feeds
 * it to a pointer handler, records a finger-trail ring buffer, may route it to the handwriting
 * view, and then hands it to onTouchEvent. draw calls onPaint, paints the trail, schedules the
 * next trail frame through advanceTrail, and dims the view in float mode. A long press works in
 * two steps: schedulePendingKey sets keymapState.symbolMode and posts this view as a Runnable, and
 * run later acts on the key. Much of the state is static and shared by every instance, including
 * the trail buffer, pendingKey, delayedAction and the mini-map button rectangles and bitmaps, so
 * initLineStyle, initMiniMapBar, release and cancelPendingAction affect all views.
 */
package com.baidu.input.ime;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.ServiceLocator3;
import com.baidu.StatsReporter;
import com.baidu.ThemeColors;
import com.baidu.aiboard.ImeService;
import com.baidu.facemoji.keyboard.external.KeyboardExt;
import com.baidu.input.R;
import com.baidu.input.accessibility.AccessibilityHelper;
import com.baidu.input.accessibility.IAccessibilityView;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.cand.CandidateView;
import com.baidu.input.ime.editor.DeleterDialog;
import com.baidu.input.ime.editor.popupdelegate.MoreEmojiIconDisplayDelegate;
import com.baidu.input.ime.editor.popupdelegate.SmartReplyHintDelegate;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.FloatPaint;
import com.baidu.input.ime.handwriting.HandWritingFactory;
import com.baidu.input.ime.keymap.AbsKeymapView;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.anim.KeyboardAnimationUtil;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.params.util.SkinAnimationUtil;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.ime.render.util.RenderUtils;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.ime.view.InputContainerView;
import com.baidu.input.noti.ForceUpdateManager;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

public abstract class AbsSoftView extends AbsKeymapView implements
    IAccessibilityView, Runnable {
    /**
     * Values for touchState. STATE_MOVING is OR-ed in on release, so a pressed state (1) becomes
     * 3, which is the same value as STATE_LIST tested by the sub-list movement methods.
     */
    private static final byte STATE_EMPTY = 0;
    private static final byte STATE_PRESSED = 1;
    private static final byte STATE_MOVING = 2;
    private static final byte STATE_LIST = 3;
    /**
     * Trail colour set by initLineStyle; while it is zero, drawTrail draws nothing.
     */
    private static int lineColor;
    // CHECKSTYLE:OFF
    protected static short delayedAction;
    /**
     * When run finds this set, it clears it and opens the deleter dialog's options; a move past
     * the touch threshold and cancelPendingAction both clear it first.
     */
    protected static boolean dismissPending;
    // CHECKSTYLE:ON
    protected boolean inputEnabled = true;
    /**
     * Pressed flags for the mini-map buttons: slots 0 to 2 follow the BUTTON_INDEX constants, slot
     * 3 holds the preview-switch state; initMiniMapBar allocates five slots.
     */
    protected static boolean[] buttonPressed;
    public InputEventHandler inputHandler;
    protected InputCodeHandler codeHandler;
    public KeymapMac keymapState;
    public InputStatMac inputStat;
    protected CandState candState;
    /**
     * Filled by canvas.getClipBounds in draw and reused by drawFloatAlpha as the clip to restore
     * before dimming.
     */
    protected Rect clipRect = new Rect();
    protected SinglePointerHandler pointerHandler;
    /**
     * Decides the pointer handler type (side 1 gets the multi-pointer one), triggers the
     * relocation of up events for side 2, and is compared with activeSide to see which view owns
     * the trail and a scheduled long press.
     */
    protected byte side;
    protected byte touchState;
    public boolean hasSubList;
    /**
     * pendingCommit and pendingDelete are reported together by isComposing; the constructor starts
     * both false.
     */
    protected boolean attached, pendingCommit, pendingDelete, visibleFlag;
    protected SubList subList;
    /**
     * Night-mode value used when the mini-map bitmaps were last decoded; loadButtonBitmaps reloads
     * them when ImePref.nightMode no longer matches.
     */
    protected boolean lastNightMode;
    public DeleterDialog deleterDialog;
    /**
     * Becomes true once a move passes the threshold and false on ACTION_UP; before the first move
     * the threshold is doubled moveThreshold, afterwards touchSlop.
     */
    private boolean touchActive = false;

    /**
     * Takes its handlers and state machines from the service, so the service must already hold
     * inputEventHandler, keymapState and inputStat. createPointerHandler runs last, after side has
     * been stored, because it chooses the handler from side.
     */
    public AbsSoftView(ImeService service, byte side,
                       InputContainerView container) {
        super(container);
        this.side = side;
        inputHandler = service.inputEventHandler;
        candState = inputHandler.getCandState();
        keymapState = service.keymapState;
        inputStat = service.inputStat;
        codeHandler = ImeService.inputCodeHandler;
        pendingCommit = false;
        pendingDelete = false;
        attached = false;
        createPointerHandler();
    }

    /**
     * Static flag raised when advanceTrail asks to hold the trail; run clears it and calls
     * postInvalidate, so the redraw happens after the 127 ms delay posted in draw.
     */
    private static boolean pendingInvalidate;

    /**
     * Paints nothing unless the view is attached and canvas.getClipBounds reports a non-empty
     * clip. Order: subclass content, then the trail on top, then an event post, then the
     * float-mode dimming over everything.
     */
    @Override
    public final void draw(Canvas canvas) {
        if (attached && canvas.getClipBounds(clipRect)) {
            onPaint(canvas);
            boolean needDrawLine;
            // The trail is drawn only when flinging is allowed (or inputStat is missing) and the
            // candidate bar is not expanded; with no input handler at all it is drawn.
            if (Global.imeService.inputEventHandler != null) {
                boolean bd = (Global.imeService.inputEventHandler.inputStat != null)
                        ? Global.imeService.inputEventHandler.inputStat.isFlingAllowed()
                        : true;
                bd = bd && !Global.imeService.inputEventHandler.getCandState()
                        .isExpanded();
                needDrawLine = bd;
            } else {
                needDrawLine = true;
            }

            // Only the view whose side matches activeSide draws the shared trail. advanceTrail
            // returning 1 means the trail just lost a point, so another frame follows in 31 ms; 2
            // means the trail is still being held, so run is rescheduled in 127 ms to request the
            // next frame.
            if (ImePref.key66Enabled && needDrawLine && (activeSide == side)) {
                drawTrail(canvas, linePaint);
                switch (advanceTrail()) {
                    case 1:
                        postInvalidateDelayed(31L);
                        break;
                    case 2:
                        pendingInvalidate = true;
                        removeCallbacks(this);
                        postDelayed(this, 127L);
                        break;
                    default:
                        break;
                }
            }

            // Posted on every successful paint, whether or not a trail was drawn.
            InnerEventBus.getInstance().post(new AbsSoftUpdateEvent());

            // after drawing, dim the view in float mode
            drawFloatAlpha(canvas);
        }
    }

    /**
     * Draws a translucent layer over this view in float mode.
     */
    private void drawFloatAlpha(Canvas canvas) {
        // fullScreenSearch is read as an alpha value: 0xff leaves the view as is. The clip is
        // reset first because drawTrail may have replaced it.
        if (shouldApplyFloatAlpha() && Global.isFloatMode() && FloatModeManager.fullScreenSearch() != 0xff) {
            RenderUtils.clipCanvas(canvas, clipRect, 0, 0, getWidth(), getHeight());
            // Porter-Duff XOR with a black source of alpha a scales the view's alpha by (1 − a).
            // Example: fullScreenSearch 0xCC gives 0x33, colour 0x33000000, so an opaque pixel
            // ends near alpha 0.8.
            int jiaquNum = 0xff - FloatModeManager.fullScreenSearch();
            canvas.drawColor(jiaquNum << 24, PorterDuff.Mode.XOR);
        }
    }

    /**
     * if should apply float alpha upon this view
     */
    protected boolean shouldApplyFloatAlpha() {
        // Hook that subclasses override to return false and keep their content undimmed in float
        // mode.
        return true;
    }

    /**
     * Hook called for each event that passes the force-update check, just before the pointer
     * handler records it.
     */
    public void onPreTouch(MotionEvent event) {

    }


    /**
     * Hit test against the candidate bar.
     */
    private boolean hitTestCandidate(MotionEvent event) {
        // Uses this event's view-local coordinates against the candidate handler's icons; false
        // when no candidate view exists.
        if (Global.imeService.candidateView != null) {
            return Global.imeService.candidateView.candHandler.isIconHit((int) event.getX(), (int) event.getY());
        }
        return false;
    }

    /**
     * Returns true for almost every event, so the view keeps the gesture even when nothing is done
     * with it. The result of onTouchEvent, or of the handwriting view, is returned only for events
     * that reach the end of the method.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (Global.imeService.isServiceInitialFinished()) {
            KeyboardAnimationUtil.onTouchDown(event);
            // The idle timer sees touches only while no keymap popup is shown.
            if ((Global.keymapPopupView == null) || (!Global.keymapPopupView.isShowing())) {
                ServiceLocator3.getIdleTimer().onTouch(event);
            }
            MoreEmojiIconDisplayDelegate.sSkipAnimation = false;

            // A down event on an open emoji popup closes it and blocks it from reopening during
            // this touch; otherwise reopening is allowed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (MoreEmojiIconDisplayDelegate.isShowing()) {
                    MoreEmojiIconDisplayDelegate.dismissIfShowing();
                    MoreEmojiIconDisplayDelegate.canShow = false;
                } else {
                    MoreEmojiIconDisplayDelegate.canShow = true;
                }
            }

            if (Global.isFloatMode()) {
                FloatPaint.onTouch();
            }

            // Any event closes a shown draggable popup. A hit on the candidate icon while the
            // smart-reply hint is up sets the guide flag unless the smart reply is already shown,
            // and a shown smart reply is reset when the event misses that icon.
            if ((Global.keymapPopupView != null) && (Global.keymapPopupView.isShowing())
                    && Global.keymapPopupView.getPopupHandler() != null
                    && Global.keymapPopupView.getPopupHandler().isDraggable()) {
                if (Global.keymapPopupView.getPopupHandler() instanceof SmartReplyHintDelegate
                        && hitTestCandidate(event)) {
                    if (!LogoAnimManager.getInstance().isSmartReplyShown()) {
                        SmartReplyManager.getInstance().setGuideFlag(true);
                    }
                }
                Global.keymapPopupView.dismiss();
                if (LogoAnimManager.getInstance().isSmartReplyShown()
                        && !hitTestCandidate(event)) {
                    LogoAnimManager.getInstance().resetSmartReply();
                }
            }

            // While input is blocked or the view is detached, events are consumed without reaching
            // the pointer handler or onTouchEvent.
            if ((!Global.inputBlocked) && (attached)) {
                // If the force-update prompt opens, the event is swallowed.
                if (ForceUpdateManager.tryShowForceUpdate(getContext())) {
                    return true;
                }
                onPreTouch(event);
                pointerHandler.onPointerDown(event);

                // activePointers is used as the index of the pointer whose down and move points
                // are read; invalid indexes or missing points end the method with true.
                int pointerIndex = pointerHandler.activePointers;
                Point downPoint = pointerHandler.getDownPoint(pointerIndex);
                Point movePoint = pointerHandler.getMovePoint(pointerIndex);

                if ((downPoint != null) && (movePoint != null)
                        && (!pointerHandler.isInvalidIndex(pointerIndex))) {
                    int x = downPoint.x;
                    int y = downPoint.y;
                    int currentX = movePoint.x;
                    int currentY = movePoint.y;
                    int motionAction = pointerHandler.action;
                    // While the keymap is playing, every touch that acceptsTouchAt allows is
                    // swallowed.
                    if ((keymapState.isPlaying()) && (acceptsTouchAt(x, y))) {
                        return true;
                    }

                    boolean bool = false;
                    switch (motionAction) {
                        case MotionEvent.ACTION_DOWN:
                            pointerHandler.onPointerEnd(event);
                        // ACTION_DOWN falls through into this ACTION_POINTER_DOWN case after
                        // ending the previous pointer track. So the first finger and any later
                        // finger both restart the trail and pause the candidate skin animation.
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // thres is used only in the default (move) case below.
                            int thres;
                            Global.option.addCount(1911);
                            touchState = STATE_PRESSED;
                            if (ImePref.key66Enabled) {
                                activeSide = side;
                                // Twenty ints hold ten x/y pairs, enough for the widest trail:
                                // trailWidth is at most 10 (8 + 2 at scale 1.5 or more). A new
                                // press restarts the trail with one point, so drawTrail waits for
                                // a second point.
                                if (trailPoints == null) {
                                    trailPoints = new int[20];
                                }
                                trailPoints[0] = x;
                                trailPoints[1] = y;
                                trailIndex = 0;
                                trailCount = 1;
                                trailFrames = 0;
                            }

                            /* Pause candidate bar skin animation */
                            if (Global.imeService.candidateView != null) {
                                SkinAnimationUtil sau =
                                        Global.imeService.candidateView
                                                .skinAnimation;
                                if (sau.isAnimationEnabled()) {
                                    removeCallbacks(sau);
                                    sau.pause();
                                }
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            // Setting trailFrames to trailWidth makes every following advanceTrail
                            // call drop a point, so the trail fades out one point per frame after
                            // the finger lifts.
                            touchState |= STATE_MOVING;
                            trailFrames = trailWidth;
                            if (motionAction == MotionEvent.ACTION_UP) {
                                touchActive = false;
                            }
                            // For side 2 outside soft-keyboard mode the event is moved to the
                            // pointer's current position before onTouchEvent sees it.
                            if ((!Global.isSoftKeyboardMode())
                                    && (side == 2)) {
                                event.setLocation(currentX,
                                        currentY);
                            }
                            break;
                        default:
                            // Example: with moveThreshold 10 the first move must pass 20 pixels
                            // unless slide mode is on; later moves only need touchSlop. Moves
                            // below the threshold return here, so neither onTouchEvent nor
                            // onPointerMove sees them.
                            if ((!touchActive) && (!keymapState.slideMode)) {
                                thres = Global.moveThreshold << 1;
                            } else {
                                thres = touchSlop;
                            }
                            if (!pointerHandler.exceedsThreshold(thres)) {
                                return true;
                            }

                            // Passing the threshold cancels a pending sub-list long press and a
                            // pending deleter-dialog display.
                            touchActive = true;
                            listKeyPending = false;
                            dismissPending = false;
                            if (ImePref.key66Enabled) {
                                // trailWidth + 1 makes the next advanceTrail call return 2 (one
                                // frame held, re-run after 127 ms); later calls drop a point each,
                                // so a resting finger leaves the trail briefly before it fades.
                                trailFrames = (trailWidth + 1);
                                // trailIndex walks a ring of trailWidth points: with width 8,
                                // index 7 wraps to 0 and overwrites the oldest pair. trailCount
                                // stops growing at trailWidth.
                                trailIndex = (byte) (trailIndex + 1);
                                if (trailIndex >= trailWidth) {
                                    trailIndex = 0;
                                }

                                int i = trailIndex << 1;
                                trailPoints[(i + 0)] = x;
                                trailPoints[(i + 1)] = y;
                                if (trailCount < trailWidth) {
                                    trailCount = (byte) (trailCount + 1);
                                }
                            }
                            break;
                    }

                    // Routes the event to the handwriting view only in float mode below API 26,
                    // with modified handwriting on, for keyboard or candidate views, and for
                    // handwriting type 1 or 2.
                    if (Global.isFloatMode() && !RomUtil.isSdkAtLeast26()
                            && Global.imeService.softKeyboardView.handWritingView != null) {
                        if ((HandWritingFactory.useModifiedHandWriting())
                                && (this instanceof SoftKeyboardView || this instanceof CandidateView)
                                && ((1 == Global.imeService.inputStat.getHandwritingType()) || (2 == Global.imeService.inputStat.getHandwritingType()))) {
                            // getIsFromHw value 2 is left alone here; any other value becomes 1,
                            // and only a value of 1 lets the event through below.
                            if (2 != Global.imeService.softKeyboardView.handWritingView
                                    .getIsFromHw()) {
                                Global.imeService.softKeyboardView.handWritingView
                                        .setIsFromHw((byte) 1);
                            }

                            if (Global.imeService.softKeyboardView.handWritingView != null
                                    && (1 == Global.imeService.softKeyboardView.handWritingView
                                    .getIsFromHw())) {
                                MotionEvent ev = null;
                                // Type 1 gets a copy shifted by Global.topOffset; type 2 gets the
                                // event itself. The copy is recycled after dispatch because it
                                // came from the MotionEvent pool.
                                if (1 == Global.imeService.inputStat.getHandwritingType()) {
                                    ev = copyEventWithOffset(event);
                                } else {
                                    ev = event;
                                }

                                bool = Global.imeService.softKeyboardView.handWritingView
                                        .dispatchKeyboardTouchEvent(ev);
                                if (ev != event) {
                                    ev.recycle();
                                }
                                // A value of 2 left after dispatch is turned back to 1.
                                if (Global.imeService.softKeyboardView.handWritingView != null) {
                                    if (2 == Global.imeService.softKeyboardView.handWritingView
                                            .getIsFromHw()) {
                                        Global.imeService.softKeyboardView.handWritingView
                                                .setIsFromHw((byte) 1);
                                    }
                                }
                            }
                        }
                    }

                    // onTouchEvent runs only when the handwriting view did not consume the event.
                    if (!bool) {
                        bool = onTouchEvent(event);
                    }

                    // Runs for every event that reached this point, after the subclass has handled
                    // it.
                    pointerHandler.onPointerMove(event);
                    return bool;
                }
                return true;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Builds a new event through MotionEvent.obtain with every pointer copied. It shifts y down by
     * Global.topOffset only when this is a SoftKeyboardView. The original event is left
     * unchanged.
     */
    public final MotionEvent copyEventWithOffset(
            MotionEvent event) {
        int pointerCount = event.getPointerCount();
        MotionEvent.PointerCoords pointerCoords[] = new MotionEvent.PointerCoords[pointerCount];

        for (int j = 0; j < pointerCount; j++) {
            pointerCoords[j] = new MotionEvent.PointerCoords();
            event.getPointerCoords(j, pointerCoords[j]);
            if (this instanceof SoftKeyboardView) {
                pointerCoords[j].y += (float) Global.topOffset;
            }
        }
        
        MotionEvent.PointerProperties pointerProperties[] = new MotionEvent.PointerProperties[pointerCount];
        for (int k = 0; k < pointerCount; k++) {
            pointerProperties[k] = new MotionEvent.PointerProperties();
            event.getPointerProperties(k, pointerProperties[k]);
        }
        
        // The returned event comes from MotionEvent's pool; the caller owns it and must recycle
        // it, as dispatchTouchEvent does when the copy differs from the original.
        return MotionEvent.obtain(
            event.getDownTime(), 
            event.getEventTime(), 
            event.getAction(), 
            event.getPointerCount(), 
            pointerProperties,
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

    /**
     * Runs from the delayed posts of draw (127 ms), schedulePendingKey (450 or 500 ms) and the
     * repeat methods (63 ms). It waits for the core thread first, and clears each flag before
     * acting on it so that a later post does not repeat the work.
     */
    @Override
    public final void run() {
        inputHandler.waitForCoreThread();
        if (pendingInvalidate) {
            pendingInvalidate = false;
            postInvalidate();
        }
        if (dismissPending) {
            dismissPending = false;
            if (deleterDialog != null) {
                deleterDialog.showOptions();
            }
        }
        // getRepeatCode returns 0 by default, so only subclasses that override it ever act here.
        if (delayedAction > 0) {
            if (delayedAction == getRepeatCode()) {
                Global.needsRedraw = true;
                if (this instanceof CandidateView) {
                    CandHandler ch = ((CandidateView) this).candHandler;
                    int menuIndex = ch.getPressedMenuIndex();
                    // With no pressed menu entry the method returns at once, leaving delayedAction
                    // set and skipping the long-press handling below.
                    if (menuIndex < 0) {
                        return;
                    }
                    // The icon whose code is 3845 switches the candidate bar into highlighted
                    // slide handling at that entry.
                    if (ch.getIconCode(menuIndex) == 3845) {
                        CandidateView cv = ((CandidateView) this);
                        CandState cs = cv.inputHandler.getCandState();
                        cs.setHighlighted(true);
                        cv.candHandler.updateHighlightRect(menuIndex);
                        cv.ensureSlideHandler();
                        invalidate();
                    }
                    // With a search icon present, menu entries 1 and 2 are highlighted and
                    // recorded; the last stats byte is 2 for entry 1 and 3 for entry 2.
                    if (FLauncherManager.getInstance().containsSearchIcon()) {
                        ((CandidateView) this).candHandler.resetSelection();
                        if (menuIndex == 1 || menuIndex == 2) {
                            ((CandidateView) this).candHandler.updateHighlightRect(menuIndex);
                            if (menuIndex == 1) {
                                Stats.of(StatsReporter.class).recordByte(
                                        (byte) 4,
                                        (byte) 3,
                                        (byte) 2);
                            } else {
                                Stats.of(StatsReporter.class).recordByte(
                                        (byte) 4,
                                        (byte) 3,
                                        (byte) 3);
                            }
                        }
                    }
                }
            }
            delayedAction = 0;
        }
        // Long-press work runs only in the view that scheduled it (activeSide) and only while
        // symbolMode is still set; cancelPendingAction or a finished action clears symbolMode.
        if ((activeSide == side) && (keymapState.symbolMode)) {
            // Sub-list long press: input type 50 centres the sub-list on the touch; otherwise,
            // with no active editor, key 106 is sent. With an active editor it falls through to
            // the key check.
            if (listKeyPending) {
                listKeyPending = false;
                if (inputStat.inputType == 50) {
                    keymapState.symbolMode = false;
                    subList.setCenterOnTouch(true);
                    inputHandler.update();
                    return;
                }
                if (!inputStat.isEditorActive()) {
                    Stats.of(StatsReporter.class).recordByte(
                            (byte) 9, 
                            (byte) 3,
                            (byte) 0);
                    keymapState.symbolMode = false;
                    inputHandler.handleKey(106);
                    return;
                }
            }
            // The key under the finger now is compared by identity with the key recorded at
            // schedule time, so moving to another key cancels the long press.
            KeyParam keyParam = getPendingKey();
            if (keyParam == null) {
                keymapState.symbolMode = false;
            } else {
                // On switchable keymaps only a touch of type 2 triggers handleKeyboardKey;
                // anything else ends the long press.
                if ((Global.isKeymapSwitchable()) && (keyParam == pendingKey)) {
                    if ((KeyMap.currentAction.touchType == 2)) {
                        handleKeyboardKey(keyParam);
                    } else {
                        keymapState.symbolMode = false;
                    }
                } else if ((keyParam == pendingKey)
                        && (KeyMap.currentAction.touchType == 2)) {
                    // A key whose textValueId is 983076 starts the repeat loop, which posts this
                    // Runnable again and comes back here while the same key stays pressed.
                    if (keyParam.textValueId == 983076) {
                        repeatDeleteKey();
                    } else {
                        int styleId;
                        // Voice long press on API 9 or later starts voice input from the touch
                        // point and sends key 72. Older systems show a toast and then continue
                        // with the style-based handling below.
                        if (this.isVoiceKey(keyParam)) {
                            if (RomUtil.isSdkAtLeast9()) {
                                if (candState.hasCandidates() && !Global.featureFlags[4]) {
                                    inputHandler.resetState();
                                }

                                keymapState.voiceStarted = true;
                                VoicePanelEntranceManager.setPoint(
                                        KeyMap.currentAction.touchX,
                                        KeyMap.currentAction.touchY);
                                KeyMap.currentAction.reset();
                                inputHandler.handleKey(72);
                                if (Global.option != null) {
                                    Global.option.setFlag(1939, true);
                                }

                                if (Global.option != null) {
                                    Global.option.addCount((short) 404);
                                }
                                return;
                            }

                            ToastUtil.showText(getContext(),
                                    getResources().getString(R.string.voice_rec_not_supported),
                                    Toast.LENGTH_LONG);
                        }

                        styleId = keyParam.styleId;
                        // Style 983133 shows a hint from the key's value list when it has valid
                        // values, otherwise from its name plus optional description.
                        if (styleId == 983133) {
                            if (keyParam.hasValidValues()
                                    && (keyParam.keyValues != null)) {
                                keymapState.symbolMode = false;
                                inputHandler.clearState();
                                Global.statusRect = new Rect(keyParam.keyBounds);
                                inputHandler.showStringsHint(
                                        keyParam.keyValues,
                                        keyParam.valueIndex, false);
                            } else if (keyParam.keyName != null) {
                                keymapState.symbolMode = false;
                                inputHandler.clearState();
                                Global.statusRect = new Rect(keyParam.keyBounds);
                                char keyNameValue[] = keyParam.keyName.toCharArray();
                                char description[] = keyParam.keyDescription == null ? null
                                        : keyParam.keyDescription.toCharArray();

                                inputHandler.showCharsHintWithPrefix(
                                        keyNameValue, description,
                                        keyParam.valueIndex, false, false);

                            }
                        } else if ((styleId & 0xff0000) == 983040) {
                            if (ImePref.voiceLongPressEnabled || (keyParam.textValueId != 983078)
                                    || (styleId != 983112)) {
                                keymapState.symbolMode = false;
                                KeyMap.currentAction.reset();
                                KeyMap.outputAction.code = styleId;
                                KeyMap.outputAction.pending = true;
                                Global.needsRedraw = true;
                                inputHandler.update();
                            }
                        } else if ((styleId > 0) && (styleId <= 65535)) {
                            inputHandler.resetPendingState();
                            keymapState.symbolMode = false;
                            KeyMap.currentAction.reset();
                            KeyMap.outputAction.code = styleId;
                            KeyMap.outputAction.pending = true;
                            Global.needsRedraw = true;
                            inputHandler.update();
                        } else {
                            keymapState.symbolMode = false;
                            inputHandler.clearState();
                            // The symbol popup is built only while featureFlags[4] is off. Input
                            // types 34, 38 and 39 collect the key's characters without long-press
                            // extras.
                            if (!Global.featureFlags[4]) {
                                /** Get Key Chars **/
                                boolean collectLongPressChars =
                                        inputStat.inputType != 34
                                                && inputStat.inputType != 39
                                                && inputStat.inputType != 38;
                                char keyChars[] = keyParam.collectKeyChars(collectLongPressChars);
                                int MIN_CHARCNT_POPUP_CANDSTATE = 1;
                                int charCount;
                                // Counts are read from slots 15 and 17 of the collected array;
                                // types 38 and 39 use slot 15 alone and stop when it is 1 or less.
                                // Example: slot 15 = 1 and slot 17 = 2 give 3, which opens the
                                // popup.
                                if (inputStat.inputType != 38
                                        && inputStat.inputType != 39) {
                                    charCount = keyChars[15]
                                            + keyChars[17];
                                } else {
                                    charCount = keyChars[15];
                                    if (charCount <= MIN_CHARCNT_POPUP_CANDSTATE) {
                                        return;
                                    }
                                }

                                if (charCount > MIN_CHARCNT_POPUP_CANDSTATE) {
                                    Global.statusRect = new Rect(keyParam.keyBounds);
                                    inputHandler.showCharsHint(keyChars, true,
                                            false);
                                } else if (keyChars[16] > 0) {
                                    inputHandler.commitText(String.valueOf(keyChars[0]));
                                    inputHandler.showCharsHint(null, true,
                                            true);
                                    Global.needsRedraw = true;
                                }
                            }
                        }
                    }
                } else {
                    keymapState.symbolMode = false;
                }
            }
        }
    }

    /**
     * With featureFlags[4] on, a single key 40 is sent with no repeat. Otherwise deletions per
     * tick grow with repeatCount >> 3, capped at 8: schedulePendingKey starts repeatCount at 8, so
     * the first tick deletes once, the count reaches 16 after eight ticks (2 per tick), and 64 or
     * more gives 8 per tick.
     */
    private void repeatDeleteKey() {
        boolean handsfreeOn = Global.featureFlags[4];
        KeyMap.currentAction.reset();

        if (handsfreeOn) {
            inputHandler.handleKey(40);
            inputHandler.refreshViews();
        } else {
            if (candState.hasCandidates()) {
                inputHandler.resetState();
            }
            int loop = repeatCount >> 3;
            if (loop > 8) {
                loop = 8;
            }
            for (int i = 0; i < loop; ++i) {
                inputHandler.handleDelete();
            }

            repeatCount++;
            // Each tick re-posts run after 63 ms; the loop stops only when run no longer sees the
            // same pending key or cancelPendingAction removes the callback.
            postDelayed(this, 63L);
        }
    }

    /**
     * Same acceleration and 63 ms cadence as repeatDeleteKey, but each step calls the onRepeatKey
     * hook.
     */
    private void repeatCustomKey() {
        KeyMap.currentAction.reset();
        int loop = repeatCount >> 3;
        if (loop > 8) {
            loop = 8;
        }
        for (int i = 0; i < loop; ++i) {
            onRepeatKey();
        }

        repeatCount++;
        postDelayed(this, 63L);
    }

    /**
     * Hook for subclasses; called up to 8 times per repeat tick.
     */
    protected void onRepeatKey() {
    }

    /**
     * A key whose textValueId is 983076 starts the custom repeat loop; a key carrying user data
     * closes the long press and, when that data is a KeyboardExt, shows its bar anchored at the
     * key bounds.
     */
    private void handleKeyboardKey(KeyParam keyParam) {
        if (keyParam != null) {
            if (keyParam.textValueId == 983076) {
                repeatCustomKey();
            } else if (keyParam.userData != null) {
                keymapState.symbolMode = false;
                inputHandler.clearState();
                Global.statusRect = new Rect(keyParam.keyBounds);
                if (keyParam.userData instanceof KeyboardExt) {
                    inputHandler
                            .showIntlBar((KeyboardExt) keyParam.userData);
                }
            }
        }
    }

    /**
     * Clears the shared static trail and long-press state for every view, not only this one, then
     * calls the onRelease hook. Posted callbacks are not removed here.
     */
    public final void release() {
        attached = false;
        trailCount = 0;
        trailFrames = 0;
        pendingInvalidate = false;
        dismissPending = false;
        delayedAction = 0;
        pendingKey = null;
        inputEnabled = true;
        touchState = STATE_EMPTY;

        onRelease();
    }

    protected void onRelease() {
    }

    /**
     * Runs from the constructor, so overrides see a partly built subclass.
     */
    protected void createPointerHandler() {
        if (side == 1) {
            pointerHandler = new MulitPointerHandler();
        } else {
            pointerHandler = new SinglePointerHandler();
        }
    }

    public final void setSubList(SubList subList) {
        this.subList = subList;
        hasSubList = (subList != null);
    }

    public void resetSubList() {
        if (subList != null) {
            subList.reset();
        }
    }

    public final boolean isComposing() {
        return (pendingCommit) || (pendingDelete);
    }

    /**
     * Forwards the flag to the sub-list; does nothing when no sub-list is set.
     */
    public final void refreshSubList(boolean discretely) {
        if (subList != null) {
            subList.setNeedsRedraw(discretely);
        }
    }

    public final void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    /**
     * All three conditions must hold: a sub-list exists, its content overflows, and input is
     * enabled.
     */
    public boolean isSubListScrollable() {
        return (subList != null) && (subList.hasOverflow()) && (inputEnabled);
    }

    /**
     * Both movement methods act only while touchState equals STATE_LIST and report whether a step
     * was taken.
     */
    public final boolean moveSubListUp() {
        if ((touchState == STATE_LIST) && (subList != null)
                && (subList.isBouncing())) {
            subList.animateScroll();
            return true;
        }
        return false;
    }

    public final boolean moveSubListDown() {
        if ((touchState == STATE_LIST) && (subList != null)
                && (subList.isFlingFast())) {
            subList.stepFling();
            return true;
        }
        return false;
    }

    /**
     * Calls consumeRedraw only when the first two tests pass, because && stops early.
     */
    public final boolean canSubListMove() {
        return ((touchState == STATE_LIST) && (subList != null)
                && subList.consumeRedraw());
    }

    /**
     * Default accepts all points, so every touch is swallowed while keymapState is playing unless
     * a subclass narrows this.
     */
    protected boolean acceptsTouchAt(int x, int y) {
        return true;
    }

    /**
     * Walks the ring backwards from the newest point, drawing smoothed half-segments through
     * midpoints and thinning by 0.5 per half-segment. Example: trailWidth 8 and trailCount 5 give
     * three loop passes (8/7.5, 7/6.5, 6/5.5) and a last gradient segment at width 5.
     */
    private final void drawTrail(Canvas canvas, Paint paint) {
        if (trailCount <= 1 || lineColor == 0) {
            return;
        }
        final int lastColor = lineColor;

        // REPLACE widens the clip to the whole view, so the trail is not cut to the region being
        // redrawn.
        canvas.clipRect(0.0F, 0.0F, getWidth(), getHeight(), Region.Op.REPLACE);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setDither(true);

        float widthD = (float) trailWidth;

        paint.setStrokeWidth(widthD);

        int i = trailIndex << 1;
        int lastCoachX = trailPoints[(i + 0)];
        int lastCoachY = trailPoints[(i + 1)];

        paint.setColor(lastColor);

        for (int j = 2; j < trailCount; ++j) {
            i = i - 2;
            // Moving back past slot 0 wraps to the end of the ring, which holds trailWidth pairs
            // (trailWidth << 1 ints).
            if (i < 0) {
                i += (trailWidth << 1);
            }

            paint.setStrokeWidth(widthD);

            int cX = (trailPoints[(i + 0)] + lastCoachX) >> 1;
            int cY = (trailPoints[(i + 1)] + lastCoachY) >> 1;

            canvas.drawLine(lastCoachX, lastCoachY,
                    (lastCoachX + cX) >> 1, (lastCoachY + cY) >> 1,
                    paint);

            widthD = (float) ((double) widthD - 0.5);
            paint.setStrokeWidth(widthD);

            canvas.drawLine((lastCoachX + cX) >> 1, (lastCoachY + cY) >> 1,
                    cX, cY, paint);

            lastCoachX = cX;
            lastCoachY = cY;

            widthD = (float) ((double) widthD - 0.5);
        }

        i = i - 2;

        if (i < 0) {
            i += (trailWidth << 1);
        }

        final int shaderDestX = (trailPoints[(i + 0)] + lastCoachX) >> 1;
        final int shaderDestY = (trailPoints[(i + 1)] + lastCoachY) >> 1;

        // The tail fades from the trail colour to the same RGB with alpha AND-ed by 0x33, so an
        // opaque colour ends at alpha 0x33.
        Shader shader =
                new LinearGradient(lastCoachX, lastCoachY, shaderDestX,
                        shaderDestY, lastColor, (lastColor & 0x33FFFFFF),
                        Shader.TileMode.CLAMP);

        paint.setShader(shader);
        paint.setStrokeWidth(widthD);

        canvas.drawLine(lastCoachX, lastCoachY, shaderDestX, shaderDestY,
                paint);

        // The paint is shared and static, so shader and style are reset for the next user.
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
    }

    private static int[] trailPoints;
    private static byte trailIndex;
    protected static byte trailCount;
    protected static int trailFrames;
    private static byte trailWidth;

    /**
     * Returns 0 when there is nothing to animate, 1 when a point was dropped and another frame is
     * needed, and 2 while trailFrames is still at or above trailWidth, meaning the trail is being
     * held. When the count reaches zero, index and frames are reset.
     */
    public static final byte advanceTrail() {
        byte result = 0;
        if ((trailCount >= 2) && (trailFrames > 0)) {
            trailFrames--;
            if (trailFrames < trailWidth) {
                trailCount--;
                result = 1;
                if (trailCount <= 0) {
                    trailIndex = 0;
                    trailFrames = 0;
                }
            } else {
                result = 2;
            }
        }
        return result;
    }

    /**
     * Set from outside this class; serves as the move threshold once a touch is already active or
     * slide mode is on.
     */
    public static int touchSlop = 0;
    private static Paint linePaint;
    /**
     * Side of the view that last started a trail or scheduled a long press; draw and run only act
     * in the view with the same side.
     */
    private static byte activeSide;

    /**
     * Trail width is 8 at scale 1.0 up to 1.5, 7 below 1.0 and 10 at 1.5 or more. Any live trail
     * is dropped and the colour replaced; the paint is created only once and shared.
     */
    public static final void initLineStyle(int line_color) {
        if (trailPoints == null) {
            trailPoints = new int[20];
        }
        trailWidth = 8;
        if (Global.getScale() < 1.0F) {
            trailWidth = (byte) (trailWidth - 1);
        } else if (Global.getScale() >= 1.5D) {
            trailWidth = (byte) (trailWidth + 2);
        }
        trailCount = 0;
        trailIndex = 0;
        trailFrames = 0;
        pendingInvalidate = false;
        lineColor = line_color;

        if (linePaint == null) {
            linePaint = new ImeBasePaint();
        }
    }

    /**
     * Hook compared with delayedAction in run; 0 by default.
     */
    public short getRepeatCode() {
        return 0;
    }

    /**
     * Hook returning the key under the current touch; the default null makes run clear symbolMode.
     */
    protected KeyParam getPendingKey() {
        return null;
    }

    /**
     * Marks that the scheduled long press targets the sub-list rather than a key.
     */
    private boolean listKeyPending = false;
    /**
     * Drives the repeat acceleration; schedulePendingKey sets it to 8 for a key whose textValueId
     * is 983076.
     */
    private static short repeatCount;
    protected static KeyParam pendingKey;

    /**
     * Style ids in 0xF0000 to 0xFFFFF always schedule after 450 ms. A key whose textValueId is
     * 983076 schedules after 500 ms and primes repeatCount. Other keys schedule only with no
     * active editor and a touch of type 2. A null key schedules a sub-list long press only with no
     * active editor, a focused item and valid alternatives.
     */
    protected final void schedulePendingKey(KeyParam keyParam) {
        final int DELAY_REPEAT_DELETE = 500;
        final int DELAY_NORMAL = 450;
        listKeyPending = false;
        boolean scheduleResult = false;
        int delay = DELAY_NORMAL;
        if (keyParam != null) {
            if ((keyParam.styleId & 0xff0000) == 983040) {
                scheduleResult = true;
            } else if (keyParam.textValueId == 983076) {
                delay = DELAY_REPEAT_DELETE;
                repeatCount = 8;
                scheduleResult = true;
            } else if (!inputStat.isEditorActive()) {
                if (KeyMap.currentAction.touchType == 2) {
                    scheduleResult = true;
                }
            }
        } else if (!inputStat.isEditorActive()) {
            if (subList != null) {
                if (subList.getFocusIndex() >= 0
                        && subList.hasValidAltItems()) {
                    listKeyPending = true;
                    scheduleResult = true;
                }
            }
        }
        // A scheduled press records the owning side and key and sets symbolMode, which run
        // requires; otherwise pendingKey is cleared so no earlier press can match.
        if (scheduleResult) {
            activeSide = side;
            pendingKey = keyParam;
            keymapState.symbolMode = true;
            postDelayed(this, delay);
        } else {
            pendingKey = null;
        }
    }

    /**
     * Removing this Runnable also drops a queued trail redraw or repeat tick. pendingKey is always
     * cleared, even when nothing was pending.
     */
    public final void cancelPendingAction() {
        if ((keymapState.symbolMode) || (delayedAction > 0) || (dismissPending)) {
            delayedAction = 0;
            keymapState.symbolMode = false;
            dismissPending = false;
            removeCallbacks(this);
        }
        pendingKey = null;
    }

    /**
     * Clears the pressed flags, then for a positive miniMapMode lays out three button rectangles.
     * Bitmaps are loaded first because their sizes set the layout. buttonPressed is reallocated
     * while either arrow bitmap is still missing.
     */
    public final void initMiniMapBar() {
        if (buttonPressed != null) {
            buttonPressed[0]
                    = buttonPressed[1]
                    = buttonPressed[2]
                    = false;
        }

        if (Global.miniMapMode > 0) {
            if (buttonRects == null) {
                buttonRects = new Rect[3];
                buttonRects[0] = new Rect();
                buttonRects[1] = new Rect();
                buttonRects[2] = new Rect();
            }
            if ((arrowBitmap == null) ||
                    (flippedArrowBitmap == null)) {
                buttonPressed = new boolean[5];
            }
            loadButtonBitmaps(ImePref.nightMode);
            switch (Global.miniMapMode) {
                case 1:
                    // Mode 1 centres each button in the strip right of the mini keyboard. With
                    // screenWidth 1080 and miniMapRight 880, the centre is at 980.
                    buttonRects[1].right =
                            Global.screenWidth
                                    - (Global.screenWidth - Global.miniMapRight)
                                    / 2
                                    + editBitmap.getWidth()
                                    / 2;
                    buttonRects[1].left = buttonRects[1].right
                            - editBitmap.getWidth();

                    buttonRects[0].right =
                            Global.screenWidth
                                    - (Global.screenWidth - Global.miniMapRight)
                                    / 2
                                    + arrowBitmap.getWidth()
                                    / 2;
                    buttonRects[0].left = buttonRects[0].right
                            - arrowBitmap.getWidth();

                    buttonRects[2].right =
                            Global.screenWidth
                                    - (Global.screenWidth - Global.miniMapRight)
                                    / 2
                                    + quitLeftBitmap.getWidth()
                                    / 2;
                    buttonRects[2].left = buttonRects[2].right
                            - quitLeftBitmap.getWidth();
                    break;
                // Example: miniMapLeft 200 and a 60-pixel edit bitmap give left 70 and right 130.
                case 2:
                    // Mode 2 centres each button in the strip left of miniMapLeft.
                    buttonRects[1].left = Global.miniMapLeft / 2
                            - editBitmap.getWidth() / 2;
                    buttonRects[1].right = buttonRects[1].left
                            + editBitmap.getWidth();

                    buttonRects[0].left = Global.miniMapLeft / 2
                            - arrowBitmap.getWidth() / 2;
                    buttonRects[0].right = buttonRects[0].left
                            + arrowBitmap.getWidth();

                    buttonRects[2].left = Global.miniMapLeft / 2
                            - quitRightBitmap.getWidth() / 2;
                    buttonRects[2].right = buttonRects[2].left
                            + quitRightBitmap.getWidth();
                    break;
                default:
                    break;
            }
            // Vertical values are flipped later in drawButtons by subtracting them from its
            // screenHeight argument, so top holds the larger number. When that argument equals
            // Global.screenHeight, the edit button is drawn starting 5 dp from the top, the arrow
            // is centred at 3/8 of the height, and the quit button's lower edge sits at 3/4.
            buttonRects[1].top = Global.screenHeight
                    - (int) (5.0F * Global.density);
            buttonRects[1].bottom = (buttonRects[1].top
                    - editBitmap.getHeight());

            buttonRects[0].bottom = (Global.screenHeight * 5 >> 3)
                    - (arrowBitmap.getHeight() >> 1);
            buttonRects[0].top = buttonRects[0].bottom + arrowBitmap.getHeight();

            buttonRects[2].bottom = (Global.screenHeight >> 2);
            buttonRects[2].top = buttonRects[2].bottom
                    + quitLeftBitmap.getHeight();
        }
    }

    /**
     * Decodes when a bitmap is missing or night mode changed. extractAlpha keeps only the alpha
     * mask, so the colour set on the paint in drawButtons tints each icon. The flipped arrow is a
     * 180-degree rotation and is rebuilt only when missing or outside night mode. The needReload
     * argument does not affect the result.
     */
    private void loadButtonBitmaps(boolean needReload) {
        if ((arrowBitmap == null) ||
                (flippedArrowBitmap == null) ||
                (lastNightMode != ImePref.nightMode)) {
            arrowBitmap =
                    BitmapFactory.decodeResource(getResources(), R.drawable.minictrl)
                            .extractAlpha();
            Matrix matrix = new Matrix();
            matrix.postRotate(180.0F);
            if ((flippedArrowBitmap == null)
                    || (!ImePref.nightMode)) {
                flippedArrowBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix, false);
            }
        }

        if ((editBitmap == null)
                || (lastNightMode != ImePref.nightMode)) {
            editBitmap =
                    BitmapFactory
                            .decodeResource(getResources(), R.drawable.miniedit)
                            .extractAlpha();
        }

        if ((quitLeftBitmap == null)
                || (lastNightMode != ImePref.nightMode)) {
            quitLeftBitmap =
                    BitmapFactory.decodeResource(getResources(), R.drawable.singlehand_quit_normal_left)
                            .extractAlpha();
        }

        if ((quitRightBitmap == null)
                || (lastNightMode != ImePref.nightMode)) {
            quitRightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.singlehand_quit_normal_right);
            if (quitRightBitmap != null) {
                quitRightBitmap = quitRightBitmap.extractAlpha();
            }
        }

        lastNightMode = ImePref.nightMode;
    }

    /**
     * Three rectangles in screen-height-flipped coordinates, shared by all views; index 3 (preview
     * switch) exists only in buttonPressed.
     */
    protected static Rect[] buttonRects;
    private static final byte BUTTON_INDEX_SHIFTLEFT = 0;
    private static final byte BUTTON_INDEX_EDIT = 1;
    private static final byte BUTTON_INDEX_QUIT = 2;
    private static final byte BUTTON_INDEX_PREVIEW_SWITCH = 3;

    /**
     * Works only for miniMapMode 1 or 2 and after initMiniMapBar has allocated buttonPressed and
     * buttonRects. Mode -1 clears the preview flag before returning.
     */
    public final void drawButtons(Canvas canvas, Paint paint, int screenHeight, boolean visibilityFlag) {
        final int COLOR_ASH = 11121090;
        if (Global.miniMapMode != 1 && Global.miniMapMode != 2) {
            if (Global.miniMapMode == -1) {
                buttonPressed[3] = false;
            }
            return;
        }

        if (buttonPressed == null) {
            return;
        }
        // The preview flag is on only when no keymap popup is showing and the caller passes
        // visibilityFlag.
        buttonPressed[3] = (Global.miniMapMode == 1 || Global.miniMapMode == 2)
                && !Global.keymapPopupView.isShowing() && visibilityFlag;

        // Skin-visible keyboards use the fixed ash colour, converted for night mode; otherwise the
        // theme's pressed colour is used.
        if (SkinStatus.isInputSkinVisible()) {
            if (ImePref.nightMode) {
                paint.setColor(GraphicsLibrary.changeToNightMode(COLOR_ASH));
            } else {
                paint.setColor(COLOR_ASH);
            }
        } else {
            paint.setColor(ThemeColors.computePressedColor());
        }

        // Icons are drawn at 0x4C without preview; with preview at 0xAA in night mode, 0xFF in
        // high contrast, else 0x99.
        int baseAlpha;
        if (!buttonPressed[3]) {
            baseAlpha = 0x4C;
        } else {
            baseAlpha = (ImePref.nightMode) ?
                    0xAA : (ServiceLocator3.getState().isHighContrast()) ?
                    0xFF : 0x99;
        }
        paint.setAlpha(baseAlpha);

        // Highlight padding is 5 dp; at density 3 that is 15 pixels on each side.
        final int padding = (int) (2.0f * 2.5f * Global.density);

        Rect rect = new Rect();
        RectF rrect = new RectF();

        rect.left = buttonRects[BUTTON_INDEX_SHIFTLEFT].left;
        rect.right = buttonRects[BUTTON_INDEX_SHIFTLEFT].right;
        rect.top = screenHeight - buttonRects[BUTTON_INDEX_SHIFTLEFT].top;
        rect.bottom = screenHeight - buttonRects[BUTTON_INDEX_SHIFTLEFT].bottom;
        rrect.set(rect.left - padding, rect.top - padding, rect.right
                + padding, rect.bottom + padding);
        // A pressed button first gets a rounded backdrop with 3 dp corners at alpha 0x33, then the
        // alpha returns to the icon value.
        if (buttonPressed[BUTTON_INDEX_SHIFTLEFT]) {
            paint.setAlpha(0x33);
            canvas.drawRoundRect(rrect, 3.0f * Global.density,
                    3.0f * Global.density, paint);
            paint.setAlpha(baseAlpha);
        }

        // Side 1 uses the rotated arrow and the left quit icon; other sides use the plain arrow
        // and the right quit icon.
        if (MiniMapManager.getSide() == 1) {
            canvas.drawBitmap(flippedArrowBitmap, null, rect, paint);
        } else {
            canvas.drawBitmap(arrowBitmap, null, rect, paint);
        }

        rect.left = buttonRects[BUTTON_INDEX_EDIT].left;
        rect.right = buttonRects[BUTTON_INDEX_EDIT].right;
        rect.top = screenHeight - buttonRects[BUTTON_INDEX_EDIT].top;
        rect.bottom = screenHeight - buttonRects[BUTTON_INDEX_EDIT].bottom;
        rrect.set(rect.left - padding, rect.top - padding, rect.right
                + padding, rect.bottom + padding);
        if (buttonPressed[BUTTON_INDEX_EDIT]) {
            paint.setAlpha(0x33);
            canvas.drawRoundRect(rrect, 3.0f * Global.density,
                    3.0f * Global.density, paint);
            paint.setAlpha(baseAlpha);
        }
        canvas.drawBitmap(editBitmap, null, rect, paint);

        rect.left = buttonRects[BUTTON_INDEX_QUIT].left;
        rect.right = buttonRects[BUTTON_INDEX_QUIT].right;
        rect.top = screenHeight - buttonRects[BUTTON_INDEX_QUIT].top;
        rect.bottom = screenHeight - buttonRects[BUTTON_INDEX_QUIT].bottom;
        rrect.set(rect.left - padding, rect.top - padding, rect.right
                + padding, rect.bottom + padding);
        if (buttonPressed[BUTTON_INDEX_QUIT]) {
            paint.setAlpha(0x33);
            canvas.drawRoundRect(rrect, 3.0f * Global.density,
                    3.0f * Global.density, paint);
            paint.setAlpha(baseAlpha);
        }
        if (MiniMapManager.getSide() == 1) {
            canvas.drawBitmap(quitLeftBitmap, null, rect, paint);
        } else {
            canvas.drawBitmap(quitRightBitmap, null, rect, paint);
        }

        // The paint is left at alpha 0x77 without preview, or 0xFF in night mode, else the icon
        // alpha, for whatever the caller draws next.
        if (!buttonPressed[BUTTON_INDEX_PREVIEW_SWITCH]) {
            baseAlpha = 0x77;
        } else {
            baseAlpha = ImePref.nightMode ? 0xFF
                    : baseAlpha;
        }

        paint.setAlpha(baseAlpha);
    }

    private static Bitmap arrowBitmap, flippedArrowBitmap, editBitmap,
            quitLeftBitmap, quitRightBitmap;

    /**
     * True only when voice long press is on, the style is 0 or 983112, and textValueId is 983078.
     */
    public boolean isVoiceKey(KeyParam param) {
        return param != null && ImePref.voiceLongPressEnabled
                && (param.styleId == 0 || param.styleId == 983112)
                && param.textValueId == 983078;
    }

    /**
     * Drops a queued sub-list refresh; a task already running is not affected.
     */
    public final void cancelRefresh() {
        if (refreshTask != null) {
            removeCallbacks(refreshTask);
        }
    }

    //used to refresh sublist
    protected Runnable refreshTask = new Runnable() {
        // Redraws the sub-list without the discrete flag, and invalidates the view only when
        // keymapState.useFactory is off.
        @Override
        public final void run() {
            refreshSubList(false);
            if (!keymapState.useFactory) {
                postInvalidate();
            }
        }
    };

    /**
     * Set by the accessibility helper through setHelper and cleared by onDetached.
     */
    private AccessibilityHelper accessibilityHelper;

    @Override
    public void setHelper(AccessibilityHelper accessibilityHelper) {
        this.accessibilityHelper = accessibilityHelper;
    }

    @Override
    public AccessibilityHelper getHelper() {
        return accessibilityHelper;
    }

    /**
     * The helper has let go of this view, so the view forgets it.
     */
    @Override
    public void onDetached() {
        accessibilityHelper = null;
    }

    /**
     * Hover events are handed to the helper's listener; clearHoverListener removes it again.
     */
    @TargetApi(14)
    @Override
    public void setHoverListener(View.OnHoverListener hoverListener) {
        setOnHoverListener(hoverListener);
    }

    @TargetApi(14)
    @Override
    public void clearHoverListener() {
        setOnHoverListener(null);
    }

    /**
     * Called from draw only while attached and with a non-empty clip, before the trail and the
     * float-mode dimming are painted.
     */
    protected abstract void onPaint(Canvas canvas);
}
