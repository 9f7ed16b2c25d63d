/*
 * One field change in a patch: a key, an operation, and either raw value bytes or a ModifyPos plus
 * StyleIndex. PatchRule creates REPLACE entries from bytes. parse turns a comma-separated pattern
 * into a single INSERT, MODIFY or DELETE with a ModifyPos. Its mode is 0 when counting from the
 * start and 1 from the end, with skipCount giving how many items to pass over. isAtStart reports
 * mode 0.
 */
package com.baidu.input.ime.params.patch;

import java.io.UnsupportedEncodingException;

public class StyleModifyData {
    private final PatchModifyType modifyType;
    private final int key;
    /**
     * Set only by the four-argument constructor; null for byte-based entries and for DELETE
     * results of parse.
     */
    private Object value;
    private ModifyPos modifyPos;
    private byte[] valueBytes = null;

    public StyleModifyData(int key, PatchModifyType type, ModifyPos position, Object vals) {
        this.key = key;
        this.modifyType = type;
        modifyPos = position;
        value = vals;
    }

    public StyleModifyData(int key, PatchModifyType type, byte[] valueBytes) {
        this.key = key;
        this.modifyType = type;
        this.valueBytes = valueBytes;
    }

    /**
     * 定制的简单的模式匹配算法.
     * <p>
     * 解析用半角逗号(,)分割的Token序列：
     * <li>?,语法，跳过一项并计数
     * <li>?#,语法，删除所在位置的一项
     * <li>?n,语法，将所在位置修改为第n个样式
     * <li>n,语法，在所在位置插入第n个样式
     * <li>*,语法，通配；以*开始的序列从尾部向前匹配
     * <p>
     * 除?外只能有一个有效Token，其余必须为*，否则返回null.
     */
    public static StyleModifyData parse(IResFetcher fetcher, int key, byte[] value, int len) {
        String[] charArray = null;
        try {
            // split drops trailing empty strings, so "3," yields just "3". If decoding throws,
            // parse returns null.
            charArray = new String(value, 0, len, "UTF-8").split(",");
        } catch (UnsupportedEncodingException e) {
        }
        if (charArray != null) {
            boolean hasMetAnyStar = false;
            int skipCount = 0;
            // Leading "?" items add to skipCount; the first other item that is not "*" is the
            // operation and must be followed only by "*" items. Example: "?,?,5,*" gives INSERT of
            // style 5 with skipCount 2, mode 0.
            for (int index = 0; index < charArray.length; index++) {
                String singleChar = charArray[index];
                if ("?".equals(singleChar)) {
                    skipCount++;
                    continue;
                }
                // A "*" before any operation switches to matching from the tail.
                if ("*".equals(singleChar)) {
                    hasMetAnyStar = true;
                    break;
                }
                PatchModifyType type = PatchModifyType.INSERT;
                if (singleChar.startsWith("?")) {
                    if (singleChar.equals("?#")) { // 去除一项的情况，匹配成功.
                        for (int i = index + 1; i < charArray.length; i++) {
                            if (!"*".equals(charArray[i])) {
                                return null;
                            }
                        }
                        return new StyleModifyData(key,
                                PatchModifyType.DELETE, new ModifyPos((byte) 0, skipCount),
                                null);
                    }
                    singleChar = singleChar.substring("?".length());
                    type = PatchModifyType.MODIFY;
                }
                int styleIndex = 0;
                // Only decimal digits are accepted; any other character makes the result null.
                for (int i = 0; i < singleChar.length(); i++) {
                    char _char = singleChar.charAt(i);
                    if ('0' <= _char && _char <= '9') {
                        int c = _char - '0';
                        styleIndex = styleIndex * 10 + c;
                    } else {
                        return null;
                    }
                }
                for (int i = index + 1; i < charArray.length; i++) {
                    if (!"*".equals(charArray[i])) {
                        return null;
                    }
                }
                return new StyleModifyData(key, type, new ModifyPos((byte) 0, skipCount),
                        new StyleIndex(fetcher, styleIndex));
            }
            // No operation and no "*", as in "?,?", leaves nothing to apply.
            if (!hasMetAnyStar) {
                return null;
            }
            // Mirrors the forward pass from the end with mode 1. Trailing "?" items add skips, the
            // operation must be preceded only by "*" items, and a "*" met first gives null.
            // Example: "*,4,?" gives INSERT of style 4 with skipCount 1, and "*,?#" gives DELETE
            // with skipCount 0.
            for (int index = charArray.length - 1; index >= 0; index--) {
                String singleChar = charArray[index];
                if ("?".equals(singleChar)) {
                    skipCount++;
                    continue;
                }
                if ("*".equals(singleChar)) {
                    return null;
                }
                PatchModifyType type = PatchModifyType.INSERT;
                if (singleChar.startsWith("?")) {
                    if (singleChar.equals("?#")) { // 去除一项的情况，匹配成功.
                        for (int i = index - 1; i >= 0; i--) {
                            if (!"*".equals(charArray[i])) {
                                return null;
                            }
                        }
                        return new StyleModifyData(key,
                                PatchModifyType.DELETE, new ModifyPos((byte) 1, skipCount),
                                null);
                    }
                    singleChar = singleChar.substring("?".length());
                    type = PatchModifyType.MODIFY;
                }
                int styleIndex = 0;
                for (int i = 0; i < singleChar.length(); i++) {
                    char _char = singleChar.charAt(i);
                    if ('0' <= _char && _char <= '9') {
                        int c = _char - '0';
                        styleIndex = styleIndex * 10 + c;
                    } else {
                        return null;
                    }
                }
                for (int i = index - 1; i >= 0; i--) {
                    if (!"*".equals(charArray[i])) {
                        return null;
                    }
                }
                return new StyleModifyData(key, type, new ModifyPos((byte) 1, skipCount),
                        new StyleIndex(fetcher, styleIndex));
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Only a few keys have a label; any other prints "null=". The value is printed only when
        // set, so byte-based entries show just the label.
        switch (key) {
        case 6:
            sb.append("backStyle=");
            break;
        case 7:
            sb.append("foreStyle=");
            break;
        case 24:
            sb.append("posType=");
            break;
        case 103:
            sb.append("animStyle=");
            break;
        case 104:
            sb.append("foreAnimStyle=");
            break;
        case 105:
            sb.append("backAnimStyle=");
            break;
        default:
            sb.append("null=");
            break;
        }
        if (value != null) {
            sb.append(value.toString());
        }
        return sb.toString();
    }

    public PatchModifyType getModifyType() {
        return modifyType;
    }

    public ModifyPos getModifyPos() {
        return modifyPos;
    }

    public void setModifyPos(ModifyPos modifyPos) {
        this.modifyPos = modifyPos;
    }

    public int getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public boolean isAtStart() {
        return modifyPos != null && modifyPos.mode == 0;
    }

    /**
     * True for '*', '?' and '#'.
     */
    public static boolean isSpecialChar(byte keyValue) {
        return "*".charAt(0) == keyValue || "?".charAt(0) == keyValue
                || "#".charAt(0) == keyValue;
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }

    /**
     * 0 when there are no bytes.
     */
    public int getValueLength() {
        return valueBytes == null ? 0 : valueBytes.length;
    }
}
