/*
 * A RelativeLayout overlay for handwriting that places up to four children by absolute margins: a
 * label naming the recognition mode, two corner images (the right one is the left bitmap rotated
 * 180°) and a translucent mask. A child is placed by removing it and adding it again with
 * LayoutParams whose right and bottom margins are the keyboard width and height minus the rect's
 * right and bottom. Label and corners appear only in input mode 2; the mask shows in mode 2, and
 * in mode 4 while featureFlags[1] is off. sugOffset lifts the label: refreshLabel applies it and
 * setSugOffset swaps the old value for the new one.
 */
package com.baidu.input.ime.handwriting.modified;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.handwriting.HandWritingUtils;
import com.baidu.input.ime.params.InputParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

public class HandwritingRelativeLayout extends RelativeLayout {
    private ImeTextView labelView;
    private Rect labelRect;

    private Bitmap bitmapLt;
    private ImageView imageLt;
    private Rect rectLt;
    private Bitmap bitmapRt;
    private ImageView imageRt;
    private Rect rectRt;
    private int sugOffset;
    private View maskView;

    public HandwritingRelativeLayout(Context context) {
        super(context);

        labelView = new ImeTextView(context);
        labelRect = new Rect();

        imageLt = new ImageView(context);
        imageRt = new ImageView(context);
        rectLt = new Rect();
        rectRt = new Rect();

        maskView = new View(context);

        labelView.setTextSize(9);
    }

    /**
     * Bitmaps are decoded once and later calls only reset the rects; top and bottom stay 0 until
     * setRectLt or setRectRt give a y.
     */
    public void init() {
        byte mode = Global.imeService.inputStat.getInputMode();
        refreshLabel(false);

        if (ImePref.showHwCorners) {
            if (2 == mode) {
                if (bitmapLt == null) {
                    bitmapLt = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.hw_lt);
                    Matrix m = new Matrix();
                    m.postRotate(180.f);
                    bitmapRt = Bitmap.createBitmap(bitmapLt, 0, 0, bitmapLt.getWidth(), bitmapLt.getHeight(), m, true);

                    imageLt.setImageBitmap(bitmapLt);
                    imageRt.setImageBitmap(bitmapRt);
                }

                rectLt.set(0, 0, 0, 0);
                rectRt.set(0, 0, 0, 0);
                // E.g. a 40 px bitmap on a 1080 px keyboard gives 0..40 on the left and 1040..1080
                // on the right.
                rectLt.right = bitmapLt.getWidth();
                rectRt.right = Global.getKeyboardWidth();
                rectRt.left = rectRt.right - bitmapRt.getWidth();
            }
        } else {
            removeView(imageLt);
            removeView(imageRt);
        }

