/*
 * Decides whether the pad keymap applies and stores that choice. isPadMode reads option 1735: 0
 * picks pad on a large screen unless forcePhoneLayout is set, 1 forces pad, and any other value
 * gives false. Float mode or a missing option also gives false. setPadMode writes 1 or 2 back to
 * the same option and passes the choice to the config.
 */
package com.baidu.input.ime.params.util;

import android.util.DisplayMetrics;

import com.baidu.ServiceLocator3;
import com.baidu.input.pub.Global;

public class SkinPadUtil {
    public boolean padEnabled;
    public byte padMode;

    public SkinPadUtil() {
        super();
        padEnabled = false;
    }

    /**
     * @return True if is pad keymap.
     */
    public boolean isPadMode() {
        boolean padMode;
        boolean padMode2 = false;
        if (!Global.isFloatMode() && (Global.option != null)) {
            switch (Global.option.getByte(1735)) {
                case 0:
                    padMode = (!Global.forcePhoneLayout && isLargeScreen());
                    break;
                case 1:
                    padMode = true;
                    break;
                default:
                    padMode = false;
                    break;
            }
            padMode2 = padMode;
        }
        return padMode2;
    }

    private boolean isLargeScreen() {

        double x;
        double y;
        DisplayMetrics dm = new DisplayMetrics();
        dm = Global.imeService.getResources().getDisplayMetrics();
        // Missing metrics or a zero dpi count as a zero-size screen, which avoids dividing by zero
        // and yields false.
        if ((dm == null) || (((double) dm.xdpi) == 0D) || (((double) dm.ydpi) == 0D)) {
            x = y = 0;
        } else {
            x = dm.widthPixels / dm.xdpi;
            y = dm.heightPixels / dm.ydpi;
        }

        // Compares the squared diagonal in inches against 25, meaning a diagonal over 5 inches;
        // 1080x1920 at 400 dpi gives 2.7 by 4.8 inches, about 5.5, so it counts as large.
        if ((Math.pow(x, 2) + Math.pow(y, 2)) > 25) {
            return true;
        } else {
            return false;
        }
    }

    public void setPadMode(boolean padMode) {
        if (Global.option != null) {
            if (!padMode) {
                // Writes 2 rather than 0, so turning pad off pins the phone layout instead of
                // returning to automatic detection.
                Global.option.setByte(1735, 2);
            } else {
                Global.option.setByte(1735, 1);
            }
        }

        ServiceLocator3.getConfig().setPadMode(padMode);
    }
}
