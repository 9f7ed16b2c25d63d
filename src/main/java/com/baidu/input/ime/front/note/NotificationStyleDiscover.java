package com.baidu.input.ime.front.note;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Tells how the system draws notifications, so a custom notification layout can match: a dark
 * style draws a light title on a dark background.
 */
public class NotificationStyleDiscover {

    private static volatile NotificationStyleDiscover instance;

    private final Context context;
    private Boolean darkStyle;

    private NotificationStyleDiscover(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationStyleDiscover getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationStyleDiscover.class) {
                if (instance == null) {
                    instance = new NotificationStyleDiscover(context);
                }
            }
        }
        return instance;
    }

    public boolean isDarkStyle() {
        if (darkStyle == null) {
            TextView title = new TextView(context);
            title.setTextAppearance(context, android.R.style.TextAppearance_StatusBar_EventContent_Title);
            int color = title.getCurrentTextColor();
            int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
            darkStyle = brightness > 128;
        }
        return darkStyle;
    }

    public boolean isNightMode() {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
