/*
 * Opens the voice memo view on success by passing the inherited result field to the assistant
 * manager, and reports its type as 1 through getType.
 */
package com.baidu.input.ai.instructions;

import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.pub.Global;

public class VoiceMemoInstructionInterpreter extends BaseInstructionInterpreter {

    public VoiceMemoInstructionInterpreter(String intent, InstructionBean instSpec, int position) {
        super(intent, instSpec, position);
    }

    @Override
    protected void doDefault(InsCallback callback) {
        super.doDefault(callback);
        onSuccess2(callback, () -> openVoiceMemo());
    }

    private void openVoiceMemo() {
        // result is read when the success action runs, not when the interpreter is constructed.
        Global.getAssistantManager().showVoiceMemo(result);
    }

    @Override
    protected int getType() {
        return 1;
    }
}
