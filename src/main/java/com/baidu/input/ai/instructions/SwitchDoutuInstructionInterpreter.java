/*
 * Turns on fight mode for a successful instruction: the card is dismissed, fight mode is enabled
 * with a FightingVoiceEvent unless it is already on, translation is turned off if active, and the
 * keyboard is then moved according to its input type.
 */
package com.baidu.input.ai.instructions;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.ime.pubevent.FightingVoiceEvent;
import com.baidu.input.ime.pubevent.LangChangeEvent;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.manager.FightVoiceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.KeyboardToastCompat;

public class SwitchDoutuInstructionInterpreter extends BaseInstructionInterpreter {

    public SwitchDoutuInstructionInterpreter(String intent, InstructionBean instSpec, int position) {
        super(intent, instSpec, position);
    }

    @Override
    protected void doDefault(InsCallback callback) {
        super.doDefault(callback);
        onSuccess2(callback, () -> {
            dismissCard();
            // When fight mode is already on nothing is changed and a notice appears only in debug
            // builds; the keyboard step after this branch runs in both cases.
            if (FightVoiceManager.isFightMode()){
                if (Macro.DEBUG) {
                    KeyboardToastCompat.showToast("已经在斗图模式", false);
                }
            } else {
                FightVoiceManager.setFightMode(true);
                RxBus.get().post(new FightingVoiceEvent());
                resetTranslateIfNeeded();
                showSwitchSuccessToast();
            }
            restoreKeyboardState();
        });
    }

    private void resetTranslateIfNeeded() {
        // Only a non-zero translate mode is reset, so LangChangeEvent is posted only when
        // translation was actually on.
        if (TranslateManager.getInstance().getTranslateMode() != 0) {
            TranslateManager.getInstance().setTranslateMode(0);
            InnerEventBus.getInstance().post(new LangChangeEvent());
        }
    }

    private void restoreKeyboardState() {
        byte keyboardMode = Global.imeService.inputStat.inputType;
        // Unlike the close interpreter, the success toast is shown only when a key is sent; input
        // type 40 gets just a debug-only notice. Type 50 gets key 4 and any other type key 72,
        // each followed by update.
        switch (keyboardMode) {
            case 40:
                if (Macro.DEBUG) {
                    KeyboardToastCompat.showToast("已经在语音面板", false);
                }
                break;
            case 50:
                Global.imeService.inputEventHandler.handleKey(4);
                Global.imeService.inputEventHandler.update();
                showSwitchSuccessToast();
                break;
            default:
                Global.imeService.inputEventHandler.handleKey(72);
                Global.imeService.inputEventHandler.update();
                showSwitchSuccessToast();
                break;
        }
    }

}
