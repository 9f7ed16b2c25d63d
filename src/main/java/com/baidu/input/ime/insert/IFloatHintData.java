/*
 * Supplies the title and body hints, and the body's text, for the floating hint.
 */
package com.baidu.input.ime.insert;

public interface IFloatHintData {
    public HintString getTitle();

    public HintString getBody();

    public String getBodyText();
}
