package com.baidu.input.ime.params;

import android.content.Context;
import android.graphics.Rect;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;

import java.io.File;

/**
 * Base of the skin ini loaders. A file holds sections headed "[NAMEn]" and lines "key=value". A
 * section is named to its subclass by the first three letters of its name packed into an int
 * ("GLOBAL" gives 0x474c4f) and numbered by the digits that end the name (0 without digits). A
 * key is its decimal number, or the code of its only character when that is not a digit. Each value is copied into
 * valueBuffer and handed to onIntValue with its length.
 */
public abstract class AbsIniLoader {

    public static Context sContext;

    /** 0: the skin ships in the assets; 1: the skin is installed under the files directory. */
    protected byte skinType;
    protected byte[] fileData;
    protected byte[] valueBuffer = new byte[1024];
    /** The number that ends the name of the section being parsed. */
    protected int sectionIndex;
    protected boolean loaded;

    public AbsIniLoader() {
        this(getSkinType());
    }

    public AbsIniLoader(byte type) {
        skinType = type;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static byte getSkinType() {
        return new File(FilesManager.getInstance().getSkinPath("port/default.css")).isFile() ? (byte) 1 : (byte) 0;
    }

    /**
     * Reads path with the extension of ext from the assets (type 0) or the file system; null when
     * the file is missing.
     */
    protected static byte[] loadFile(byte type, String path, byte ext) {
        String name = SkinPathUtil.appendExt(path, ext);
        return type == 0 ? AssetsManager.readAsset(sContext, name) : FileUtils.readFileToBytes(new File(name));
    }

    /**
     * Counts the sections of data whose name starts with the three letters of section.
     */
    protected static int countSections(byte[] data, int section) {
        int count = 0;
        for (int pos = 0; pos < data.length; pos = lineEnd(data, pos) + 1) {
            if (data[pos] == '[' && sectionHash(data, pos + 1) == section) {
                count++;
            }
        }
        return count;
    }

    /**
     * Parses data section by section. With indexed set, a section whose name has no digits gets
     * index 0; else it keeps the index of the section before it.
     */
    protected final void parseIni(byte[] data, boolean indexed) {
        if (data == null) {
            return;
        }
        int section = -1;
        int blockEnd = -1;
        try {
            for (int pos = 0; pos < data.length; ) {
                int end = lineEnd(data, pos);
                if (pos < blockEnd) {
                    pos = end + 1;
                    continue;
                }
                if (data[pos] == '[') {
                    section = sectionHash(data, pos + 1);
                    int index = sectionNumber(data, pos + 1, end);
                    if (index >= 0 || indexed) {
                        sectionIndex = Math.max(index, 0);
                    }
                    onSectionBegin(section);
                    int next = end + 1;
                    while (next < data.length && data[next] != '[') {
                        next = lineEnd(data, next) + 1;
                    }
                    if (onBlock(section, end + 1, Math.min(next, data.length))) {
                        blockEnd = next;
                    }
                } else if (section != -1) {
                    parseLine(section, data, pos, end);
                }
                pos = end + 1;
            }
        } catch (Exception e) {
            onParseException(e);
        }
        loaded = true;
    }

    private void parseLine(int section, byte[] data, int start, int end) {
        int eq = start;
        while (eq < end && data[eq] != '=') {
            eq++;
        }
        if (eq >= end || eq == start) {
            return;
        }
        int key = 0;
        if (eq - start == 1 && (data[start] < '0' || data[start] > '9')) {
            key = data[start];
        } else {
            for (int i = start; i < eq; i++) {
                if (data[i] < '0' || data[i] > '9') {
                    return;
                }
                key = key * 10 + (data[i] - '0');
            }
        }
        int valueEnd = end;
        while (valueEnd > eq + 1 && (data[valueEnd - 1] == '\r' || data[valueEnd - 1] == ' ')) {
            valueEnd--;
        }
        int len = Math.min(valueEnd - eq - 1, valueBuffer.length);
        System.arraycopy(data, eq + 1, valueBuffer, 0, len);
        onIntValue(section, key, len);
    }

    private static int lineEnd(byte[] data, int pos) {
        while (pos < data.length && data[pos] != '\n') {
            pos++;
        }
        return pos;
    }

    private static int sectionHash(byte[] data, int pos) {
        int hash = 0;
        for (int i = 0; i < 3 && pos + i < data.length; i++) {
            hash = (hash << 8) | (data[pos + i] & 0xff);
        }
        return hash;
    }

    private static int sectionNumber(byte[] data, int start, int end) {
        int close = start;
        while (close < end && data[close] != ']') {
            close++;
        }
        int digits = close;
        while (digits > start && data[digits - 1] >= '0' && data[digits - 1] <= '9') {
            digits--;
        }
        return digits == close ? -1 : parseNumber(data, digits, close - digits);
    }

    public static int parseNumber(byte[] content, int len) {
        return parseNumber(content, 0, len);
    }

    private static int parseNumber(byte[] content, int start, int len) {
        int value = 0;
        boolean negative = false;
        for (int i = start; i < start + len; i++) {
            byte c = content[i];
            if (c == '-' && i == start) {
                negative = true;
            } else if (c >= '0' && c <= '9') {
                value = value * 10 + (c - '0');
            } else if (c != ' ' && c != '+') {
                break;
            }
        }
        return negative ? -value : value;
    }

    /**
     * The number held in the first len bytes of valueBuffer.
     */
    protected final int parseIntValue(int len) {
        return parseNumber(valueBuffer, len);
    }

    /**
     * The color written in hex in the first len bytes of valueBuffer.
     */
    protected final int readColor(int len) {
        return IniParam.parseHex(valueBuffer, len);
    }

    /**
     * The first count comma-separated numbers in the first len bytes of valueBuffer.
     */
    protected final int[] readInts(int len, int count) {
        return IniParam.parseIntList(valueBuffer, len, count);
    }

    /**
     * A rect written "left,top,right,bottom" in the first len bytes of valueBuffer.
     */
    protected final Rect readRect(int len) {
        int[] v = readInts(len, 4);
        return new Rect(v[0], v[1], v[2], v[3]);
    }

    protected void onSectionBegin(int section) {
    }

    /**
     * Offers the lines of a section, fileData[offset, end), whole; true when they are handled so
     * no line of them reaches onIntValue.
     */
    protected boolean onBlock(int section, int offset, int end) {
        return false;
    }

    protected void onIntValue(int section, int key, int len) {
    }

    protected void onParseException(Exception e) {
    }
}
