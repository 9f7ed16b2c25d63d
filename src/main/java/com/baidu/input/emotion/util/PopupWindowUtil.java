package com.baidu.input.emotion.util;

import android.view.View;

public class PopupWindowUtil {

    /**
     * Writes into location the screen position of anchor's top-left corner moved by offsetX and
     * offsetY.
     */
    public static void computeLocation(int[] location, View anchor, int offsetX, int offsetY) {
        anchor.getLocationOnScreen(location);
        location[0] += offsetX;
        location[1] += offsetY;
    }

    /**
     * Lets the popup's content lie under the status and navigation bars, which stay hidden until
     * swiped in.
     */
    public static void applyImmersiveFlags(View contentView) {
        if (contentView != null) {
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
