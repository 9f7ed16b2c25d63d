/*
 * Keeps a process-wide singleton over the "search_option_log" preference store, whose entries are
 * keyed by integer ids, with slot 0 holding a number derived from the app version. saveVersion
 * wipes the store whenever that number changes, writes go through saveByte and removeKey, and
 * apply forwards to the store's own apply.
 */
package com.baidu.input.pub;

import com.baidu.input.common.storage.Storage;
import com.baidu.input.common.storage.sp.IPreference;

public class Option4Process {

    private static volatile Option4Process sInstance;
    private final IPreference searchLog;

    public static Option4Process getInstance() {
        if (sInstance == null) {
            synchronized (Option.class) {
                if (sInstance == null) {
                    sInstance = new Option4Process();
                }
            }
        }
        return sInstance;
    }

    private Option4Process() {
        searchLog = Storage.DEFAULT.open("search_option_log");
    }


    public final void saveVersion(String version) {
        // Folds the version string into an int: each digit is appended in base 10, each '.'
        // appends a zero, and other characters are skipped, so "8.2.1" steps through 8, 80, 82,
        // 820 and ends at 8201. A null version throws.
        int tmp = 0;
        char[] count = version.toCharArray();
        for (int i = 0, len = count.length; i < len; i++) {
            char item = count[i];
            if (item >= '0' && item <= '9') {
                tmp = tmp * 10 + (item - '0');
            } else if (item == '.') {
                tmp *= 10;
            }
        }
        // A changed number clears every stored option before the new one is recorded, so options
        // saved under another version do not carry over.
        if (searchLog.getLong(0, 0L) != tmp) {
            searchLog.clear();
            searchLog.putLong(0, tmp);
        }
    }

    public void apply() {
        searchLog.apply();
    }

    public final void saveByte(int id, int value) {
        searchLog.setByte(id, (byte) value);
    }

    public final void removeKey(int id) {
        searchLog.remove(id);
    }

    public final int getShortOption(int id) {
        return searchLog.getShort(id, (short) 0);
    }



}
