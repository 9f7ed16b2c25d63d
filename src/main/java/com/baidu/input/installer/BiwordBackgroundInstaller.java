package com.baidu.input.installer;

import android.content.Context;

/**
 * Opened from the notification that offers the big dictionary in the background: the install
 * runs as from the settings, by the latest version the server offers.
 */
public class BiwordBackgroundInstaller extends AbsInstaller {

    private final BiwordInstaller installer;

    public BiwordBackgroundInstaller(Context context, int from) {
        super(context);
        installer = new BiwordInstaller(context, -1, null, false, from);
    }

    @Override
    public void clean() {
        super.clean();
        installer.clean();
    }
}
