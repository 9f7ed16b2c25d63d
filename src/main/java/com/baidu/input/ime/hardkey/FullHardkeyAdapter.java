/*
 * Fills the shared keyAction for a full hardware keyboard, tracking Alt and Shift itself.
 * handleKey is called from the base onKeyUp and first turns symbol-candidate pages for some
 * punctuation keys. It then works out Alt and Shift from altState, shiftState and the event, and
 * tries hardkeyManager.mapKey. Failing that, it uses fixed codes for editing keys or the key's
 * Unicode character. A false return means nothing is dispatched, and handleUnmappedKey gives every
 * key a KeyParam so the key reaches handleKey.
 */
package com.baidu.input.ime.hardkey;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputStatMac;
import com.baidu.input.ime.KeyAction;
import com.baidu.input.ime.inputtype.InputTypeManager;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

public final class FullHardkeyAdapter extends AbsHardkeyAdapter{

    public FullHardkeyAdapter(ImeService ime) {
        super(ime);
    }

    /* ===================== private methods ===================== */
    private final void clearShiftMetaState(){
        // Resets shiftState and clears the Shift meta flags on the current input connection, if
        // one exists, so the connected editor drops them too.
        shiftState = 0;
        ImeService ime = Global.imeService;
        if(ime.getCurrentInputConnection() != null){
            ime.getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_RIGHT_ON);
        }
    }
    private final void clearAltMetaState(){
        // Same as clearShiftMetaState, but for Alt.
        altState = 0;
        ImeService ime = Global.imeService;
        if(ime.getCurrentInputConnection() != null){
            ime.getCurrentInputConnection().clearMetaKeyStates(KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON);
        }
    }

    /* ===================== protected methods ===================== */
    @Override
    protected final boolean handleKey(int keyCode, KeyEvent event) {
        // Returns true only when an action code was chosen; every early false return leaves
        // keyAction undispatched.
        int mainCode = KeyEvent.KEYCODE_UNKNOWN;
        int subCode = KeyEvent.KEYCODE_UNKNOWN;
        int orgCode = KeyEvent.KEYCODE_UNKNOWN;
        boolean touch = false;
        boolean alt = false;
        boolean shift = false;

        // 当前展示候选为符号时，特判标点按键
        if(Global.imeService.inputEventHandler.getCandState().isSymbolCand()){
            if(keyCode == KeyEvent.KEYCODE_COMMA ||
                keyCode == KeyEvent.KEYCODE_MINUS){
                if(symbolLatched){
                    if((Global.imeService != null)&&
                        (Global.imeService.candidateView != null)){
                        Global.imeService.candidateView.switchSymbolPage((byte) 2);
                    }
                    return false;
                }
            } else if(keyCode == KeyEvent.KEYCODE_PERIOD ||
                keyCode == KeyEvent.KEYCODE_EQUALS){
                symbolLatched = true;
                if((Global.imeService != null)&&
                    (Global.imeService.candidateView != null)){
                    Global.imeService.candidateView.switchSymbolPage((byte) 3);
                }
                return false;
            }
        }

        // The Alt or Sym key itself never counts as Alt. An event reporting Alt or Sym held sets
        // altState to 3, and otherwise any nonzero altState counts.
        if(keyCode == KeyEvent.KEYCODE_ALT_LEFT ||
            keyCode == KeyEvent.KEYCODE_ALT_RIGHT ||
            keyCode == KeyEvent.KEYCODE_SYM){
            alt = false;
        } else if(event.isAltPressed() ||
            event.isSymPressed()) {
            alt = true;
            altState = 3;
        } else if (altState > 0){
            alt = true;
        }
        if(keyCode == KeyEvent.KEYCODE_SHIFT_LEFT ||
            keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT){
            // Releasing Shift after it was held through another key (state 3) only clears it.
            if(shiftState == 3){
                clearShiftMetaState();
                return false;
            }
            shift = false;
        } else if(event.isShiftPressed()){
            shift = true;
            shiftState = 3;
        } else if (shiftState > 0){
            shift = true;
        }

        // Caps Lock is never turned into an action.
        if(keyCode == KeyEvent.KEYCODE_CAPS_LOCK){
            return false;
        }
        if(hardkeyManager.hasKeyMap()){
            mainCode = hardkeyManager.mapKey(keyCode,shiftState,altState);
        }
        // Nothing mapped: the shared action is reset before the fallback below fills it.
        if (mainCode == KeyEvent.KEYCODE_UNKNOWN) {
            keyAction.reset();
        }

        boolean success = false;
        if(mainCode != KeyEvent.KEYCODE_UNKNOWN){
            // A mapped key uses up a one-shot modifier (state 1).
            if(altState == 1){
                clearAltMetaState();
            }
            if(shiftState == 1){
                clearShiftMetaState();
            }
            success = true;
            // In input type 34, the mapped code is converted into orgCode, which is later stored
            // as mappedCode; with featureFlags[4] off, a converted 39 is sent as 39 itself.
            if(inputStat.inputType == 34){
                orgCode = hardkeyManager.convertCode(mainCode);
                if (!Global.featureFlags[4] &&
                    orgCode == 39) {
                    mainCode = 39;
                }
            } else if (event.getUnicodeChar(0) == mainCode) {
                // 映射值与按键 Unicode 码相同时交由默认流程处理
                mainCode = KeyEvent.KEYCODE_UNKNOWN;
            }
        }

        if(mainCode == KeyEvent.KEYCODE_UNKNOWN){
            switch(keyCode){
                case KeyEvent.KEYCODE_ALT_LEFT:
                case KeyEvent.KEYCODE_ALT_RIGHT:
                case KeyEvent.KEYCODE_SYM:
                    // Alt cycles from 0 to 1 to 2, and a third press clears it; the modifier key
                    // itself is never dispatched.
                    if (altState < 2) altState++;
                    else clearAltMetaState();
                    return false;
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                case KeyEvent.KEYCODE_SHIFT_RIGHT:
                    // In systemKeyMode, Shift is sent to the event handler as a key down instead
                    // of being tracked here.
                    if (Global.systemKeyMode) {
                        clearShiftMetaState();
                        inputEventHandler.sendKeyDown(keyCode);
                        return false;
                    }

                    boolean oldTemp = shiftState!=3;
                    // Shift cycles the same way as Alt, and every branch below returns false so
                    // onKeyUp does not dispatch the Shift key.
                    if (shiftState < 2) {
                        ++shiftState;
                    } else {
                        clearShiftMetaState();
                    }

                    switch(inputStat.primaryMode){
                        case 16:
                            // In mode 16 the new state is applied, and with featureFlags[4]
                            // handleKeyWithCount is also called with no action and a count of 2,
                            // followed by update. In mode 32 with featureFlags[4], Shift clears
                            // itself and dispatches 983066 after updating the config with the
                            // inverse of featureFlags[5].
                            if(Global.featureFlags[4]){
                                if(oldTemp) {
                                    applyShiftState();
                                    inputEventHandler.handleKeyWithCount((KeyAction)null, (byte) 2, false);
                                    inputEventHandler.update();
                                }
                                return false;
                            }
                            applyShiftState();
                            return false;
                        case 32:
                            if (Global.featureFlags[4] && oldTemp) {
                                clearShiftMetaState();
                                keyAction.code = 983066;
                                Global.updateImeConfig(!Global.featureFlags[5], inputStat.getCurrentType() != 0);
                                inputEventHandler.processKeyEvent2();
                            }
                            return false;
                        default:
                            return false;
                    }
                // Editing and paging keys map to fixed action codes; Delete keeps mainCode, which
                // is KEYCODE_UNKNOWN on this path.
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    subCode = 983079;
                    success = true;
                    break;
                case KeyEvent.KEYCODE_DEL:
                    subCode = mainCode;
                    success = true;
                    break;
                case KeyEvent.KEYCODE_PAGE_UP:
                    subCode = 983164;
                    success = true;
                    break;
                case KeyEvent.KEYCODE_PAGE_DOWN:
                    subCode = 983165;
                    success = true;
                    break;
                case KeyEvent.KEYCODE_FORWARD_DEL:
                    subCode = 983077;
                    success = true;
                    break;
                case KeyEvent.KEYCODE_MOVE_HOME:
                    subCode = 983082;
                    success = true;
                    break;
                case KeyEvent.KEYCODE_MOVE_END:
                    subCode = 983083;
                    success = true;
                    break;
                case KeyEvent.KEYCODE_INSERT:
                    subCode = 983163;
                    success = true;
                    break;
                case KeyEvent.KEYCODE_NUMPAD_DOT:
                    subCode = 46;
                    success = true;
                    break;
                default:
                    // Without Shift or Alt the plain character is used.
                    if (shift) {
                        subCode = event.getUnicodeChar(KeyEvent.META_SHIFT_ON);
                    } else if (alt) {
                        subCode = event.getUnicodeChar(KeyEvent.META_ALT_ON);
                    } else {
                        subCode = event.getUnicodeChar();
                    }
                    // A key with no character skips to subCode = mainCode below and leaves success
                    // unchanged.
                    if (subCode != 0) {
                        switch (subCode) {
                            case 32:
                                subCode = 983078;
                                break;
                            case 61185:
                                subCode = 983081;
                                break;
                            default:
                                // Upper-case letters are lowered and flagged: 'A' (65) becomes 97,
                                // with featureFlags[14] and extraFlag set.
                                if (subCode >= 65 && subCode <= 90) {
                                    subCode += 32;
                                    Global.featureFlags[14] = true;
                                    touch = true;
                                } else {
                                    Global.featureFlags[14] = false;
                                    // Any other character outside a to z, typed with one-shot
                                    // Shift into an empty input bar, drops the one-shot Shift.
                                    if ((subCode < 97 || subCode > 122) && shiftState == 1
                                        && inputEventHandler.getInputBarState().getInputLength() == 0) {
                                        clearShiftMetaState();
                                        applyShiftState();
                                    }
                                }
                                // In mode 16 with no pending input, one-shot Shift is dropped and
                                // the state is reapplied when it differs from capsState. With
                                // input and a held Shift, the state is reapplied when there is no
                                // show text, or set to 2 when capsState is 1.
                                if (inputStat.primaryMode == 16) {
                                    if (!inputStat.hasInput()) {
                                        if (shiftState == 1) {
                                            clearShiftMetaState();
                                        }
                                        if (shiftState != Global.capsState) {
                                            applyShiftState();
                                        }
                                        break;
                                    }
                                    if (shiftState == 3) {
                                        if (inputEventHandler.getInputBarState().getShowText() == null) {
                                            applyShiftState();
                                            break;
                                        }
                                        if (Global.capsState == 1) {
                                            shiftState = 2;
                                            applyShiftState();
                                        }
                                    }
                                    break;
                                }
                                if (inputStat.primaryMode == 32) {
                                    // Mode 32 swaps the character for its hard-symbol expansion
                                    // when that expansion is exactly one character.
                                    String s = StrGroup.expandHardSymbol(String.valueOf((char) subCode));
                                    if (!TextUtils.isEmpty(s) && s.length() == 1) {
                                        subCode = s.charAt(0);
                                    }
                                }
                                break;
                        }
                        success = true;
                        break;
                    }
                    subCode = mainCode;
                    break;
            }
            // The fallback path also uses up one-shot Alt and Shift.
            if(altState == 1){
                clearAltMetaState();
            }
            if(shiftState == 1){
                clearShiftMetaState();
            }
        } else {
            subCode = mainCode;
        }

        if(success){
            // 983064 and 983065 depend on mode. In mode 32, types 6 and 7 are reset and the input
            // type switches (33 to 4, 34 to 3, others to 0), sending 983147. Mode 16 sends 983065,
            // and other modes send 0.
            if (subCode == 983065 || subCode == 983064) {
                if (inputStat.primaryMode == 32) {
                    InputTypeManager.getInstance().resetType((byte) 6);
                    InputTypeManager.getInstance().resetType((byte) 7);
                    int type;
                    switch (inputStat.inputType) {
                        case 33:
                            type = 4;
                            break;
                        case 34:
                            type = 3;
                            break;
                        default:
                            type = 0;
                            break;
                    }
                    inputStat.setType(InputStatMac.toInputType(type));
                    subCode = 983147;
                } else if (inputStat.primaryMode == 16) {
                    subCode = 983065;
                } else {
                    subCode = 0;
                }
            } else if (subCode == 983055 || subCode == 983056) {
                // This pair is also set by mode: mode 16 sends 983055, and every other mode sends
                // 983056.
                if (inputStat.primaryMode == 16) {
                    subCode = 983055;
                } else {
                    subCode = 983056;
                }
            }

            keyAction.code = subCode;
            keyAction.extraFlag = (byte) (touch?1:0);
            // mappedCode stays KEYCODE_UNKNOWN unless the input type 34 conversion ran.
            keyAction.mappedCode = orgCode;

            // For keyboardType 1 in mode 32, values 48 to 57 set inputFlag to 0.
            if (Global.keyboardType==1 && subCode >= 48 && subCode <= 57 && inputStat.primaryMode == 32) {
                keyAction.inputFlag=0;
            }

            if(ImePref.collectKeyCodes){
                if(inputStat.inputType == 33){
                    // Key codes are built from the final action code, so the rewrites above are
                    // included.
                    keyAction.keyCodes = inputCodeHandler.buildKeyCodes(false, null, keyAction.code);
                }
            }

            keyAction.useWeight = false;
        }
        return success;
    }

    @Override
    protected final boolean handleUnmappedKey(KeyEvent event){
        boolean res = false;
        // Gives a key without a KeyParam one whose styleId is the key's Alt-layer character, so
        // onKeyDown takes the key and onKeyUp passes it to handleKey. The constant false is what
        // the base class reads as handling the key here.
        if(keyParam == null){
            keyParam = new KeyParam();
            keyParam.styleId = event.getUnicodeChar(KeyEvent.META_ALT_ON);
        }
        return res;
    }
}
