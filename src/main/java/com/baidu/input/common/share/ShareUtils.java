package com.baidu.input.common.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.input.common.utils.Scheme;

import java.util.List;

public final class ShareUtils {
    private static final int THUMB_SIZE = 120;

    private ShareUtils() {
    }

    public static boolean isHttpUrl(String url) {
        Scheme scheme = Scheme.ofUri(url);
        return scheme == Scheme.HTTP || scheme == Scheme.HTTPS;
    }

    /**
     * The app's icon as a thumbnail bitmap, for shares that come without an image.
     */
    public static Bitmap getDefaultThumb(Context context) {
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, THUMB_SIZE, THUMB_SIZE);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The first activity of the package that takes the intent, or null when there is none.
     */
    public static String findActivityName(Context context, Intent intent, String packageName) {
        if (packageName == null) {
            return null;
        }
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            if (info.activityInfo != null && packageName.equals(info.activityInfo.packageName)) {
                return info.activityInfo.name;
            }
        }
        return null;
    }
}
