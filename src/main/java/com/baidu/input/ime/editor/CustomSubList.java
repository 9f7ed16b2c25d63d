/*
 * Keeps typed text records in one in-memory byte buffer, backed by a file named "mylist" under the
 * sdcard path. loadEntries reads the file on its first call only, then returns the text of the
 * first record whose type byte matches, split on newlines. saveEntry builds a new buffer with the
 * new record first, drops any old record of the same type, and writes the whole buffer back to the
 * file. saveEntry works from whatever is already in memory, so loadEntries must run first if the
 * file's existing records are to be kept.
 */
package com.baidu.input.ime.editor;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;

// Records are stored back to back as [type][size high][size low][UTF-8 text].
public final class CustomSubList {
    private static byte[] data;
    /**
     * Set before the read, so a missing or empty file is not read again on later calls.
     */
    private static boolean loaded = false;

    public static final String[] loadEntries(byte type) {
        if (!loaded) {
            loaded = true;
            data = FileSys.readFile(FilesManager.getInstance().getSdcardPath("mylist"), false);
        }

        if (data == null || data.length == 0)
            return null;

        String entry = null;
        int i = 0;

        while (i < data.length) {
            byte flag = data[i++];
            // Length is two bytes, big-endian, masked to 0..65535; for example, 0x01 0x2C gives
            // 300.
            int size = (data[i++] & 255) << 8 | data[i++] & 255;
            if (size < 0) {
                entry = null;
                break;
            }
            if (type == flag) {
                entry = null;
                try {
                    // If decoding fails, entry stays null and the method returns null.
                    entry = new String(data, i, size, "UTF-8");
                } catch (Exception ignored) {
                }
                break;
            }
            i += size;
        }

        // Null when there is no data or no record has this type; text "a\nb" gives {"a", "b"}.
        return entry == null ? null : entry.split("\n");
    }

    public static final void saveEntry(byte type, String entry) {
        int entrySize = 0;
        byte[] entryBytes = null;
        // A null or empty entry adds no record, so the save only removes records of this type.
        if (entry != null && entry.length() > 0) {
            try {
                entryBytes = entry.getBytes("UTF-8");
                entrySize = entryBytes.length;
            } catch (Exception ignored) {
            }
        }

        int oldLength = 0;
        if (data != null) {
            oldLength = data.length;
        }

        // Room for all old bytes plus a new 3-byte header and text; the copy below never writes
        // more, and the buffer is trimmed to offset afterwards.
        byte[] tmpData = new byte[oldLength + entrySize + 3];
        int offset = 0;
        if (entrySize > 0) {
            tmpData[0] = type;
            // Only the low 16 bits of the length are stored.
            tmpData[1] = (byte) (entrySize >> 8);
            tmpData[2] = (byte) entrySize;
            System.arraycopy(entryBytes, 0, tmpData, 3, entrySize);
            offset = 3 + entrySize;
        }

        int i = 0;
        while (i < oldLength) {
            byte flag = data[i++];
            int size = (data[i++] & 255) << 8 | data[i++] & 255;
            // Skips every old record of the same type, so each type keeps at most the newly saved
            // record.
            if (type == flag) {
                i += size;
                continue;
            }

            tmpData[offset++] = flag;
            // Reuses the old record's two size bytes, which were just read at i-2 and i-1.
            tmpData[offset++] = data[i - 2];
            tmpData[offset++] = data[i - 1];
            System.arraycopy(data, i, tmpData, offset, size);
            offset += size;
            i += size;
        }
        data = new byte[offset];
        System.arraycopy(tmpData, 0, data, 0, offset);
        FileSys.writeFile(FilesManager.getInstance().getSdcardPath("mylist"), data);
    }

}
