/*
 * Candidate-bar handler for the DIY theme preview. It draws into an offscreen bitmap that is
 * screen-wide and as tall as bounds, then copies that bitmap to the target canvas at the top-left
 * of bounds. setTheme must run before any content appears: it stores the loader and theme type,
 * then runs the base class initialization and theme application. Only theme type 3 draws a bar.
 * That bar is built once from a bundled asset as an alpha-only mask tinted by the filter color.
 * The touch, candidate-count and background hooks do nothing.
 */
package com.baidu.input.theme.diy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.HeterotypeCandHandler;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.pub.Global;

import java.io.File;

public class DiyThemeCandHandler extends CandHandler {

    private Bitmap candBitmap;
    private Paint bitmapPaint;
    private Rect bounds;

    private Bitmap barBitmap;

    private Canvas barCanvas;

    private ThemeLoader themeLoader;

    private CandParam candParam;

    private HeterotypeCandHandler heterotypeHandler;

    private byte themeType = 0;

    public DiyThemeCandHandler(CandParam param, Rect bounds) {
        candParam = param;
        this.bounds = bounds;
        bitmapPaint = new ImeBasePaint();

        // Screen-wide and as tall as bounds; allocated once and freed only by clean.
        candBitmap = Bitmap.createBitmap(Global.screenWidth, bounds.height(), Bitmap.Config.ARGB_8888);
    }

    public void setTheme(ThemeLoader themeLoader, byte themeType) {
        this.themeLoader = themeLoader;
        this.themeType = themeType;
        // Base initialize, then init, then applyTheme, in that order.
        initialize(candParam, themeLoader, themeType, false);
        init();
        applyTheme(themeLoader, themeType, null);
    }

    @Override
    public void drawCandidates(Canvas canvas, Rect clipRect) {
        if (barCanvas  ==  null) {
            // Created lazily over candBitmap and reused on every frame.
            barCanvas = new Canvas(candBitmap);
        }
        // Cleared to transparent each frame so the previous frame does not show through.
        barCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (themeLoader != null) {
            drawBar(barCanvas);

            if (showsExtras()) {
                drawIconsWith(barCanvas, themeLoader);
                drawMenuBar(barCanvas, clipRect, themeLoader, themeType);
            }

        }
        canvas.drawBitmap(candBitmap, bounds.left, bounds.top, bitmapPaint);
    }

    @Override
    public void drawCandidatesBackground(Canvas canvas, int index, Rect rect) {

    }

    @Override
    public void drawBackgroundLayer(Canvas canvas) {

    }

    @Override
    public void saveFontSize() {

    }

    @Override
    public void drawExtras(Canvas canvas, Bitmap icon, short x, int y, int alpha) {

    }

    @Override
    public boolean onTouchDown(int x, int y) {

        return false;
    }

    @Override
    public boolean onTouchUp(int x, int y) {

        return false;
    }

    @Override
    public boolean onTouchMove(int x, int y, int offset) {
        return false;
    }

    @Override
    public byte getKeyAction(int evtId) {
        return 0;
    }

    @Override
    public int getTotalCandidates() {
        return 0;
    }

    private void drawBar(Canvas canvas) {
        // Only theme type 3 gets a bar; other types leave the offscreen bitmap empty here.
        if (themeType  ==  3) {
            if (heterotypeHandler == null) {
                heterotypeHandler = new HeterotypeCandHandler();
            }
            if (themeLoader.barBitmap != null) {
                heterotypeHandler.applyTheme(themeLoader);
                // Built once and reused; a later setTheme does not rebuild it until clean frees
                // it.
                if (barBitmap == null) {
                    Bitmap bit = themeLoader.decodeAsset("diytheme/default" + File.separator + "bar.png");
                    // The sum of padding entries 1 and 3 is taken off the asset height before
                    // scaling. For example, bounds height 150, asset height 200 and padding sum 50
                    // give a scale of 150 / 150 = 1.0.
                    int barHeight = themeLoader.barPaddingArray[1] + themeLoader.barPaddingArray[3];
                    float scale = ((float) bounds.height() / (bit.getHeight() - barHeight));
                    Bitmap scaled = heterotypeHandler.buildScaled(bit, scale);
                    // Alpha-only mask, so bitmapPaint's color supplies the tint.
                    barBitmap = scaled.extractAlpha();
                    scaled.recycle();
                    bit.recycle();
                }

                // Tinted only when the loader has a nine patch and flag 1048576; otherwise the
                // paint keeps whatever color it had.
                if (themeLoader.ninePatch != null && themeLoader.hasFlag(1048576)) {
                    bitmapPaint.setColor(themeLoader.filterColor);;
                }

                // Drawn at the x offset Global.coolDownShort and the top edge of the offscreen
                // bitmap.
                canvas.drawBitmap(barBitmap, Global.coolDownShort, 0, bitmapPaint);
                // setColor also set bitmapPaint's alpha. It is reset because the same paint
                // composites candBitmap in drawCandidates.
                bitmapPaint.setAlpha(255);
            }

        }
    }

    /**
     * With a nine patch and flag 1048576, returns a new bitmap of the asset's size tinted with
     * filterColor; otherwise returns the loader's own barBitmap object.
     */
    public static final Bitmap createBarBitmap(ThemeLoader themeLoader) {
        Bitmap res;
        if (themeLoader.ninePatch != null && themeLoader.hasFlag(1048576)) {
            Bitmap bit = themeLoader.decodeAsset("diytheme/default" + File.separator + "bar.png");
            Paint paint = new ImeBasePaint();
            paint.setColor(themeLoader.filterColor);
            res = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(res);
            canvas.drawBitmap(bit.extractAlpha(), 0, 0, paint);
            //need recycle
            bit.recycle();
        } else {
            res = themeLoader.barBitmap;
        }
        return res;
    }


    /**
     * Leaves candBitmap and bitmapPaint null, so the handler cannot draw again after this.
     */
    public void clean() {
        if (barBitmap != null) {
            barBitmap.recycle();
            barBitmap = null;
        }
        if (candBitmap != null) {
            candBitmap.recycle();
            candBitmap = null;
        }

        barCanvas = null;
        heterotypeHandler = null;
        bitmapPaint = null;
        themeLoader = null;
        bounds = null;
        candParam = null;
    }
}
