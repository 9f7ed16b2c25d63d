package com.baidu.input.ime.params;

import com.baidu.input.ime.params.util.SkinPathUtil;

/**
 * Loads the key hint skin file. Sections: "[HINT]" the icon indexes and the hint count, "[ICONn]"
 * the icons numbered from 1, "[TEXT]" the hint texts keyed by their index.
 */
public final class HintLoader extends AbsIniLoader {

    public int normalIconIndex;
    public int extraIconIndex;
    public int barIconIndex;
    public int hintBorderIndex;
    public int backgroundIndex;
    /** Hint and extra icon per slide direction. */
    public int[] hintArrowIndexes;
    public int[] extraArrowIndexes;
    public int hintCount;
    public String[] hintData;
    public int currentIndex;
    private IconParam[] icons;

    public static HintLoader load(byte type, String path) {
        HintLoader loader = new HintLoader(type);
        byte[] data = loadFile(type, SkinPathUtil.buildSkinPath(path, false), (byte) 10);
        if (data != null) {
            loader.icons = new IconParam[countSections(data, 0x49434f) + 1];
            loader.parseIni(data, true);
            for (IconParam icon : loader.icons) {
                if (icon != null) {
                    icon.init();
                }
            }
        }
        return loader;
    }

    private HintLoader(byte type) {
        super(type);
    }

    public IconParam retrieveIconParam(int index) {
        return icons != null && index > 0 && index < icons.length ? icons[index] : null;
    }

    public String getHintText(int index) {
        return hintData != null && index >= 0 && index < hintData.length ? hintData[index] : null;
    }

    @Override
    protected void onSectionBegin(int section) {
        if (section == 0x49434f && sectionIndex < icons.length) {
            icons[sectionIndex] = new IconParam();
        }
    }

    @Override
    protected void onIntValue(int section, int key, int len) {
        switch (section) {
            case 0x48494e:
                applyHintField(key, len);
                break;
            case 0x49434f:
                if (sectionIndex < icons.length) {
                    icons[sectionIndex].applyField(key, valueBuffer, len);
                }
                break;
            case 0x544558:
                if (hintData == null || key >= hintData.length) {
                    String[] texts = new String[key + 1];
                    if (hintData != null) {
                        System.arraycopy(hintData, 0, texts, 0, hintData.length);
                    }
                    hintData = texts;
                }
                hintData[key] = new String(valueBuffer, 0, len);
                break;
        }
    }

    private void applyHintField(int key, int len) {
        switch (key) {
            case 0x41:
                normalIconIndex = parseIntValue(len);
                break;
            case 0x42:
                extraIconIndex = parseIntValue(len);
                break;
            case 0x43:
                barIconIndex = parseIntValue(len);
                break;
            case 0x44:
                hintBorderIndex = parseIntValue(len);
                break;
            case 0x45:
                backgroundIndex = parseIntValue(len);
                break;
            case 0x46:
                hintArrowIndexes = readInts(len, 8);
                break;
            case 0x47:
                extraArrowIndexes = readInts(len, 8);
                break;
            case 0x48:
                hintCount = parseIntValue(len);
                break;
            case 0x49:
                currentIndex = parseIntValue(len);
                break;
        }
    }
}
