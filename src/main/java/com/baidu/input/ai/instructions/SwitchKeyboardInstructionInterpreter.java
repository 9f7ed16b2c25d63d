/*
 * Returns to the keyboard on success: key 131 is sent and the toast shown only when the input type
 * is 40 or 50, otherwise nothing changes; the card is dismissed in every case.
 */
package com.baidu.input.ai.instructions;

import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.pub.Global;

public class SwitchKeyboardInstructionInterpreter extends BaseInstructionInterpreter {

    public SwitchKeyboardInstructionInterpreter(String intent, InstructionBean instSpec, int position) {
        super(intent, instSpec, position);
    }

    @Override
    protected void doDefault(InsCallback callback) {
        super.doDefault(callback);
        onSuccess2(callback, () -> {
            byte keyboardMode = Global.imeService.inputStat.inputType;
            switch (keyboardMode) {
                case 40:
                case 50:
                    // Unlike the other switch interpreters, no update call follows this key.
                    Global.imeService.inputEventHandler.handleKey(131);
                    showSwitchSuccessToast();
                    break;
            }
            dismissCard();
        });
    }
}
