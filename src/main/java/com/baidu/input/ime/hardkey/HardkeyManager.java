package com.baidu.input.ime.hardkey;

import android.content.Context;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.pub.Global;

import java.nio.charset.StandardCharsets;

/**
 * Key-code map of the hardware keyboard: which key of the keymap each Android key code presses
 * (the digit keypad for a 12-key keypad, else the main keymap) and which character it types per
 * layer.
 *
 * The key-code file is UTF-8 text, one key per line; blank lines and lines starting with '#' are
 * skipped:
 * <pre>
 * [inputType]                              keys below apply to that input type only
 * keyCode keyIndex normal [shift [alt]]    decimal numbers, characters as code points
 * </pre>
 * Keys before the first section apply to every input type. A character of 0 leaves that layer
 * unmapped.
 */
public final class HardkeyManager {
    private static final int ALL_TYPES = -1;
    /** The 9-key digit keypad, whose keys 1..12 lie in the order of a phone keypad. */
    private static final byte DIGIT_KEYMAP = 8;
    private static Context context;

    /** Number of keys mapped. */
    public int mapCount;
    /** Index of the key that the last getKeyParam found, 0 when none. */
    public short keyIndex;

    private final SparseArray<int[]> keys = new SparseArray<int[]>();
    private final SparseArray<Integer> keyTypes = new SparseArray<Integer>();
    private final SparseArray<SparseArray<int[]>> typedKeys = new SparseArray<SparseArray<int[]>>();
    private boolean loaded;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    /**
     * Reads a key-code file. With replace set the previous keys are dropped first. A malformed
     * line makes the whole file count as not loaded.
     */
    public void load(byte[] data, boolean replace) {
        if (replace) {
            clean();
        }
        if (data == null) {
            return;
        }
        int type = ALL_TYPES;
        String[] lines = new String(data, StandardCharsets.UTF_8).split("\r?\n");
        try {
            for (String line : lines) {
                line = line.trim();
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                }
                if (line.charAt(0) == '[') {
                    type = Integer.parseInt(line.substring(1, line.indexOf(']')).trim());
                    continue;
                }
                String[] fields = line.split("\\s+");
                int[] key = new int[4];
                for (int i = 0; i < key.length && i + 1 < fields.length; i++) {
                    key[i] = Integer.parseInt(fields[i + 1]);
                }
                if (fields.length < 3) {
                    throw new NumberFormatException(line);
                }
                int keyCode = Integer.parseInt(fields[0]);
                if (type != ALL_TYPES) {
                    SparseArray<int[]> typeMap = typedKeys.get(type);
                    if (typeMap == null) {
                        typeMap = new SparseArray<int[]>();
                        typedKeys.put(type, typeMap);
                    }
                    typeMap.put(keyCode, key);
                }
                if (type == ALL_TYPES || keys.get(keyCode) == null) {
                    keys.put(keyCode, key);
                    keyTypes.put(keyCode, type);
                }
            }
        } catch (RuntimeException e) {
            clean();
            return;
        }
        mapCount = keys.size();
        loaded = mapCount > 0;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean hasKeyMap() {
        return mapCount > 0;
    }

    public void clean() {
        keys.clear();
        keyTypes.clear();
        typedKeys.clear();
        mapCount = 0;
        keyIndex = 0;
        loaded = false;
    }

    /**
     * Tells the input core which key index types each mapped character, for every input type.
     */
    public void loadAllKeyMaps() {
        sendKeyMap(ALL_TYPES, true);
    }

    /**
     * Tells the input core the keys common to all input types and those of the given one.
     */
    public void loadKeyMap(int inputType) {
        sendKeyMap(inputType, false);
    }

    private void sendKeyMap(int inputType, boolean allTypes) {
        if (Global.imeCore == null) {
            return;
        }
        for (int i = 0; i < keys.size(); i++) {
            int type = keyTypes.valueAt(i);
            if (type == ALL_TYPES) {
                int[] key = keys.valueAt(i);
                for (int layer = 1; layer < key.length; layer++) {
                    if (key[layer] != 0) {
                        Global.imeCore.PlSetKeyMap(key[layer], (char) key[0]);
                    }
                }
            }
        }
        for (int t = 0; t < typedKeys.size(); t++) {
            if (allTypes || typedKeys.keyAt(t) == inputType) {
                SparseArray<int[]> typeMap = typedKeys.valueAt(t);
                for (int i = 0; i < typeMap.size(); i++) {
                    int[] key = typeMap.valueAt(i);
                    for (int layer = 1; layer < key.length; layer++) {
                        if (key[layer] != 0) {
                            Global.imeCore.PlSetKeyMap(key[layer], (char) key[0]);
                        }
                    }
                }
            }
        }
    }

    /**
     * A copy of the keymap's key at the mapped index; where the keymap lacks it, an empty key
     * with the normal character as styleId; null when unmapped.
     */
    public KeyParam getKeyParam(int keyCode) {
        int[] key = keys.get(keyCode);
        if (key == null) {
            keyIndex = 0;
            return null;
        }
        keyIndex = (short) key[0];
        byte keymapId = Global.digitHardKeyboard ? DIGIT_KEYMAP : 0;
        if (keymapId != 0 && KeymapLoaderWrapper.getKeymapLoader(keymapId) == null) {
            KeymapLoaderWrapper.loadKeymap(keymapId);
        }
        KeymapLoader keymap = KeymapLoaderWrapper.getKeymapLoader(keymapId);
        if (keymap != null && keymap.keys != null && keyIndex < keymap.keys.length
                && keymap.keys[keyIndex] != null) {
            return (KeyParam) keymap.keys[keyIndex].clone();
        }
        KeyParam param = new KeyParam();
        param.styleId = key[1];
        return param;
    }

    /**
     * The character a key code types on the layer the modifier states select (alt before
     * shift); KEYCODE_UNKNOWN when unmapped.
     */
    public int mapKey(int keyCode, int shiftState, int altState) {
        int[] key = keys.get(keyCode);
        if (key == null) {
            return KeyEvent.KEYCODE_UNKNOWN;
        }
        if (altState > 0 && key[3] != 0) {
            return key[3];
        }
        if (shiftState > 0 && key[2] != 0) {
            return key[2];
        }
        return key[1];
    }

    /**
     * The key index that types the given character on any layer; KEYCODE_UNKNOWN when none.
     */
    public int convertCode(int code) {
        for (int i = 0; i < keys.size(); i++) {
            int[] key = keys.valueAt(i);
            if (key[1] == code || key[2] == code || key[3] == code) {
                return key[0];
            }
        }
        return KeyEvent.KEYCODE_UNKNOWN;
    }
}
