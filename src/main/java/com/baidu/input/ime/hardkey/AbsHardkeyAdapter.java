/*
 * Turns hardware key-down and key-up events into input actions for the input method. onKeyDown
 * skips pass-through keys and tracks Menu/Ctrl chords. It also tracks long presses (held over 500
 * ms) through keyDownTime and keyConsumed, and looks up the pressed key's KeyParam. onKeyUp
 * finishes chords, Delete holds and consumed long presses. Otherwise it has the subclass's
 * handleKey fill the shared keyAction, then calls processKeyEvent2. Each down must be followed by
 * its up, because the key-up clears the press state that the next down depends on.
 */
package com.baidu.input.ime.hardkey;

import android.view.KeyEvent;

import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.ime.InputCodeHandler;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.InputStatMac;
import com.baidu.input.ime.KeyAction;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;

public abstract class AbsHardkeyAdapter {
    /**
     * Set when Delete is handled here with featureFlags[4] on. Once set, later Delete downs are
     * still taken even with the flag off. The next key-up that is not a chord release clears it
     * and is swallowed.
     */
    private boolean backspaceHeld;
    /**
     * 标记当前所按下的键是否被按下组合事件所消耗
     */
    protected boolean keyConsumed;

    // current key param
    protected KeyParam keyParam;

    /**
     * Copied from hardkeyManager right after each getKeyParam lookup, so it matches keyParam;
     * subclasses store it in keyAction.keyIndex.
     */
    protected short    keyIndex;
    // current key's pressed time
    protected long keyDownTime, currentTime;

    // chord state
    protected boolean chordActive = false;
    /**
     * chordKeyType is 0 for no chord and 1 to 4 after C, V, X or A is pressed with a chord key
     * held. chordCount starts at 2 for such a press and drops by one on each matching key-up, so
     * only one of the two releases sends the action.
     */
    protected int     chordKeyType = 0;
    protected int     chordCount = 0;
    /**
     * Set by FullHardkeyAdapter once a period or equals key turns the symbol candidates to page 3;
     * only after that do comma and minus turn to page 2.
     */
    protected boolean symbolLatched = false;
    /**
     * Shared action object taken from inputEventHandler.currentKey; handlers write a code and
     * flags into it, then call processKeyEvent2 to act on it.
     */
    protected KeyAction keyAction;

    // ime service's references
    protected InputEventHandler inputEventHandler;
    protected InputCodeHandler inputCodeHandler;
    protected InputStatMac inputStat;
    /**
     * 0 means off. FullHardkeyAdapter steps these to 1 and 2 on repeated Alt or Shift presses, and
     * sets 3 while the event reports the modifier held.
     */
    protected byte         altState, shiftState;
    public HardkeyManager  hardkeyManager;

    /**
     * Caches the service's handlers and its current key action, which every later call shares;
     * both modifier states start at 0.
     */
    public AbsHardkeyAdapter(ImeService ime){
        inputEventHandler = ime.inputEventHandler;
        inputCodeHandler = ImeService.inputCodeHandler;
        if(ime != null){
            inputStat = ime.inputStat;
            keyAction = inputEventHandler.currentKey;
        }
        altState = 0;
        shiftState = 0;
        hardkeyManager = new HardkeyManager();
    }

    /* =========== public methods =========== */
    public final void refreshKeyMap(boolean refreshSetting) {
        // Does nothing without a core engine. Otherwise it rebinds input state and clears the
        // core's key map. It then reloads every map when refreshSetting is true, or only the map
        // for the current input type.
        if(Global.imeCore == null){
            return;
        }
        inputStat.bind(inputEventHandler);
        Global.imeCore.PlCleanKeyMap();
        if (refreshSetting) {
            hardkeyManager.loadAllKeyMaps();
        } else {
            hardkeyManager.loadKeyMap(inputStat.inputType);
        }
    }

    /**
     * 清除符号选择状态
     */
    public void clearSymbolLatch() {
        symbolLatched = false;
    }

    /**
     * 重置硬键盘的相关按键状态
     */
    public final void resetKeyState() {
        // Clears the long-press state so the next key-down is timed as a fresh press.
        keyConsumed = false;
        keyDownTime = 0;
    }

    public final byte getShiftState(){
        return shiftState;
    }

