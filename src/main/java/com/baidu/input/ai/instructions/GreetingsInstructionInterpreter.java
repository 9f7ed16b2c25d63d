/*
 * Shows greeting cards that arrive inside the instruction itself, with no lookup. doShow runs the
 * base show step, then loadCards sets every JSON-object card's colour to white and passes the
 * array to handleCards. A missing or empty card list goes to onNoResult instead. Cards are three
 * quarters of the available width.
 */
package com.baidu.input.ai.instructions;

import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.common.rx.Callback;

public class GreetingsInstructionInterpreter extends BaseShowInstructionInterpreter {
    public GreetingsInstructionInterpreter(final String wenwen, final InstructionBean instructionBean, final int type) {
        super(wenwen, instructionBean, type);
    }


    @Override
    protected void doShow(final IInstructionInterpreter.InsCallback callback) {
        super.doShow(callback);
        loadCards(instructionBean, new Callback() {
            @Override
            public void onSuc(final Object entries) {
                handleResult((JsonArray) entries);
            }

            @Override
            public void onFail(final int code, final String message) {
                onNoResult(callback);
            }

            public void handleResult(final JsonArray itemList) {
                handleCards(callback, itemList);
            }
        });
    }

    @Override
    protected float getCardWidth() {
        // Three quarters of the available width; for example, 800 available pixels gives 600-pixel
        // cards.
        return getAvailableWidth() * 3.0f / 4.0f;
    }

    @Override
    protected void loadCards(final InstructionBean instructionBean, final Callback<JsonArray> callback) {
        // Cards come only from the instruction; a null or empty array goes to notifyFail instead
        // of onSuc.
        if (instructionBean.getCards() != null && instructionBean.getCards().size() > 0) {
            JsonArray list = instructionBean.getCards();
            for (int i = 0; i < list.size(); i++) {
                JsonElement field = list.get(i);
                if (field.isJsonObject()) {
                    // The array is edited in place, so the instruction's own cards keep the colour
                    // property afterwards; elements that are not objects are left untouched.
                    field.getAsJsonObject().addProperty("color", "#FFFFFF");
                }
            }
            callback.onSuc(list);
        } else {
            notifyFail(callback);
        }
    }

    @Override
    protected void release() {
        super.release();
    }
}
