/*
 * Holds the layout of the suggestion list: padding, item and extra spacing, and icon size. A new
 * instance copies these from the active keymap's suggestion list, if there is one, so applyField
 * only overrides the values present in the parsed data.
 */
package com.baidu.input.ime.params;

public class SugListParam extends IniParam {
    public int paddingX;
    public int paddingY;
    public int itemSpacing;
    public int extraSpacing;

    public int iconWidth;
    public int iconHeight;

    public SugListParam() {
        if (KeymapLoader.activeInstance != null) {
            SugListParam base = KeymapLoader.activeInstance.suggestList;
            if (base != null) {
                paddingX = base.paddingX;
                paddingY = base.paddingY;
                itemSpacing = base.itemSpacing;
                extraSpacing = base.extraSpacing;

                iconWidth = base.iconWidth;
                iconHeight = base.iconHeight;
            }
        }
    }

    @Override
    final public void applyField(int type, byte[] data, int valueIndex) {
        // Type codes not listed leave the values copied from the base unchanged.
        switch (type) {
            case 0x06:
                this.paddingX = parseDecimal(data, valueIndex);
                break;
            case 0x07:
                this.paddingY = parseDecimal(data, valueIndex);
                break;
            case 0x34:
                this.itemSpacing = parseDecimal(data, valueIndex);
                break;
            case 0x96:
                this.extraSpacing = parseDecimal(data, valueIndex);
                break;
            case 0x94:
                this.iconWidth = parseDecimal(data, valueIndex);
                break;
            case 0x95:
                this.iconHeight = parseDecimal(data, valueIndex);
                break;
        }
    }

    public final void resize(float ratioY, float ratioX) {

    }
}
