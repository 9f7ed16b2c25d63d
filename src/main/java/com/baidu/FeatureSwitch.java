package com.baidu;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.baidu.input.pub.Global;

public class FeatureSwitch {

    public static boolean isScreenLocked() {
        KeyguardManager keyguard = (KeyguardManager) Global.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    public static boolean isScreenOn() {
        PowerManager power = (PowerManager) Global.getAppContext().getSystemService(Context.POWER_SERVICE);
        return power != null && power.isInteractive();
    }
}
