/*
 * Draws emoji bitmaps from the pictures manager into a target rectangle, scaled to fit and
 * centred, with an optional night-mode colour filter. One lazily created instance holds the frame
 * width and height, which callers such as the inversion word use to size emoji cells. reset takes
 * those sizes from bitmap 1, so they stay 0 until reset has run with that bitmap available.
 * loadBitmap goes through a shared cache keyed by id plus resource suffix and asks the pictures
 * manager only on a miss.
 */
package com.baidu.input.emojis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.ArrayMap;

import com.baidu.ColorMatrixConstants;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.pub.Global;

import java.io.ByteArrayInputStream;
import java.util.List;

public class EmojiPicsDrawer {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile EmojiPicsDrawer instance = null;
    private int frameWidth;
    private int frameHeight;
    private Context mContext;
    private Rect destRect;
    private ArrayMap<Integer, Integer> emojiMapping;

    public static EmojiPicsDrawer getInstance() {
        if (instance == null) {
            synchronized (EmojiPicsDrawer.class) {
                if (instance == null) {
                    instance = new EmojiPicsDrawer(Global.getAppContext());
                }
            }
        }
        return instance;
    }

    private EmojiPicsDrawer(Context context) {
        this.mContext = context;
        destRect = new Rect();
        emojiMapping = buildEmojiMapping();
    }

    public void draw(int index, Canvas canvas, Paint p, Rect keyRect) {
        drawScaled(index, canvas, p, keyRect, 1.0f);
    }

    public void drawScaled(int emojiID, Canvas canvas, Paint p, Rect keyRect, float scale) {
        // Night mode follows the preference; drawPlain always draws without the filter.
        drawEmojiFrame(emojiID, canvas, p, keyRect, scale, ImePref.nightMode);
    }

    public void drawPlain(int emojiID, Canvas canvas, Paint p, Rect keyRect, float scale) {
        drawEmojiFrame(emojiID, canvas, p, keyRect, scale, false);
    }

    private void drawEmojiFrame(int index, Canvas canvas, Paint p, Rect keyRect,
                                float scale, boolean isNight) {
        if (mContext == null || destRect == null) {
            return;
        }


        Bitmap bitmap = loadBitmap(index);
        if (bitmap == null) {
            return;
        }
        // Shrinks to the key height while keeping the aspect ratio. An 80x80 frame at scale 1 in a
        // 60-high key gives w = 60 / 80 * 80 = 60 and h = 60. Width is not clamped.
        int w = (int) (frameWidth * scale);
        int h = (int) (frameHeight * scale);

        if (h > keyRect.height()) {
            w = (int) ((float) keyRect.height() / h * w);
            h = keyRect.height();
        }

        // Centres the bitmap in the key; an oversize width spills evenly past both sides.
        int left = keyRect.left + ((keyRect.width() - w) >> 1);
        int top = keyRect.top + ((keyRect.height() - h) >> 1);
        destRect.set(left, top, left + w, top + h);
        if (isNight) {
            // The filter is built once and shared through KeymapLoader.
            if (KeymapLoader.colorFilter == null) {
                KeymapLoader.colorFilter = new ColorMatrixColorFilter(
                        ColorMatrixConstants.colorMatrix);
            }

            p.setColorFilter(KeymapLoader.colorFilter);
        }

        //emoji
        canvas.drawBitmap(bitmap, null, destRect, p);

        // Removes the filter again so the caller's paint is unchanged for later drawing.
        if (isNight) {
            p.setColorFilter(null);
        }

    }

    public final void reset() {
        // Bitmap 1 defines the frame size; if it is missing both become 0, and EmojiInvertWord
        // then falls back to scale 1.
        Bitmap bitmap = loadBitmap(1);

        if (bitmap != null) {
            frameWidth = bitmap.getWidth();
            frameHeight = bitmap.getHeight();
        } else {
            frameWidth = 0;
            frameHeight = 0;
        }
    }

    /**
     * @param emojiID
     * @return bitmap: 存在返回bitmap，不存在返回null
     */
    public final Bitmap loadBitmap(int emojiID) {
        Bitmap bitmap = null;
        int emojiSize = AbsEmojiPicsManager.getEmojiCount();
        // Accepts ids 0 to count - 1 when a context exists, or an id equal to the count regardless
        // of context.
        if ((mContext != null
                && emojiID >= 0
                && emojiID < emojiSize)
                || emojiID == emojiSize) {
            EmojiBitmapCache cache = EmojiBitmapCache.getInstance();
            if (cache != null) {
                String keyString = String.valueOf(emojiID) + Global.getResourceSuffix();
                bitmap = cache.get(keyString);

                if (bitmap == null) {
                    bitmap = AbsEmojiPicsManager.getInstance()
                            .loadBitmap(emojiID, Global.baseScale);
                    // Null results are not cached, so a missing bitmap is requested again on the
                    // next call.
                    if (bitmap != null) {
                        cache.put(keyString, bitmap);
                    }
                }
            }

        }

        return bitmap;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    private ArrayMap<Integer, Integer> buildEmojiMapping() {
        // Returns null on SDK 19 and above, or when the asset has no lines. Each line "a:b" maps
        // integer a to integer b, so "12:34" gives 12 -> 34.
        if (RomUtil.isSdkAtLeast19()) {
            return null;
        }

        ArrayMap<Integer, Integer> mapping = new ArrayMap<>();

        byte[] data = AssetsManager.readBytes(mContext, "emojis/emoji_mapping");
        List<String> lines = FileUtils.readLines(new ByteArrayInputStream(data));
        if (CollectionUtil.isEmpty(lines)) {
            return null;
        }

        for (int i = 0; i < lines.size(); i++) {
            String[] line = lines.get(i).split(":");
            mapping.put(Integer.valueOf(line[0]), Integer.valueOf(line[1]));
        }

        return mapping;
    }
}
