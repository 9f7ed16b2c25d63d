/*
 * Hosts the voice-input keyboard panel. It sizes and scales its keys to the current keyboard
 * height and mini-map side insets, colours them from ThemeColors, and routes touches first to a
 * StandardVoiceAreaHandler, then to the key logic, and then to a SlideCursor for gestures neither
 * consumes. The constructor binds the keymap, creates the handler and registers for
 * CandHandlerChangeEvent, and clean() removes that registration. init() either replays a pending
 * entrance touch or starts listening. Long-press and key repeat are posted as this Runnable on
 * anchorView, so updateRect has to run before any touch that schedules one.
 */
package com.baidu.input.ime.keymap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.ThemeColors;
import com.baidu.VibratorProvider;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.PanelParam;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.params.event.PanelChangeEvent;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.ime.pubevent.CandHandlerChangeEvent;
import com.baidu.input.ime.pubevent.InputMethodHideEvent;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.ime.voicerecognize.slidecursor.SlideCursor;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.ime.voicerecognize.ui.StandardVoiceAreaHandler;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

/**
 * Serves as its own Runnable, so one posted callback does both the delayed long press and the
 * repeated deletes, and removeCallbacks(this) cancels either.
 */
public class KeymapVoice extends AbsKeyMapVoice<StandardVoiceAreaHandler>
        implements IPostEvent, Runnable {
    /**
     * View used to post and remove the delayed runnable; it is assigned in updateRect.
     */
    private View anchorView;
    /**
     * Key whose long press or repeat is waiting to run; null means nothing is scheduled. run()
     * acts only while this is still the pressed key.
     */
    private KeyParam pendingKey;
    /**
     * Drives the repeat rate: schedulePending sets it to 8, and each run() deletes repeatCount >>
     * 3 characters, capped at 8, then increments it. Values 8 to 15 give one delete per tick, 16
     * to 23 give two, and 64 or more give eight.
     */
    private short repeatCount;
    /**
     * True when the first pointer's down landed on a key with a non-zero code; secondary-pointer
     * events just return it.
     */
    private boolean keyHandled;
    private SlideCursor slideCursor;
    /**
     * Set by refreshLayout to true only when no keymap of type 19 is available; only then does
     * refreshTheme restyle the panel and keys, and only then does onEvent compare background
     * colours.
     */
    private boolean autoColorEnabled = true;
    /**
     * Set when a down arrives while the voice handler is active; while set, slide-cursor gestures
     * are suppressed until an up that the keys do not consume clears it.
     */
    private boolean candidateTouched = false;
    /**
     * Panel height recorded by the last updateRect; zero marks the first call, which scales the
     * layout in mini-map mode even when the height did not change.
     */
    private int lastHeight = 0;

    /**
     * Holds the theme background colour; it feeds panel.resizeStyle and the handler
     * configuration's backgroundColor.
     */
    private int areaHeight = ThemeColors.getBgColor();

    /**
     * 一句话是否已经使用，默认还没用过一句话
     */
    private boolean showWhisperBubble = true;

    /**
     * key repeat by user's hold.
     */
    private boolean repeating = false;

    /**
     * Per-side horizontal inset in pixels used in mini-map mode. It starts at 5 dp (15 px at
     * density 3), and startVoice may replace it with the requested keymap's minKeyLeft.
     */
    private short sideInset;

    public KeymapVoice() {
        initDone = false;
        keymapType = 19;
        requestedKeymapType = 21;
        sideInset = (short) (5.0F * Global.getDensity());
        // Binds the keymap before panelRect is set, because the rect reads the bound panel's
        // height.
        refreshLayout();
        panelRect.set(Global.keyboardLeft, 0, Global.keyboardRight, panel.bounds.height());
        voiceHandler = new StandardVoiceAreaHandler();
        voiceHandler.setActiveListener(this);
        // Registered here and unregistered in clean(), so every constructed instance must be
        // cleaned.
        InnerEventBus.getInstance().register(this, CandHandlerChangeEvent.class, false, 0, ThreadMode.PostThread);
    }

    @Override
    public void startVoice(int keyMapType) {
        // Borrows the inset from the requested keymap's loader, so mini-map keys line up with the
        // panel being left; requests for this keymap type, for 12, or without a loader keep the
        // current inset.
        if (keyMapType > 0 && keyMapType != keymapType && keyMapType != 12 && KeymapLoaderWrapper.getKeymapLoader(keyMapType) != null) {
            sideInset = KeymapLoaderWrapper.getKeymapLoader(keyMapType).minKeyLeft;
        }
        super.startVoice(keyMapType);
        IPreference mmkvPreference = PreferenceManager.mmkvPreference;
        // The whisper bubble is switched off only once both flags are stored; otherwise the
        // previous value is passed to the handler.
        if (mmkvPreference.getBoolean("voice_whisper_used", false) &&
                mmkvPreference.getBoolean("voice_whisper_bubble_shown", false)) {
            showWhisperBubble = false;
        }
        voiceHandler.setWhisperGuideNeeded(showWhisperBubble);
    }

    @Override
    public void init() {
        super.init();
        int yOffset = 0;
        boolean interceptEvent = false;
        // A pending first entrance carries the touch point that opened the panel, in keyboard
        // coordinates. It is shifted down by the panel's extra height to reach panel coordinates:
        // a 900 px panel over an 800 px keyboard adds 100 px.
        if (VoicePanelEntranceManager.isPendingFirst()) {
            yOffset = panelRect.height() - Global.keyboardHeight;
            interceptEvent = getCancelArea().contains(VoicePanelEntranceManager.getPointX(),
                    VoicePanelEntranceManager.getPointY() + yOffset);
            if (Global.keymapPopupView != null &&
                    Global.keymapPopupView.isShowing()) {
                Global.keymapPopupView.dismiss();
            }
        }
        // If that point lies in the cancel area, it is replayed as an ACTION_DOWN so the held
        // finger keeps acting on the panel; the pending entrance is then cleared so it is not
        // replayed twice.
        if (interceptEvent) {
            vibrateOnEntry();
            MotionEvent upmotionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN,
                    VoicePanelEntranceManager.getPointX(),
                    VoicePanelEntranceManager.getPointY() + yOffset,
                    0);
            onInterceptTouchEvent(upmotionEvent);
            upmotionEvent.recycle();
            VoicePanelEntranceManager.clearPending();
        } else {
            if (shouldShowVoicePanel()) {
                startVoiceInput();
            }
        }
    }

    /**
     * Only entrance 0 gets the 50 ms vibration; other entrances open silently.
     */
    private void vibrateOnEntry() {
        // Short vibration feedback for the default entrance
        if (VoicePanelEntranceManager.getEntrance() == 0) {
            VibratorProvider.vibrate(Global.imeService, 50L);
        }
    }

    @Override
    protected void updateRect(View view, int height) {
        anchorView = view;
        // The target height comes from getKeymapHeight, which depends on the previously shown
        // panel type.
        short newHeight = getKeymapHeight();
        if (newHeight == panelRect.height()) {
            // With an unchanged height, only the first call in mini-map mode scales, so the side
            // insets get applied once; later calls leave the keys alone.
            if (Global.miniMapMode > 0 && lastHeight == 0) {
                scaleLayout(panelRect.height());
            }
            lastHeight = panelRect.height();
        } else {
            Rect r = new Rect();

            // Mini-map mode narrows the rect by sideInset on each side, matching the bounds used
            // in createConfiguration.
            if (Global.miniMapMode > 0) {
                r.set(Global.keyboardLeft + sideInset, 0, Global.keyboardRight - sideInset, newHeight);
            } else {
                r.set(Global.keyboardLeft, 0, Global.keyboardRight, newHeight);
            }

            if (!panelRect.equals(r)) {
                // Unloads and rebinds the keymap before scaling, so scaleLayout's ratio is
                // measured against the freshly bound panel height rather than against keys already
                // scaled.
                KeymapLoaderWrapper.unloadKeymap(keymapType);
                refreshLayout();
                super.setVisible(true);
                scaleLayout(r.height());
                panelRect.set(r);
            }
            lastHeight = panelRect.height();
        }
    }

    @Override
    public short getKeymapHeight() {
        short h = 0;
        int lastKeyMapType = PanelChangeEvent.getInstance().getLastType();
        if (isVoicePanelType(lastKeyMapType)) {
            h = super.getKeymapHeight();
        } else {
            if (Global.miniMapMode > 0) {
                if (KeyMap.cachedKeyCode > 0) {
                    h = KeyMap.cachedKeyCode;
                } else {
                    h = super.getKeymapHeight();
                }
            } else {
                // After type 13 outside mini-map mode, the height is the largest of the type-10
                // panel height, cachedKeyCode plus Global.topOffset, and 214 dp. At density 2 that
                // floor is 428 px, so a 400 px keymap with a 20 px offset still yields 428.
                if (13 == lastKeyMapType) {
                    short englishKeyMapHeight = 0;
                    if (KeymapLoaderWrapper.getKeymapLoader(10) != null) {
                        PanelParam panel = KeymapLoaderWrapper.getKeymapLoader(10).panel;
                        englishKeyMapHeight = null != panel ? (short) panel.bounds.height() : 0;
                    }
                    int totalEnglishKeyPlusCandidateHeight =
                            KeyMap.cachedKeyCode + Global.topOffset;
                    short h200dp = (short) (int) (214.0F * Global.getDensity());

                    h = (short) Math.max(Math.max(englishKeyMapHeight, totalEnglishKeyPlusCandidateHeight), h200dp);
                } else {
                    if (KeyMap.cachedKeyCode > 0) {
                        h = KeyMap.cachedKeyCode;
                    } else {
                        h = super.getKeymapHeight();
                    }
                }
            }
        }
        return h;
    }

    private void scaleLayout(int newHeight) {
        // The vertical ratio is target height over bound panel height, for example 600 / 500 =
        // 1.2; a zero target leaves it at 1.
        float yScale = ((newHeight == 0) ? 1 : (float) newHeight / panel.bounds.height());
        float xScale = 1;
        short baseOffset = 0;
        if (Global.miniMapMode > 0) {
            // Mini-map mode shrinks widths so the keys fit between the insets: with a 1080 px
            // keyboard and a 15 px inset, xScale = 1 - 30 / 1080 ≈ 0.972. The loader's minKeyLeft
            // is updated to the same inset.
            xScale = (1.0f - 2 * (float) sideInset / (Global.keyboardRight - Global.keyboardLeft));
            baseOffset = sideInset;
            KeymapLoaderWrapper.getKeymapLoader(keymapType).minKeyLeft = sideInset;
        }
        if (yScale != 1 || xScale != 1) {
            if (panel != null) {
                Rect bounds = panel.bounds;
                // Adding 0.5 before truncating rounds the non-negative bounds to the nearest
                // pixel.
                bounds.top = (int) (bounds.top * yScale + 0.5f);
                bounds.bottom = (int) (bounds.bottom * yScale + 0.5f);
            }
            int size = keys.length;
            int localKeyBottom = 0;
            // When the mini-map has a positive bottom, every key is lifted by one pixel.
            if (Global.miniMapMode > 0 && MiniMapManager.getBottom() > 0) {
                localKeyBottom = -1;
            }
            // Index 0 is skipped. Each key is moved so keyboardLeft becomes the origin, scaled,
            // and then moved back plus the inset, so x scaling shrinks toward the left edge rather
            // than toward screen x 0.
            for (int id = 1; id < size; ++id) {
                if (keys[id] == null) {
                    continue;
                }
                keys[id].offsetBy(-Global.keyboardLeft, 0);
                keys[id].scale(xScale, yScale, yScale);
                keys[id].offsetBy(Global.keyboardLeft + baseOffset, localKeyBottom);
            }
        }
        int candHeight = 0;
        // The candidate bar is resized to the candidate height of the keymap in pressedKey, if
        // that keymap has a loader with a candidate area; otherwise it is left as is.
        KeymapLoader loader = KeymapLoaderWrapper.getKeymapLoader(pressedKey);
        if (pressedKey != -1 && loader != null &&
                loader.candidate != null) {
            candHeight = loader.candidate.bounds.height();
        }
        if (cand != null && candHeight != 0) {
            if (cand.bounds.height() != candHeight) {
                float yscall = (float) candHeight / cand.bounds.height();
                Rect bounds = cand.bounds;
                bounds.top = (int) (bounds.top * yscall + 0.5f);
                bounds.bottom = (int) (bounds.bottom * yscall + 0.5f);
            }
        }
    }

    /**
     * Types 20 and -1 always count as voice panels; in mini-map mode, 12 and 13 count too.
     */
    private boolean isVoicePanelType(int keyMapType) {
        boolean isVoice = false;
        if (Global.miniMapMode > 0) {
            if (20 == keyMapType
                    || -1 == keyMapType
                    || 12 == keyMapType
                    || 13 == keyMapType) {
                isVoice = true;
            }
        } else {
            if (20 == keyMapType || -1 == keyMapType) {
                isVoice = true;
            }
        }
        return isVoice;
    }

    private void refreshLayout() {
        // Colours are computed in code only when no keymap of type 19 exists; the binding happens
        // either way.
        autoColorEnabled = !isKeymapAvailable((byte) 19);
        bindKeymapLoader((byte) 19);
    }

    @Override
    protected void updateConfiguration() {
        // Colours are refreshed before the base configuration runs, and the SlideCursor is
        // recreated with the new foreground colour and the current recognizeRect.
        refreshTheme();
        super.updateConfiguration();
        slideCursor = new SlideCursor(Global.imeService.softKeyboardView.getView(), voiceY, recognizeRect);
    }

    /**
     * Same refresh as updateConfiguration, except that the new configuration is applied to the
     * existing handler instead of rerunning the base setup.
     */
    protected void resetHandler() {
        refreshTheme();
        voiceHandler.applyConfiguration(createConfiguration());
        slideCursor = new SlideCursor(Global.imeService.softKeyboardView.getView(), voiceY, recognizeRect);
    }

    @Override
    protected byte getVoiceMode() {
        return 0;
    }

    @Override
    protected AbsVoiceHandler.Configuration createConfiguration() {
        final AbsVoiceHandler.Configuration configuration = new AbsVoiceHandler.Configuration();
        // In mini-map mode the handler bounds use the same side insets as attachView. The voice
        // cards are placed and sized by the same bounds.
        int left = Global.miniMapMode > 0 ? (Global.keyboardLeft + sideInset) : Global.keyboardLeft;
        int right = Global.miniMapMode > 0 ? (Global.keyboardRight - sideInset) : Global.keyboardRight;
        configuration.bounds = new Rect(left, panelRect.top, right, panelRect.bottom);
        configuration.anchorRect = configuration.bounds;
        configuration.foregroundColor = voiceY;
        configuration.pressedColor = voiceX;
        configuration.backgroundColor = areaHeight;
        // With a visible input skin the skin's highlight is used, converted in night mode;
        // otherwise the foreground colour serves as highlight.
        configuration.highlightColor = SkinStatus.isInputSkinVisible() ? (ImePref.nightMode ?
                GraphicsLibrary.changeToNightMode(highlightColor) : highlightColor) : voiceY;
        return configuration;
    }

    private boolean shouldShowVoicePanel() {
        // Auto-starts only when a pending voice request exists, the pressed key is a type other
        // than -1, 20 or this keymap, and accessibility is off.
        return pressedKey != -1 &&
                pressedKey != 20 &&
                pressedKey != keymapType &&
                (Global.accessibilityManager == null ||
                        !Global.accessibilityManager.isEnabled()) &&
                VoicePanelEntranceManager.isPendingVoice();
    }

    @Override
    protected boolean isHeightLocked() {
        return true;
    }

    public Rect getCancelArea() {
        // Returns a copy so callers cannot move cancelRect.
        return new Rect(cancelRect);
    }

    @Override
    public void drawContent(Canvas canvas, Paint paint, int state, Rect baseRect) {
        // The base is drawn with state 0 inside save/restore, so its canvas changes do not reach
        // the handler and cursor layers drawn on top. slideCursor must already exist, because it
        // is created in updateConfiguration or resetHandler.
        canvas.save();
        super.drawContent(canvas, paint, 0, baseRect);
        canvas.restore();
        voiceHandler.onDraw(canvas);
        slideCursor.onDraw(canvas);
    }

    @Override
    public void clean() {
        super.clean();
        InnerEventBus.getInstance().unregister(this, CandHandlerChangeEvent.class);
    }

    public void refreshTheme() {
        voiceX = ThemeColors.computePressedColor();
        voiceY = ThemeColors.computeFgColor();
        // A stale cache forces a fresh background read; otherwise the cached colour is reused.
        if (ThemeColors.isBgCacheStale()) {
            areaHeight = ThemeColors.getBgColor();
        } else {
            areaHeight = ThemeColors.getCachedBgColor();
        }
        if (!autoColorEnabled) return;
        panel.resizeStyle(areaHeight, areaHeight);
        // Keys get the pressed colour at 0x99 alpha, the foreground colour at 0x33 alpha, and the
        // plain pressed colour twice. For example, pressed 0xFF336699 becomes 0x99336699.
        int rOp = 0x99000000;
        int voiceHighLight = voiceX & 0x00ffffff | rOp;
        rOp = 0x33000000;
        rOp = voiceY & 0x00ffffff | rOp;
        int underStyleTemp = voiceX;
        int id = voiceX;
        if (keys != null) {
            for (KeyParam keyParam : keys) {
                if (keyParam != null) {
                    keyParam.offsetStyles(voiceHighLight, rOp, underStyleTemp, id);
                }
            }
        }
        if (null != subKeys) {
            for (KeyParam keyParam : subKeys) {
                if (keyParam != null) {
                    keyParam.offsetStyles(voiceHighLight, rOp, underStyleTemp, id);
                }
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Drops any pending long press or repeat, and abandons a slide in progress without an
        // event.
        cancelPending();
        if (slideCursor != null) {
            slideCursor.cancelSlide(null);
        }
    }

    public boolean dispatchViewTouch(View view, MotionEvent event) {
        // Only entrance 0 forwards touches from the external view; other entrances report the
        // touch as not taken.
        if (VoicePanelEntranceManager.getEntrance() != 0) {
            return false;
        }
        final int type = event.getAction();
        int[] location = new int[2];
        Global.imeService.softKeyboardView.getLocationOnScreen(location);
        int mainViewY = location[1];
        view.getLocationOnScreen(location);
        int viewY = location[1];
        // Converts the event's y from the source view into soft-keyboard-view coordinates using
        // their on-screen offset: a view at screen y 1500 over a keyboard at 1200 adds 300 px.
        int touchBaseY = viewY - mainViewY;
        MotionEvent upmotionevent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), type, event.getX(),
                touchBaseY + event.getY(), 0);
        onInterceptTouchEvent(upmotionevent);
        // Claims every action except ACTION_UP, so the caller keeps delivering the gesture until
        // release.
        return type != (MotionEvent.ACTION_UP);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        dismissSuggestions(event);
        final int evtType = event.getAction() & MotionEvent.ACTION_MASK;
        final int atx = (int) event.getX();
        final int aty = (int) event.getY();
        switch (evtType) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the panel ends voice input and abandons any slide.
                if (!panelRect.contains(atx, aty)) {
                    slideCursor.cancelSlide(event);
                    stop();
                    break;
                }
                if (voiceHandler.isActive()) {
                    candidateTouched = true;
                }
                boolean isValidTouch = dispatchTouch(MotionEvent.ACTION_DOWN, atx, aty);
                // A down on a key with one of the isBackspaceKey codes skips the handler's down
                // action; finishKeyPress reports it on release instead.
                if (!isValidTouch || !isBackspaceKey(currentAction.code)) {
                    voiceHandler.handleKeyAction(MotionEvent.ACTION_DOWN);
                }
                // The slide cursor only takes downs that no key or handler consumed and that did
                // not start while the handler was active.
                if (!isValidTouch && !candidateTouched) {
                    slideCursor.beginSlide(event);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!dispatchTouch(MotionEvent.ACTION_UP, atx, aty)) {
                    candidateTouched = false;
                    slideCursor.endSlide(event);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (!handleTouchAction(MotionEvent.ACTION_POINTER_DOWN, event.getActionIndex(),
                        atx, aty) && !candidateTouched) {
                    slideCursor.onPointerDown(event);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                handleTouchAction(MotionEvent.ACTION_POINTER_UP, event.getActionIndex(),
                        atx, aty);
                break;

            case MotionEvent.ACTION_CANCEL:
                // On cancel the handler receives a down action as well, before the cancel is
                // dispatched.
                voiceHandler.handleKeyAction(MotionEvent.ACTION_DOWN);
                if (!dispatchTouch(MotionEvent.ACTION_CANCEL, atx, aty) && !candidateTouched) {
                    slideCursor.cancelSlide(event);
                }
                break;

            default:
                // Multi-touch moves go to handleTouchAction with the action index; single-finger
                // moves go through dispatchTouch, and the cursor tracks whichever moves were not
                // consumed.
                if (event.getPointerCount() > 1) {
                    if (!handleTouchAction(MotionEvent.ACTION_MOVE, event.getActionIndex(), atx, aty)
                            && !candidateTouched) {
                        slideCursor.updateSlide(event);
                    }
                    break;
                }
                if (!dispatchTouch(MotionEvent.ACTION_MOVE, atx, aty) && !candidateTouched) {
                    slideCursor.handleMove(event);
                }
                break;
        }
        // Always consumes the event, whichever branch ran.
        return true;
    }

    private void dismissSuggestions(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down on the recognize or cancel area dismisses any showing smart replies before
            // the touch is handled.
            if (recognizeRect.contains((int) event.getX(), (int) event.getY()) ||
                    cancelRect.contains((int) event.getX(), (int) event.getY())) {
                if (Global.imeService.getSmartPredictor().isSmartReplyActive()) {
                    Global.imeService.getSmartPredictor().dismissSmartReply();
                }
                if (SmartReplyManager.getInstance().isReplyShowing()) {
                    SmartReplyManager.getInstance().hideAll();
                }
            }
        }
    }

    public boolean dispatchTouch(int action, int x, int y) {
        // Treats the event as coming from the primary pointer, index 0.
        return handleTouchAction(action, 0, x, y);
    }

    public boolean handleTouchAction(int action, int actionIndex, int x, int y) {
        boolean res = true;
        // The voice handler gets first refusal; when it consumes the event, the result is true and
        // key logic is skipped.
        if (!voiceHandler.onTouchEvent(action, actionIndex, x, y)) {
            // While a character hint popup shows, an up commits and closes it, and any other
            // action selects the hint item under x.
            if (keymapMac.hintShowing) {
                if (action == MotionEvent.ACTION_UP) {
                    Global.imeService.inputEventHandler.showCharsHint(null, true, false);
                    resetTouchState();
                    return true;
                } else {
                    Global.imeService.inputEventHandler.selectHintItem(x);
                    return true;
                }
            }
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    repeating = false;
                    // Only the primary pointer changes key state; secondary pointers only report
                    // whether the primary press hit a key.
                    if (actionIndex == 0) {
                        KeyMap.currentAction.isMoving = false;
                        onTouchDown(x, y);
                        // Schedules a long press or repeat for the key just pressed, which
                        // anchorView must already be set for.
                        schedulePending(getPressedKeyParam());
                        keyHandled = currentAction.code != 0;
                    } else {
                        return keyHandled;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (actionIndex == 0) {
                        KeyMap.currentAction.isMoving = true;
                        onTouchMove(x, y, 0);
                    } else {
                        return keyHandled;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if (actionIndex == 0) {
                        KeyMap.currentAction.isMoving = false;
                        onTouchUp(x, y);
                        // Cancels the timer before finishKeyPress, so no further repeat tick can
                        // run after release.
                        cancelPending();
                        keyHandled = false;
                        finishKeyPress();
                    } else {
                        return keyHandled;
                    }
                    break;
                default:
                    return keyHandled;
            }
            // After key processing, the event is passed to the handler again together with the
            // resulting output code; the return is keyHandled, which is false after an up.
            dispatchKey(action, x, y);
            voiceHandler.handleKeyEvent(outputAction.code);
            res = keyHandled;
        }
        return res;
    }

    private void finishKeyPress() {
        // The handler's key action fires on release only for the two isBackspaceKey codes, or
        // after a repeat ran. In the repeat case, with some other output code, code 983076 is
        // first passed as a key event.
        boolean dispatched = isBackspaceKey(outputAction.code);
        if (!dispatched && repeating) {
            voiceHandler.handleKeyEvent(983076);
            dispatched = true;
        }
        if (dispatched) {
            voiceHandler.handleKeyAction(outputAction.code);
        }
    }

    private void dispatchKey(int action, int x, int y) {
        voiceHandler.onTouchEvent(action, 0, x, y);
    }

    public boolean isBackspaceKey(int keyCode) {
        // These two codes are treated alike: they skip the handler's down action and trigger its
        // release action.
        return keyCode == 983076 ||
                keyCode == 983080;
    }

    private void cancelPending() {
        // Removes the callback only when something was pending; either way, pendingKey ends null.
        if (pendingKey != null) {
            pendingKey = null;
            anchorView.removeCallbacks(this);
        }
        pendingKey = null;
    }

    private void schedulePending(KeyParam kp) {
        // With no key, nothing is scheduled. Styles whose 0xff0000 bits equal 983040 get a 450 ms
        // long press. A key with value 983076 gets a 500 ms start and repeatCount 8. Otherwise a
        // 450 ms long press is scheduled only when not composing and touchType is 2, except for
        // value 983119.
        boolean schedule = true;
        int delay = 450;
        if (kp != null) {
            int styleHigh = kp.styleId & 0xff0000;
            if (styleHigh != 983040) {
                int id = kp.textValueId;
                if (id == 983076) {
                    delay = 500;
                    repeatCount = 8;
                } else if (!inputStat.isComposing() && KeyMap.currentAction.touchType == 2) {
                    if (id == 983119) {
                        schedule = false;
                    }
                } else {
                    schedule = false;
                }
            }
        } else {
            schedule = false;
        }
        if (schedule) {
            pendingKey = kp;
            anchorView.postDelayed(this, delay);
        } else {
            pendingKey = null;
        }
    }

    @Override
    public void run() {
        if (pendingKey == null) {
            // nothing pending
        } else if (getPressedKeyParam() != pendingKey ||
                KeyMap.currentAction.touchType != 2) {
            pendingKey = null;
        } else if (pendingKey.textValueId == 983076) {
            repeating = true;
            InputEventHandler ieh = Global.imeService.inputEventHandler;
            // One repeat tick: clears the current action, deletes count characters, then reposts
            // itself every 63 ms until cancelPending or a key change stops it.
            KeyMap.currentAction.reset();
            int count = repeatCount >> 3;
            if (count > 8) {
                count = 8;
            }
            for (int repIdx = 0; repIdx < count; ++repIdx) {
                ieh.handleDelete();
            }
            ++repeatCount;
            anchorView.postDelayed(this, 63L);
        } else {
            int kStyleId = pendingKey.styleId;
            // Style 983133 opens a hint popup with the key's values when it has valid ones, and
            // otherwise with its name's characters.
            if (kStyleId == 983133) {
                Global.imeService.inputEventHandler.resetPendingState();
                if (pendingKey.hasValidValues() && pendingKey.keyValues != null) {
                    Global.imeService.inputEventHandler.showStringsHint(
                            pendingKey.keyValues, pendingKey.valueIndex, false);
                } else {
                    char[] nameChars = null != pendingKey.keyName ?
                            pendingKey.keyName.toCharArray() : null;
                    if (pendingKey.keyDescription != null) {
                        pendingKey.keyDescription.toCharArray();
                    }
                    Global.imeService.inputEventHandler.showCharsHintWithPrefix(
                            nameChars, null, pendingKey.valueIndex, false, false);
                }
                pendingKey = null;
            } else if ((kStyleId & 0xff0000) == 983040) {
                KeyMap.currentAction.reset();
                KeyMap.outputAction.code = (kStyleId);
                KeyMap.outputAction.longPress = true;
                Global.needsRedraw = true;
                Global.imeService.inputEventHandler.update();
                pendingKey = null;
            }
        }
    }

    @Override
    protected boolean isFlingEnabled() {
        return false;
    }

    @Override
    public void onEvent(IEvent event) {
        super.onEvent(event);
        if (event instanceof InputMethodHideEvent) {
            // On hide, the bubble is re-enabled unless the whisper feature has been used.
            showWhisperBubble = !PreferenceManager.mmkvPreference.getBoolean("voice_whisper_used", false);
        }
        // Theme changes are acted on only while this keymap is the one on screen.
        if (event instanceof CandHandlerChangeEvent &&
                Global.imeService.softKeyboardView.keymap == this) {
            int nx = ThemeColors.computePressedColor();
            int ny = ThemeColors.computeFgColor();
            int nheight = ThemeColors.getCachedBgColor();
            // Rebuilds only when a colour actually changed; the background counts only when
            // colours are computed in code.
            if (voiceX != nx || voiceY != ny || autoColorEnabled &&
                    areaHeight != nheight) {
                resetHandler();
                final byte skinLayout = KeymapLoaderWrapper.
                        getKeymapLoader(keymapType).getBackgroundMode(keymapType);
                // Resizes the panel only for a positive background mode, re-inits the mini-map bar
                // in mini-map mode, and rebinds the keymap so the new sizes and colours take
                // effect.
                if (skinLayout > 0) {
                    KeymapLoaderWrapper.getKeymapLoader(keymapType)
                            .setPanelSize(skinLayout, Global.keyboardHeight, true);
                }
                if (Global.miniMapMode > 0) {
                    Global.imeService.softKeyboardView.initMiniMapBar();
                }
                bindKeymapLoader(keymapType);
            }
        }
    }

    /**
     * Starts voice input if it is not already active.
     */
    public void startVoiceInput() {
        // Does nothing while already listening. Otherwise it vibrates, starts listening and clears
        // the pending request, so init will not start it again.
        if (!voiceHandler.isActive()) {
            vibrateOnEntry();
            voiceHandler.startListening();
            VoicePanelEntranceManager.clearPending();
        }
    }

    public void setShowWhisperBubble(boolean showWhisperBubble) {
        this.showWhisperBubble = showWhisperBubble;
    }

    @Override
    public boolean isVoiceActive() {
        // Voice counts as active when the base class, whisper mode or the handler's own voice
        // state reports it.
        return super.isVoiceActive()
                || voiceHandler.isWhisperEnabled()
                || voiceHandler.isVoiceActive();
    }
}
