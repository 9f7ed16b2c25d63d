/*
 * Voice keymap for the floating game keyboard that splits the screen into a voice area on top and
 * the keyboard panel below, drawing each half through its own clip. Touches go to the voice
 * handler first; only events it does not consume reach the keymap, where pointer 0 alone drives
 * press, move and release, and a showing character hint takes every event. The keymap is its own
 * Runnable: a press posts it on the host view after a delay, and run() then repeats deletes, shows
 * a key's character hint or emits the key's style code. init() must run before touches, since it
 * sets the host view used for posting.
 */
package com.baidu.input.gamekeyboard.voice;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.StatisticsManager2;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.gamekeyboard.FloatTinyVoiceAreaHandler;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.keymap.AbsKeyMapVoice;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.pubevent.LangChangeEvent;
import com.baidu.input.ime.searchservice.utils.VoiceEntryWLManager;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

public class KeymapFloatTinyVoice extends AbsKeyMapVoice {
    /**
     * Set in updateConfiguration to the key with textValueId 983119; drawContent dereferences it
     * when the voice area is visible and not cancelled.
     */
    private KeyParam voiceKey;

    /**
     * Scratch rect reused each frame for the top and bottom half clips.
     */
    private Rect clipRect = new Rect();
    /**
     * Turns on anti-aliasing and bitmap filtering for the canvas in drawContent.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Set in init; posts and removes this runnable for delayed key actions.
     */
    private View hostView;
    /**
     * Key waiting for its delayed action; null means nothing is scheduled, and run() acts only if
     * it is still the pressed key.
     */
    private KeyParam pendingKey;
    /**
     * Held-delete counter: reset to 8 on press and raised once per repeat; run() deletes
     * pressCount >> 3 characters per tick.
     */
    private short pressCount;

    public KeymapFloatTinyVoice() {
        initDone = false;
        keymapType = 20;
        requestedKeymapType = 22;

        // Translate manager errors are swallowed so construction continues; when translation is
        // unavailable its state is set to 0 and a language change event is posted.
        try {
            if (!TranslateManager.getInstance().isAvailable()) {
                TranslateManager.getInstance().setState(0);
                InnerEventBus.getInstance().post(new LangChangeEvent());
            }
        } catch (Exception ex) {
            // do nothing...
        }

        // Screen metrics are refreshed from current resources before key params for type 20 are
        // loaded.
        SysInfo.updateMetrics(Global.getContext().getResources());
        initKeyParams();

        // Flag 50 is the inverse of harmony_corpus_is_open and flag 51 mirrors
        // game_corpus_view_is_open; both preferences default to true when unset.
        Global.featureFlags[50] = !PreferenceManager.mmkvPreference.getBoolean("harmony_corpus_is_open", true);
        Global.featureFlags[51] = PreferenceManager.mmkvPreference.getBoolean("game_corpus_view_is_open", true);
        voiceHandler = new FloatTinyVoiceAreaHandler();
        voiceHandler.setOwner(this);
    }

    private void initKeyParams() {
        isKeymapAvailable((byte) 20);
        bindKeymapLoader((byte) 20);
    }

    @Override
    public void init() {
        super.init();
        hostView = Global.imeService.softKeyboardView.getView();
    }

    @Override
    public void updateConfiguration() {
        recognizeRect.set(panelRect);
        // The recognize area is the lower half of the panel inset by offsetY top and bottom and 10
        // scaled pixels each side; e.g. a 400-tall panel at scale 2 on a normal screen gives top
        // 200 + 8 = 208, bottom 400 - 8 = 392, and left and right moved in by 20.
        recognizeRect.top = recognizeRect.centerY();

        int offsetY = (int) (Global.isWideScreen ? 9 * Global.screenScale : 4 * Global.screenScale);
        recognizeRect.left = (int) (recognizeRect.left + Global.screenScale * 10);
        recognizeRect.right = (int) (recognizeRect.right - Global.screenScale * 10);
        recognizeRect.top += offsetY;
        recognizeRect.bottom -= offsetY;

        voiceX = -12088065;
        voiceY = -12088065;

        super.updateConfiguration();

        // Scans every non-null key; if several carry id 983119 the last wins, and if none does
        // voiceKey keeps its earlier value.
        int cnt = keys == null ? 0 : keys.length;
        for (int j = 0; j < cnt; j++) {
            KeyParam kp = keys[j];
            if (kp == null) {
                continue;
            }
            if (kp.textValueId == 983119) {
                voiceKey = kp;
            }
        }
    }

