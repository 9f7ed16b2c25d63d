/*
 * Hint data for inserting plain text. The title is the first text held by the service's
 * insertTextHandler and the body is an empty string; both are built on first request and are not
 * marked as coming from an extra.
 */
package com.baidu.input.ime.insert;

import com.baidu.input.pub.Global;

import java.util.List;

public class FloatHintPainTextMode implements IFloatHintData {
    HintString textHint;
    HintString blankHint;

    @Override
    public HintString getTitle() {
        // When no texts exist yet, the title stays null and is looked up again on the next call.
        if (textHint == null) {
            List<String> list = Global.imeService.insertTextHandler.getTexts();
            if (list != null && list.size() > 0) {
                textHint = new HintString(list.get(0), false);
            }
        }
        return textHint;
    }

    @Override
    public HintString getBody() {
        if (blankHint == null) {
            blankHint = new HintString("", false);
        }
        return blankHint;
    }

    @Override
    public String getBodyText() {
        // Returns null until getBody has run at least once.
        return (blankHint != null) ? blankHint.getContent() : null;
    }
}
