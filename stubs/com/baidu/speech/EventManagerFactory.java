// Stand-in for the speech recognition SDK; it hears nothing and reports no result.
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {

    public static EventManager create(Context context, String type) {
        return new EventManager(context);
    }
}
