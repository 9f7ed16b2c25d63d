/*
 * Interprets the instruction that opens the keyboard's handwriting panel. In portrait it shows the
 * panel through onSuccess2 and dismisses the scroll guide. In landscape it reports a fallback
 * whose Runnable shows a refusal message instead.
 */
package com.baidu.input.ai.instructions;

import com.baidu.DensityUtils2;
import com.baidu.input.R;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.ai.presenter.SkyHandwritingManager;
import com.baidu.input.ime.voicerecognize.ScrollGuideManager;
import com.baidu.input.pub.Global;

/**
 * 解释 打开键盘写写指令
 */
public class OpenSkyHandwritingInterpreter extends BaseInstructionInterpreter {

    public OpenSkyHandwritingInterpreter(final String wenwen, final InstructionBean instructionBean, int from) {
        super(wenwen, instructionBean, from);
    }

    /**
     * Overridden as empty, so the base start step is skipped for this instruction.
     */
    @Override
    protected void notifyStart(final IInstructionInterpreter.InsCallback callback) {

    }

    @Override
    protected void doDefault(final IInstructionInterpreter.InsCallback callback) {
        if (DensityUtils2.isLandscape()) {
            // The code -4 is handed to the callback together with a Runnable that shows the
            // landscape refusal text.
            callback.fallback(-4, () -> showText(Global.getContext().getString(R.string.deny_skyhandwriting_in_landscape)));
        } else {
            onSuccess2(callback, () -> {
                SkyHandwritingManager.getInstance().show();
                ScrollGuideManager.dismissGuide();
            });
        }
    }

    @Override
    protected int getType() {
        return 1;
    }
}
