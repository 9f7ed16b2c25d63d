/*
 * Record with four public fields: an index, a length, a char code and a byte type. toString prints
 * all four, for example KpInputData{index=2, length=1, code=a, type=0}.
 */
package com.baidu.input.ime.inputbar;

public class KpInputData {
    public int index;
    public int length;
    public char code;
    public byte type;

    public KpInputData(int aIndex, int aLength, char aCode, byte aType) {
        index = aIndex;
        length = aLength;
        code = aCode;
        type = aType;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("KpInputData{");
        sb.append("index=").append(index);
        sb.append(", length=").append(length);
        sb.append(", code=").append(code);
        sb.append(", type=").append(type);
        sb.append('}');
        return sb.toString();
    }
}
