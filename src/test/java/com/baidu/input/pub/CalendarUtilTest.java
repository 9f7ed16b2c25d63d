package com.baidu.input.pub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {

    @Test
    public void solarMonthLengths() {
        CalendarUtil calendar = new CalendarUtil(RuntimeEnvironment.getApplication());

        assertEquals(29, calendar.getDaysInSolarMonth(2024, 2));
        assertEquals(28, calendar.getDaysInSolarMonth(1900, 2));
        assertEquals(30, calendar.getDaysInSolarMonth(2023, 4));
        assertEquals(31, calendar.getDaysInSolarMonth(2023, 12));
    }
}
