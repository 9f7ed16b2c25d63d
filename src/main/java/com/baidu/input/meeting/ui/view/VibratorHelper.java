/*
 * Wraps the vibrator from VibratorProvider to play either one 300 ms buzz or a three-pulse
 * pattern. Both calls do nothing when the helper was built with a null context.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;

import com.baidu.VibratorProvider;

public class VibratorHelper {
    private Context mContext;

    public VibratorHelper(Context context) {
        mContext = context;
    }

    public void vibrate() {
        if (mContext != null) {
            VibratorProvider.getVibrator(mContext).vibrate(300L);
        }
    }

    public void vibrate3() {
        if (mContext != null) {
            // Three 300 ms pulses with 200 ms pauses, played once.
            VibratorProvider.getVibrator(mContext).vibrate(new long[]{0L, 300L, 200L, 300L, 200L, 300L}, -1);
        }
    }
}
