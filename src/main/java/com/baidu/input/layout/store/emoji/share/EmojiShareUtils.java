/*
 * Holds the EmojiShareHandler of the latest share request so it can be cancelled, and looks up an
 * activity class name by package.
 */
package com.baidu.input.layout.store.emoji.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.baidu.input.layout.store.AbsStoreShareUtils;

import java.util.List;

public class EmojiShareUtils extends AbsStoreShareUtils {
    private EmojiShareHandler handler;

    public void startShare(Context context, AbsStoreShareUtils.OnShareListener shareListener, int id, byte shareType, int type) {
        // Each call replaces the held handler, so cancelShare affects only the most recent share.
        handler = new EmojiShareHandler(context, id, type);
        handler.setShareListener(shareListener);
        handler.startShare(shareType);
    }

    public void cancelShare() {
        if (null != handler) {
            handler.cancelShare();
        }
    }


    /**
     * Returns the class name of the first activity resolving intent whose trimmed package name
     * equals packageName, or null when none matches.
     */
    public static String findActivityName(Context context, Intent intent, String packageName) {
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo app = apps.get(i);
            String pkgName = app.activityInfo.packageName;
            String clsName = app.activityInfo.name;
            if (pkgName.trim().equals(packageName) ) {
                return clsName;
            }
        }
        return null;
    }
}
