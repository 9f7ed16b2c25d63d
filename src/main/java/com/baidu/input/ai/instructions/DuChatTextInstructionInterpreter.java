/*
 * Commits chat text from doUp. It reports success with an op that commits the first item's
 * body_content through the current input connection, or -1 when there are no items or the text is
 * empty. Type 4.
 */
package com.baidu.input.ai.instructions;

import com.google.gson.JsonArray;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.pub.Global;

public class DuChatTextInstructionInterpreter extends BaseInstructionInterpreter {
    public DuChatTextInstructionInterpreter(String result, InstructionBean instructionBean, int actionType) {
        super(result, instructionBean, actionType);
    }

    @Override
    protected int getType() {
        return 4;
    }

    @Override
    protected void doUp(final InsCallback callback) {
        final String content = getContent();
        if (content == null || content.isEmpty()) {
            onFail2(callback);
            return;
        }
        onSuccess2(callback, new Runnable() {
            @Override
            public void run() {
                Global.imeService.getCurrentInputConnection()
                        .commitText(content, 1);
            }
        });
    }

    private String getContent() {
        JsonArray duTexts = instructionBean.getItems();
        // A first item that is not an object, or has no body_content, throws here instead of
        // returning null.
        return duTexts != null && duTexts.size() > 0 ?
                duTexts.get(0).getAsJsonObject().get("body_content").getAsString() : null;
    }
}