    @Override
    public byte getVoiceMode() {
        return 0;
    }

    @Override
    public AbsVoiceHandler.Configuration createConfiguration() {
        AbsVoiceHandler.Configuration configuration = new AbsVoiceHandler.Configuration();
        configuration.backgroundColor = -12088065;
        return configuration;
    }

    @Override
    public void drawContent(Canvas c, Paint p, int alpha, Rect clipRegion) {
        p.setAntiAlias(true);
        c.setDrawFilter(drawFilter);
        FloatTinyVoiceAreaHandler floatTinyVoiceAreaHandler = ((FloatTinyVoiceAreaHandler) voiceHandler);
        boolean isVisible = floatTinyVoiceAreaHandler.isVisible();
        // The caller's clipRegion is overwritten with the full screen, so its incoming bounds are
        // ignored.
        clipRegion.set(0, 0, Global.screenWidth, Global.screenHeight);

        // When the voice area is visible, superclass content is drawn into the top half and the
        // keymap loader's panel into the bottom half, each inside save/restore so neither clip
        // leaks; e.g. a 2340-tall screen splits at y = 1170.
        if (isVisible) {
            // 画语音
            c.save();
            clipRect.set(clipRegion);
            clipRect.bottom = clipRect.centerY();
            c.clipRect(clipRect);
            super.drawContent(c, p, alpha, clipRect);
            c.restore();

            // 画键盘
            c.save();
            clipRect.set(clipRegion);
            clipRect.top = clipRect.centerY();
            // The bottom-half clip applies only to the keyboard panel.
            c.clipRect(clipRect);
            KeymapLoaderWrapper.getKeymapLoader(keymapType).drawPanel(c, p, 0, panelRect.height());
            c.restore();
        } else {
            super.drawContent(c, p, alpha, clipRegion);
        }

        // Only while visible and not cancelled does the handler draw with cancelRect cut out, and
        // the voice key is then painted on top once that clip is restored.
        boolean clipCancel = isVisible && !voiceHandler.isCancelled();

        if (clipCancel) {
            c.save();
            c.clipRect(cancelRect, Region.Op.DIFFERENCE);
        }
        voiceHandler.onDraw(c);
        if (clipCancel) {
            c.restore();

            // With a nonzero handler voice mode the key draws through drawKey; otherwise a key
            // with regions is replaced by subKeys[code] when code is in 1..keyCount, after that
            // sub-key copies the voice key's state.
            if (voiceHandler.getVoiceMode() != 0) {
                drawKey(voiceKey, c, p, hasFlagSet());
            } else {
                KeyParam kp = voiceKey;
                if (voiceKey.hasRegions() == true) {
                    short code = voiceKey.getCodeOrFallback();
                    if (code > 0 && code <= panel.keyCount) {
                        kp = subKeys[code];
                        kp.copyStateFrom(voiceKey);
                    }
                }
                if (kp != null) {
                    kp.drawKey(c, p, alpha, tempRect, false);
                }
            }
        }
    }

    @Override
    public void onActiveChanged(boolean enable) {
        // A null key array returns at once and null entries are skipped.
        if (keys == null) {
            return;
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null) {
                continue;
            }
            // On enable every key except the voice key is set enabled and the voice key keeps its
            // current state; on disable every key, the voice key included, is set enabled.
            if (enable) {
                if (keys[i].textValueId != 983119) {
                    keys[i].setEnabled(true);
                }
            } else {
                keys[i].setEnabled(true);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent me) {
        // A down event first dismisses a showing popup, before any dispatch.
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
                Global.keymapPopupView.dismiss();
            }
        }

