/*
 * Builds a looping animation from a row of dot drawables. Each frame is a prerendered bitmap in
 * which every dot sits one slot further along the row than before, wrapping round, and every frame
 * shows for the same duration.
 */
package com.baidu.input.layout.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DotsDrawable extends AnimationDrawable {

    private Rect dotBounds;

    private Drawable[] dots;

    private int duration;

    private Rect bounds = new Rect();

    private int spacing;


    public DotsDrawable(Drawable[] dots, Rect dotBounds, int duration, int spacing) {
        setOneShot(false);
        this.dots = dots;
        this.dotBounds = dotBounds;
        this.duration = duration;
        this.spacing = spacing;
        buildFrames();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
    }

    private void buildFrames() {
        int bitmapWidth = dotBounds.width() * dots.length + spacing * (dots.length - 1);
        int bitmapHeight = dotBounds.height();
        Rect dstRect = new Rect();
        for (int i = 0; i < dots.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            for (int j = 0; j < dots.length; j++) {
                Canvas canvas = new Canvas(bitmap);
                Drawable dot = dots[j];
                // In frame i, dot j goes to slot (i + j) mod n. With 3 dots 10 px wide and 4 px
                // spacing the bitmap is 38 px wide; in frame 1, dot 0 sits at offset 14, dot 1 at
                // 28 and dot 2 wraps to 0.
                int offset = (spacing + dotBounds.width()) * ((i + j) % dots.length);
                dstRect.set(dotBounds);
                dstRect.offset(offset, 0);
                dot.setBounds(dstRect);
                dot.draw(canvas);
            }
            addFrame(new BitmapDrawable(bitmap), duration);
        }
    }


}
