/*
 * Contract shared by both font size styles: report and store the candidate font size, and derive
 * cell width and height from it.
 */
package com.baidu.input.ime.cand.fontsize;

public interface IFontSizeSetting {
    /**
     * 默认字号
     */
    byte getDefaultSize();

    /**
     * 是否是默认字号
     */
    boolean isDefaultSize();

    /**
     * 字号设置的值
     */
    byte getSize();

    /**
     * 调整宽度
     */
    short adjustByFontSize(short measuredWidth);

    /**
     * 创建cell的高度
     */
    short computeCellHeight(int defaultSize);

    void setSize(int size);
}
