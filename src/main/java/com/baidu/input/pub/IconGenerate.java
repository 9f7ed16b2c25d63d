package com.baidu.input.pub;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * Puts a shortcut to the app on the home screen.
 */
public final class IconGenerate {

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    private IconGenerate() {
    }

    public static void createShortcut(Bitmap icon, String title, Intent target) {
        Context context = Global.getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            if (manager != null && manager.isRequestPinShortcutSupported()) {
                ShortcutInfo info = new ShortcutInfo.Builder(context, title)
                        .setShortLabel(title)
                        .setIcon(Icon.createWithBitmap(icon))
                        .setIntent(target.getAction() != null ? target
                                : new Intent(target).setAction(Intent.ACTION_MAIN))
                        .build();
                manager.requestPinShortcut(info, null);
            }
            return;
        }
        Intent install = new Intent(ACTION_INSTALL_SHORTCUT);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        install.putExtra("duplicate", false);
        context.sendBroadcast(install);
    }
}
