package com.baidu.input.runner;

import android.content.Context;

/**
 * The job of the keyboard's first start: the address book is read into the contact cache, after
 * which contacts may be uploaded on sign-in.
 */
public class FirstStartRunner extends ContactRunner {

    public FirstStartRunner(Context context) {
        super(null, (byte) 0, context, false);
    }

    /**
     * The first start waits while another runner is at work.
     */
    public static boolean shouldRun() {
        return canRun();
    }
}
