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
            // Vibrates for 300 ms. A null context does nothing.
            VibratorProvider.getVibrator(mContext).vibrate(300L);
        }
    }
}
