/*
 * Handles a voice-language switch. It succeeds only when the instruction carries a fullName
 * language that is supported and differs from the current translate language; then it logs action
 * 918, dismisses the card, ends fight mode if translation is on, and restores the keyboard.
 * Otherwise it reports failure through onFail2 and changes nothing.
 */
package com.baidu.input.ai.instructions;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hwangjr.rxbus.RxBus;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.ime.pubevent.FightingVoiceEvent;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.manager.FightVoiceManager;
import com.baidu.input.pub.Global;
import com.baidu.ActionLogger;

public class SwitchVoiceInstructionInterpreter extends BaseInstructionInterpreter {

    public SwitchVoiceInstructionInterpreter(String intent, InstructionBean instSpec, int position) {
        super(intent, instSpec, position);
    }

    @Override
    protected void doDefault(InsCallback callback) {
        super.doDefault(callback);
        if (isTranslateSwitchNeeded()) {
            ActionLogger.getInstance().log(918);
            onSuccess2(callback, () -> {
                dismissCard();
                stopFightVoice();
                restoreKeyboardState();
            });
        } else {
            onFail2(callback);
        }
    }

    // 判断翻译能否切换
    private boolean isTranslateSwitchNeeded() {
        boolean needed = false;

        // An empty intent gives false. Otherwise fullName is read from the emotion item, and a
        // missing item or field gives null and so false. Example: a target equal to the current
        // language name returns false even when supported.
        if (!TextUtils.isEmpty(instructionBean.getIntent())) {
            JsonObject info = instructionBean.getEmotionItem();
            JsonElement field = info == null ? null : info.get("fullName");
            String target = field == null ? null : field.getAsString();
            TranslateManager manager = TranslateManager.getInstance();
            String current = manager.getCurrentLanguageName();
            needed = !TextUtils.isEmpty(target) && !target.equals(current) && manager.isSupportedLanguage(target);
        }
        return needed;
    }

    private void stopFightVoice() {
        // Fight mode is ended only while translate mode is not 0; with translation off it is left
        // as it is.
        if (TranslateManager.getInstance().getTranslateMode() != 0
                && FightVoiceManager.isFightMode()) {
            FightVoiceManager.setFightMode(false);
            RxBus.get().post(new FightingVoiceEvent());
        }
    }

    private void restoreKeyboardState() {
        byte keyboardMode = Global.imeService.inputStat.inputType;
        // Input type 40 is left as is, 50 gets key 4 and any other type key 72, each followed by
        // update; the toast is shown in every case.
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
