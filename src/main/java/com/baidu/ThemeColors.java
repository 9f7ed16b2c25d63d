/*
 * Derives colors for the background, text, pressed state and keys from the current candidate-bar
 * render or the loaded skin, and falls back to static defaults that a ColorConfig can replace.
 * Each compute method uses 0 to mean no color found and only then applies the fallback, converted
 * for night mode when night mode is on. getCachedBgColor and getCachedKeyColor keep their results
 * in static fields until invalidateCache marks both stale. All of this state is static and shared
 * by every caller.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.params.ImgParam;
import com.baidu.input.ime.params.InputParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.PanelParam;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.patch.StyleIndex;
import com.baidu.input.ime.render.CandRender;
import com.baidu.input.ime.render.KeymapRender;
import com.baidu.util.GraphicsLibrary;

public class ThemeColors {
    /**
     * Fallback colors the compute methods use when no render or skin color is found;
     * setColorConfig replaces them.
     */
    private static int bgColor = -657414;
    private static int fgColor = -12088065;
    private static int pressedColor = -8680546;

    /**
     * Last computed background color, valid only while bgCacheStale is false; the flag starts true
     * so the first read computes it.
     */
    private static int cachedBgColor = -657414;
    private static boolean bgCacheStale = true;

    /**
     * Last computed key color; a result of 0 is also cached, so a missing key color is not retried
     * until invalidateCache.
     */
    private static int cachedKeyColor = 0;
    private static boolean keyCacheStale = true;

    /**
     * Holds three colors for setColorConfig; it is created only through ConfigBuilder, and colors
     * left unset keep the same defaults as the static fallbacks.
     */
    public static class ColorConfig {
        private int bgColor = -657414;
        private int fgColor = -12088065;
        private int pressedColor = -8680546;

        private ColorConfig() {
        }
    }

    public static class ConfigBuilder {
        private final ColorConfig config = new ColorConfig();

        public ConfigBuilder setBgColor(int color) {
            config.bgColor = color;
            return this;
        }

        public ConfigBuilder setFgColor(int color) {
            config.fgColor = color;
            return this;
        }

        public ConfigBuilder setPressedColor(int color) {
            config.pressedColor = color;
            return this;
        }

        /**
         * Returns the builder's single config instance, so setters called after build still change
         * that returned object.
         */
        public ColorConfig build() {
            return config;
        }
    }

    /**
     * An instance method that overwrites the static fallbacks; it does not mark the caches stale,
     * so getCachedBgColor keeps its old value until invalidateCache is called.
     */
    public void setColorConfig(ColorConfig config) {
        bgColor = config.bgColor;
        fgColor = config.fgColor;
        pressedColor = config.pressedColor;
    }

    public static int getBgColor() {
        return bgColor;
    }

    public static int getFgColor() {
        return fgColor;
    }

    public static int getPressedColor() {
        return pressedColor;
    }

    /**
     * Compute background color from the candidate bar or the skin; falls back to the configured color.
     */
    public static int computeBgColor() {
        // 0 marks no color found, so an average or render color that is exactly 0 is treated as
        // missing and replaced by the fallback.
        int color = 0;
        // When the state asks for default colors, all theme sources are skipped and the fallback
        // is used.
        if (!ServiceLocator3.getState().useDefaultColors()) {
            CandRender candRender = ServiceLocator3.getViews().getCandRender();
            Bitmap rawBitmap = CandRender.avgBitmap;
            if (isRenderUsable(candRender) && rawBitmap != null) {
                // With candidate bounds, averages the strip from candLeft to candRight clipped to
                // the bitmap width, e.g. candRight 1200 on a 1080-wide bitmap averages up to x =
                // 1080.
                if (ServiceLocator3.getConfig().hasCandBounds()) {
                    int maxX = Math.min(ServiceLocator3.getConfig().getCandRight(), rawBitmap.getWidth());
                    color = GraphicsLibrary.getAvgClr(rawBitmap, new Rect(ServiceLocator3.getConfig().getCandLeft(), 0, maxX, rawBitmap.getHeight()));
                } else {
                    color = GraphicsLibrary.getAvgClr(rawBitmap, new Rect(0, 0, rawBitmap.getWidth(), rawBitmap.getHeight()));
                }
            } else if (KeymapLoader.themeType > 1) {
                // Without a usable candidate render, skins with themeType above 1 supply the
                // average skin color.
                color = getSkinAverageColor();
            }
        }
        if (color == 0) {
            // Night-mode conversion applies only to the fallback; colors taken from the render or
            // the skin are returned as they are.
            color = (ServiceLocator3.getConfig().isNightMode()) ? GraphicsLibrary.changeToNightMode(bgColor) : bgColor;
        }
        return color;
    }

    /**
     * Compute foreground text color from the candidate bar or the skin; falls back to the configured color.
     */
    public static int computeFgColor() {
        int color = 0;
        if (!ServiceLocator3.getState().useDefaultColors()) {
            CandRender candRender = ServiceLocator3.getViews().getCandRender();
            // A usable render decides the color even when the skin has a text color; the skin is
            // consulted only when no render data exists.
            if (isRenderUsable(candRender)) {
                // With a select icon, textColor is used instead of selectedPressedColor.
                color = candRender.hasSelectIcon() ? candRender.textColor : candRender.selectedPressedColor;
            } else if (KeymapLoader.themeType > 1 && KeymapLoader.themeLoader.hasFlag(2097152)) {
                color = KeymapLoader.themeLoader.textColor;
            }
        }
        if (color == 0) {
            // Same fallback rule as computeBgColor: only a 0 result switches to fgColor.
            color = fgColor;
            if (ServiceLocator3.getConfig().isNightMode()) {
                color = GraphicsLibrary.changeToNightMode(color);
            }
        }
        return color;
    }

    /**
     * Compute pressed color from the candidate bar or the skin; falls back to the configured color.
     */
    public static int computePressedColor() {
        int color = 0;
        if (!ServiceLocator3.getState().useDefaultColors()) {
            CandRender candRender = ServiceLocator3.getViews().getCandRender();
            if (isRenderUsable(candRender)) {
                color = candRender.hasSelectIcon() ? candRender.highlightColor : candRender.pressedColor;
            } else if (KeymapLoader.themeType > 1 && KeymapLoader.themeLoader != null && KeymapLoader.themeLoader.hasFlag(2097152)) {
                color = KeymapLoader.themeLoader.textColor;
            }
            // This alpha override runs after either source, including a render color, whenever the
            // skin has flag 2097152. Example: 0xFF336699 becomes 0x99336699, and a 0 result
            // becomes 0x99000000, which is non-zero and so skips the fallback below.
            if (KeymapLoader.themeType > 1 && KeymapLoader.themeLoader != null) {
                if (KeymapLoader.themeLoader.hasFlag(2097152)) {
                    color = (color & 0x00FFFFFF) | 0x99000000;
                }
            }
        }
        if (color == 0) {
            color = (ServiceLocator3.getConfig().isNightMode()) ? GraphicsLibrary.changeToNightMode(pressedColor) : pressedColor;
        }
        return color;
    }

    /**
     * A render counts as usable only when its candParam is non-null and non-empty.
     */
    private static boolean isRenderUsable(CandRender candRender) {
        return candRender != null && candRender.candParam != null && !candRender.candParam.isEmpty();
    }

    /**
     * Get average color of the current skin (skin color, style color, or bitmap average)
     */
    public static int getSkinAverageColor() {
        // Returns 0 when no source yields a color or when an averaging step throws.
        int color = 0;
        if (KeymapLoader.themeType > 1) {
            // For skins a non-zero background color wins; the background bitmap is averaged only
            // when that color is 0.
            int skinColor = KeymapLoader.themeLoader.backgroundColor;
            if (skinColor == 0 && KeymapLoader.themeLoader.backBitmap != null) {
                Bitmap lfBitmap = KeymapLoader.themeLoader.backBitmap;
                try {
                    color = GraphicsLibrary.getAvgClr(lfBitmap, new Rect(0, 0, lfBitmap.getWidth(), lfBitmap.getHeight()));
                } catch (Exception e) {
                }
            } else {
                color = skinColor;
            }
        } else {
            // Without a skin, the color comes from the keymap panel's main style: its normal
            // color, then its pressed color, then the average of its normal or pressed image.
            KeymapRender keymapRender = ServiceLocator3.getViews().getKeymapRender();
            PanelParam pp = keymapRender == null ? null : keymapRender.panel;
            StyleIndex styleIndex = pp == null ? null : pp.mainStyle;
            StyleParam styleParam = styleIndex == null ? null : styleIndex.getStyleParam();
            if (styleParam != null) {
                if (styleParam.normalColor != 0) {
                    color = styleParam.normalColor;
                } else if (styleParam.pressedColor != 0) {
                    color = styleParam.pressedColor;
                } else {
                    StyleIndex imgIndex = styleParam.normalStyle != null ? styleParam.normalStyle : styleParam.pressedStyle;
                    ImgParam imgParam = imgIndex == null ? null : imgIndex.getImgParam();
                    if (imgParam != null) {
                        try {
                            Bitmap pieceBitmap;
                            if (imgParam.bitmap != null) {
                                // Crops the image's region out of its bitmap so only that piece is
                                // averaged.
                                pieceBitmap = Bitmap.createBitmap(imgParam.bitmap, imgParam.region.left, imgParam.region.top, imgParam.region.width(), imgParam.region.height());
                            } else {
                                // With no bitmap, the nine-patch is drawn at the region's size
                                // into a new ARGB bitmap, and that bitmap is averaged.
                                pieceBitmap = Bitmap.createBitmap(imgParam.region.width(), imgParam.region.height(), Bitmap.Config.ARGB_8888);
                                Canvas pieceCanvas = new Canvas(pieceBitmap);
                                Rect bounds = new Rect(0, 0, pieceBitmap.getWidth(), pieceBitmap.getHeight());
                                imgParam.ninePatch.draw(pieceCanvas, bounds);
                            }
                            color = GraphicsLibrary.getAvgClr(pieceBitmap, new Rect(0, 0, pieceBitmap.getWidth(), pieceBitmap.getHeight()));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return color;
    }

    /**
     * Get cached background color. Lazily computes via computeBgColor() when dirty.
     */
    public static int getCachedBgColor() {
        // Computes on the first read after invalidateCache and returns the stored value until the
        // next invalidation.
        if (bgCacheStale) {
            cachedBgColor = computeBgColor();
            bgCacheStale = false;
        }
        return cachedBgColor;
    }

    /**
     * Mark both cached colors as stale so they are recomputed on next access.
     */
    public static void invalidateCache() {
        bgCacheStale = true;
        keyCacheStale = true;
    }

    /**
     * Check if background color cache is stale (needs recomputation)
     * @return true if cache has been invalidated
     */
    public static boolean isBgCacheStale() {
        return bgCacheStale;
    }

    /**
     * Get cached key (keyboard) color. Uses the skin's input color when flag 256 is set and a
     * secondary style exists, otherwise the primary style's color or bitmap average.
     * Lazily recomputed after invalidateCache().
     */
    public static int getCachedKeyColor() {
        if (!keyCacheStale) {
            return cachedKeyColor;
        }

        // True for skins (themeType above 1) with flag 256; then only the secondary style and the
        // skin's input color can decide the key color.
        boolean noSKey = KeymapLoader.themeType > 1 && KeymapLoader.themeLoader.hasFlag(256);
        KeymapRender km = ServiceLocator3.getViews().getKeymapRender();
        InputParam input = km == null ? null : km.input;

        int keyColor = 0;
        StyleParam sa = null;
        StyleParam styleParam = null;
        // with flag 256 set only the secondary style decides; otherwise the primary style is used
        sa = (input != null) ? KeymapLoader.rootCss.getStyle(input.secondary) : null;
        // With flag 256 set but no secondary style, neither branch runs and 0 is cached.
        if (sa != null && noSKey) {
            keyColor = KeymapLoader.themeLoader.inputBackColor;
            if (ServiceLocator3.getConfig().isNightMode()) {
                keyColor = GraphicsLibrary.changeToNightMode(keyColor);
            }
        } else if (!noSKey) {
            // Primary style path: its normal color, else the average of its normal image bitmap,
            // else of its nine-patch; no night-mode conversion is applied on this path.
            styleParam = (input != null) ? KeymapLoader.rootCss.getStyle(input.primary) : null;
            if (styleParam != null) {
                if (styleParam.normalColor != 0) {
                    keyColor = styleParam.normalColor;
                } else {
                    ImgParam imgParam = styleParam.normalStyle == null ? null : styleParam.normalStyle.getImgParam();
                    Bitmap bmp = imgParam == null ? null : imgParam.bitmap;
                    if (bmp != null) {
                        keyColor = GraphicsLibrary.getAvgClr(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()));
                    } else if (imgParam != null && imgParam.ninePatch != null) {
                        // NinePatch.getBitmap exists from API 19; on older systems the nine-patch
                        // is drawn at its own size into a new bitmap to average it.
                        if (RomUtil.isSdkAtLeast19()) {
                            bmp = imgParam.ninePatch.getBitmap();
                            keyColor = GraphicsLibrary.getAvgClr(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()));
                        } else {
                            Rect bounds = new Rect(0, 0, imgParam.ninePatch.getWidth(), imgParam.ninePatch.getHeight());
                            bmp = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
                            Canvas bmpCanvas = new Canvas(bmp);
                            imgParam.ninePatch.draw(bmpCanvas, bounds);
                            keyColor = GraphicsLibrary.getAvgClr(bmp, bounds);
                        }
                    }
                }
            }
        }
        // The result, even 0, is stored and the stale flag cleared, so later calls skip every
        // lookup.
        cachedKeyColor = keyColor;
        keyCacheStale = false;
        return cachedKeyColor;
    }
}
