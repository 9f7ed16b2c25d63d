/*
 * Keeps a usage count for each symbol in an 8192-byte buffer mirrored to a file. Each record is a
 * length byte (1–16 chars), a type byte (1–31), the characters as big-endian 16-bit pairs, and a
 * big-endian 16-bit count. The first zero length byte marks the end of the records. addSymbol
 * scans from the start and either bumps the count of a matching record or appends a new record
 * with count 1. save writes the buffer back once enough characters have been recorded and reloads
 * it. readAll parses the file, not the buffer, into one text block per type.
 */
package com.baidu.input.ime;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;

public final class RecSymbolHandler {
    /**
     * File contents of any other length are discarded, both by init and by readAll.
     */
    private static final int BUFFER_CAPACITY = 8192;

    private String filePath; //记录文件路径
    private char charBuffer[]; //中间计算所用变量
    /**
     * Counts characters, not calls: recording a two-char symbol adds 2.
     */
    private int writeCount; //自上次保存以来记录的字符数
    private byte data[] = null;

    public RecSymbolHandler() {
        FilesManager fileManager = FilesManager.getInstance();
        filePath = fileManager.getFilePath("logcatsm");
        init();
    }

    private void init() {
        data = FileSys.readFile(filePath, false);
        // A null result or a file of any other size is replaced by a zeroed buffer, which holds no
        // records.
        if (data != null && data.length != BUFFER_CAPACITY) {
            data = null;
        }
        if (null == data) {
            data = new byte[BUFFER_CAPACITY];
        }
        // Sixteen chars matches the longest symbol addSymbol accepts.
        charBuffer = new char[16];
        writeCount = 0;
    }

    /**
     * 记录一个符号，已存在的项目计数加一
     */
    public final void addSymbol(String s, byte type) {
        // The type must be 1 to 31, which keeps it a valid index into the 32 slots of readAll's
        // result.
        if (null != data && null != charBuffer && null != s && type > 0 && type < 32) {
            final int digitalWidth = s.length();    //候选项宽度

            if (digitalWidth > 16) {
                return;
            }
            s.getChars(0, digitalWidth, charBuffer, 0);
            int p = 0; //当前指针
            while (p < BUFFER_CAPACITY && p >= 0) {

                if (0 == data[p]) {
                    //找到一个空闲位置
                    if (p + (digitalWidth << 1) + 4 <= BUFFER_CAPACITY) {//有空间
                        data[p++] = (byte) digitalWidth;

                        data[p++] = type;

                        //写入字符
                        for (int i = 0; i < digitalWidth; ++i) {
                            final char ch = charBuffer[i];
                            data[p++] = (byte) (ch >> 8);
                            data[p++] = (byte) ch;
                        }
                        // A new record starts with count 1 (high byte 0, low byte 1).
                        data[p++] = 0;
                        data[p++] = 1;
                        writeCount += digitalWidth;
                    }
                    return;
                }
                final byte stored_size = data[p++];
                final byte pah_count = data[p++];
                // Only records with the same length and type are compared by content. remain_len
                // tracks the character bytes still unread so that a skip lands after the count.
                if (stored_size == digitalWidth && pah_count == type) {
                    int remain_len = stored_size << 1;
                    boolean success = true;
                    //继续比较内容，如果stored_size=1，直接比较
                    if (stored_size == 1) {
                        final char ch = (char) ((data[p++] & 0xff) << 8 | data[p++] & 0xff);
                        remain_len -= 2;
                        success = (ch == charBuffer[0]);
                    } else {
                        //逐个比较字符
                        success = true;
                        for (int i = 0; i < stored_size; ++i) {
                            final char ch = (char) ((data[p++] & 0xff) << 8 | data[p++] & 0xff);
                            // Example: a 3-char record that mismatches on its first char leaves
                            // remain_len at 6 - 2 = 4, so p += 4 + 2 skips the other two chars and
                            // the count.
                            remain_len -= 2;
                            if (ch != charBuffer[i]) {
                                success = false;
                                break;
                            }
                        }
                    }
                    if (success) {
                        //相同则计数加一
                        int count = (data[p++] & 0xff) << 8 | data[p++] & 0xff;
                        // The count is capped at 32000, so it always fits the two stored bytes.
                        if (count < 32000) {
                            count++;
                        }
                        data[p++] = (byte) (count >> 8); //高8位
                        data[p++] = (byte) count; //最低8位
                        writeCount += digitalWidth;
                        return;
                    }
                    //不同就跳过剩余字符和2字节计数，继续下一个
                    p += remain_len + 2;
                } else {
                    //长度或类型不同，跳过字符重新判断
                    p += (stored_size << 1) + 2;
                }
            }
        }
    }

    /**
     * @param isForced 是否为强制调用
     */
    public final void save(boolean isForced) {
        // Saves when forced or after 512 recorded chars, but never when nothing was recorded since
        // the last save. init then reloads the buffer and resets writeCount.
        if ((isForced || writeCount >= 512) && writeCount > 0) {
            writeCount = 0;
            FileSys.writeFile(filePath, data);
            init();
        }
    }

    /**
     * 全部删除与初始化
     */
    public final void reset() {
        // The file is deleted before init, so init reloads from the deleted path.
        FileSys.delete(filePath);
        init();
    }

    /**
     * 获取所有数据
     */
    public final StringBuilder[] readAll() {
        // Indexed by type. Slots for types never seen stay null, and each entry adds one
        // "symbol<TAB>count" line.
        StringBuilder[] result = new StringBuilder[32];
        byte[] d = FileSys.readFile(filePath, false);
        if (null != d && d.length == BUFFER_CAPACITY) {
            int p = 0; //当前指针
            // Stops at the first zero length byte or at the end of the buffer.
            while (p < BUFFER_CAPACITY && 0 != d[p]) {
                final byte stored_size = d[p++];
                final byte pah_count = d[p++];
                if (null == result[pah_count]) {
                    result[pah_count] = new StringBuilder();
                }
                for (int i = 0; i < stored_size; ++i) {
                    final char ch = (char) ((d[p++] & 0xff) << 8 | d[p++] & 0xff);
                    result[pah_count].append(ch);
                }

                result[pah_count].append('\t');
                final int count = (d[p++] & 0xff) << 8 | d[p++] & 0xff;
                result[pah_count].append(count);
                result[pah_count].append('\n');
            }
        }
        return result;
    }
}
