/*
 * Keeps a process-wide list of the Activities opened for AR making, so they can all be finished
 * together on exit. The lazily created singleton and the push, remove and finishAll methods all
 * lock on the ARActivityStack class object, so list changes from different threads do not
 * interleave.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.app.Activity;

import com.baidu.AcsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来管理Activity
 * 退出时finish
 */

public class ARActivityStack {
    private List<Activity> activities = new ArrayList<>();
    private static volatile ARActivityStack instance = null;

    private ARActivityStack() {
        // no-op
    }

    public static ARActivityStack getInstance() {
        if (instance == null) {
            synchronized (ARActivityStack.class) {
                if (instance == null) {
                    instance = new ARActivityStack();
                }
            }
        }
        return instance;
    }

    public void push(Activity activity) {
        synchronized (ARActivityStack.class) {
            activities.add(activity);
        }
    }

    public void finishAll() {
        synchronized (ARActivityStack.class) {
            if (!AcsUtil.isEmpty(activities)) {
                // Activities are finished in the order they were pushed, and the list is then
                // cleared.
                for (Activity activity : activities) {
                    activity.finish();
                }
            }
            activities.clear();
        }
    }

    public void remove(Activity activity) {
        synchronized (ARActivityStack.class) {
            if (activities.contains(activity)) {
                // Only the first occurrence is removed, so an Activity pushed twice is still
                // listed once afterwards.
                activities.remove(activity);
            }
        }
    }
}
