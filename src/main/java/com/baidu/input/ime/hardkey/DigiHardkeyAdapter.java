/*
 * Fills the shared keyAction from the current KeyParam's KeyMap codes. handleKey is called from
 * the base class's onKeyUp and reads layer 7 in input type 34 or layer 2 otherwise. It may replace
 * that code with the layer-0 value in some modes. It then sends either the key's weight or a code,
 * rewriting some action sub-codes by primary mode, input type and feature flags. It always returns
 * true, so every key that reaches it is dispatched.
 */
package com.baidu.input.ime.hardkey;

import android.view.KeyEvent;

import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cand.CandidateView;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.pub.Global;

public final class DigiHardkeyAdapter extends AbsHardkeyAdapter{

    public DigiHardkeyAdapter(ImeService ime) {
        super(ime);
    }

    /* ===================== protected methods ===================== */
    @Override
    protected final boolean handleKey(int keyCode, KeyEvent event) {
        // The code splits into its high bits (mainCode, masked with 0xff0000) and its low 16 bits
        // (subCode); for example, 983050 gives mainCode 983040 and subCode 10.
        int code, mainCode, subCode;
        boolean touch = false;

        if (inputStat.inputType == 34) {
            code = KeyMap.getKeyActionCode(keyParam,
                (byte) 7);
        } else {
            code = KeyMap.getKeyActionCode(keyParam,
                (byte) 2);
        }
        mainCode = code & 0xff0000;
        subCode = code & 0xffff;
        // Codes with high bits: in primary mode 48, subCode always takes the layer-0 value, and
        // that value is what the sub-code switch below sees. It replaces the code when it is 49 to
        // 57, or when it is 48 and systemKeyMode is off. In touch mode 2, only a layer-0 value of
        // 49 to 57 replaces the code and subCode.
        if(mainCode > 0){
            if(inputStat.primaryMode == 48){
                subCode = KeyMap.getKeyActionCode(keyParam,(byte)0);
                if (subCode >= 49 && subCode <= 57) {
                    code = subCode;
                } else if (subCode == 48 && !Global.systemKeyMode) {
                    code = subCode;
                }
            } else if(CandidateView.touchMode == 2){
                int digit = KeyMap.getKeyActionCode(keyParam,(byte)0);
                if(digit >= 49 && digit <= 57){
                    code = subCode = digit;
                }
            }
        }else if(subCode != 0){
            if(CandidateView.touchMode != 2){
                if(inputStat.primaryMode == 48){
                    code = KeyMap.getKeyActionCode(keyParam,
                        (byte)0);
                } else {
                    char[] keyChars = keyParam.collectKeyChars(true);
                    touch = (keyChars[17] > '\0')
                        &(keyParam.keyWeight > 0);
                }
            } else {
                subCode = KeyMap.getKeyActionCode(keyParam, (byte)0);
                if (subCode >= 49 && subCode <= 57) {
                    code = subCode;
                }
            }
        }

        // Key codes are gathered only for input type 33 while ImePref.collectKeyCodes is on.
        if (ImePref.collectKeyCodes && inputStat.inputType == 33) {
            keyAction.keyCodes = inputCodeHandler.buildKeyCodes(true, keyParam, 0);
        }

        // Weighted dispatch sends the key's weight as the code, with extraFlag 1 when
        // featureFlags[1] or featureFlags[2] is set.
        if (touch) {
            keyAction.extraFlag = (Global.featureFlags[1] ||
                Global.featureFlags[2]) ? (byte)1 : (byte)0;
            keyAction.useWeight = true;
            keyAction.code = keyParam.keyWeight;
        }else{
            if(mainCode == 983040){
                switch(subCode){
                    case 1:
                        // Sub-code 1 is rewritten only with featureFlags[4]. Input type 33 with
                        // key-code collection and query taps sends the weight and returns early.
                        // Type 35 uses 42 or 122 depending on useStarKey, and every other type
                        // uses 39. Without the flag the code stays as read.
                        if(Global.featureFlags[4]){
                            switch (inputStat.inputType) {
                            case 33:
                                if(ImePref.collectKeyCodes && Global.queryKeyTap){
                                    keyAction.useWeight = true;
                                    keyAction.code = keyParam.keyWeight;
                                    keyAction.keyIndex = keyIndex;
                                    return true;
                                }
                                code = 39;
                                break;
                            case 35:
                                if(Global.useStarKey){
                                    code = 42;
                                    break;
                                }
                                code = 122;
                                break;
                            default :
                                code = 39;
                                break;
                            }
                        }
                        break;
                    // Sub-actions 10, 11, 15 and 16 are replaced by an action chosen from
                    // language group and composing state. In mode 32 with featureFlags[4], it also
                    // passes the inverse of featureFlags[5] to updateImeConfig.
                    case 10:
                    case 11:
                    case 15:
                    case 16:
                        // In mode 16, for example, no pending input gives 983046 and input type 17
                        // gives 983050. featureFlags[2] without featureFlags[4] gives 983046, and
                        // every other case gives 983051.
                        switch (inputStat.primaryMode) {
                            case 16:
                                if(!inputStat.hasInput()){
                                    code = 983046;
                                    break;
                                }
                                if(inputStat.inputType == 17) {
                                    code = 983050;
                                    break;
                                }
                                if(Global.featureFlags[2]){
                                    if(Global.featureFlags[4]){
                                        code = 983051;
                                        break;
                                    }
                                    code = 983046;
                                    break;
                                }
                                code = 983051;
                                break;
                            case 32:
                                if (Global.featureFlags[4]) {
                                    code = 983066;
                                    Global.updateImeConfig(!Global.featureFlags[5], inputStat.getCurrentType() != 0);
                                    break;
                                }
                                code = 983056;
                                break;
                            default:
                                code = 983055;
                                break;
                        }
                        break;
                    // Other sub-codes keep the code as computed above.
                    default:
                        break;
                }
            }
            keyAction.code = code;
            keyAction.useWeight = false;
        }
        // Every path that does not return early stores the key index, whether the action is
        // weighted or not.
        keyAction.keyIndex = keyIndex;
        return true;
    }
}
