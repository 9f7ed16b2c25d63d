package com.baidu.input.runner;

import android.content.Context;

import com.baidu.input.theme.ThemeInfo;

/**
 * Puts the default skin back, and tells the listener under code 102 (1 done, 0 failed).
 */
public class ResetDefSkinRunner extends ThemeInstallRunner {

    public static final int CODE = 102;
    private static final byte INSTALL_DEFAULT_SKIN = 3;

    public ResetDefSkinRunner(IRunListener listener, Context context) {
        super(listener, new ThemeInfo(INSTALL_DEFAULT_SKIN), context);
        code = CODE;
    }
}
