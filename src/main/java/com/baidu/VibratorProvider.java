package com.baidu;

import android.content.Context;
import android.os.Vibrator;

public class VibratorProvider {

    public static Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static Vibrator getInstance(Context context) {
        return getVibrator(context);
    }

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = getVibrator(context);
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }
}
