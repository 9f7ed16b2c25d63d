/*
 * Converts a Gregorian date in 1901–2100 to a lunar year index, month and day, and formats that
 * lunar month and day using string arrays from app resources. Callers set the solar date with
 * setDate, then call solarToLunar. It counts days from a fixed anchor and walks forward one lunar
 * month at a time using getLunarMonthDays and getLeapAdjustedMonth. toString reads the stored
 * result, so it must follow a successful solarToLunar. Month lengths and leap months come from two
 * chars per year in yearInfoTable, and a negative month value means a leap month.
 */
package com.baidu.input.pub;

import android.content.Context;
import android.content.res.Resources;

import com.baidu.input.R;

public class CalendarUtil {
    /**
     * Two chars per lunar year, indexed by (yearIndex - baseYearIndex + yearOffset) * 2. In the
     * first char, bit m-1 set makes month m (1–8) 29 days instead of 30. Bits 0–3 of the second
     * char do the same for months 9–12, and its bits 4–7 hold the year's leap month number.
     */
    private char[] yearInfoTable = {};

    // 闰月为30天的年份的index
    private static int[] specialYears = {};

    /**
     * Non-leap month lengths; February gets its extra day in getDaysInSolarMonth.
     */
    private char monthDays[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    // 阳历相关
    private int baseSolarYear = 1901;
    private int baseSolarMonth = 1;
    private int baseSolarDay = 1;

    /**
     * The lunar date of the 1901-01-01 anchor is year index 4597, month 11, day 11; yearOffset
     * shifts every table index.
     */
    private int yearOffset = 0;
    private int baseYearIndex = 4597;
    private int baseLunarMonth = 11;
    private int baseLunarDay = 11;

    private Context mContext;

    private int solarYear;
    private int solarMonth;
    private int solarDay;
    private int lunarYear;
    private int lunarMonth;
    private int lunarDay;

    /**
     * Starts on the anchor date 1901-01-01, so solarToLunar on a fresh object yields the anchor's
     * lunar date.
     */
    public CalendarUtil(Context context) {
        setDate(baseSolarYear, baseSolarMonth, baseSolarDay);
        mContext = context;
    }

    public void setDate(int year, int month, int day) {
        solarYear = year;
        solarMonth = month;
        solarDay = day;

        // Zeroes the previous result; the lunar fields are filled only by solarToLunar.
        lunarYear = 0;
        lunarMonth = 0;
        lunarDay = 0;
    }

    public static boolean isGregorianLeapYear(int year) {
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    public int getDaysInSolarMonth(int year, int month) {
        int ret = monthDays[month - 1];
        if (month == 2 && isGregorianLeapYear(year)) ret++;

        return ret;
    }

    /**
     * Returns 1 without touching the result fields when the year is outside 1901–2100, and 0 after
     * storing the lunar date.
     */
    public int solarToLunar() {
        if (solarYear >= 1901 && solarYear <= 2100) {
        } else {
            return 1;
        }

        int i;
        int k;

        int sY, sM, sD, sT, lY, lM, lD;

        sY = baseSolarYear;
        sM = baseSolarMonth;
        sD = baseSolarDay;
        lY = baseYearIndex;
        lM = baseLunarMonth;
        lD = baseLunarDay;

        // Dates from 2000 on start from a second anchor, where 2000-01-01 is lunar month 11 day 25
        // of index baseYearIndex + 99; this shortens the day-counting loops.
        if (solarYear < 2000) {
        } else {
            sY = baseSolarYear + 99;
            lY = baseYearIndex + 99;
            lM = 11;
            lD = 25;
            sM = 1;
            sD = 1;
        }

        // sT becomes the number of days from the anchor to the first of solarMonth. For example,
        // 1902-03-05 counts 365 for 1901, then 31 + 28 for January and February, giving 424.
        sT = 0;
        for (i = sY; i < solarYear; i++) {
            sT += 365;

            if (isGregorianLeapYear(i)) sT++;
        }

        for (i = sM; i < solarMonth; i++) {
            sT += getDaysInSolarMonth(solarYear, i);
        }

        // lD is the anchor lunar day plus the elapsed days: for 1902-03-05 that is 5 - 1 + 424 +
        // 11 = 439, which the loop then reduces month by month.
        lD = (solarDay - sD) + sT + lD;

        int temp = getLunarMonthDays(lY, lM);
        k = Math.abs(lM);
        int t = getLeapAdjustedMonth(lY, lM);
        // Each pass subtracts the current lunar month's length and moves to the next month. The
        // year index increments when the next month's magnitude drops below the current one, which
        // happens only on the wrap to month 1.
        while (lD > temp) {
            if (Math.abs(t) < k) {
                lY++;
            }
            lM = t;
            lD -= temp;

            temp = getLunarMonthDays(lY, lM);
            k = Math.abs(lM);
            t = getLeapAdjustedMonth(lY, lM);
        }

        lunarYear = lY;
        lunarMonth = lM;
        lunarDay = lD;

        return 0;
    }

    /**
     * Gives a lunar month's length from yearInfoTable. Any month outside 1–12 is treated as a leap
     * month: it gets 29 days, or 30 if the table index is in specialYears, but only when its
     * magnitude equals the year's leap month number; otherwise the result is 0.
     */
    public int getLunarMonthDays(int yearIndex, int month) {
        int ret = 0;
        yearIndex = yearIndex - baseYearIndex + yearOffset;

        if (1 <= month && month <= 8) {

            ret = 30 - ((yearInfoTable[yearIndex * 2] >> (month - 1)) & 0x1);

        } else if (9 <= month && month <= 12) {

            ret = 30 - ((yearInfoTable[yearIndex * 2 + 1] >> (month - 9)) & 0x1);

        } else {
            // leap month: 29 days, or 30 days in the years listed in
            // specialYears.

            if (((yearInfoTable[yearIndex * 2 + 1] >> 4) & 0xf) == Math
                    .abs(month)) {
                ret = 29;

                for (int i = 0; i < specialYears.length; i++) {
                    if (specialYears[i] == yearIndex) {
                        ret++;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    // 返回的阴历月份那个点的月份，包括润年的情况
    public int getLeapAdjustedMonth(int lunarYear, int lunarMonth) {
        // Gives the month that follows lunarMonth. If a regular month equals the year's leap month
        // number, it is followed by its leap copy as a negative value; otherwise the next month is
        // the magnitude plus one, with 13 wrapping to 1. With leap month 4, for example, 4 → -4,
        // -4 → 5 and 12 → 1.
        int ret = Math.abs(lunarMonth) + 1;

        // 负数表示闰月
        if (lunarMonth > 0) {
            lunarYear = lunarYear - baseYearIndex + yearOffset;

            if (((yearInfoTable[lunarYear * 2 + 1] >> 4) & 0xf) == lunarMonth) {
                ret = -lunarMonth;
            }
        }

        return ret == 13 ? 1 : ret;
    }

    @Override
    public String toString() {
        StringBuffer ret = new StringBuffer();

        Resources resources = mContext.getResources();
        String[] months = resources.getStringArray(R.array.monthOfAlmanac);
        String[] days = resources.getStringArray(R.array.daysOfAlmanac);
        String run = resources.getString(R.string.run);

        // A leap month is shown as the leap string followed by the month name. The months and days
        // arrays are indexed from zero, so lunarMonth and lunarDay must be nonzero here.
        if (lunarMonth < 0) {
            run += months[-lunarMonth - 1];
        } else {
            run = months[lunarMonth - 1];
        }

        ret.append(run + days[lunarDay - 1]);

        return ret.toString();
    }
}