        if ((mode != 2) && ((mode != 4) || (Global.featureFlags[1]))) {
            removeView(maskView);
        } else {
            refreshMaskView();
        }
    }

    /**
     * Outside float mode the mask excludes the candidate bar and the handwriting candidate area:
     * keyboard 800, bar 100 and area 150 give height 550, top margin 0 and bottom margin 250.
     */
    public void refreshMaskView() {
        removeView(maskView);
        // The background colour is partly transparent so the keyboard shows through.
        maskView.setBackgroundColor(0x38ffffff);
        int height;
        if (Global.isFloatMode()) {
            height = Global.getKeyboardHeight();
        } else {
            height = Global.getKeyboardHeight()
                    - Global.candBarHeight
                    - Global.imeService.softKeyboardView.handWritingView.getCandAreaHeight();
        }
        LayoutParams params = new LayoutParams(Global.getKeyboardWidth(), height);
        params.setMargins(0, 0, 0, Global.getKeyboardHeight() - height);

        addView(maskView, params);
    }

    public void refreshLabel(boolean redraw) {
        if (Global.imeService.isSearchServiceOn() || 2 != Global.imeService.inputStat.getInputMode()) {
            // The label is always removed first, so re-adding it never leaves two copies.
            removeView(labelView);
        } else {
            removeView(labelView);

            int version = 0;
            KeymapLoader loader = KeymapLoaderWrapper.getKeymapLoader(13);
            if (loader != null) {
                version = loader.version;
            }
            boolean flag = true;
            // The label is withheld only when ServiceLocator3 reports disabled and keymap 13 has
            // no positive version.
            if (!ServiceLocator3.getState().isEnabled() && version <= 0) {
                flag = false;
            }

            if (flag && (TextUtils.isEmpty(Global.imeService.inputEventHandler.getInputBarState().getShowText()) || Global.isCompactLayout())) {
                String name = HandWritingUtils.getHwRecModeName();
                labelView.setText(name);
                // ANDing with 0xccffffff keeps the RGB bits and limits the alpha to bits present
                // in 0xcc.
                labelView.setBackgroundColor(getBackColor() & 0xccffffff);
                labelView.setTextColor(getLabelColor() & 0xccffffff);
                Paint paint = labelView.getPaint();
                // Text width plus padding on both sides; 60 px of text with padding 8 gives 76.
                int width = (int) (paint.measureText(name) + (Global.textPadding << 1));
                int height = (int) (paint.getTextSize() + (Global.textPadding << 1));

                int x = 0;
                int y = 0;
                if (Global.isFloatMode()) {
                    x = FloatModeManager.getLeft() + FloatModeManager.getKeyboardRect().left;
                    y = Global.getKeyboardHeight() - FloatModeManager.getTop();
                    // in float mode the label's right edge is measured from its left offset
                    width = x + width;
                } else {
                    // The label's bottom sits above the candidate bar and topOffset: keyboard 800,
                    // bar 100 and offset 20 give y 680.
                    y = Global.getKeyboardHeight() - (Global.candBarHeight + Global.topOffset);
                }
                // The current suggestion offset is applied here, so setSugOffset can undo it later.
                y -= sugOffset;
                // width serves as the right edge, which equals the plain width outside float mode
                // because x stays 0 there.
                labelRect.set(x, y - height, width, y);

                LayoutParams params = new LayoutParams(labelRect.width(), labelRect.height());
                params.setMargins(x, y - height, Global.getKeyboardWidth() - width, Global.getKeyboardHeight() - y);
                addView(labelView, params);
            }
        }
    }

    /**
     * Starts from ThemeColors.computeBgColor. With keymap 13 at a positive version and an
     * inputParam, a theme of type above 1 with flag bit 8 gives inputBackColor (night-converted)
     * when a secondary style exists, and otherwise keeps the computed colour. Without that flag,
     * the primary style's normalColor is used, or 0 when there is none.
     */
    private int getBackColor() {
        int backColor = 0;
        int version = 0;
        KeymapLoader loader = KeymapLoaderWrapper.getKeymapLoader(13);
        if (loader != null) {
            version = loader.version;
        }
        backColor = ThemeColors.computeBgColor();

        if (version > 0) {
            InputParam param = Global.inputParam;
            if (param == null) {
                return backColor;
            }
            boolean hasKeyColor =
                    (KeymapLoader.themeType > 1) && (KeymapLoader.themeLoader.hasFlag(1 << 8));
            StyleParam style_param = KeymapLoader.rootCss.getStyle(param.secondary);
            if (style_param != null && hasKeyColor) {
                backColor = KeymapLoader.themeLoader.inputBackColor;
                if (ImePref.nightMode) {
                    backColor = GraphicsLibrary.changeToNightMode(backColor);
                }
            }
            if (hasKeyColor) return backColor;
            style_param = KeymapLoader.rootCss.getStyle(param.primary);
            if (style_param != null) {
                backColor = style_param.normalColor;
            } else {
                backColor = 0;
            }
        }
        return backColor;
    }

    /**
     * With keymap 13 at a positive version, the colour comes from the secondary style: the theme's
     * inputFontColor when flag bit 8 is set, else the style's normalColor, else 0. Otherwise, a
     * theme of type above 1 with flag bit 0 gives midKeyColor, and failing that the current
     * keymap's secondary style decides.
     */
    private int getLabelColor() {
        int labelColor = 0;
        int version = 0;
        KeymapLoader loader = KeymapLoaderWrapper.getKeymapLoader(13);
        version = loader == null ? 0 : loader.version;

        if (version > 0) {
            InputParam param = Global.inputParam;
            if (param == null) {
                // A missing inputParam returns the fixed 0xff000000 rather than a themed colour.
                return 0xff000000;
            }
            boolean hasKeyColor =
                    (KeymapLoader.themeType > 1) && (KeymapLoader.themeLoader.hasFlag(1 << 8));
            StyleParam style_param = KeymapLoader.rootCss.getStyle(param.secondary);
            if (style_param != null) {
                if (hasKeyColor) {
                    labelColor = KeymapLoader.themeLoader.inputFontColor;
                    if (ImePref.nightMode) {
                        labelColor = GraphicsLibrary.changeToNightMode(labelColor);
                    }
                } else {
                    labelColor = style_param.normalColor;
                }
            }
        } else
        if ((KeymapLoader.themeType > 1) && (KeymapLoader.themeLoader.hasFlag(1 << 0))) {
            labelColor = KeymapLoader.themeLoader.midKeyColor;
            if (ImePref.nightMode) {
                labelColor = GraphicsLibrary.changeToNightMode(labelColor);
            }
        } else {
            if (Global.imeService.softKeyboardView != null
                    && Global.imeService.softKeyboardView.keymap != null
                    && Global.imeService.softKeyboardView.keymap.input != null) {
                short type = Global.imeService.softKeyboardView.keymap.input.secondary;
                StyleParam style_param = KeymapLoader.rootCss.getStyle(type);
                if (style_param != null) {
                    labelColor = style_param.normalColor;
                }
            }
        }
        return labelColor;
    }

    /**
     * In mode 2 without the search service, the rect is moved back down by the old offset and up
     * by the new one, e.g. top 600, old 0, new 40 gives 560. Otherwise only the value is stored
     * for the next refreshLabel.
     */
    public void setSugOffset(int v) {
        byte mode = Global.imeService.inputStat.getInputMode();

        if (Global.imeService.isSearchServiceOn() || 2 != mode) {
            sugOffset = v;
        } else {
            removeView(labelView);
            labelRect.top += sugOffset;
            labelRect.bottom += sugOffset;
            sugOffset = v;
            labelRect.top -= sugOffset;
            labelRect.bottom -= sugOffset;

            LayoutParams params = new LayoutParams(labelRect.width(), labelRect.height());
            params.setMargins(labelRect.left, labelRect.top, Global.getKeyboardWidth() - labelRect.right, Global.getKeyboardHeight() - labelRect.bottom);
            addView(labelView, params);
        }
    }

    /**
     * Acts only after init gave the rect a positive width; the bottom goes to y and the height is
     * the bitmap's.
     */
    public void setRectLt(int y) {
        if (rectLt != null && rectLt.width() > 0) {
            removeView(imageLt);

            rectLt.bottom = y;
            rectLt.top = y - bitmapLt.getHeight();

            LayoutParams params = new LayoutParams(rectLt.width(), rectLt.height());
            params.setMargins(rectLt.left, rectLt.top, Global.getKeyboardWidth() - rectLt.right, Global.getKeyboardHeight() - rectLt.bottom);
            addView(imageLt, params);
        }
    }

    public Rect getRectLt() {
        return rectLt;
    }

    /**
     * Same placement as setRectLt, using the rotated bitmap at the right edge.
     */
    public void setRectRt(int y) {
        if (rectRt != null && rectRt.width() > 0) {
            removeView(imageRt);

            rectRt.bottom = y;
            rectRt.top = y - bitmapRt.getHeight();

            LayoutParams params = new LayoutParams(rectRt.width(), rectRt.height());
            params.setMargins(rectRt.left, rectRt.top, Global.getKeyboardWidth() - rectRt.right, Global.getKeyboardHeight() - rectRt.bottom);
            addView(imageRt, params);
        }
    }

    public Rect getRectRt() {
        return rectRt;
    }

    /**
     * Nulled rects make setRectLt and setRectRt skip from here on.
     */
    public void clean() {
        removeView(labelView);
        bitmapLt = null;
        rectLt = null;

        removeView(imageLt);
        bitmapRt = null;
        rectRt = null;

        removeView(imageRt);
    }

    public void hideLabel() {
        removeView(labelView);
    }
}
