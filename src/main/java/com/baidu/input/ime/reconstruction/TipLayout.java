/*
 * Builds the bar shown under the icon grid: a tip label, an empty spacer and a clickable finish
 * label, laid out by weight. setupViews chooses the background. It is either the skin's background
 * bitmap positioned so its bottom strip fills the bar, or a plain colour, with a pressed-colour
 * tint layered on top. If building that throws, a flat colour darkened from the main background is
 * used instead. Tapping the finish label hides the logo menu when the current popup handler is a
 * LogoMenuDelegate.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;
import com.baidu.input.ime.editor.popupdelegate.LogoMenuDelegate;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.pub.Global;
import com.baidu.ActionLogger;

public class TipLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Assigned only as the last step of the try, so any exception leaves it null and selects the
     * flat-colour fallback.
     */
    private LayerDrawable backgroundLayers;

    public TipLayout(Context context, DraggableManager draggableManager) {
        super(context);
        this.setupViews(draggableManager);
    }

    private void setupViews(DraggableManager draggableManager) {
        int pressedColor;
        try {
            Drawable drawable;
            if (SkinStatus.isInputSkinVisible()) {
                ShapeDrawable sd = new ShapeDrawable(new RectShape());
                drawable = sd;
                // Without a background bitmap the shape drawable is used with no shader.
                if (draggableManager != null && draggableManager.backgroundBitmap != null) {
                    Shader mShader = new BitmapShader(draggableManager.backgroundBitmap, Shader.TileMode.CLAMP,
                            Shader.TileMode.CLAMP);
                    Matrix matrix = new Matrix();
                    // Scales the bitmap to secondShort minus coolDownShort wide and getMaxHeight
                    // tall, then shifts it up so the bar shows its bottom strip; e.g. max height
                    // 600 and bar height 80 shift it up 520, showing rows 520 to 600.
                    matrix.postScale((float) (Global.secondShort - Global.coolDownShort)
                                    / draggableManager.backgroundBitmap.getWidth(),
                            (float) DraggableManager.getMaxHeight()
                                    / draggableManager.backgroundBitmap.getHeight());
                    matrix.postTranslate(0, -DraggableManager.getMaxHeight() + DraggableManager.getBarHeight());
                    mShader.setLocalMatrix(matrix);
                    sd.getPaint().setShader(mShader);
                    if (ImePref.nightMode) {
                        // Night mode halves each colour channel and subtracts 13, leaving alpha
                        // unchanged; e.g. a channel of 200 becomes 87.
                        ColorMatrix cm = new ColorMatrix();
                        cm.set(new float[]{0.5f, 0, 0, 0, -13, 0, 0.5f, 0, 0, -13, 0, 0, 0.5f, 0, -13, 0, 0, 0, 1, 0});
                        sd.setColorFilter(new ColorMatrixColorFilter(cm));
                    }
                }
            } else {
                // Without a visible skin, the base layer is the manager's flat back colour.
                drawable = new ColorDrawable(draggableManager.getBackColor());
            }
            // The pressed color with alpha cleared, overlaid at alpha 0x20.
            pressedColor = ThemeColors.computePressedColor() & 0x00ffffff;
            backgroundLayers = new LayerDrawable(new Drawable[]{drawable, new ColorDrawable(pressedColor | 0x20000000)});
        } catch (Exception e) {
        }

        if (backgroundLayers != null) {
            setBackgroundDrawable(backgroundLayers);
        } else {
            // The fallback darkens each channel of the main background by 13, or by 4 at night,
            // clamping at 0 and keeping alpha; e.g. red 10 gives 0 and red 200 gives 187. With the
            // skin disabled, the theme background colour is used instead.
            int offset = -13;
            if (ImePref.nightMode) {
                offset = -4;
            }
            int backgroundColor = draggableManager.getMainParams().getBackgroundColor();
            int base;
            if (ServiceLocator3.getState().isSkinEnabled()) {
                int red = Color.red(backgroundColor) + offset;
                int green = Color.green(backgroundColor) + offset;
                int blue = Color.blue(backgroundColor) + offset;
                int alpha = Color.alpha(backgroundColor);
                red = red < 0 ? 0 : red;
                green = green < 0 ? 0 : green;
                blue = blue < 0 ? 0 : blue;
                base = Color.argb(alpha, red, green, blue);
            } else {
                base = ThemeColors.computeBgColor();
            }
            setBackgroundColor(base);
        }

        setOrientation(HORIZONTAL);

        ImeTextView leftTv = new ImeTextView(getContext());
        ImeTextView rightTv = new ImeTextView(getContext());
        View spilt = new View(getContext());

        leftTv.setText(R.string.logo_tips);
        rightTv.setText(R.string.logo_finish);

        // Text colours are set only when a manager is given.
        if (draggableManager != null) {
            leftTv.setTextColor(draggableManager.getForeColor());
            rightTv.setTextColor(draggableManager.getStrokeColor());
        }

        // Sizes are raw pixels scaled by Global.getScale(), e.g. 28 and 32 px at scale 2.
        leftTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getScale() * 14);
        rightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getScale() * 16);

        leftTv.setGravity(Gravity.CENTER);
        rightTv.setGravity(Gravity.CENTER);

        rightTv.setClickable(true);
        rightTv.setOnClickListener(this);

        // Zero widths with weights 10:1:4 split the width into fifteenths; e.g. 750 px gives 500,
        // 50 and 200.
        LayoutParams leftPara = new LayoutParams(0, LayoutParams.MATCH_PARENT, 10);
        LayoutParams spiltPara = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        LayoutParams rightPara = new LayoutParams(0, LayoutParams.MATCH_PARENT, 4);

        addView(leftTv, leftPara);
        addView(spilt, spiltPara);
        addView(rightTv, rightPara);
    }

    @Override
    public void onClick(View v) {
        // Global.keymapPopupView must be non-null here; a null handler or any handler other than
        // LogoMenuDelegate does nothing, and hiding the menu is logged as action 364.
        AbsPopupDelegate handler = Global.keymapPopupView.getPopupHandler();
        if (handler != null && handler instanceof LogoMenuDelegate) {
            LogoMenuDelegate delegate = (LogoMenuDelegate) handler;
            delegate.setMenuVisible(false);
            ActionLogger.getInstance().logAction(364);
        }
    }
}
