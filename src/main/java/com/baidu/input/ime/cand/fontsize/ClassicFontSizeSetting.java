/*
 * Keeps this style's font size in global options: flag 26 marks the default size and byte 27 holds
 * the chosen size, so setSize writes both together.
 */
package com.baidu.input.ime.cand.fontsize;

import com.baidu.input.pub.Global;

public class ClassicFontSizeSetting implements IFontSizeSetting{
    @Override
    public short adjustByFontSize(short measuredWidth) {
        // While the default flag is set, the width is returned unchanged. Otherwise it shifts by
        // twice the stored size's distance from 3, times the scale.
        if (Global.option.getByte(26) == 0) {
            byte defaultSize = getDefaultSize();
            measuredWidth += 2 * (Global.option.getByte(27) - defaultSize) * Global.getScale();
        }
        return measuredWidth;
    }

    @Override
    public byte getDefaultSize() {
        return 3;
    }

    @Override
    public short computeCellHeight(int defaultSize) {
        return (short) (Global.option.getInt(28) / Global.density + (defaultSize - getDefaultSize()) * 2);
    }

    @Override
    public boolean isDefaultSize() {
        return Global.option.getByte(26) == 1;
    }

    @Override
    public byte getSize() {
        return Global.option.getByte(27);
    }

    @Override
    public void setSize(int size) {
        Global.option.setFlag(26, getDefaultSize() == size);
        Global.option.setByte(27, size);
    }
}
