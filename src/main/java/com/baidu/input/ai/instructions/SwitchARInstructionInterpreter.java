/*
 * Switches the keyboard into AR mode once the instruction succeeds: onSuccess2 runs enableArMode,
 * which sends key 7 to the input handler, refreshes it, selects tab 3 of the emotion module, shows
 * the switch toast and dismisses the card.
 */
package com.baidu.input.ai.instructions;

import com.baidu.ServiceLocator2;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.emotion.cocomodule.IEmotion;
import com.baidu.input.pub.Global;

public class SwitchARInstructionInterpreter extends BaseInstructionInterpreter {

    public SwitchARInstructionInterpreter(String intent, InstructionBean instSpec, int position) {
        super(intent, instSpec, position);
    }

    @Override
    protected void doDefault(InsCallback callback) {
        super.doDefault(callback);
        onSuccess2(callback, () -> enableArMode());
    }

    private void enableArMode() {
        Global.imeService.inputEventHandler.handleKey(7);
        Global.imeService.inputEventHandler.update();
        ServiceLocator2.get(IEmotion.class).switchTab(3);
        showSwitchSuccessToast();
        dismissCard();
    }
}
