/*
 * Draws a colour picker with two horizontal gradient bars: a hue bar running white, black, red,
 * yellow, green, cyan, blue, magenta, and a lightness bar running black, the chosen hue, white. It
 * also draws a swatch circle and, if set, a caption. onMeasure lays out the bars and thumb hit
 * areas once. Dragging a thumb turns the pointer x into a bar offset, interpolates the hue colour,
 * writes it into the middle stop of the lightness gradient, and reads the final colour from that
 * gradient. Setting a colour goes the other way: rgbToHsv gives hue, saturation and lightness, and
 * updateThumbPositions turns them into bar offsets. The listener is called on touch-up, and also
 * on redraws when notifyImmediately is set.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.pub.Global;

public class ColorPickerView extends View {

    private Paint paint;

    int roundRadius;

    private Paint gradientPaint;

    private RectF hueRect;// updown bar rect

    private RectF lightnessRect;// bottom bar rect

    private RectF hueThumbRect;// hue thumb rect

    private RectF lightnessThumbRect;// thumb tect

    /**
     * Thumb offsets in pixels from the left edge of each bar; they are clamped to 0..bar width
     * while dragging.
     */
    private int huePos, lightnessPos;

    private Shader hueShader, lightnessShader;

    private OnColorChangedListener colorChangedListener;

    private boolean draggingHue, draggingLightness;

    private int thumbRadius;

    private int mWidth;
    private int mHeight;

    private int mTextColor = 0xFF000000;

    private String pickedColorText;
    
    private int textSize;
    private int textPos;

    /**
     * Receives the final ARGB colour after both the hue and the lightness steps.
     */
    public interface OnColorChangedListener {
        public void onColorChanged(int color);
    }

    private int thumbColor = 0xFF2181D9;
    private int pickedColor = 0xFFFF0000;
    /**
     * Set equal to the picked colour so a colour set from code does not count as a change to
     * report.
     */
    private int lastNotifiedColor = pickedColor;
    /**
     * Holds hue, saturation and lightness, each in 0..1, as filled by rgbToHsv.
     */
    private float[] hsv = new float[3];
    /**
     * Eight stops spread evenly, giving seven equal segments along the hue bar.
     */
    private int[] hueColors = new int[] {
            0xFFFFFFFF, 0xFF000000, 0xFFFF0000, 0xFFFFFF00,
            0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF
    };
    /**
     * The middle stop is overwritten with the current hue colour whenever the hue or lightness
     * thumb moves.
     */
    private int[] lightnessColors = new int[] {
            0xFF000000, pickedColor, 0xFFFFFFFF
    };

    private boolean notifyImmediately = true;

    public ColorPickerView(Context context, int initialColor) {
        super(context);
        setPickedColor(initialColor);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resets lastNotifiedColor as well, so a colour set here is never reported to the listener.
     */
    private void setPickedColor(int color) {
        this.pickedColor = color;
        lastNotifiedColor = pickedColor;
        rgbToHsv(color, hsv);
        lightnessColors = new int[] { 0xFF000000, pickedColor, 0xFFFFFFFF };
    }

    /**
     * Each object is built only while its field is null, so the layout follows the size from the
     * first measure only. Example: width 500 and height 200 give a hue bar of (190, 36, 470, 48)
     * and a lightness bar of (190, 151, 470, 164).
     */
    private void initDrawables() {
        if (paint == null) {
            paint = new ImeBasePaint();
            paint.setAntiAlias(true);
        }

        if (gradientPaint == null) {
            gradientPaint = new ImeBasePaint();
            gradientPaint.setAntiAlias(true);
        }

        if (hueRect == null) {// updown rect
            hueRect = new RectF((int)(mWidth*0.38), (int)(mHeight*0.18), (int)(mWidth*0.94), (int)(mHeight*0.18+mHeight*0.064));
        }

        if (lightnessRect == null) {// bottowm rect
            lightnessRect = new RectF((int)(mWidth*0.38), (int)(mHeight*0.82-mHeight*0.064), (int)(mWidth*0.94), (int)(mHeight*0.82));
        }
        if (hueThumbRect == null) {
            // Needs lightnessRect, because both thumb offsets scale with its width.
            updateThumbPositions();
        }

        if (hueThumbRect == null) {// updown thumb rect
            // The hit area reaches thumbRadius beyond the thumb on every side, making the thumb
            // easy to grab.
            hueThumbRect = new RectF(hueRect.left + huePos - thumbRadius,
                    hueRect.top - thumbRadius, hueRect.left + huePos
                            + hueRect.height() + thumbRadius,
                    hueRect.bottom + thumbRadius);
        }

        if (lightnessThumbRect == null) {
            lightnessThumbRect = new RectF(lightnessRect.left + lightnessPos
                    - thumbRadius, lightnessRect.top - thumbRadius,
                    lightnessRect.left + lightnessPos + lightnessRect.height()
                            + thumbRadius, lightnessRect.bottom + thumbRadius);
        }

        if (hueShader == null) {
            hueShader = new LinearGradient(hueRect.left, 0.f, hueRect.right,
                    0.0f, hueColors, null, Shader.TileMode.MIRROR);
        }

        if (lightnessShader == null) {
            lightnessShader = new LinearGradient(lightnessRect.left, 0.f,
                    lightnessRect.right, 0.0f, lightnessColors, null,
                    Shader.TileMode.MIRROR);
        }

    }

    /**
     * Computes HSL: the third value is (max + min) / 2, not the maximum. Example: pure red gives
     * max 1, min 0, lightness 0.5, saturation 1 / (2 - 1) = 1, and hue db - dg = 0.6667 - 0.6667 =
     * 0.
     */
    private void rgbToHsv(int rgbValue, float[] result) {
        float r = Color.red(rgbValue) / 255f;
        float g = Color.green(rgbValue) / 255f;
        float b = Color.blue(rgbValue) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        result[2] = (max + min) / 2; // lightness
        if (delta == 0) {
            // Greys have no hue; 0.5 puts the lightness thumb at the middle of the bar in
            // updateThumbPositions.
            result[0] = 0.5f;
            result[1] = 0;
        } else {
            if (result[2] < 0.5) {
                result[1] = delta / (max + min);// saturation
            } else {
                result[1] = delta / (2 - max - min);
            }
            float dr = (((max - r) / 6) + (delta / 2)) / delta;
            float dg = (((max - g) / 6) + (delta / 2)) / delta;
            float db = (((max - b) / 6) + (delta / 2)) / delta;
            if (r == max) {// hue
                result[0] = db - dg;
            } else if (g == max) {
                result[0] = 0.33333333f + dr - db;
            } else if (b == max) {
                result[0] = 2 * 0.33333333f + dg - dr;
            }
            // normalize 0-1
            if (result[0] < 0) {
                result[0] += 1;
            }
            if (result[0] > 1) {
                result[0] -= 1;
            }
        }
    }

    public void setOnColorChangedLisner(OnColorChangedListener listener) {
        colorChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The thumb hit radius is a sixth of the view height; it must be set before initDrawables
        // builds the thumb rects.
        thumbRadius = mHeight/6;
        initDrawables();// after size init
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(pickedColorText != null) {
            drawPickedText(canvas);
        }
        drawPickerCircle(canvas);
        drawHueBar(canvas);
        drawLightnessBar(canvas);

        // lastNotifiedColor is not updated here, so the listener is called again on every redraw
        // until touch-up records the colour.
        if (notifyImmediately && pickedColor != lastNotifiedColor) {
            if (colorChangedListener != null) {
                colorChangedListener.onColorChanged(pickedColor);
            }
        }
    }
    
    private void drawPickedText(Canvas canvas) {
        if(pickedColorText != null) {
            paint.setColor(mTextColor);
            // A text size or x position of zero means the width-based default; a non-zero value is
            // multiplied by Global.screenDensity.
            if(textSize != 0) {
            	paint.setTextSize(textSize * Global.screenDensity);
            } else {
                paint.setTextSize(mWidth/24);
            }
            
            if(textPos != 0) {
                // The text baseline sits at the vertical centre of the hue bar.
                canvas.drawText(pickedColorText, textPos * Global.screenDensity, hueRect.centerY(), paint);
            } else {
                canvas.drawText(pickedColorText, (int)(mWidth*0.15), hueRect.centerY(), paint);
            }
        }
    }
    
    private void drawPickerCircle(Canvas canvas) {
    	canvas.save();
        paint.setColor(pickedColor);
        paint.setAntiAlias(true);
        // With a caption, the swatch moves down to two thirds of the height and shrinks from
        // radius height/4 to height/6, so it stays clear of the text. The swatch is filled first,
        // then outlined in grey after a reset.
        if(pickedColorText != null) {
        	canvas.drawCircle((int)(mWidth*0.15), mHeight*2/3, mHeight/6, paint);
        	paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(1f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle((int)(mWidth*0.15), mHeight*2/3, mHeight/6, paint);
        } else {
            canvas.drawCircle((int)(mWidth*0.15), mHeight/2, mHeight/4, paint);
        	paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(1f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle((int)(mWidth*0.15), mHeight/2, mHeight/4, paint);
        }
    }

    private void drawHueBar(Canvas c) {
        // Half the bar height makes the ends fully round.
        roundRadius = (int)(hueRect.height() / 2.f);
        gradientPaint.setShader(hueShader);
        c.drawRoundRect(hueRect, roundRadius, roundRadius, gradientPaint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);// bar coloxr
        paint.setStrokeWidth(1f);// bar border stroke width
        paint.setStyle(Paint.Style.STROKE);
        c.drawRoundRect(hueRect, roundRadius, roundRadius, paint);

        // picker bar
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2f); // picker bar border width
        paint.setColor(Color.WHITE);
        c.drawLine(hueRect.left + huePos - 2f, hueRect.top - 2f, hueRect.left
                + huePos - 2f, hueRect.bottom + 2f, paint);
        c.drawLine(hueRect.left + huePos + 2f, hueRect.top - 2f, hueRect.left
                + huePos + 2f, hueRect.bottom + 2f, paint);

        // picker circle
        paint.setColor(thumbColor);
        // The thumb circle's radius is the bar height, and its centre sits that far plus 2 pixels
        // below the bar, so it hangs under the bar.
        roundRadius = (int)(hueRect.height());
        c.drawCircle(hueRect.left + huePos, hueRect.bottom + roundRadius + 2.f, roundRadius, paint);
        c.drawLine(hueRect.left + huePos, hueRect.top - 2f, hueRect.left + huePos, hueRect.bottom + 2f, paint);

    }

    private void drawLightnessBar(Canvas c) {
        roundRadius = (int)(hueRect.height() / 2.f);
        // Rebuilt on every draw because the middle stop of lightnessColors changes as the hue
        // moves.
        lightnessShader = new LinearGradient(lightnessRect.left, 0.f, lightnessRect.right,
                0.0f, lightnessColors, null, Shader.TileMode.MIRROR);
        gradientPaint.setShader(lightnessShader);
        c.drawRoundRect(lightnessRect, roundRadius, roundRadius, gradientPaint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        c.drawRoundRect(lightnessRect, roundRadius, roundRadius, paint);

        // picker bar
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.WHITE);
        c.drawLine(lightnessRect.left + lightnessPos - 2f, lightnessRect.top - 2f, lightnessRect.left
                + lightnessPos - 2f, lightnessRect.bottom + 2f, paint);
        c.drawLine(lightnessRect.left + lightnessPos + 2f, lightnessRect.top - 2f, lightnessRect.left
                + lightnessPos + 2f, lightnessRect.bottom + 2f, paint);

        // picker circle
        paint.setColor(thumbColor);
        roundRadius = (int)(lightnessRect.height());
        c.drawCircle(lightnessRect.left + lightnessPos, lightnessRect.bottom + roundRadius+ 2.f, roundRadius, paint);
        c.drawLine(lightnessRect.left + lightnessPos, lightnessRect.top - 2f, lightnessRect.left + lightnessPos,
                lightnessRect.bottom + 2f, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            handleTouchDown(event);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            handleTouchUp(event);
            break;
        case MotionEvent.ACTION_MOVE:
            handleTouchMove(event);
            break;
        }

        // Returning true claims the whole gesture, so MOVE and UP events keep coming after DOWN.
        return true;
    }

    private void handleTouchDown(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // A drag starts only if the touch lands inside a thumb hit area. The hue thumb is checked
        // first, and the rects must already be built by onMeasure.
        if (hueThumbRect.contains(x, y)) {
            draggingHue = true;
        } else if (lightnessThumbRect.contains(x, y)) {
            draggingLightness = true;
        }
    }

    private void handleTouchMove(MotionEvent event) {
        int x = (int) event.getX();
        if (draggingHue) {
            if (x <= hueRect.left) {
                x = (int) hueRect.left;
            } else if (x >= hueRect.right) {
                x = (int) hueRect.right;
            }
            this.huePos = (int) (x - hueRect.left);
            // Example on a 280-pixel bar: huePos 140 gives p 0.5 and pp 3.5, so segment 3 between
            // yellow and green at half gives red 255 + round(-127.5) = 128, which is 0xFF80FF00.
            pickedColor = interpolateHueColor(hueColors, huePos);
            lightnessColors[1] = pickedColor;

            // The final colour applies the current lightness offset to the new hue, so moving the
            // hue keeps the lightness position.
            pickedColor = interpolateLightnessColor(lightnessColors,
                    lightnessPos);
            updateThumbRects();
            invalidate();
        } else if (draggingLightness) {
            if (x <= lightnessRect.left) {
                x = (int) lightnessRect.left;
            } else if (x >= lightnessRect.right) {
                x = (int) lightnessRect.right;
            }

            this.lightnessPos = (int) (x - lightnessRect.left);
            // The hue colour is recomputed from huePos rather than read from pickedColor, because
            // pickedColor already has lightness applied.
            lightnessColors[1] = interpolateHueColor(hueColors, huePos);
            pickedColor = interpolateLightnessColor(lightnessColors,
                    lightnessPos);

            updateThumbRects();
            invalidate();
        }
    }

    private void updateThumbPositions() {
        // Reverses the bar mapping. With no saturation, the colour lies in the first seventh
        // (white to black) at 1 - lightness. Otherwise hue 0..1 covers the last five sevenths,
        // starting at red, which begins at 2/7. Example: red on a 280-pixel bar gives huePos 80
        // and lightnessPos 140.
        if (hsv[1] == 0) {
            huePos = (int) ((lightnessRect.width() * 1.0f / 7.0f) * (1 - hsv[2]));
            lightnessPos = (int) (lightnessRect.width() * hsv[0]);
        } else {
            huePos = (int) ((lightnessRect.width() * 2.0f / 7.0f + (hsv[0] * lightnessRect.width() * 5.0f / 7.0f)));
            lightnessPos = (int) (lightnessRect.width() * hsv[2]);
        }
    }

    private void updateThumbRects() {
        hueThumbRect.set(hueRect.left + huePos - thumbRadius, hueRect.top
                - thumbRadius, hueRect.left + huePos + hueRect.height()
                + thumbRadius, hueRect.bottom + thumbRadius);
        lightnessThumbRect.set(lightnessRect.left + lightnessPos - thumbRadius,
                lightnessRect.top - thumbRadius, lightnessRect.left
                        + lightnessPos + lightnessRect.height() + thumbRadius,
                lightnessRect.bottom + thumbRadius);
    }

    private void handleTouchUp(MotionEvent event) {
        draggingLightness = false;
        draggingHue = false;

        // lastNotifiedColor changes only when a listener exists, so with no listener the change
        // stays pending.
        if (pickedColor != lastNotifiedColor) {
            if (colorChangedListener != null) {
                lastNotifiedColor = pickedColor;
                colorChangedListener.onColorChanged(pickedColor);
            }
        }
    }

    public void setTextForPickedColor(String text) {
        pickedColorText = text;
        invalidate();
    }
    
    public void setTextColor(int color) {
        mTextColor = color;
    }
    
    public void setTextFontSize(int pixel) {
        this.textSize = pixel;
    }
    
    public void setTextPos(int pixel) {
        this.textPos = pixel;
    }

    public void setColorPicked(int color) {
        setPickedColor(color);
        // Thumb rects exist only after measuring; before that, initDrawables works the positions
        // out from hsv.
        if (lightnessThumbRect != null) {
            updateThumbPositions();
            updateThumbRects();
        }

        invalidate();
    }

    public void setListnerBeCalledImmediate(boolean call) {
        this.notifyImmediately = call;
    }

    /**
     * unit is a pixel offset along the hue bar; offsets at or beyond either end return the end
     * colours.
     */
    private int interpolateHueColor(int[] colors, float unit) {
        float p = unit / (hueRect.width());

        if (unit <= 0) {
            return colors[0];
        } else if (unit >= hueRect.width()) {
            return colors[colors.length - 1];
        } else {
            float pp = p * (colors.length - 1);
            int i = (int) pp;
            pp -= i;
            int c0 = colors[i];
            int c1 = colors[i + 1];
            int a = lerpChannel(Color.alpha(c0), Color.alpha(c1), pp);
            int r = lerpChannel(Color.red(c0), Color.red(c1), pp);
            int g = lerpChannel(Color.green(c0), Color.green(c1), pp);
            int b = lerpChannel(Color.blue(c0), Color.blue(c1), pp);
            return Color.argb(a, r, g, b);
        }
    }

    private int interpolateLightnessColor(int[] colors, float unit) {
        float p = 0f;
        int c0, c1;
        // The first half of the bar blends black into the hue colour and the second half blends it
        // into white; offset 70 on a 280-pixel bar is half way from black.
        if (unit < lightnessRect.width() / 2) {
            c0 = colors[0];
            c1 = colors[1];
            p = unit / (lightnessRect.width() / 2);
        } else {
            c0 = colors[1];
            c1 = colors[2];
            p = (unit - lightnessRect.width() / 2) / (lightnessRect.width() / 2);
        }

        int a = lerpChannel(Color.alpha(c0), Color.alpha(c1), p);
        int r = lerpChannel(Color.red(c0), Color.red(c1), p);
        int g = lerpChannel(Color.green(c0), Color.green(c1), p);
        int b = lerpChannel(Color.blue(c0), Color.blue(c1), p);
        return Color.argb(a, r, g, b);
    }

    private int lerpChannel(int a, int b, float p) {
        // Math.round keeps each channel on the nearest integer, so p = 0 or 1 returns an end value
        // exactly.
        return a + Math.round(p * (b - a));
    }

    public int getColorPicked() {
        return pickedColor;
    }

	@Override
	public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
		super.onPopulateAccessibilityEvent(event);
		// Always adds this fixed text, whatever colour is picked; the isEmpty check never fails
		// for this constant.
		String desc = "调色板当前颜色为默认色";
		if(!TextUtils.isEmpty(desc)) {
			event.getText().add(desc);
		}
	}
}
