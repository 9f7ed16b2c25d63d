/*
 * Shows web result cards for an instruction. doShow runs the base show step, then the inherited
 * loadCards, passing cards to handleCards and failures to onNoResult.
 */
package com.baidu.input.ai.instructions;

import com.google.gson.JsonArray;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.common.rx.Callback;

public class WebInstructionInterpreter extends BaseShowInstructionInterpreter {
    public WebInstructionInterpreter(String instructionKey, InstructionBean instructionBean, int source) {
        super(instructionKey, instructionBean, source);
    }

    @Override
    protected void doShow(IInstructionInterpreter.InsCallback callback) {
        super.doShow(callback);
        loadCards(this.instructionBean, new Callback<JsonArray>() {
            @Override
            public void onSuc(JsonArray emotionItemList) {
                onResult(emotionItemList);
            }

            @Override
            public void onFail(int code, String msg) {
                onNoResult(callback);
            }

            public void onResult(JsonArray cardBeans) {
                handleCards(callback, cardBeans);
            }
        });
    }

    @Override
    protected float getCardWidth() {
        // Cards take four fifths of the available width whatever their count, so 1000 px gives 800
        // px.
        return (4.0f * getAvailableWidth()) / 5.0f;
    }

    @Override
    protected void release() {
        // Only delegates to the base release, since this class holds no fields of its own.
        super.release();
    }
}
