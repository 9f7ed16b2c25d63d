package com.baidu.input.ime.reconstruction.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.pub.Global;

import java.io.InputStream;

/**
 * Menu icon pictures of one set, decoded on first use and kept until release. A picture lives at
 * "&lt;density folder&gt;&lt;folder&gt;&lt;row&gt;/&lt;index&gt;&lt;ext&gt;" in the assets, the
 * row being the logo version that the set was drawn for. The pictures keep the size they are
 * drawn at for their folder; the menu items scale them by DraggableManager.iconScale.
 */
public abstract class IconSource {
    private final SparseArray<Bitmap> icons = new SparseArray<>();
    private int row;
    private int count;

    /**
     * The asset folder of this set, e.g. "logo".
     */
    protected abstract String getFolder();

    /**
     * The density the pictures are drawn at.
     */
    protected abstract float getDensity();

    public synchronized void init(int row, int count) {
        release();
        this.row = row;
        this.count = count;
    }

    public synchronized Bitmap getIcon(int index) {
        Bitmap icon = icons.get(index);
        if (icon == null || icon.isRecycled()) {
            icon = decode(index);
            if (icon != null) {
                icons.put(index, icon);
            }
        }
        return icon;
    }

    /**
     * The picture of index 0, shown for an entry that has none of its own.
     */
    public Bitmap getDefaultIcon() {
        return getIcon(0);
    }

    /**
     * Decodes the first count pictures ahead of their use.
     */
    public void preloadIcons() {
        for (int i = 0; i < count; i++) {
            getIcon(i);
        }
    }

    /**
     * Drops the decoded pictures, so that the next use reads the current skin's.
     */
    public void refreshIcons() {
        release();
    }

    public synchronized void release() {
        for (int i = 0; i < icons.size(); i++) {
            Bitmap icon = icons.valueAt(i);
            if (icon != null && !icon.isRecycled()) {
                icon.recycle();
            }
        }
        icons.clear();
    }

    private Bitmap decode(int index) {
        float density = getDensity();
        String path = SysIO.getDensityDir(density, true) + getFolder() + row + '/' + index
                + SkinPathUtil.exts[4];
        InputStream is = FileUtils.openAsset(Global.getAppContext(), path);
        if (is == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (Exception ignored) {
        }
        return bitmap;
    }
}
