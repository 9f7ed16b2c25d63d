/*
 * Draws a QR-code scanning overlay: a dimmed mask around a centered square frame, a scan line that
 * moves inside the frame, and hint text below it. onMeasure sizes the frame from the measured view
 * size, which onDraw and getFrameRect then use. onDraw paints the mask, the line and the hint,
 * then calls invalidate, so the view keeps redrawing. setMode chooses which hint strings are
 * loaded, and drawHint renders them by the same mode value; modes other than 2000 and 2001 draw no
 * hint.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.baidu.input.R;

public class QrcodeCaptureView extends View {
    private Drawable scanLineDrawable;

    private int viewWidth;
    private int viewHeight;

    private Rect frameRect;

    private Paint paint;

    /**
     * Time of the first onDraw in ms, or -1 before it; the scan-line cycle is measured from it.
     */
    private long startTime = -1;

    private float hintTopMargin;
    private float hintTextSize;
    private float scanLineOffset;
    private float subHintOffset;

    private String hintText = "";
    private String subHintText = "";

    private int mode;

    public QrcodeCaptureView(Context context) {
        super(context);

        init(context);
    }

    public QrcodeCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public QrcodeCaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Every constructor calls this before measuring or drawing. It converts the fixed sizes to
     * pixels: 15sp hint text, a 25dp scan-line height, a 20dp gap to the sub hint and a 30dp gap
     * below the frame.
     */
    public void init(Context context) {
        frameRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);

        scanLineDrawable = getResources().getDrawable(R.drawable.qrcode_line);

        hintTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics());

        scanLineOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                getResources().getDisplayMetrics());

        subHintOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());

        hintTopMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // The frame is a square whose side is 60% of the view width, centered in the view. E.g. a
        // 1000x1600 view gives frameWidth 600 and a rect from (200,500) to (800,1100).
        int frameWidth = (int) (0.6 * viewWidth);
        frameRect.left = viewWidth /2 - frameWidth / 2;
        frameRect.right = viewWidth/2 + frameWidth /2;
        frameRect.top = viewHeight/2 - frameWidth /2;
        frameRect.bottom = viewHeight/2 + frameWidth /2;
    }

    public Rect getFrameRect() {
        return frameRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The semi-transparent black mask is painted as four rectangles around the frame, so the
        // frame itself stays clear.
        paint.setColor(0x80000000);
        paint.setStyle(Paint.Style.FILL);

        int cw = canvas.getWidth();
        int ch = canvas.getHeight();

        //上
        canvas.drawRect(0, 0, cw, frameRect.top, paint);
        //中间左
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, paint);
        //中间右
        canvas.drawRect(frameRect.right, frameRect.top, cw, frameRect.bottom, paint);
        //下
        canvas.drawRect(0, frameRect.bottom, cw, ch, paint);

        long now = System.currentTimeMillis();
        if (startTime < 0) {
            startTime = now;
        }

        // Position in ms inside a repeating 3000 ms cycle.
        int index =(int)((now - startTime) % 3000);

        // the scan line moves through the frame during the first half of each 3 s cycle
        if (index >= 0 && index <= 1500) {
            // The line descends by twice the fraction index/3000 of the frame height, so it
            // reaches the bottom at 1500 ms. E.g. with a 600 px frame, index 750 gives offsetY
            // 750*1200/3000 = 300.
            int offsetY = index * (frameRect.height() * 2) / 3000;

            canvas.save();
            // The clip stops the 25dp-high line from showing below the frame as offsetY nears the
            // frame height.
            canvas.clipRect(frameRect);


            scanLineDrawable.setBounds(frameRect.left, frameRect.top + offsetY,
                    frameRect.right, frameRect.top + offsetY + (int) scanLineOffset);
            scanLineDrawable.draw(canvas);

            canvas.restore();
        }

        drawHint(canvas, mode);

        // Asking for another draw on every frame keeps the animation going for as long as the view
        // is drawn.
        invalidate();
    }

    /**
     * Stores the mode for drawHint and loads its strings. For any other value the old hint texts
     * stay, but drawHint draws nothing.
     */
    public void setMode(int mode) {
        this.mode = mode;

        switch (mode) {
            case 2000: {
                hintText = getResources().getString(R.string.qrcode_hint1);
                subHintText = "";
                break;
            }

            case 2001: {
                hintText = getResources().getString(R.string.qrcode_hint2, "meeting.example");
                subHintText = getResources().getString(R.string.qrcode_hint3);
                break;
            }

            default:
                break;
        }
    }

    private void drawHint(Canvas canvas, int mode) {
        switch (mode) {
            case 2000: {
                paint.setColor(0xfff0f0f0);
                paint.setTextSize(hintTextSize);
                int width = (int) paint.measureText(hintText);
                // Centers the text: the view width minus the text width, halved.
                int xOffset = (viewWidth - width) >> 1;
                canvas.drawText(hintText, xOffset, frameRect.bottom + hintTopMargin, paint);
                break;
            }

            case 2001: {
                paint.setColor(0xfff0f0f0);
                paint.setTextSize(hintTextSize);

                // The hint is drawn in three runs, with characters 7 to 21 in white between two
                // light grey parts. Each run starts where the measured width of the one before
                // ends. The substring calls need hintText to be at least 22 characters long.
                int width = (int) paint.measureText(hintText);
                int xOffset = (viewWidth - width) >> 1;
                canvas.drawText(hintText.substring(0, 7), xOffset, frameRect.bottom + hintTopMargin, paint);

                paint.setColor(Color.WHITE);

                int x = (int) (xOffset + paint.measureText(hintText.substring(0, 7)));
                canvas.drawText(hintText.substring(7, 22), x, frameRect.bottom + hintTopMargin, paint);

                x = (int) (x + paint.measureText(hintText.substring(7, 22)));
                paint.setColor(0xfff0f0f0);
                canvas.drawText(hintText.substring(22), x, frameRect.bottom + hintTopMargin, paint);

                // The sub hint is centered on its own line, subHintOffset below the main hint, in
                // the grey set just above.
                width = (int) paint.measureText(subHintText);
                xOffset = (viewWidth - width) >> 1;

                canvas.drawText(subHintText, xOffset, frameRect.bottom + hintTopMargin + subHintOffset, paint);
                break;
            }

            default:
                break;
        }
    }
}
