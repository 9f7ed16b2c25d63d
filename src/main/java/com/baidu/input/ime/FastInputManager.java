package com.baidu.input.ime;

import android.content.Context;
import android.text.format.DateFormat;

import com.baidu.input.pub.CoreString;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fills the fast-input strings of the core with the current date (flag 16), time (flag 32) or
 * weekday (flag 64) when they are shown.
 */
public final class FastInputManager {

    private final Context context;

    public FastInputManager(Context context) {
        this.context = context;
    }

    public void applyTo(CoreString coreString) {
        String pattern;
        if (coreString.hasFlag((short) 16)) {
            pattern = "yyyy年M月d日";
        } else if (coreString.hasFlag((short) 32)) {
            pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "a h:mm";
        } else if (coreString.hasFlag((short) 64)) {
            pattern = "EEEE";
        } else {
            return;
        }
        coreString.value = new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