    public final void applyShiftState(){
        // 0 and 2 pass through unchanged, while 1, 3 or any other value is reported as 1, so a
        // held Shift (3) looks like a one-shot Shift. The input state is rebound to the event
        // handler afterwards.
        switch(shiftState){
            case 0:
                inputStat.setShiftState((byte) 0);
                break;
            case 2:
                inputStat.setShiftState((byte) 2);
                break;
            default:
                inputStat.setShiftState((byte) 1);
        }
        inputStat.bind(inputEventHandler);
    }

    /* ============ protected methods =========== */
    protected final boolean applyKeyMapping(){
        // In onKeyDown this serves the long-press path. The param's styleId is taken as the action
        // code, and KeyMap layer 0 is asked only when styleId is 0 (KEYCODE_UNKNOWN). On success
        // the code is written unweighted; on failure keyAction is left as it was and false is
        // returned.
        boolean res = false;
        int code = keyParam.styleId;
        if(code == KeyEvent.KEYCODE_UNKNOWN){   // try to fetch code
            code = KeyMap.getKeyActionCode(keyParam,
                (byte) 0);
        }

        if(code != KeyEvent.KEYCODE_UNKNOWN){
            keyAction.useWeight = false;
            keyAction.code = code;
            res = true;
        }
        return res;
    }

    /**
     * Subclasses override this to fill keyAction; returning false makes onKeyUp drop the key
     * without dispatching anything.
     */
    protected boolean handleKey(int keyCode, KeyEvent event){
        return false;
    }

    /**
     * The default of true tells onKeyDown and onKeyUp to leave keys without a KeyParam alone;
     * FullHardkeyAdapter returns false so such keys are handled.
     */
    protected boolean handleUnmappedKey(KeyEvent event){
        return true;
    }

    /* ================ public methods ================ */
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Function keys and plain Enter are never touched here, on down or on up.
        if (isPassThroughKey(keyCode, event)) {
            return false;
        }
        // A long press already fired: further repeats are swallowed and cleared until onKeyUp
        // resets keyConsumed.
        if (keyConsumed) {
            keyParam = null;
            keyIndex = 0;
            keyDownTime = 0;
            return true;
        }
        // Escape becomes KEYCODE_UNKNOWN once any key map is loaded, which makes this method
        // return false.
        keyCode = remapKeyCode(keyCode);
        if (keyCode != KeyEvent.KEYCODE_UNKNOWN) {
            if ((Global.hardKeyboardType == 1) &&
                (inputStat.primaryMode == 16) && !inputStat.hasInput()) {
                if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    return false; // 数字键在直接输入状态转向单独处理
                }
            }

