/*
 * Opens a target page on success by passing code 62 to IntentManager.startTarget with the
 * application context and no extra argument; this interpreter does not dismiss the card.
 */
package com.baidu.input.ai.instructions;

import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

public class SwitchSettingInstructionInterpreter extends BaseInstructionInterpreter {

    public SwitchSettingInstructionInterpreter(String intent, InstructionBean instSpec, int position) {
        super(intent, instSpec, position);
    }

    @Override
    protected void doDefault(InsCallback callback) {
        super.doDefault(callback);
        onSuccess2(callback, () -> {
            // 启动设置页
            IntentManager.startTarget(Global.getContext(), (byte) 62, null);
        });
    }
}
