/*
 * Stores this style's font size as an int in the default preferences under key 226, falling back
 * to 6. Cell widths grow or shrink by twice the difference from 6, times the global scale.
 */
package com.baidu.input.ime.cand.fontsize;

import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

public class AcgFontSizeSetting implements IFontSizeSetting{
    @Override
    public short adjustByFontSize(short measuredWidth) {
        byte defaultSize = getDefaultSize();
        // Example: stored size 8 with scale 1.5 adds 2 * 2 * 1.5 = 6 to the width, and a size
        // below 6 narrows it.
        return (short) (measuredWidth + 2 * (getStoredSize() - defaultSize) * Global.getScale());
    }

    @Override
    public byte getDefaultSize() {
        return 6;
    }

    @Override
    public short computeCellHeight(int defaultSize) {
        return (short) (Global.option.getInt(28) / Global.density + (defaultSize - getDefaultSize()) * 2);
    }

    @Override
    public boolean isDefaultSize() {
        return getStoredSize() == getDefaultSize();
    }

    @Override
    public byte getSize() {
        return getStoredSize();
    }

    @Override
    public void setSize(int size) {
        PreferenceManager.defaultPreference.putInt(226, size).apply();
    }

    private byte getStoredSize() {
        return (byte) PreferenceManager.defaultPreference.getInt(226, getDefaultSize());
    }
}