            // While Menu or Ctrl is armed as a chord key on a type-2 keyboard, every key-down is
            // swallowed here.
            if (handleChordDown(keyCode)) {
                res = true;
            } else if (keyDownTime == 0) {
                keyConsumed = false;
                keyDownTime = System.currentTimeMillis();
                keyParam = hardkeyManager.getKeyParam(keyCode);
                keyIndex = hardkeyManager.keyIndex;
                if (keyParam != null) {
                    // A param without a style takes the Alt-layer character.
                    if (keyParam.styleId == 0) {
                        keyParam.styleId = event.getUnicodeChar(KeyEvent.META_ALT_ON);
                    }
                } else {
                    // No KeyParam: modifier keys are offered to handleUnmappedKey but still return
                    // false, so the caller does not count them as taken.
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_ALT_LEFT:
                    case KeyEvent.KEYCODE_ALT_RIGHT:
                    case KeyEvent.KEYCODE_SHIFT_LEFT:
                    case KeyEvent.KEYCODE_SHIFT_RIGHT:
                    case KeyEvent.KEYCODE_SYM:
                        handleUnmappedKey(event);
                        return false;
                    // With featureFlags[4], Delete sends its action at once and marks the hold.
                    // Without the flag, the key is returned unhandled unless a hold is already
                    // marked.
                    case KeyEvent.KEYCODE_DEL: {
                            if (Global.featureFlags[4]) {
                                backspaceHeld = true;
                                keyAction.code = 983076;
                                inputEventHandler.processKeyEvent2();
                            } else if (!backspaceHeld) {
                                return false;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_MENU:
                    case KeyEvent.KEYCODE_CTRL_LEFT:
                    case KeyEvent.KEYCODE_CTRL_RIGHT:
                        // Only type-2 keyboards arm chord mode, and the modifier's own down is
                        // never taken.
                        if (Global.hardKeyboardType == 2) {
                            chordActive = true;
                            chordKeyType = 0;
                            chordCount = 0;
                        }
                        return false;
                    default:
                        // The base class passes the key on. FullHardkeyAdapter builds a KeyParam
                        // and returns false, so the key is taken here and handled at key-up.
                        if (handleUnmappedKey(event)) {
                            return false;
                        }
                        break;
                    }
                }
                res = true;
            } else {
                // Repeats of a key with no KeyParam: only Delete is acted on, under the same rules
                // as its first down.
                if (keyParam == null) {
                    if ((keyCode == KeyEvent.KEYCODE_DEL)) {
                        if (Global.featureFlags[4]) {
                            backspaceHeld = true;
                            keyAction.code = 983076;
                            inputEventHandler.processKeyEvent2();
                        } else if (!backspaceHeld) {
                            return false;
                        }
                        res = true;
                    }
                    return res;
                }
                currentTime = System.currentTimeMillis();
                // Long press: for example, a first down at 1000 ms and a repeat at 1600 ms give
                // 1500 < 1600. If the KeyParam maps to a code, the action fires on this repeat.
                if ((keyDownTime + 500) < currentTime && applyKeyMapping()) {

                    // Action 983061 and Shift or Alt are reset, so the next repeat starts a new
                    // timed press and can fire again. Other keys are marked consumed, so later
                    // repeats and the key-up send nothing more.
                    if (keyAction.code == 983061 ||
                        keyCode == KeyEvent.KEYCODE_SHIFT_LEFT ||
                        keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT ||
                        keyCode == KeyEvent.KEYCODE_ALT_LEFT ||
                        keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
                        keyParam = null;
                        keyDownTime = 0;
                        keyConsumed = false;
                    } else {
                        keyConsumed = true;
                    }
                    inputStat.onKeyHandled();
                    inputEventHandler.processKeyEvent2();
                }
                // Repeats are always taken, even before the 500 ms mark.
                res = true;
            }
        }
        return res;
    }

    // 菜单/Ctrl 组合键：A、C、V、X
    private boolean handleChordDown(int keyCode) {
        // When no chord key is armed, the counters are reset and false lets onKeyDown continue.
        // When armed, A, C, V or X record their chord type and a count of 2, with a later letter
        // overwriting an earlier one. Any other key is taken with no chord recorded.
        boolean res = false;
        if (!chordActive) {
            chordKeyType = 0;
            chordCount = 0;
        } else {
            switch (keyCode) {
            case KeyEvent.KEYCODE_A:
                chordKeyType = 4;
                chordCount = 2;
                res = true;
                break;
            case KeyEvent.KEYCODE_C:
                chordKeyType = 1;
                chordCount = 2;
                res = true;
                break;
            case KeyEvent.KEYCODE_V:
                chordKeyType = 2;
                chordCount = 2;
                res = true;
                break;
            case KeyEvent.KEYCODE_X:
                chordKeyType = 3;
                chordCount = 2;
                res = true;
                break;
            default:
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Example: Ctrl down arms the chord, and C down sets type 1 with count 2. If C is released
     * first, the count drops to 1 and chordToKeyCode(1) is sent; the Ctrl release then drops the
     * count to 0 and finds type 0, so it sends nothing. If Ctrl is released first, it sends the
     * action; the C release then sees count 1 and is just swallowed.
     */
    private boolean handleChordUp(int keyCode) {
        boolean res = true;
        int code;
        switch (keyCode) {
        case KeyEvent.KEYCODE_A:
        case KeyEvent.KEYCODE_C:
        case KeyEvent.KEYCODE_V:
        case KeyEvent.KEYCODE_X:
            // The other release already sent the action, so this one is only swallowed.
            if (chordCount == 1) {
                return res;
            }
            // No chord was recorded, so the letter goes through as an ordinary key-up.
            if (chordKeyType == 0) {
                return false;
            }
            --chordCount;
            code = chordToKeyCode(chordKeyType);
            chordKeyType = 0;
            break;
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_CTRL_LEFT:
        case KeyEvent.KEYCODE_CTRL_RIGHT:
            // Releasing the chord key always disarms chord mode; with no chord pending (count 0),
            // the release is left to the normal flow.
            chordActive = false;
            if (chordCount == 0) {
                return false;
            }
            --chordCount;
            code = chordToKeyCode(chordKeyType);
            chordKeyType = 0;
            break;
        default:
            return false;
        }
        // A code of 0 from chordToKeyCode means there is nothing to send.
        if (code > 0) {
            keyAction.inputChar(code);
            inputEventHandler.processKeyEvent2();
        }
        return res;
    }

    /**
     * Maps chord types 1 to 4 to fixed values and every other value to 0.
     */
    private int chordToKeyCode(int chord) {
        int keyCode;
        switch (chord) {
        case 1:
            keyCode = 45;
            break;
        case 2:
            keyCode = 46;
            break;
        case 3:
            keyCode = 44;
            break;
        case 4:
            keyCode = 47;
            break;
        default:
            keyCode = 0;
            break;
        }
        return keyCode;
    }

    /**
     * Checks run in a fixed order: chord release, Delete hold, consumed long press, then normal
     * dispatch; only the first that applies acts.
     */
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res = false;
        if (isPassThroughKey(keyCode, event)) {
            return false;
        }
        // Cleared before anything else, so the next key-down is timed as a new press whichever
        // branch runs below.
        keyDownTime = 0;
        keyCode = remapKeyCode(keyCode);

        if (keyCode != KeyEvent.KEYCODE_UNKNOWN) {
            if (handleChordUp(keyCode)) {
                res = true;
            } else if (backspaceHeld) {
                backspaceHeld = false;
                res = true;
            } else if (keyConsumed) { // 当前键被组合按键消耗
                keyParam = null;
                keyConsumed = false;
                res = true;
            } else if (keyParam != null ||
                !handleUnmappedKey(event)) {
                // Mirrors onKeyDown, so digits in this state are left unhandled on up as well.
                if((Global.hardKeyboardType == 1) &&
                    (inputStat.primaryMode == 16) && !inputStat.hasInput()){
                    // need not handle more
                    if((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {
                        return false;
                    }
                }
                int paramKeyCode = keyCode;
                // In input type 34, only the letters U, I, O, P, J, K and L are accepted; any
                // other letter shows a tip toast and is swallowed.
                if ((paramKeyCode >= KeyEvent.KEYCODE_A) && (paramKeyCode <= KeyEvent.KEYCODE_Z)) {
                    switch (paramKeyCode) {
                        case KeyEvent.KEYCODE_U:
                        case KeyEvent.KEYCODE_I:
                        case KeyEvent.KEYCODE_O:
                        case KeyEvent.KEYCODE_P:
                        case KeyEvent.KEYCODE_J:
                        case KeyEvent.KEYCODE_K:
                        case KeyEvent.KEYCODE_L:
                            break;
                        default:
                            if (inputStat.inputType == 34) {
                                KeyboardToastCompat.show(R.string.hardkey_bh_tip, false);
                                res = true;
                                return res;
                            }
                            break;
                    }
                }
                // keyParam is cleared on both outcomes so the next press looks up its own param;
                // only a true result from handleKey dispatches keyAction.
                if (handleKey(keyCode, event)) {
                    keyParam = null;
                    inputStat.onKeyHandled();
                    inputEventHandler.processKeyEvent2();
                    res = true;
                } else {
                    keyParam = null;
                }
            }
        }
        return res;
    }

    /**
     * Enter counts as pass-through only when featureFlags[4] is off and no Alt, Ctrl or Shift is
     * held, so a modified Enter still goes through the adapter.
     */
    private boolean isPassThroughKey(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_F1
            && keyCode <= KeyEvent.KEYCODE_F12) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_ENTER
            || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (!Global.featureFlags[4] &&
                !event.isAltPressed() && !event.isCtrlPressed() &&
                !event.isShiftPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 对keycode进行重映射
     *
     * @param keyCode 当前keycode
     * @return 重映射后的key code
     */
    private final int remapKeyCode(int keyCode) {
        // Only Escape is changed, and only while hardkeyManager reports at least one loaded map.
        if (hardkeyManager.mapCount > 0) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE:
                return KeyEvent.KEYCODE_UNKNOWN;
            }
        }
        return keyCode;
    }
}
