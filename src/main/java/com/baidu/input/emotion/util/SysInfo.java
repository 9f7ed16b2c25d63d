/*
 * Returns the full physical screen height in pixels, including any navigation bar. From API 17 it
 * reads the default display's real size. Below that it uses the display-metrics height, adding the
 * system navigation_bar_height dimension when the device has no hardware home key, or 0 when that
 * resource is absent.
 */
package com.baidu.input.emotion.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;

public class SysInfo {


    public static int getScreenHeight() {
        Context context = Global.getAppContext();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)) {
                return context.getResources().getDisplayMetrics().heightPixels;
            } else {
                int NavigationBarHeight = 0;
                int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    NavigationBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                }
                return context.getResources().getDisplayMetrics().heightPixels + NavigationBarHeight;
            }
        } else {
            Point point = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealSize(point);
            return point.y;
        }
    }

}
