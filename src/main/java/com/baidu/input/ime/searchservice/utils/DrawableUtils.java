package com.baidu.input.ime.searchservice.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

public class DrawableUtils {

    public static void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * A bitmap that carries a nine-patch chunk becomes a NinePatchDrawable, any other a
     * BitmapDrawable.
     */
    public static Drawable loadNinePatch(Resources res, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap == null) {
            return res.getDrawable(id);
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);
        }
        return new BitmapDrawable(res, bitmap);
    }

    public static Drawable tintDrawable(Context context, int id, int color) {
        Drawable drawable = DrawableCompat.wrap(getDrawable(context, id).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static Drawable getTintedDrawable(Context context, int id, int color) {
        return tintDrawable(context, id, color);
    }

    public static StateListDrawable createPressedStateDrawable(Context context, int id, int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, tintDrawable(context, id, pressedColor));
        drawable.addState(new int[]{}, tintDrawable(context, id, normalColor));
        return drawable;
    }

    public static ColorStateList createColorStateList(int normalColor, int pressedColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedColor, normalColor});
    }
}
