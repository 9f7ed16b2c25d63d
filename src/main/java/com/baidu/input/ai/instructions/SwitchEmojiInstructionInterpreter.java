/*
 * Switches to the emoji panel on success: when the input type is not already 50 it sends key 7,
 * refreshes the handler and shows the toast; the card is dismissed either way.
 */
package com.baidu.input.ai.instructions;

import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.pub.Global;

public class SwitchEmojiInstructionInterpreter extends BaseInstructionInterpreter {

    public SwitchEmojiInstructionInterpreter(String intent, InstructionBean instSpec, int position) {
        super(intent, instSpec, position);
    }

    @Override
    protected void doDefault(InsCallback callback) {
        super.doDefault(callback);
        onSuccess2(callback, () -> switchToEmoji());
    }

    private void switchToEmoji() {
        // Input type 50 counts as already switched, so neither key nor toast is sent.
        if (Global.imeService.inputStat.inputType != 50) {
            Global.imeService.inputEventHandler.handleKey(7);
            Global.imeService.inputEventHandler.update();
            showSwitchSuccessToast();
        }
        dismissCard();
    }
}
