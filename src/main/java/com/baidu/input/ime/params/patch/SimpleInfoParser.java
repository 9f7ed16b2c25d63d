/*
 * Reads a byte buffer of key=value lines one entry at a time. open loads a file, or setData wraps
 * an existing buffer. nextEntry then moves to the next well-formed line and records the key start,
 * the '=' position and the value end. The accessors and findKeyIndex/findValueIndex read the
 * current entry from those offsets, matching the trimmed key or value against a table of ASCII
 * names. parseInt and parseIntList turn digit bytes into numbers.
 */
package com.baidu.input.ime.params.patch;

import com.baidu.input.common.utils.FileUtils;

import java.io.UnsupportedEncodingException;

/**
 * 简单的ini文件解释器.
 * <p>
 * 通过类似迭代器的方式读取Info.txt等文件.
 */
public class SimpleInfoParser {

    private String fileName;
    private byte[] data;
    private int dataStart, dataLength;
    private int position = 0;
    private int keyStart, separatorPos, valueEnd;
    private byte[] valueBuffer;

    public void open(String filename) {
        fileName = filename;
        data = FileUtils.readFileToBytes(fileName);
        dataStart = 0;
        // An unreadable file leaves data null, so the first nextEntry reports the end.
        dataLength = data == null ? -1 : data.length;
        position = dataStart;
    }

    /**
     * nextEntry compares positions with dataLength directly, so it works as an exclusive end index
     * into data.
     */
    public void setData(byte[] data, int start, int length) {
        this.data = data;
        this.dataStart = start;
        this.dataLength = length;
        this.position = dataStart;
    }

    /**
     * 解析一个“Token=Value”的条目.
     * <p>
     * 读取到有效条目返回false(未结束)，无效的行会被跳过；读取到文件尾返回true(结束).
     * <p>
     * 解析结果通过{@link #getKey()}、{@link #getValue()}或{@link #getKeyLength()}、
     * {@link #getValueLength()}、{@link #getValueBytes()}等方法获取.
     * 
     * @return 如返回false，仍可继续读取下一行
     */
    public boolean nextEntry() {
        if (data == null || position >= dataLength) {
            return true;
        }

        // Skips leading CR and LF bytes, which consumes blank lines and the second byte of CRLF
        // pairs.
        int start = position;
        int end = dataLength;
        while (start < end) {
            if (data[start] == 0xd || data[start] == 0xa) {
                ++start;
            } else {
                break;
            }
        }
        int equalsPos, lineEnd;
        equalsPos = lineEnd = position;
        int pos = start;
        // Scans to the end of the line; equalsPos keeps the last '=', and lineEnd is the last byte
        // before the CR or LF.
        while (pos < end) {
            byte c = data[pos];
            if (c == '=') {
                equalsPos = pos;
            } else if (c == 0xd || c == 0xa) {
                lineEnd = pos - 1;
                break;
            }
            pos++;
        }

        // A last line with no line break ends at the buffer's final byte.
        if (pos == end && lineEnd <= start && equalsPos > start) {
            lineEnd = end - 1;
        }
        // An entry needs a non-empty key and at least one byte after '='. Example: "Type=Sound\n"
        // at 0 gives start 0, equalsPos 4 and lineEnd 9, so the key is bytes 0-3 and the value
        // bytes 5-9. Invalid lines are skipped by a recursive call, one level per line skipped.
        if (lineEnd > start && equalsPos > start && lineEnd > equalsPos) {
            keyStart = start;
            separatorPos = equalsPos;
            valueEnd = lineEnd;
            // pos + 1 steps past the CR or LF that ended the line.
            position = pos + 1;
            return false;
        } else {
            position = pos + 1;
            return nextEntry();
        }

    }

    public int findKeyIndex(String[] keys) {
        return matchToken(keys, data, keyStart, separatorPos - keyStart);
    }

    public int findValueIndex(String[] values) {
        return matchToken(values, data, separatorPos + 1, valueEnd - separatorPos);
    }

