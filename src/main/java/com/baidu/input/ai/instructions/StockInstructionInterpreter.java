/*
 * Shows stock cards: doShow loads cards through the inherited loadCards and hands them to
 * handleCards, any load failure goes to onNoResult, and the cards use the rounded-corner
 * background.
 */
package com.baidu.input.ai.instructions;

import com.google.gson.JsonArray;
import com.baidu.input.R;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.common.rx.Callback;

public class StockInstructionInterpreter extends BaseShowInstructionInterpreter {

    public StockInstructionInterpreter(String intent, InstructionBean instSpec, int position) {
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
                // The failure code and message are ignored; every failure is reported as no
                // result.
                onNoResult(callback);
            }

            public void onCards(JsonArray cards) {
                // Cards are passed on even when the array is empty, and without checking whether
                // the assistant panel is showing.
                handleCards(callback, cards);
            }
        });
    }

    @Override
    protected int getCardBackground() {
        return R.drawable.bg_ai_card_corner;
    }

}
