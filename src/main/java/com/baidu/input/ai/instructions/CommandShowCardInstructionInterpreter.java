/*
 * Shows the bean's items as cards through the inherited loadCards and handleCards. An empty items
 * list and a failed load both go to the no-result path (-3), never to the -1 failure path.
 */
package com.baidu.input.ai.instructions;

import com.google.gson.JsonArray;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.common.rx.Callback;

public class CommandShowCardInstructionInterpreter extends BaseShowInstructionInterpreter {

    public CommandShowCardInstructionInterpreter(String result, InstructionBean instructionBean, int actionType) {
        super(result, instructionBean, actionType);
    }

    @Override
    protected void doShow(final InsCallback callback) {
        super.doShow(callback);
        loadCards(instructionBean, new Callback<JsonArray>() {
            @Override
            public void onSuc(JsonArray o) {
                onResult(o);
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                onNoResult(callback);
            }

            private void onResult(JsonArray data) {
                handleCards(callback, data);
            }
        });
    }


    @Override
    protected void release() {
        super.release();
    }

}
