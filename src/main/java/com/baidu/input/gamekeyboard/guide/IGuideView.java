/*
 * Receives guide content; GameKeyboardGuidePresenter calls these three methods in declaration
 * order.
 */
package com.baidu.input.gamekeyboard.guide;

public interface IGuideView {
    void setTitleHighlight(String title, String[] highlightWords, int highlightColor);

    void setSummary(String summary);

    void setSize(int width, int height);
}
