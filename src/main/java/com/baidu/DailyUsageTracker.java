package com.baidu;

import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.manager.PreferenceManager;

import java.util.Calendar;

/**
 * Counts the days on which the app was used: the first use of a day stores the day and adds one
 * to the count of used days.
 */
public final class DailyUsageTracker {
    private static final String KEY_LAST_DAY = "daily_usage_last_day";
    private static final String KEY_DAY_COUNT = "daily_usage_day_count";
    private static final DailyUsageTracker INSTANCE = new DailyUsageTracker();

    private DailyUsageTracker() {
    }

    public static DailyUsageTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void recordUsage() {
        IPreference pref = PreferenceManager.defaultPreference;
        if (pref == null) {
            return;
        }
        Calendar now = Calendar.getInstance();
        long today = now.get(Calendar.YEAR) * 1000L + now.get(Calendar.DAY_OF_YEAR);
        if (pref.getLong(KEY_LAST_DAY, 0L) != today) {
            pref.putLong(KEY_LAST_DAY, today)
                    .putInt(KEY_DAY_COUNT, pref.getInt(KEY_DAY_COUNT, 0) + 1)
                    .apply();
        }
    }
}
