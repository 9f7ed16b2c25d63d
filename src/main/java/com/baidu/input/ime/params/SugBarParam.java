/*
 * Holds the layout of the suggestion bar: style ids for background, text, close and icon, item
 * spacing and four padding values. A new instance starts as a copy of the active keymap's
 * suggestion bar, so applyField only overrides the fields present in the parsed data, and resize
 * scales the padding afterwards.
 */
package com.baidu.input.ime.params;

public class SugBarParam extends IniParam {
    public int backgroundStyleId;
    public int textStyleId;
    public int itemSpacing;

    public int closeStyleId;
    public int iconStyleId;

    public int[] padding;

    public SugBarParam() {
        // Starts as four zeros when there is no active keymap or it has no suggestion bar.
        padding = new int[4];

        if (KeymapLoader.activeInstance != null) {
            SugBarParam base = KeymapLoader.activeInstance.suggestBar;
            if (base != null) {
                backgroundStyleId = base.backgroundStyleId;
                textStyleId = base.textStyleId;
                itemSpacing = base.itemSpacing;

                closeStyleId = base.closeStyleId;
                iconStyleId = base.iconStyleId;

                // The padding array is copied from the base, so resize() on either object scales
                // only its own values.
                padding = base.padding != null ? base.padding.clone() : null;
            }
        }
    }

    @Override
    final public void applyField(int type, byte[] data, int valueIndex) {
        switch (type) {
        case 0x06:
            backgroundStyleId = parseDecimal(data, valueIndex);
            break;
        case 0x07:
            textStyleId = parseDecimal(data, valueIndex);
            break;
        case 0x34:
            itemSpacing = parseDecimal(data, valueIndex);
            break;
        case 0x94:
            closeStyleId = parseDecimal(data, valueIndex);
            break;
        case 0x95:
            iconStyleId = parseDecimal(data, valueIndex);
            break;
        case 0x2A:
            // Replaces the whole array, with 4 passed as the expected count.
            padding = parseIntList(data, valueIndex, 4);
            break;
        }
    }

    /**
     * Indices 0 and 2 scale by ratioX and 1 and 3 by ratioY, each truncated: {10,4,10,4} with
     * ratioY 1.5 and ratioX 0.5 gives {5,6,5,6}. Note that the Y ratio is the first parameter.
     */
    public final void resize(float ratioY, float ratioX) {
        padding[0] = (int) (padding[0] * ratioX);
        padding[1] = (int) (padding[1] * ratioY);
        padding[2] = (int) (padding[2] * ratioX);
        padding[3] = (int) (padding[3] * ratioY);
    }
}
