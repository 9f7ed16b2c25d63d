/*
 * A half-screen handwriting surface placed over the keyboard panel. It decides which touches
 * become ink strokes, passes them to the stroke renderer in its base class and to
 * HandWritingEventHandler for recognition, and declines other touches so the keyboard can handle
 * them. onTouchEvent drives this: a first down that hwController accepts is held as a pending
 * down, and a later down or move beyond the touch slop replays it as a real stroke, while a 100 ms
 * task gives it up. setHwMode places the view in the handwriting container from the Global
 * keyboard geometry, and a layout listener on the keyboard view repeats that when the keyboard
 * moves on screen. Recognition ticks are posted with the view itself as the Runnable, so
 * scheduleRecognize, clearCanvas and clean act on that one callback.
 */
package com.baidu.input.ime.handwriting.modified;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.baidu.ServiceLocator2;
import com.baidu.ServiceLocator3;
import com.baidu.VibratorProvider;
import com.baidu.HandWriteListener;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.baidu.input.R;
import com.baidu.input.ai.gesture.AiGestureCallback;
import com.baidu.input.ai.gesture.AiGestureHelper;
import com.baidu.input.ime.voicerecognize.slidecursor.InputConnectionHelper;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.FloatPaint;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.ime.handwriting.HandWritingComposeDrawer;
import com.baidu.input.ime.handwriting.HandWritingUtils;
import com.baidu.input.ime.handwriting.IHandWritingEventHandler;
import com.baidu.input.ime.params.anim.InputShowHideAnimHandler;
import com.baidu.input.ime.params.anim.KeyboardAnimationUtil;
import com.baidu.input.ime.pubevent.AssistantEvent;
import com.baidu.input.ime.pubevent.CandAreaChangeEvent;
import com.baidu.input.ime.viewmanager.KeymapViewManager;
import com.baidu.input.pub.Global;
import com.carelife.handwriter.HandWriteView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

