/*
 * Shows translation cards: loaded cards go straight to handleCards, and any failure, whatever its
 * code or message, is reported as no result.
 */
package com.baidu.input.ai.instructions;

import com.google.gson.JsonArray;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.common.rx.Callback;

public class TranslateInstructionInterpreter extends BaseShowInstructionInterpreter {

    public TranslateInstructionInterpreter(String intent, InstructionBean instSpec, int position) {
        super(intent, instSpec, position);
    }

    @Override
    protected void doShow(final InsCallback callback) {
        super.doShow(callback);
        loadCards(instructionBean, new Callback<JsonArray>() {
            @Override
            public void onSuc(JsonArray data) {
                onCards(data);
            }

            @Override
            public void onFail(int code, String message) {
                onNoResult(callback);
            }

            public void onCards(JsonArray cards) {
                handleCards(callback, cards);
            }
        });
    }

    @Override
    protected float getCardWidth() {
        // Each card takes four fifths of the available width; for example, 1000 gives 800.
        return getAvailableWidth() * 4.0f / 5;
    }

}
