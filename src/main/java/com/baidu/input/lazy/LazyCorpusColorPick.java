/*
 * Collects the colours used by the lazy-corpus popup and hands them out through getters. Fields
 * start from resource values or fixed colours. The constructor replaces them with values derived
 * from ThemeColors unless a custom skin is active without night mode. It also builds one shared
 * LightingColorFilter from the category text colour, and a static helper scales a drawable
 * resource to a given size and can apply such a filter.
 */
package com.baidu.input.lazy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.ime.ImePref;
import com.baidu.input.pub.Global;

/**
 * 懒人语库主题配色
 */
public class LazyCorpusColorPick {
    /**
     * 弹出层背景颜色
     */
    private int popupBgColor = Global.getColor(R.color.lazy_corpus_popup_bg);

    /**
     * 普通时文本颜色
     */
    private int textColor = 0xff2e3033;

    private int altBgColor = 0xffe6e8eb;

    /**
     * 分类文本颜色
     */
    private int cateTextColor = Global.getColor(R.color.lazy_corpus_cate_text_color);

    private int cateTextPressedColor = Global.getColor(R.color.lazy_corpus_cate_text_pressed);

    private int catePressBgColor = Global.getColor(R.color.lazy_corpus_cate_press_bg);

    private int cateBgColor = Global.getColor(R.color.lazy_corpus_cate_bg);

    private int pressOverlayColor = 0xffd9dce0;

    private int pressOverlayColorAlt = 0xffd9dadc;

    private int accentColor = 0xffbcc1c9;

    private int splitLineColor = 0xffc8cacc;

    /**
     * 描述:统一的颜色过滤器
     */
    private LightingColorFilter colorFilter;

    public int getPressOverlayColorAlt() {
        return pressOverlayColorAlt;
    }

    public int getPressOverlayColor() {
        return pressOverlayColor;
    }

    public LazyCorpusColorPick() {
        // The theme branch runs when the skin is not custom or night mode is on. Masking with
        // 0xccffffff caps alpha at 0xcc while keeping RGB, and 0x32ffffff caps it at 0x32 for a
        // faint press background. For example, an opaque pressed colour 0xff112233 becomes
        // 0xcc112233 for text and 0x32112233 for the press background.
        if (!isCustomTheme() || ImePref.nightMode) {
            popupBgColor = ThemeColors.computeBgColor();
            textColor = ThemeColors.computePressedColor() & 0xcc_ff_ff_ff;
            accentColor = textColor;
            cateTextColor = ThemeColors.computePressedColor() & 0xcc_ff_ff_ff;
            cateTextPressedColor = cateTextColor;
            altBgColor = ThemeColors.computeFgColor();
            cateBgColor = ThemeColors.computeBgColor();
            catePressBgColor = ThemeColors.computePressedColor() & 0x32_ff_ff_ff;
            pressOverlayColor = catePressBgColor;
            pressOverlayColorAlt = pressOverlayColor;
            splitLineColor = textColor;
        }
        //给图片附加颜色过滤，只影响图片颜色 ,加透明度
        //第一个参数是底色和mult做运算 第二个是加法运算add
        //实现一些简单的特效
        colorFilter = new LightingColorFilter(0x0, getCateTextColor() & 0xcc_ff_ff_ff);
    }

    /**
     * 返回主题统一的颜色过滤器
     */
    public LightingColorFilter getColorFilter() {
        return colorFilter;
    }

    /**
     * 是否为自定义换肤主题
     */
    public static boolean isCustomTheme() {
        return ServiceLocator3.getState().isCustomSkin();
    }

    /**
     * 描述:弹出层整体背景
     */
    public int getPopupBgColor() {
        return popupBgColor;
    }

    /**
     * 描述:普通字体颜色
     */
    public int getTextColor() {
        return textColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    /**
     * 描述:列表项背景颜色
     */
    public int getItemBgColor() {
        // Checks the skin on each call rather than at construction: custom skins get altBgColor,
        // others the category press background.
        if (isCustomTheme()) {
            return altBgColor;
        }
        return catePressBgColor;
    }

    /**
     * 描述:分类字体颜色
     */
    public int getCateTextColor() {
        return cateTextColor;
    }

    /**
     * 描述:分类按下字体颜色
     */
    public int getCateTextPressedColor() {
        return cateTextPressedColor;
    }

    /**
     * 描述:分隔线Line颜色
     */
    public int getSplitLineColor() {
        return splitLineColor;
    }

    /**
     * 描述:分类背景颜色
     */
    public int getCateBgColor() {
        return cateBgColor;
    }

    /**
     * 描述:分类按下背景颜色
     */
    public int getCatePressBgColor() {
        return catePressBgColor;
    }

    /**
     * 根据宽高创建图片 Drawable
     */
    public static BitmapDrawable createScaledDrawable(int res,
                                                      float width, float height, ColorFilter colorFilter) {
        Context context = Global.getAppContext();
        // Decodes the resource at its native size, then has createBitmap apply the scale matrix
        // with filtering. For example, a 40x20 bitmap asked for at 80x10 gets sx 2 and sy 0.5.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res);

        Matrix matrix = new Matrix();
        float sx = width / bitmap.getWidth();
        float sy = height / bitmap.getHeight();

        // Each factor is applied as it is, so the result matches the requested size.
        matrix.postScale(sx, sy);
        Bitmap scaledBmp = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        BitmapDrawable scaledDrawable = new BitmapDrawable(context
                .getResources(), scaledBmp);
        if (colorFilter != null) {
            scaledDrawable.setColorFilter(colorFilter);
        }
        return scaledDrawable;

    }
}
