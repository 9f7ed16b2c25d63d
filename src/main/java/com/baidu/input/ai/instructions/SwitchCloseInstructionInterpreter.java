/*
 * Turns off voice-related modes when a close instruction succeeds: the card is dismissed,
 * translate mode is set to 0 with a language-change event, fight mode is ended if it is on, and
 * the keyboard is moved according to its input type before the success toast.
 */
package com.baidu.input.ai.instructions;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.pubevent.FightingVoiceEvent;
import com.baidu.input.ime.pubevent.LangChangeEvent;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.manager.FightVoiceManager;
import com.baidu.input.pub.Global;

public class SwitchCloseInstructionInterpreter extends BaseInstructionInterpreter {

    public SwitchCloseInstructionInterpreter(String intent, InstructionBean instSpec, int position) {
        super(intent, instSpec, position);
    }

    @Override
    protected void doDefault(InsCallback callback) {
        super.doDefault(callback);
        onSuccess2(callback, () -> {
            dismissCard();
            resetTranslateLanguage();
            stopFightVoice();
            restoreKeyboardState();
        });
    }

    private void resetTranslateLanguage() {
        // Translate mode is reset and LangChangeEvent posted every time, even when translation was
        // already off.
        TranslateManager.getInstance().setTranslateMode(0);
        InnerEventBus.getInstance().post(new LangChangeEvent());
    }

    private void stopFightVoice() {
        // The event is posted only when fight mode was actually on, so listeners are not told
        // about a change that did not happen.
        if (FightVoiceManager.isFightMode()) {
            FightVoiceManager.setFightMode(false);
            RxBus.get().post(new FightingVoiceEvent());
        }
    }

    private void restoreKeyboardState() {
        byte keyboardMode = Global.imeService.inputStat.inputType;
        // Input type 40 is left as is; 50 gets key 4 and any other type gets key 72, each followed
        // by update. The toast is shown in every case.
        switch (keyboardMode) {
            case 40:
                break;
            case 50:
                Global.imeService.inputEventHandler.handleKey(4);
                Global.imeService.inputEventHandler.update();
                break;
            default:
                Global.imeService.inputEventHandler.handleKey(72);
                Global.imeService.inputEventHandler.update();
                break;
        }
        showSwitchSuccessToast();
    }

}
