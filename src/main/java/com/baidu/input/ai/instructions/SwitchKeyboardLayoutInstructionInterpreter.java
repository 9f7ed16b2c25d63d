/*
 * Switches between the first two layouts listed by AILayoutSelectPresenter: intent OPEN_26_KEY
 * selects index 1 and any other intent index 0, then the card is dismissed.
 */
package com.baidu.input.ai.instructions;

import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.presenter.AILayoutSelectPresenter;
import com.baidu.input.pub.Global;

import java.util.List;

public class SwitchKeyboardLayoutInstructionInterpreter extends BaseInstructionInterpreter {


    public SwitchKeyboardLayoutInstructionInterpreter(String intent, InstructionBean instSpec, int position) {
        super(intent, instSpec, position);
    }

    @Override
    protected void doDefault(InsCallback callback) {
        super.doDefault(callback);
        onSuccess2(callback, () -> switchKeyboardLayout());
    }

    private void switchKeyboardLayout() {
        AILayoutSelectPresenter aiPresenter = new AILayoutSelectPresenter();
        List<Layout> data = aiPresenter.getLayouts();
        // getLayouts must return at least one entry, and two for OPEN_26_KEY, or get throws.
        Layout t9 = data.get(0);
        if ("OPEN_26_KEY".equals(instructionBean.getIntent())) {
            t9 = data.get(1);
        }
        byte keyboardMode = Global.imeService.inputStat.inputType;
        // The layout is switched when the input type is 40 or 50, even if it is already current,
        // or when the chosen layout is not current; the toast appears only when a switch happens.
        // Example: input type 40 with that layout already current still switches.
        if (keyboardMode == 40 || keyboardMode == 50 || !aiPresenter.isCurrentLayout(t9)) {
            aiPresenter.switchLayout(t9);
            showSwitchSuccessToast();
        }
        dismissCard();
    }
}