        // Coordinates always come from the first pointer, whatever the action index.
        int action = me.getAction() & MotionEvent.ACTION_MASK;
        int x = (int) me.getX();
        int y = (int) me.getY();

        // Each case breaks, so the default between cases catches only unlisted actions and treats
        // them as moves, passing the action index when more than one pointer is down; down, up and
        // cancel go through dispatchTouch as pointer 0.
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            dispatchTouch(MotionEvent.ACTION_DOWN, x, y);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            dispatchTouchAction(MotionEvent.ACTION_POINTER_DOWN, me.getActionIndex(), x, y);
            break;
        default:
            // any other action is handled as a move
            if (me.getPointerCount() > 1) {
                dispatchTouchAction(MotionEvent.ACTION_MOVE, me.getActionIndex(), x, y);
            } else {
                dispatchTouch(MotionEvent.ACTION_MOVE, x, y);
            }
            break;
        case MotionEvent.ACTION_UP:
            dispatchTouch(MotionEvent.ACTION_UP, x, y);
            break;
        case MotionEvent.ACTION_POINTER_UP:
            dispatchTouchAction(MotionEvent.ACTION_POINTER_UP, me.getActionIndex(), x, y);
            break;
        case MotionEvent.ACTION_CANCEL:
            dispatchTouch(MotionEvent.ACTION_CANCEL, x, y);
            break;
        }
        // Every event is reported as consumed.
        return true;
    }

    /**
     * Shortcut for pointer index 0.
     */
    public void dispatchTouch(int action, int x, int y) {
        dispatchTouchAction(action, 0, x, y);
    }

    public void dispatchTouchAction(int action, int idx, int x, int y) {
        // A true return from the voice handler ends handling before any key or hint work.
        if (voiceHandler.onTouchEvent(action, idx, x, y)) {
            return;
        }
        // forward event
        if (keymapMac.hintShowing) {
            if (action == MotionEvent.ACTION_UP) {
                Global.imeService.inputEventHandler.showCharsHint(null, true, false);
                resetTouchState();
            } else {
                Global.imeService.inputEventHandler.selectHintItem(x);
            }
        } else {
            // Only pointer 0 changes key state: down clears holding, presses and schedules the
            // delayed action; move sets holding; up clears holding, releases and cancels the
            // pending key. Other pointers and actions skip the forwarding below.
            boolean updateKey = true;
            switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (idx == 0) {
                    KeyMap.currentAction.holding = false;
                    onTouchDown(x, y);
                    KeyParam kp = getPressedKeyParam();
                    schedulePendingKey(kp);
                } else {
                    updateKey = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (idx == 0) {
                    KeyMap.currentAction.holding = true;
                    onTouchMove(x, y, 0);
                } else {
                    updateKey = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (idx == 0) {
                    KeyMap.currentAction.holding = false;
                    onTouchUp(x, y);
                    cancelPendingKey();
                } else {
                    updateKey = false;
                }
                break;
            default:
                updateKey = false;
                break;
            }

            if (updateKey) {
                forwardTouchToArea(action, x, y);
                // The voice handler receives the output code first; code 983044 is then cleared,
                // passes the current package to the voice-entry manager and toggles tiny voice
                // instead of refreshing the handler.
                voiceHandler.handleKeyEvent(outputAction.code);
                if (outputAction.code == 983044) {
                    outputAction.reset();
                    VoiceEntryWLManager.getInstance().updateNotHitPackage(false, Global.getCurrentPackage());
                    Global.imeService.clickTinyVoice(true);
                } else {
                    // update key status.
                    Global.imeService.inputEventHandler.update();
                }
            }
        }
    }

    private void forwardTouchToArea(int action, int x, int y) {
        voiceHandler.onTouch(action, x, y);
    }

    @Override
    public void clean() {
        super.clean();
    }

    private void cancelPendingKey() {
        // The callback is removed only when a key was pending; pendingKey ends null either way.
        if (pendingKey != null) {
            pendingKey = null;
            hostView.removeCallbacks(this);
        }
        pendingKey = null;
    }

    private void schedulePendingKey(KeyParam key) {
        // A null key schedules nothing and just clears pendingKey; the default delay is 450 ms.
        boolean schedule = key != null;
        int delay = 450;

        if (schedule) {
            // Keys whose styleId masked with 0x0ff0000 equals 983040 are always scheduled, e.g.
            // 983133 & 0x0ff0000 = 983040, which is how run() reaches its 983133 branch.
            if (((key.styleId & 0x0ff0000) == 983040)) {
                StatisticsManager2.getInstance().record(50172, 4);
            } else {
                int fn = key.textValueId;
                // The key with textValueId 983076 waits 500 ms and restarts pressCount at 8; other
                // keys are dropped while composing, when touch type is not 2, or when they are the
                // voice key.
                if (fn == 983076) {
                    StatisticsManager2.getInstance().record(50172, 3);
                    delay = 500;
                    pressCount = 8;
                } else if (inputStat.isComposing() || KeyMap.currentAction.touchType != 2) {
                    schedule = false;
                } else {
                    if (fn == 983119) {
                        schedule = false;
                    } else if (fn == 983079) {
                        StatisticsManager2.getInstance().record(50172, 5);
                    }
                }
            }
        }

        if (schedule) {
            pendingKey = key;
            // A new post does not remove an earlier one; cancelPendingKey on release is what
            // clears it.
            hostView.postDelayed(this, delay);
        } else {
            pendingKey = null;
        }
    }

    @Override
    public void run() {
        if (pendingKey != null) {
            KeyParam key = getPressedKeyParam();
            // The action fires only if the same key is still pressed with touch type 2; otherwise
            // the pending key is dropped without reposting.
            if (key != pendingKey || KeyMap.currentAction.touchType != 2) {
                pendingKey = null;
            } else {
                if (pendingKey.textValueId == 983076) {
                    // repeated delete, speeding up the longer the key is held
                    InputEventHandler inputEventHandler = Global.imeService.inputEventHandler;
                    currentAction.reset();
                    // Deletes per tick grow with hold time: 1 for pressCount 8..15, 2 for 16..23,
                    // capped at 8 from 64, reposting every 63 ms; if the short wraps negative, cnt
                    // is negative and no deletes run.
                    int cnt = (pressCount >> 3);
                    if (cnt > 8) {
                        cnt = 8;
                    }
                    for (int i = 0; i < cnt; i++) {
                        inputEventHandler.handleDelete();
                    }
                    pressCount++;
                    hostView.postDelayed(this, 63);
                } else {
                    int styleId = pendingKey.styleId;
                    // The hint is anchored at the key bounds shifted down by the gap between
                    // screen and panel height, e.g. 2340 - 800 = 1540; name and description chars
                    // are used when the key lacks valid values, its string values otherwise.
                    if (styleId == 983133) {
                        Global.imeService.inputEventHandler.resetPendingState();
                        // replace statusRect
                        Global.statusRect = new Rect(pendingKey.keyBounds);
                        int yOffset = Global.screenHeight - panel.bounds.height();
                        if (yOffset != 0) {
                            Global.statusRect.offset(0, yOffset);
                        }
                        if (!pendingKey.hasValidValues() || pendingKey.keyValues == null) {
                            char[] chars = pendingKey.keyName != null ? pendingKey.keyName.toCharArray() : null;
                            char[] preDesArray = pendingKey.keyDescription != null ? pendingKey.keyDescription.toCharArray() : null;
                            Global.imeService.inputEventHandler.showCharsHintWithPrefix(chars, preDesArray, pendingKey.valueIndex, false, false);
                        } else {
                            Global.imeService.inputEventHandler.showStringsHint(pendingKey.keyValues, pendingKey.valueIndex, false);
                        }
                        pendingKey = null;
                    } else if ((styleId & 0x0ff0000) == 983040) {
                        currentAction.reset();
                        outputAction.code = styleId;
                        outputAction.fromKey = true;
                        Global.flagE = true;
                        Global.imeService.inputEventHandler.update();
                        pendingKey = null;
                    }
                }
            }
        }
    }
}
