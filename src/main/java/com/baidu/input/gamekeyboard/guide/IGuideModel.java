/*
 * Content source for a guide: texts, a base size, and the highlight color and words for the title.
 */
package com.baidu.input.gamekeyboard.guide;

public interface IGuideModel {
    public String getTitle();

    public String getSummary();

    public int getWidth();

    public int getHeight();

    public int getHighlightColor();

    public String[] getHighlightWords();
}
