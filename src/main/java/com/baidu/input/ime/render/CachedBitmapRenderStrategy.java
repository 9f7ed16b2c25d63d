/*
 * Keeps rendered keymaps in a two-slot bitmap cache shared by all instances through static arrays,
 * and tags each slot with the keymap type that filled it. On init, an instance looks for a slot
 * holding its own bitmap. It redraws through the loader only when no slot matches or that bitmap
 * is gone, and draw then just copies the cached bitmap onto the canvas. currentSlot moves after
 * each use, so successive renders alternate between the slots.
 */
package com.baidu.input.ime.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.input.ime.params.KeymapLoader;

/**
 * 缓存bitmap渲染策略
 *
 * @deprecated 不再推荐使用
 */
@Deprecated
public class CachedBitmapRenderStrategy extends AbsKeymapRenderStrategy
{
    private static Bitmap[] bitmaps = new Bitmap[2];

    private static byte[] slotTypes = new byte[2];

    /**
     * Index of the slot the next render writes to; advanceSlot keeps it at 0 or 1.
     */
    private static byte currentSlot = 0;

    private Bitmap bitmap;

    @Override
    public void draw(Canvas canvas, Paint paint)
    {
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    @Override
    public void init(KeymapLoader loader)
    {
        super.init(loader);
        if (updateSlot(bitmap)) {
            bitmap = renderBitmap(render.isShifted());
        }
    }

    @Override
    public void release()
    {
        // Only drops this instance's reference; the shared slot keeps the bitmap until
        // releaseCache.
        bitmap = null;
    }

    @Override
    public boolean isCacheable()
    {
        return true;
    }

    @Override
    protected IRenderState createRenderState()
    {
        // No render state is supplied, so getRenderState returns null for this strategy.
        return null;
    }

    /**
     * @param bitmap 当前的bitmap
     * @return 如果需要重新绘制, 返回true; 如果不需要, 返回false
     */
    private boolean updateSlot(Bitmap bitmap)
    {
        boolean needRefresh = true;
        // A match needs both the same type and the very bitmap object this instance holds, so a
        // slot that another instance has since refilled no longer matches.
        byte slot = findSlot(bitmap);
        // No match: claim the current slot for this type and redraw into it.
        if (slot < 0) {
            slotTypes[currentSlot] = type;
        } else {
            currentSlot = slot;
            if (bitmaps[currentSlot] == null || bitmaps[currentSlot].isRecycled()) {
                slotTypes[currentSlot] = type;
            } else {
                // The cached bitmap is still live, so no redraw happens and the other slot becomes
                // the next one to overwrite.
                needRefresh = false;
                advanceSlot();
            }
        }
        return needRefresh;
    }

    private byte findSlot(Bitmap bitmap)
    {
        for (byte i = 0; i < slotTypes.length; i++) {
            if (slotTypes[i] == type && bitmap == bitmaps[i]) {
                return i;
            }
        }
        return -1;
    }

    private static void advanceSlot()
    {
        currentSlot++;
        if (currentSlot >= slotTypes.length) {
            currentSlot = 0;
        }
    }

    private Bitmap renderBitmap(boolean shifted)
    {
        // The cursor advances before the null checks, so a render without a loader or panel still
        // moves it. With slot 0 current, the bitmap goes to slot 0 and slot 1 becomes next.
        byte slot = currentSlot;
        advanceSlot();
        if (loader == null || loader.panel == null) {
            return null;
        }
        int oldHeight = 0;
        int oldWidth = 0;
        if (bitmaps[slot] != null && !bitmaps[slot].isRecycled()) {
            oldHeight = bitmaps[slot].getHeight();
            oldWidth = bitmaps[slot].getWidth();
        }
        // The height and width are compared. A new bitmap is made when the panel is taller or
        // wider; otherwise the cached one is cleared to 0 and reused.
        if (loader.panel.bounds.height() > oldHeight || loader.panel.bounds.width() > oldWidth) {
            // For example, a cached 1080x600 bitmap serves a 1080x500 panel after erasing, while a
            // 1080x700 panel gets a new bitmap.
            bitmaps[slot] = Bitmap.createBitmap(loader.panel.bounds.width(),
                    loader.panel.bounds.height(), Bitmap.Config.ARGB_8888);
        } else {
            bitmaps[slot].eraseColor(0);
        }
        loader.drawToBitmap(bitmaps[slot], shifted);
        return bitmaps[slot];
    }

    /**
     * Recycles both cached bitmaps and clears their types. Instances still holding one skip
     * drawing because it reports recycled, and they find no matching slot on their next init, so
     * they redraw.
     */
    public static void releaseCache()
    {
        slotTypes[0] = 0;
        slotTypes[1] = 0;
        if (bitmaps[0] != null) {
            bitmaps[0].recycle();
            bitmaps[0] = null;
        }
        if (bitmaps[1] != null) {
            bitmaps[1].recycle();
            bitmaps[1] = null;
        }
    }

    protected CachedBitmapRenderStrategy(byte keymapType, KeymapRender render)
    {
        super(keymapType, render);
    }
}
