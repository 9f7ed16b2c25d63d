package com.baidu.input.ime.params;

import com.baidu.input.ime.params.patch.IResFetcher;

/**
 * The hint section of a keymap. Keys: 62 the hint skin file, 4 the mode (0: the hint shows
 * first), 0x60 the text style, 0x4d the icon drawn on the hint key, 0x50 the per-direction key
 * states, 0x51 the count of custom keys.
 */
public class HintParam extends IniParam {

    public HintLoader icons;
    public int mode;
    public int iconIndex;
    public StyleParam textStyle;
    public final KeyConfig keyConfig = new KeyConfig();
    private String skinPath;
    private int textStyleId;

    /**
     * Which slide directions of a key raise a hint; with custom keys each key decides.
     */
    public static class KeyConfig {
        public int customKeyCount;
        public int[] keyStates = new int[5];
    }

    public void load(byte type, String keymapPath, IResFetcher fetcher) {
        if (skinPath != null) {
            icons = HintLoader.load(type, skinPath);
        }
        if (textStyleId > 0 && fetcher != null) {
            textStyle = fetcher.getStyleParam(textStyleId);
        }
    }

    @Override
    public void applyField(int field, byte[] data, int len) {
        switch (field) {
            case 62:
                skinPath = new String(data, 0, len);
                break;
            case 4:
                mode = parseDecimal(data, len);
                break;
            case 0x60:
                textStyleId = parseDecimal(data, len);
                break;
            case 0x4d:
                iconIndex = parseDecimal(data, len);
                break;
            case 0x50:
                keyConfig.keyStates = parseIntList(data, len, 5);
                break;
            case 0x51:
                keyConfig.customKeyCount = parseDecimal(data, len);
                break;
        }
    }
}
