package com.baidu.input.ime.reconstruction.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.input.ime.editor.popupdelegate.logomenu.OperatingIcon;
import com.baidu.input.pub.Global;

/**
 * Readies an operating entry for the logo menu: gives it its menu code and its picture.
 */
public final class OperatingIconFactory {
    private OperatingIconFactory() {
    }

    /**
     * Null when the entry's picture has not been downloaded yet, so that the entry waits for it.
     */
    public static OperatingIcon create(OperatingIcon icon, short code) {
        if (icon == null) {
            return null;
        }
        icon.setCode(code);
        String path = icon.getOperatingKey();
        if (icon.getDrawable() == null && path != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return null;
            }
            icon.setDrawable(new BitmapDrawable(Global.getAppContext().getResources(), bitmap));
        }
        return icon;
    }
}