@SuppressLint("ViewConstructor")
public class AiHalfHandWritingView extends HandWriteView implements AiGestureCallback,
        IPostEvent, IModifiedHandWritingView, Runnable {

    /**
     * Set by an accepted first down or by any movement beyond the slop. While true, a further down
     * continues the current handwriting session instead of starting a new one, and touches are
     * also fed to the gesture helper. Cleared in scroll mode and by cancelPending; isCleanPending
     * reports it.
     */
    private boolean hasDraw;

    /**
     * Candidate strip at the top of the panel, with height Global.topOffset. Rebuilt by
     * updateRects and set to null by clean.
     */
    private Rect candRect;

    /**
     * Writing area directly under the candidate strip, one keyboard height tall; rebuilt together
     * with candRect.
     */
    private Rect writeRect;

    /**
     * Position of the latest down. It is the origin for the touch-slop test, and synthesized down
     * events are placed here.
     */
    private int downX;

    private int downY;

    /**
     * dispatchKeyboardTouchEvent sets this to 2; otherwise only setIsFromHw writes it.
     */
    private byte isFromHw;

    /**
     * Written from the current IME state in setHwMode and from CandAreaChangeEvent.
     * getCandAreaHeight returns it only while search or voice entrance is on.
     */
    private int candAreaHeight;

    /**
     * A cleanup request that updateLayout consumes; setHwMode clears it.
     */
    private boolean shouldClean;

    private HandWritingEventHandler eventHandler;

    private IHwController hwController;

    private IHwDrawStateChangeListener drawStateListener;

    private IHWGestureTouchListener gestureTouchListener;

    /**
     * Takes the value of hasDraw at each down and is cleared on up, cancel and cancelPending.
     */
    private boolean isWriting;

    private AiGestureHelper gestureHelper;

    /**
     * Last screen position of the keyboard seen by the layout listener. It starts at (0,0), so a
     * first layout anywhere else counts as a move.
     */
    private int[] lastLocation = {0, 0};

    private Vibrator vibrator;

    private InputEventHandler inputEventHandler;

    /**
     * Set by AssistantEvent; while true, interceptTouch consumes every touch.
     */
    private boolean assistantOn = false;

    /**
     * True from an accepted first down until flushPendingDown replays it as a stroke.
     */
    private boolean pendingDown = false;

    /**
     * rc is the handwriting mode; initHandWriting stores it in HandWritingUtils.hwState and resets
     * the event handler with it.
     */
    public AiHalfHandWritingView(Context context, byte rc) {
        super(context, null);
        inputEventHandler = Global.imeService.inputEventHandler;
        eventHandler = new HandWritingEventHandler(this, Global.imeService, inputEventHandler);
        // Candidate-area height changes arrive on the posting thread and are delivered to onEvent.
        InnerEventBus.getInstance().register(this, CandAreaChangeEvent.class, false, 0, ThreadMode.PostThread);
        final View keyboadView = getKeymapViewManager().getKeyboardView();
        if (keyboadView != null) {
            // Kept in a field so that clean can remove the same listener instance.
            layoutListener = () -> {
                int[] pos = new int[2];
                keyboadView.getLocationOnScreen(pos);
                // 如果新的location和旧的location不一致则重新绘制手写  否则不变
                boolean update = !Arrays.equals(pos, lastLocation);
                // The new position is stored before the check, so each distinct position
                // repositions the view once and repeated layouts at that position do nothing.
                lastLocation = pos;
                if (isHwEnabled() && update) {
                    // Re-runs placement with the current mode so the margins follow the keyboard,
                    // then rebuilds the rectangles for the new geometry.
                    setHwMode(HandWritingUtils.hwState, false);
                    updateRects();
                }
            };
            ViewTreeObserver st = keyboadView.getViewTreeObserver();
            if (st != null && st.isAlive()) {
                st.addOnGlobalLayoutListener(layoutListener);
            }
        }
        // Runs after eventHandler is created, because it resets that handler and reads its brush
        // width and recognize delay.
        initHandWriting(rc);
        gestureHelper = new AiGestureHelper(this);
        vibrator = VibratorProvider.getVibrator(context);

        // The supplier asks for the input connection each time, so cursor moves from onScrollStep
        // reach whichever editor is current then.
        InputConnectionHelper.getInstance().setListener(() -> Global.imeService.getCurrentInputConnection());
    }

    private KeymapViewManager getKeymapViewManager() {
        return ServiceLocator2.get(IPanel.class).getKeymapViewManager();
    }

    /**
     * Hides handwriting by detaching the view from its parent; setHwMode adds it back.
     */
    @Override
    public void initView() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup p = (ViewGroup) parent;
            p.removeView(this);
        }
    }

    /**
     * Closes the menu dialog and any global popup or confirm dialog before the handwriting panel
     * is shown.
     */
    private void dismissPopups() {
        if (inputEventHandler != null) {
            inputEventHandler.dismissMenuDialog();
        }
        if (Global.popupDialog != null && Global.popupDialog.isShowing()) {
            Global.popupDialog.dismiss();
        }
        if (Global.confirmDialog != null && Global.confirmDialog.isShowing()) {
            Global.confirmDialog.dismiss();
        }
    }

    private int getCandidateBackHeight() {
        return Global.topOffset;
    }

    /**
     * Example: with topOffset 120, keyboardHeight 600 and keyboard width 1080, candRect is
     * (0,0)-(1080,120) and writeRect is (0,120)-(1080,720).
     */
    @SuppressLint("CheckResult")
    public void updateRects() {
        int iCandidateBackHeight = getCandidateBackHeight();
        candRect = new Rect(0, 0, Global.getKeyboardWidth(), iCandidateBackHeight);
        writeRect = new Rect(0, iCandidateBackHeight, Global.getKeyboardWidth(),
                iCandidateBackHeight + Global.keyboardHeight);
        // The active rect for the base view uses panelWidth, not the keyboard width, and covers
        // the candidate strip and the keyboard together.
        setActiveRect(0, 0, Global.panelWidth, Global.topOffset + Global.keyboardHeight);
    }

    /**
     * Sets up the renderer, recognizer timing and brush once per construction.
     */
    private void initHandWriting(byte rc) {
        HandWritingUtils.hwState = rc;
        eventHandler.resetWithMode(rc);
        // If no WindowManager is returned, the metrics keep the zero values of a new
        // DisplayMetrics.
        DisplayMetrics metrics = new DisplayMetrics();
        @SuppressLint("WrongConstant")
        WindowManager wm = (WindowManager) Global.imeService.getSystemService("window");
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        init(metrics.density, metrics.widthPixels, metrics.heightPixels, eventHandler.getBrushWidth());
        // Only the end of writing is reported, as draw state 0; the start is reported from
        // onTouchEvent instead.
        setHandWriteListener(new HandWriteListener() {
            @Override
            public void onWriteStart() {

            }

            @Override
            public void onWriteEnd() {
                if (drawStateListener != null) {
                    drawStateListener.onDrawStateChanged(0);
                }
            }
        });
        hasDraw = false;
        updateRects();
        // Clears any strokes left from an earlier session before the view is used.
        eventHandler.clearStrokes(true);
        setStrokeAlpha(0.73333335f);
        // The base view waits this long after a stroke before treating the word as finished, using
        // the handler's delay.
        setWordFinishDelayTime(eventHandler.getRecognizeDelay());
        // The brush texture depends on whether recognition is enabled. A decoding failure is
        // swallowed, and the brush is then left as the base class sets it.
        Bitmap bitmapGuassed = null;
        try {
            if (eventHandler.recognizeEnabled) {
                bitmapGuassed = HalfHandWritingView.decodeRawBitmap(Global.getAppContext().getResources(), R.raw.brush3);
            } else {
                bitmapGuassed = HalfHandWritingView.decodeRawBitmap(Global.getAppContext().getResources(), R.raw.brush_without_opt);
            }
        } catch (Throwable th) {
        }
        skipPointRate(2);
        if (bitmapGuassed != null) {
            // Tints the brush: only the alpha mask is kept and drawn through a SRC_ATOP colour
            // filter onto a new bitmap of the same size and config, so the brush shape is painted
            // in one colour.
            Bitmap alpha = bitmapGuassed.extractAlpha();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            int color = Global.isSupported() ? -16777216 : HandWritingUtils.getHandWritingColor();
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            bitmapGuassed = Bitmap.createBitmap(bitmapGuassed.getWidth(), bitmapGuassed.getHeight(),
                    bitmapGuassed.getConfig());
            new Canvas(bitmapGuassed).drawBitmap(alpha, new Matrix(), paint);
            setBrushBitmap(bitmapGuassed);
        }

        // These global character tables are cleared again by clean and by updateLayout's cleanup.
        Global.bdChars = getResources().getStringArray(R.array.BDchar);
        Global.fhChars = getResources().getStringArray(R.array.FHchar);
    }

    /**
     * isEnable is not read; placement depends only on the Global geometry and float mode.
     */
    @Override
    public void setHwMode(byte rc, boolean isEnable) {
        // 浮窗处于编辑状态或弹窗正在显示时直接返回
        if ((Global.isFloatMode() && KeyboardFloatingContainer.getInstance(Global.imeService).isInEditMode())
                || (Global.popupDialog != null && Global.popupDialog.isShowing())) {
            return;
        }
        // Popups are closed only after the guard above has confirmed that none of them blocks the
        // switch.
        dismissPopups();
        if (Global.imeService.getCurentState() != null) {
            candAreaHeight = Global.imeService.getCurentState().getCandAreaHeight();
        }
        ViewGroup container = ModifiedHandWritingController.findHandWritingContainer(getContext());
        if (container != null) {
            // The view spans the candidate strip plus the keyboard, matching the active rect set
            // by updateRects.
            int h = Global.topOffset + Global.keyboardHeight;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Global.panelWidth, h, Gravity.TOP);
            int margin = getLeftMargin();
            int topMargin = getTopMargin(container, h);
            params.leftMargin = margin;
            params.topMargin = topMargin;
            // An attached view only gets new params; a detached one is added to the container, so
            // repeated calls never add it twice.
            if (getParent() != null) {
                setLayoutParams(params);

                requestLayout();
            } else {
                container.addView(this, params);
            }
        }
        // Switching or repositioning cancels any pending cleanup request.
        shouldClean = false;
    }

    @Override
    public void setOffset(int offset) {
    }

    @Override
    public void refreshView() {
        // Redraws the view now on the UI thread; destroyView below does the same with
        // postInvalidate, which can be called from any thread.
        invalidate();
    }

    @Override
    public void destroyView() {
        postInvalidate();
    }

    /**
     * True when the container holds any AiHalfHandWritingView, not necessarily this instance.
     */
    @Override
    public boolean isHwEnabled() {
        ViewGroup container = ModifiedHandWritingController.findHandWritingContainer(getContext());
        if (container != null) {
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View subView = container.getChildAt(i);
                if (subView instanceof AiHalfHandWritingView) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public IHandWritingEventHandler getEventHandler() {
        return eventHandler;
    }

    @Override
    public void clean() {
        // Drops any pending recognition tick so run() is not called after teardown.
        removeCallbacks(this);
        if (eventHandler != null) {
            eventHandler.clean();
            eventHandler = null;
            // The keyboard view also holds this handler, so its reference is cleared as well.
            if (Global.imeService.softKeyboardView != null) {
                Global.imeService.softKeyboardView.handWritingEventHandler = null;
            }
        }
        inputEventHandler = null;
        candRect = null;
        writeRect = null;
        // Undoes the bus registration from the constructor; the RxBus registration follows attach
        // and detach instead.
        InnerEventBus.getInstance().unregister(this, CandAreaChangeEvent.class);

        View keyboadView = Global.imeService.getKeymapViewManager().getKeyboardView();
        if (keyboadView != null && layoutListener != null) {
            ViewTreeObserver st = keyboadView.getViewTreeObserver();
            if (st != null && st.isAlive()) {
                st.removeGlobalOnLayoutListener(layoutListener);
            }
            layoutListener = null;
        }

        // Releases the character tables loaded by initHandWriting.
        Global.bdChars = null;
        Global.fhChars = null;
    }

    @Override
    public boolean dispatchKeyboardTouchEvent(MotionEvent event) {
        // Marks the event as coming from the keyboard before it takes the same path as a direct
        // touch.
        isFromHw = 2;
        return onTouchEvent(event);
    }

    @Override
    public void setDrawing(boolean b) {
        // The flag is not read: the view is always detached and the keyboard's handwriting switch
        // is refreshed.
        initView();
        Global.imeService.refreshSwitchWithHW(false);
    }

    @Override
    public void resize() {
    }

    @Override
    public void setTouchable(boolean touchable) {
    }

    @Override
    public boolean isVisible() {
        return isShown();
    }

    @Override
    public boolean isCleanPending() {
        // Exposes hasDraw, so a clean is pending whenever a handwriting session is active.
        return hasDraw;
    }

    @Override
    public void setHasDraw(boolean value) {
        this.hasDraw = value;
    }

    @Override
    public int getCandAreaHeight() {
        // During search or voice entrance the tracked candidate height is used; otherwise the
        // fixed top offset.
        if (Global.imeService.isSearchServiceOn() || Global.imeService.isVoiceEnranceOn()) {
            return candAreaHeight;
        }
        return Global.topOffset;
    }

    @Override
    public void setShowing(boolean t) {

    }

    @Override
    public void setIsFromHw(byte isfromhw) {
        this.isFromHw = isfromhw;
    }

    @Override
    public byte getIsFromHw() {
        return isFromHw;
    }

    @Override
    public void setShouldClean(boolean value) {
        this.shouldClean = value;
    }

    @Override
    public void onAttached(HandWritingComposeDrawer drawer) {

    }

    @Override
    public void onDetached(HandWritingComposeDrawer drawer) {

    }

    @Override
    public boolean clearCanvas() {
        // Returns true only if a pending recognition tick was removed.
        return removeCallbacks(this);
    }

    @Override
    public void feedEvent(MotionEvent event) {
        // A down clears the handler's stroke-start flag before the event reaches the base
        // renderer. super is called so the event skips this class's routing logic.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            eventHandler.setStrokeStart(false);
        }
        super.onTouchEvent(event);
    }

    @Override
    public boolean scheduleRecognize(long delayMillis) {
        // Schedules run() on this view; the result is false if the message could not be queued.
        return postDelayed(this, delayMillis);
    }

    @Override
    public View getView() {
        return this;
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface TOUCH_AREA {

    }

    /**
     * Cancels the keyboard's own touch and repeat handling so that a touch taken over by the popup
     * leaves no half-pressed key.
     */
    private void resetCandidateState() {
        Global.imeService.softKeyboardView.resetTouchState();
        Global.imeService.softKeyboardView.cancelPendingAction();
        Global.imeService.softKeyboardView.invalidate();
        inputEventHandler.resetRepeatState();
        inputEventHandler.update();
    }

    /**
     * Returns true when the touch must be consumed without ink. An active insert-text handler
     * always wins; an open keymap popup clears strokes and lets the popup decide; otherwise the
     * assistant flag decides.
     */
    private boolean interceptTouch(MotionEvent event) {
        if (Global.isFloatMode()) {
            FloatPaint.resetOpacity();
        }
        if (Global.imeService.insertTextHandler.isActive()) {
            return true;
        }
        if (Global.keymapPopupView != null) {
            if (Global.keymapPopupView.isShowing()) {
                eventHandler.clearStrokes(true);
                resetCandidateState();
                if (Global.keymapPopupView.getPopupHandler() != null) {
                    // If the popup has no handler, the check falls through to the assistant flag.
                    return Global.keymapPopupView.getPopupHandler().handleOutsideTouch();
                }
            }
        }
        return assistantOn;
    }

    private boolean isHandWriteStartEnable(int x, int y) {
        return Global.imeService != null && Global.imeService.softKeyboardView != null
                && hwController != null && hwController.isHandWriteStartEnable(x, y);
    }

    /**
     * Ends the current composition before a new word is written. With candidates present and flag
     * 56 set, the compose drawer is only redrawn and the method returns early, skipping
     * commitPendingText; otherwise the composing text is finished and the candidates are reset.
     */
    private void commitComposing() {
        if (inputEventHandler.imeService != null) {
            if (inputEventHandler.imeService.softKeyboardView != null) {
                if (inputEventHandler.imeService.softKeyboardView.handWritingComposeDrawer != null
                        && Global.featureFlags[55] && !Global.featureFlags[56]) {
                    inputEventHandler.imeService.softKeyboardView.handWritingComposeDrawer.dismiss();
                }
                if (inputEventHandler.getCandState().hasCandidates()) {
                    Global.option.setFlag(2494, false);
                    if (Global.featureFlags[56] && inputEventHandler.imeService.softKeyboardView.handWritingComposeDrawer != null) {
                        inputEventHandler.imeService.softKeyboardView.handWritingComposeDrawer.updateDraw();
                        return;
                    } else {
                        if (Global.imeService.getCurrentInputConnection() != null) {
                            Global.imeService.getCurrentInputConnection().finishComposingText();
                        }
                        inputEventHandler.getCandState().reset();
                    }
                }
                if (Global.isComposing) {
                    inputEventHandler.commitPendingText();
                }
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the animation helper first, including ones that are rejected below.
        KeyboardAnimationUtil.onTouchDown(event);
        if (gestureTouchListener != null) {
            gestureTouchListener.onHWTouch(event);
            // In scroll mode the touch belongs to cursor scrolling: any writing is committed and
            // the session ends.
            if (gestureTouchListener.isInScrollMode()) {
                finishWriting();
                hasDraw = false;
                return true;
            }
        }
        if (InputShowHideAnimHandler.getInstance() != null &&
                InputShowHideAnimHandler.getInstance().onTouchEvent(event)) {
            // Returning false lets the show/hide animation keep this gesture.
            return false;
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN && hwController != null) {
            // When the controller disables handwriting, the whole gesture is declined at its down.
            if (!hwController.isHandWriteEnable()) {
                return false;
            }
        }
        ServiceLocator3.getIdleTimer().recordTouch(event);

        boolean handled = true;//是否消费掉这个事件
        // An intercepted touch is consumed, but no ink is drawn and no stroke state changes.
        if (interceptTouch(event)) {
            return true;
        }
        int x2 = (int) event.getX();
        int y2 = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A fresh session starts only where the controller allows it; elsewhere the down
                // is declined so the keyboard key gets it.
                if (!hasDraw) {
                    if (isHandWriteStartEnable(x2, y2)){
                        if (Global.isComposing) {
                            // Bit 1 of hwRecMode chooses between committing the current
                            // composition and just resetting input state.
                            if ((HandWritingUtils.hwRecMode & 1) != 0) {
                                commitComposing();
                            } else {
                                inputEventHandler.resetState();
                            }
                        }
                        hasDraw = true;
                        if (drawStateListener != null) {
                            drawStateListener.onDrawStateChanged(1);
                        }
                        // The down is held, not drawn, so a plain key tap is not turned into ink.
                        // If nothing flushes it within 100 ms, cancelPendingTask gives it up.
                        pendingDown = true;
                        removeCallbacks(cancelPendingTask);
                        postDelayed(cancelPendingTask, 100);
                        eventHandler.resetPending();
                        handled = true;
                    } else {
                        handled = false;
                    }
                } else {
                    // Inside an active session, a down within the slop of the previous one is
                    // consumed without any new ink.
                    if (isWithinTouchSlop(x2, y2)) {
                        handled = true;
                    } else {
                        // A second down while the first is still held, landing where handwriting
                        // cannot start, is taken as a key tap: the held down is dropped and false
                        // is returned.
                        if (pendingDown && !isHandWriteStartEnable(x2, y2)) { // 隐式确认
                            removeCallbacks(cancelPendingTask);
                            cancelPending(true);
                            return false;
                        }
                        if (drawStateListener != null) {
                            drawStateListener.onDrawStateChanged(2);
                        }
                        // Any held down is replayed first as its own dot stroke, then the new down
                        // starts the next stroke.
                        flushPendingDown(event);
                        feedEvent(event);
                        clearCanvas(); // 每次clearCanvas也不清理canvas
                        eventHandler.recycleEvents();
                        handled = true;
                    }
                }
                downX = x2;
                downY = y2;
                // The location is recorded for every down, handled or not, because the slop test
                // and synthesized downs use it.
                isWriting = hasDraw;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isWithinTouchSlop(x2, y2)) {
                    handled = true;
                    break;
                }
                // Movement beyond the slop confirms the session, so a held down is replayed as the
                // start of this stroke.
                hasDraw = true;
                flushPendingDown(event);
                if (eventHandler.isStrokeStart()) {
                    // When the stroke-start flag is still set, a down at the recorded origin is
                    // synthesized so the base renderer starts the stroke where the finger first
                    // landed.
                    MotionEvent down = MotionEvent.obtain(event.getDownTime(), 0L,
                            MotionEvent.ACTION_DOWN, downX, downY, 0);
                    feedEvent(down);
                }
                eventHandler.addPoint(x2, y2);
                feedEvent(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up while the down is still held, or with nothing drawn, is declined so the
                // keyboard sees a plain tap.
                if (pendingDown || !hasDraw) {
                    if (drawStateListener != null) {
                        drawStateListener.onDrawStateChanged(0);
                    }
                    handled = false;
                } else {
                    // The final point is added before the stroke is committed, so the stroke ends
                    // at the lift position.
                    eventHandler.addPoint(x2, y2);
                    feedEvent(event);
                    eventHandler.commitStroke();
                    eventHandler.recycleEvents();
                    if (drawStateListener != null) {
                        drawStateListener.onDrawStateChanged(3);
                    }
                }
                // Runs any cleanup that was requested during the gesture, once the gesture has
                // ended.
                updateLayout();
                isWriting = false;
                break;
            default:
                // Other actions, such as pointer changes, follow the move path, including the slop
                // check and the synthesized down.
                if (isWithinTouchSlop(x2, y2)) {
                    break;
                }
                hasDraw = true;
                flushPendingDown(event);

                if (eventHandler.isStrokeStart()) {
                    MotionEvent downEv = MotionEvent.obtain(event.getDownTime(), 0L, MotionEvent.ACTION_DOWN, downX, downY, 0);
                    feedEvent(downEv);
                }
                eventHandler.addPoint(x2, y2);
                feedEvent(event);
                break;
        }
        if (hasDraw) {
            // The gesture helper (double tap, scroll steps) sees events only while a session is
            // active.
            gestureHelper.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    public void run() {
        if (eventHandler != null) {
            eventHandler.onDelayTick();
        }
        if (drawStateListener != null) {
            drawStateListener.onDrawStateChanged(0);
        }
    }

    private int getTopMargin(ViewGroup parent, int h) {
        int topMargin;
        if (Global.isFloatMode()) {
            // Example for docked mode: parent height 1800 and h 720 give topMargin 1080, so the
            // view sits at the bottom. In float mode the floating window's top is used instead.
            topMargin = parent.getHeight() - FloatModeManager.getTop();
        } else {
            topMargin = parent.getHeight() - h;
        }
        return topMargin;
    }

    private int getLeftMargin() {
        int leftMargin = 0;
        if (Global.isFloatMode()) {
            leftMargin = FloatModeManager.getLeft();
        }
        return leftMargin;
    }

    @Override
    public IBinder getWindowToken() {
        // In float mode on API 26 and above, windows opened from this view use the keyboard view's
        // token.
        if (Global.isFloatMode() && RomUtil.isSdkAtLeast26()) {
            return Global.imeService.softKeyboardView.getWindowToken();
        }
        return super.getWindowToken();
    }

    @Override
    public void updateLayout() {
        // Runs only when cleanup was requested on this view while composition is on. Either
        // alone does nothing. setHwMode clears the request.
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

    @Subscribe
    public void onAssistantEvent(AssistantEvent event) {
        // Enabling the assistant commits any writing in progress before touches start being
        // swallowed.
        if (event.isEnabled()) {
            finishWriting();
            assistantOn = true;
        } else {
            assistantOn = false;
        }
    }

    @Override
    public void onEvent(IEvent event){
        if (event instanceof CandAreaChangeEvent) {
            onCandAreaChange((CandAreaChangeEvent)event);
        }
    }

    private void onCandAreaChange(CandAreaChangeEvent event) {
        // Stored even while unused, so getCandAreaHeight has the latest value when search or voice
        // turns on.
        candAreaHeight = event.getArea();
    }

    /**
     * Commits recognized input and resets the input state, then lets the base view finish the
     * word.
     */
    private void finishWriting() {
        if (eventHandler != null) {
            eventHandler.recycleEvents();
            eventHandler.commitInput();
        }
        inputEventHandler.resetState();
        Global.queryHandWritingCmd();
        onFinishWrite();
    }

    private boolean isWithinTouchSlop(float x, float y) {
        // Active only when the stroke-start flag is set. Example: down at (100,100) and now
        // (103,104) give a distance of 5, which is within the slop if 5 is below
        // ViewConfiguration's slop.
        return eventHandler != null && eventHandler.isStrokeStart() && Math.hypot(x - downX, y - downY) < ViewConfiguration.getTouchSlop();
    }

    // 补发延迟的按下事件
    private void flushPendingDown(MotionEvent event) {
        // For a down trigger the held tap becomes a complete dot stroke (down, up, commit) before
        // the new down. For a move only the down is replayed, so the move continues that stroke.
        if (pendingDown) {
            if (drawStateListener != null) {
                drawStateListener.onDrawStateChanged(2);
            }
            long downTime = event.getDownTime();
            MotionEvent down = MotionEvent.obtain(downTime, 0L, MotionEvent.ACTION_DOWN, downX, downY, 0);
            eventHandler.addPoint(downX, downY);
            feedEvent(down);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                MotionEvent up = MotionEvent.obtain(downTime, 0L, MotionEvent.ACTION_UP, downX, downY, 0);
                feedEvent(up);
                eventHandler.commitStroke();
                eventHandler.recycleEvents();
            }
            removeCallbacks(cancelPendingTask);
            pendingDown = false;
        }
    }

    /**
     * Called with false by the 100 ms timer and with true by the implicit cancel in onTouchEvent.
     * It commits any recognized input, runs pending cleanup and ends the session.
     */
    private void cancelPending(boolean resetDrawState) {
        if (eventHandler != null) {
            eventHandler.recycleEvents();
            eventHandler.commitInput();
        }
        updateLayout();
        hasDraw = false;
        isWriting = false;
        if (resetDrawState && drawStateListener != null) {
            drawStateListener.onDrawStateChanged(0);
        }
    }

    @Override
    public void onDoubleTap(MotionEvent event) {
        // Acts only when no ink has been drawn yet or the first down is still held, so a double
        // tap during writing is ignored.
        if (!hasDraw || pendingDown) {
            if (inputEventHandler != null) {
                inputEventHandler.resetState();
                // Input state is reset before the key is sent, and writing is finished afterwards.
                inputEventHandler.handleKey(38);
            }
            finishWriting();
        }
    }

    @Override
    public boolean onScrollStep(int stepDistance) {
        if (vibrator != null) {
            // The vibration grows with the step size: step 3 gives 30+24 = 54 ms and step -2 gives
            // 30+16 = 46 ms.
            vibrator.vibrate(30 + (stepDistance > 0 ? 8 : -8) * stepDistance);
        }
        // The sign of the step gives the direction and its magnitude gives how far the cursor
        // moves.
        InputConnectionHelper.getInstance().moveCursor(Math.abs(stepDistance), stepDistance > 0);
        return true;
    }

    @Override
    public void setHwController(IHwController controller) {
        this.hwController = controller;
    }

    @Override
    public void setOnDrawStateChangeListener(IHwDrawStateChangeListener l) {

        this.drawStateListener = l;
    }

    @Override
    public void setHwGestureTouchListener(IHWGestureTouchListener l) {
        this.gestureTouchListener = l;
    }

    /**
     * A single instance is used so that removeCallbacks can find and cancel the posted task.
     */
    private Runnable cancelPendingTask = () -> cancelPending(false);

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The AssistantEvent subscription exists only while the view is attached, so it starts and
        // stops as setHwMode and initView add and remove the view.
        RxBus.get().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RxBus.get().unregister(this);
    }
}
