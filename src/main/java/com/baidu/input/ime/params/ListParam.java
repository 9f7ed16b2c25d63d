/*
 * Holds the candidate list layout: applyField fills fields from parsed skin ini sections, and the
 * constructor seeds a new instance from the active main keymap's list. scaleLayout rescales the
 * pixel fields, and create builds a grid list from a candidate style on top of that copy.
 */
package com.baidu.input.ime.params;

import com.baidu.ServiceLocator3;
import com.baidu.input.pub.ImeBaseGlobal;

import java.io.UnsupportedEncodingException;

/**
 * 候选列表参数
 */

public final class ListParam extends IniParam {
    //候选器布局类型
    public byte layoutType;
    //候选字体大小
    public short fontSize;

    // 横竖相邻的候选item之间的距离
    public int itemGap;
    //单个候选item之间的距离
    public int itemSpacing;

    //候选器边框宽度
    public short borderWidth;
    public short lineHeight;
    public int columnCount;
    //候选器item的宽高
    public int[] itemSize;
    //候选窗 相对于偏移坐标位置的偏移值 xoffset yoffset
    public int[] listOffset;
    //左、上、右、下边距
    public int[] margins;
    //标签数组
    public String[] labels;
    //描述数组
    public String[] descriptions;

    //构造函数，从当前键盘的列表参数复制
    public ListParam() {
        // These arrays are new and are filled element by element below, so a copy never shares
        // itemSize, listOffset or margins with its base; labels and descriptions are shared
        // references.
        itemSize = new int[2];
        listOffset = new int[2];
        margins = new int[4];

        labels = null;
        descriptions = null;

        itemGap = 0;
        itemSpacing = 0;
        columnCount = 0;

        // With no active main keymap, or no list in it, all values keep their defaults and the
        // arrays stay zeroed.
        if (KeymapLoader.activeInstance == null) {
            return;
        }
        ListParam base = KeymapLoader.activeInstance.list;
        if (base == null) {
            return;
        }

        fontSize = base.fontSize;
        lineHeight = base.lineHeight;
        borderWidth = base.borderWidth;
        if (base.itemSize != null) {
            itemSize[0] = base.itemSize[0];
            itemSize[1] = base.itemSize[1];
        }
        if (base.listOffset != null) {
            listOffset[0] = base.listOffset[0];
            listOffset[1] = base.listOffset[1];
        }
        labels = base.labels;
        descriptions = base.descriptions;
        columnCount = base.columnCount;
        itemGap = base.itemGap;
        itemSpacing = base.itemSpacing;
        if (base.margins != null) {
            margins[0] = base.margins[0];
            margins[1] = base.margins[1];
            margins[2] = base.margins[2];
            margins[3] = base.margins[3];
        }
        layoutType = base.layoutType;
    }

    public final void scaleLayout(float sx, float sy, int baseXOffset) {
        // A non-positive factor is treated as 1.
        sx = (sx <= 0) ? 1.0f : sx;
        sy = (sy <= 0) ? 1.0f : sy;

        listOffset[0] = (int) (listOffset[0] * sx);
        // The base offset is added after scaling, so it is not scaled: offset 10, sx 1.5 and base
        // 20 give 35.
        listOffset[0] = listOffset[0] + baseXOffset;
        listOffset[1] = (int) (listOffset[1] * sy);

        itemSize[0] = (int) (itemSize[0] * sx);
        itemSize[1] = (int) (itemSize[1] * sy);

        // Left and right margins scale with sx, top and bottom with sy.
        margins[0] = (int) (margins[0] * sx);
        margins[1] = (int) (margins[1] * sy);
        margins[2] = (int) (margins[2] * sx);
        margins[3] = (int) (margins[3] * sy);
    }

    @Override
    public final void applyField(int section, byte[] value, int index) {
        // section selects the field; value holds the raw bytes and index their length.
        switch (section) {
            case 10:
                itemSize = parseIntList(value, index, 2);
                break;
            case 11:
                listOffset = parseIntList(value, index, 2);
                break;
            case 42:
                margins = parseIntList(value, index, 4);
                break;
            case 4:
                layoutType = (byte) parseDecimal(value, index);
                // Layout type 3 is stored as 2.
                if (layoutType == 3) {
                    layoutType = 2;
                }
                break;
            case 6:
                fontSize = (short) parseDecimal(value, index);
                break;
            case 52:
                lineHeight = (short) parseDecimal(value, index);
                break;
            case 7:
                borderWidth = (short) parseDecimal(value, index);
                break;
            case 14:
                columnCount = parseDecimal(value, index);
                break;
            case 13: {
                // The first index bytes are decoded as UTF-8 and split into words; decoding
                // failure leaves an empty string.
                String text = "";
                try {
                    text = new String(value, 0, index, "utf-8");
                } catch (UnsupportedEncodingException ignored) {
                }
                labels = splitWords(text);
            }
            break;
            case 46: {
                String text = "";
                try {
                    text = new String(value, 0, index, "utf-8");
                } catch (UnsupportedEncodingException ignored) {
                }
                descriptions = splitWords(text);
            }
            break;
            case 15:
                itemGap = parseDecimal(value, index);
                break;
            case 56: {
                itemSpacing = parseDecimal(value, index);
                break;
            }
        }
    }

    public static final ListParam create(CandParam cand,
            int listBoundsWidth, float descHeight, byte editMode) {
        ListParam lp = new ListParam();
        // A missing candidate, loader or style leaves the copied values in place.
        if (cand != null && cand.loader != null) {
            CandStyleParam style = cand.loader.getStyleParam();
            if (style != null) {
                // The style's styleId, fontSize and imageId go into fontSize, lineHeight and
                // borderWidth.
                lp.fontSize = style.styleId;
                lp.lineHeight = style.fontSize;
                lp.borderWidth = style.imageId;
            }
        }

        // Top and bottom margins both equal the key radius.
        lp.margins[1] = ImeBaseGlobal.keyRadius;
        lp.margins[3] = lp.margins[1];
        // Portrait uses 5 columns, landscape 8.
        if (ServiceLocator3.getConfig().isPortrait()) {
            lp.columnCount = 5;
        } else {
            lp.columnCount = 8;
        }
        // Example: width 1000 in landscape gives items 125 wide; the height is descHeight
        // truncated plus the key radius.
        lp.itemSize[0] = listBoundsWidth / lp.columnCount;
        lp.itemSize[1] = (int) descHeight + ImeBaseGlobal.keyRadius;
        // editMode becomes layoutType directly, without the 3-to-2 fold that applyField does.
        lp.layoutType = editMode;
        return lp;
    }
}