    /**
     * Trims spaces and bytes with the high bit set (negative as signed bytes, such as a UTF-8
     * byte-order mark) from both ends, then compares byte by byte with each name; the first exact
     * match wins. Example: " Sound " trims to "Sound", giving index 1 in the type names.
     */
    private int matchToken(String[] tokens, byte[] token, int start, int length) {
        if (tokens == null || token == null || length <= 0 || start + length > token.length) {
            return -1;
        }
        int i = start;
        while (i < start + length && (token[i] == ' ' || token[i] < 0)) {
            i++;
        }
        // Works out to start + length - 1, the last byte of the range.
        int j = length - (i - start) + i - 1;
        while (j >= i && (token[j] == ' ' || token[j] < 0)) {
            j--;
        }
        int len = j - i + 1;
        for (int index = 0; index < tokens.length; index++) {
            String keyToken = tokens[index];
            if (keyToken.length() == len) {
                boolean same = true;
                for (int pos = 0; pos < len; pos++) {
                    if (keyToken.charAt(pos) != token[pos + i]) {
                        same = false;
                        break;
                    }
                }
                if (same) {
                    return index;
                }
            }
        }
        return -1;
    }

    public int getKeyLength() {
        return separatorPos - keyStart;
    }

    public int getValueLength() {
        return valueEnd - separatorPos;
    }

    /**
     * Copies the value into a reused buffer of at least 32 bytes. The returned array may be longer
     * than the value and is overwritten by the next call, so callers need getValueLength. An empty
     * value returns the previous buffer, or null.
     */
    public byte[] getValueBytes() {
        int valueLen = valueEnd - separatorPos;
        if (valueLen > 0) {
            if (valueBuffer == null) {
                valueBuffer = new byte[Math.max(32, valueLen)];
            } else if (32 < valueLen && valueBuffer.length < valueLen) {
                byte[] temp = new byte[valueLen];
                System.arraycopy(valueBuffer, 0, temp, 0, valueBuffer.length);
                valueBuffer = temp;
            }
            for (int i = 0; i < valueLen; i++) {
                valueBuffer[i] = data[separatorPos + 1 + i];
            }
        }
        return valueBuffer;
    }

    public String getValue() {
        String value = null;
        try {
            // Stays null if the decoding throws.
            value = new String(data, separatorPos + 1, getValueLength(), "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
        }
        return value;
    }

    public String getKey() {
        String key = null;
        try {
            key = new String(data, keyStart, getKeyLength(), "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
        }
        return key;
    }

    /**
     * Non-digit bytes are skipped, not treated as ends: "1a2" gives 12. Long digit runs overflow
     * int without a check.
     */
    public static int parseInt(byte[] valueBytes, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            if ('0' <= valueBytes[i] && valueBytes[i] <= '9') {
                // Masking with 0xF maps '0'-'9' (0x30-0x39) to 0-9.
                byte tmp = (byte) (valueBytes[i] & (byte) 0xF);
                value = value * 10 + tmp;
            }
        }
        return value;
    }

    /**
     * 将形如 0,3,4 的逗号分隔byte数组转为int数组，不足的部分填0.
     */
    public void parseIntList(int[] outArray, byte[] valueBytes, int len, int arrayLen) {
        // Fills exactly arrayLen slots. Example: "0,3" with arrayLen 3 stores 0 at the comma, then
        // 3 at index 1 after the loop, and zero-fills index 2, giving [0,3,0]. Values past
        // arrayLen are dropped, and bytes other than digits and commas are ignored.
        if (outArray == null || outArray.length < arrayLen) {
            throw new IllegalArgumentException(
                    "outArray shouldnt be null or shorter than arrayLen!");
        }
        byte index = 0;
        int value = 0;
        for (int i = 0; i < len; i++) {
            if (('0' <= valueBytes[i] && valueBytes[i] <= '9')
                    || ',' == valueBytes[i]) {
                if (',' == valueBytes[i]) {
                    outArray[index++] = value;
                    if (index >= arrayLen) {
                        break;
                    }
                    value = 0;
                } else {
                    byte tmp = (byte) (valueBytes[i] & (byte) 0xF);
                    value = value * 10 + tmp;
                }
            }
        }
        if (index == arrayLen - 1) {
            outArray[index] = value;
        } else if (index < arrayLen - 1) {
            outArray[index] = value;
            for (int k = index + 1; k < arrayLen; k++) {
                outArray[k] = 0;
            }
        }
    }
}
