/*
 * Renders an off-screen preview of a keyboard styled by a DIY theme and scales it into this view.
 * init(KeymapLoader) must run first. It sizes demoBitmap from the panel bounds, adds a bar strip
 * above the keys when the candidate area is in mode 4, and stores the height-to-width ratio used
 * for scaling. setTheme always marks the preview dirty and invalidates, and setLightValue and
 * setBlurValue do so when their value changes. onDraw then repaints demoBitmap through
 * drawKeyboard and draws it centred horizontally. Bitmaps, canvases, paints and handlers are
 * created lazily and reused until clean() recycles and nulls them.
 */
package com.baidu.input.theme.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.SubList;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.ListParam;
import com.baidu.input.ime.params.PanelParam;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.pub.Global;

public class DiyThemeDisplayView extends View {
  /**
   * Height divided by width of demoBitmap, set in init. It stays 0 before init, which stops onDraw
   * from refitting demoRect.
   */
  private float aspectRatio;
  private byte themeType = 0;
  private Bitmap demoBitmap = null;
  private Canvas keyboardCanvas = null;
  private Bitmap backBitmap = null;
  private Bitmap blurBitmap = null;
  private Rect barRect = null;
  private Rect keyboardRect = null;
  private Rect bitmapRect = null;
  private Rect demoRect = null;
  private Paint paint = null;
  private Paint filterPaint = null;
  private int blurLevel = 0;
  private float lightValue = 0.0F;
  private ColorMatrix colorMatrix = null;
  /**
   * When true, the next onDraw repaints demoBitmap before drawing it. It starts true, so the first
   * draw after init paints.
   */
  private boolean dirty = true;
  /**
   * Set by onMeasure when the measured size differs from the current size. onDraw uses it to
   * recompute demoRect once aspectRatio is known.
   */
  private boolean sizeChanged = false;
  private Canvas themeBackCanvas;
  private KeymapLoader keymapLoader;
  private DiyThemeCandHandler themeBarHandler;
  private SubList subList;
  private PanelParam panelParam;
  private CandParam candParam;
  private ListParam listParam;
  private ThemeLoader theme;
  private BlurPolicyFactory.IBlurPolicy blurPolicy;

  public DiyThemeDisplayView(Context context, AttributeSet atts) {
    super(context, atts);
    // The policy id passed to BlurPolicyFactory depends only on whether RomUtil reports a vendor
    // ROM.
    if (RomUtil.isCustomRom()) {
      blurPolicy =
          BlurPolicyFactory.createPolicy(context, 1);
    } else {
      blurPolicy =
          BlurPolicyFactory.createPolicy(context, 2);
    }
  }

  @Override // android.view.View
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Until a size change arrives with a known ratio, the preview is stretched over the whole
    // view.
    if (demoRect == null) {
      demoRect = new Rect(0, 0, getWidth(), getHeight());
    }
    if (sizeChanged && aspectRatio > 0.0F) {
      int availableWidth = getWidth();
      int availableHeight = getHeight();
      if (aspectRatio > 0.0F && availableWidth > 0 && availableHeight > 0) {
        int width;
        int height;
        // Chooses the axis to fit: if filling the full height would need more than the available
        // width, the width is fitted instead. Example: a 1080x900 bitmap gives a ratio of 0.833.
        // In a 720x800 view, 800 / 0.833 = 960 > 720, so this branch yields width 600 and height
        // 720. In a 720x500 view, 500 / 0.833 = 600 <= 720, so the other branch yields width 500
        // and height 600.
        if (availableHeight / aspectRatio > availableWidth) {
          // 按照宽度来拉伸高度等比例的缩放
          width = (int) (availableWidth * aspectRatio);
          height = availableWidth;

        } else {
          // 按照高度来拉伸宽度等比例的缩放
          width = availableHeight;
          height = (int) (availableHeight / aspectRatio);
        }

        // The local height becomes the right edge and the local width the bottom edge. In the
        // 720x800 example the rect spans 720 wide and 600 tall, which keeps the 1080:900 shape.
        demoRect = new Rect(0, 0, height, width);
      }
      // This is cleared only inside the ratio check, so a size change seen before init is kept and
      // applied on the first draw after init.
      this.sizeChanged = false;
    }
    if (demoBitmap != null) {
      // While nothing has changed, repainting is skipped and an invalidation only redraws the
      // cached bitmap.
      if (dirty) {
        drawKeyboard(demoBitmap);
        this.dirty = false;
      }

      this.paint.setAlpha(255);
      // Places the scaled preview centred horizontally and aligned to the top. offsetTo sets an
      // absolute position, so each frame recomputes it from the current width.
      this.demoRect.offsetTo((this.getWidth() - this.demoRect.width()) / 2, 0);
      canvas.drawBitmap(this.demoBitmap, (Rect) null, this.demoRect, this.paint);
      this.demoRect.offsetTo(-(this.getWidth() - this.demoRect.width()) / 2, 0);
    }
  }

  /**
   * Compares the new measurement with the size from the last layout, so that onDraw refits the
   * preview when they differ.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (getWidth() != getMeasuredWidth() || getHeight() != getMeasuredHeight()) {
      sizeChanged = true;
    }
  }

  /**
   * Must run before setTheme or any draw, because those use the loader, paint and rects set here.
   * keymapLoader.panel is dereferenced and must not be null. A null candidate param only means
   * that no bar is drawn.
   */
  public void init(KeymapLoader loader) {
    paint = new ImeBasePaint();
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    keymapLoader = loader;
    candParam = keymapLoader.candidate;
    if (candParam != null) {
      int barHeight = candParam.bounds.height();
      int offset = CandHandler.isSlideEnabled(candParam) ? (int) (barHeight * 1.7142857F) : barHeight;
      barRect = new Rect(0, 0, candParam.bounds.width(), offset);
    }

    panelParam = keymapLoader.panel;
    keyboardRect = new Rect(0, 0, panelParam.bounds.width(), panelParam.bounds.height());
    if (this.hasBar()) {
      // With a bar, the keys sit below it: the keyboard rect moves down by the bar height and the
      // bitmap is made that much taller. Example: a 1080x700 panel with a 120 bar puts the keys at
      // top 120 in a 1080x820 bitmap.
      this.keyboardRect.offset(0, this.barRect.height());
      this.demoBitmap = Bitmap.createBitmap(this.keyboardRect.width(), this.keyboardRect.height() + this.barRect.height(), Bitmap.Config.ARGB_8888);
    } else {
      this.demoBitmap = Bitmap.createBitmap(this.keyboardRect.width(), this.keyboardRect.height(), Bitmap.Config.ARGB_8888);
    }
    this.bitmapRect = new Rect(0, 0, this.demoBitmap.getWidth(), this.demoBitmap.getHeight());
    // Ratio of the whole preview, bar included; in the example above it is 820 / 1080, about 0.76.
    this.aspectRatio = (float) this.bitmapRect.height() / (float) this.bitmapRect.width();
    this.listParam = this.keymapLoader.list;
  }

  /**
   * Loads the theme images into the keymap loader before the redraw. Themes with flag 2 draw as
   * type 3 and all others as type 2. backBitmap is not rebuilt here, so the background stays the
   * one rendered on the first draw after init or clean.
   */
  public void setTheme(ThemeLoader theme) {
    this.theme = theme;
    keymapLoader.loadThemeImages(theme);
    themeType = theme.hasFlag(2) ? (byte) 3
        : (byte) 2;
    dirty = true;
    invalidate();
  }

  /**
   * Offset added to each colour channel of the background. An unchanged value causes no redraw.
   */
  public void setLightValue(float value) {
    if (lightValue != value) {
      lightValue = value;
      dirty = true;
      invalidate();
    }
  }

  /**
   * The raw value is mapped by the blur policy and compared after mapping, so inputs that map to
   * the same level cause no redraw.
   */
  public void setBlurValue(int value) {
    int blur = blurPolicy.mapLevel(value);
    if (blurLevel != blur) {
      blurLevel = blur;
      dirty = true;
      invalidate();
    }
  }

  /**
   * Clears the bitmap to transparent, then paints four layers in order: background, candidate bar,
   * keys and list, each over the previous one. The canvas is created for the first bitmap passed
   * and stays bound to it until clean() drops it.
   */
  public void drawKeyboard(Bitmap bmp) {
    if (keyboardCanvas == null) {
      keyboardCanvas = new Canvas(bmp);
    }
    keyboardCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    drawThemeBackground(keyboardCanvas, paint);
    drawThemeBar(keyboardCanvas);
    drawThemeKeys(keyboardCanvas, paint);
    drawThemeList(keyboardCanvas, paint);
  }

  /**
   * Builds the background in three stages. The theme background is rendered once into backBitmap.
   * It is then copied into blurBitmap and blurred there at blurLevel. Finally it is drawn onto the
   * target through a colour filter that adds lightValue. Brightness is applied only in that last
   * draw, so blurBitmap holds the blurred image without it.
   */
  private void drawThemeBackground(Canvas canvas, Paint paint) {
    if(backBitmap == null){
      backBitmap = Bitmap.createBitmap(bitmapRect.width(), bitmapRect.height(), Bitmap.Config.ARGB_8888);
      keymapLoader.drawThemeBackground(theme, backBitmap);
    }
    if (blurBitmap == null) {
      blurBitmap = Bitmap.createBitmap(backBitmap.getWidth(), backBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }
    if (themeBackCanvas == null) {
      themeBackCanvas = new Canvas();
    }
    // The shared canvas is pointed at blurBitmap on every call; getThemeBack draws through this
    // binding.
    themeBackCanvas.setBitmap(blurBitmap);
    themeBackCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    paint.setAlpha(255);
    themeBackCanvas.drawBitmap(backBitmap, 0.0F, 0.0F, paint);
    blurPolicy.draw(themeBackCanvas, backBitmap, bitmapRect, this.paint, blurLevel);
    if (filterPaint == null) {
      filterPaint = new ImeBasePaint();
      filterPaint.setAlpha(255);
      filterPaint.setAntiAlias(true);
      filterPaint.setFilterBitmap(true);
    }
    if (colorMatrix == null) {
      colorMatrix = new ColorMatrix();
    }
    // brightness: offset added to the red, green and blue channels
    float[] matrix = colorMatrix.getArray();
    // Indices 4, 9 and 14 are the offset column of the red, green and blue rows of the 4x5
    // row-major matrix, and the other entries stay identity. With lightValue 40, a channel of 100
    // becomes 140, and results are clamped to 0..255.
    matrix[4] = lightValue;
    matrix[9] = lightValue;
    matrix[14] = lightValue;
    filterPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    canvas.drawBitmap(blurBitmap, 0.0F, 0.0F, filterPaint);
  }

  /**
   * Draws only lists whose layoutType is 0; a null list param or any other layout draws nothing.
   * With a bar, the canvas is shifted below it, and restore removes the shift afterwards.
   */
  public final void drawThemeList(Canvas canvas, Paint paint) {
    if (listParam != null) {
      if (listParam.layoutType == 0) {
        canvas.save();
        if (hasBar()) {
          canvas.translate(barRect.left, barRect.bottom);
        }
        paint.setAlpha(255);
        keymapLoader.drawList(theme, themeType, canvas, paint);
        // The SubList is built once with the labels and the descriptions, and later draws only
        // reapply the current theme and type. The validity flag comes from the descriptions alone
        // and is passed for both item lists.
        if (subList == null) {
          subList = new SubList();
          String[] altItems = listParam.descriptions;
          String[] items = listParam.labels;
          boolean valid = SubList.isValidItems(altItems);
          subList.applyParam(listParam, theme, themeType, true, true);
          subList.setItemList(items, valid);
          subList.setAltItemList(altItems, valid);
          subList.listMode = 0;
          subList.reset();
        } else {
          subList.applyParam(listParam, theme, themeType, true, true);
        }
        subList.drawList(canvas, keyboardRect.left, null);
        canvas.restore();
      }
    }
  }

  /**
   * Moves the origin to keyboardRect's top-left corner, which is below the bar when there is one.
   * save and restore keep this shift out of the list layer.
   */
  public final void drawThemeKeys(Canvas canvas, Paint paint) {
    canvas.save();
    canvas.translate(keyboardRect.left, keyboardRect.top);
    paint.setAlpha(255);
    keymapLoader.drawKeyboard(theme, themeType, canvas, paint, false, true, true);
    canvas.restore();
  }

  /**
   * The handler is created once with the bar rect from init, and the current theme and type are
   * applied on every draw.
   */
  public final void drawThemeBar(Canvas canvas) {
    if (hasBar()) {
      if (themeBarHandler == null) {
        themeBarHandler = new DiyThemeCandHandler(candParam, barRect);
      }
      themeBarHandler.setTheme(theme, themeType);
      themeBarHandler.drawCandidates(canvas, null);
    }
  }

  /**
   * Draws blurBitmap onto its own canvas through the brightness filter, so the offset is written
   * into the returned bitmap in place. The matrix, paint and canvas come from drawThemeBackground;
   * before the first draw this returns blurBitmap, which is then still null.
   */
  public Bitmap getThemeBack() {
    if (colorMatrix != null && filterPaint != null) {
      filterPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
      themeBackCanvas.drawBitmap(blurBitmap, 0.0F, 0.0F, filterPaint);
    }
    return blurBitmap;
  }

  public Bitmap getThemeDemo() {
    // Returns demoBitmap itself, or the result of ImageCutter.cropBitmap when Global.miniMapMode
    // is positive.
    return Global.miniMapMode > 0 ? new ImageCutter().cropBitmap(demoBitmap) : demoBitmap;
  }

  public Bitmap getThemeBar() {
    // Returns null before setTheme and after clean.
    return this.theme != null ? DiyThemeCandHandler.createBarBitmap(theme) : null;
  }

  /**
   * Recycles all three bitmaps, releases the blur policy and cleans the theme. Bitmaps returned by
   * getThemeBack, or an uncropped getThemeDemo, must not be used after this. init must run again
   * before reuse; until then onDraw draws nothing because demoBitmap is null.
   */
  public void clean() {
    if (demoBitmap != null) {
      demoBitmap.recycle();
      demoBitmap = null;
    }
    keyboardCanvas = null;
    if (backBitmap != null) {
      backBitmap.recycle();
      backBitmap = null;
    }
    blurPolicy.release();
    if (blurBitmap != null) {
      blurBitmap.recycle();
      blurBitmap = null;
    }
    themeBackCanvas = null;
    keyboardRect = null;
    barRect = null;
    bitmapRect = null;
    demoRect = null;
    if (themeBarHandler != null) {
      themeBarHandler.clean();
      themeBarHandler = null;
    }
    candParam = null;
    listParam = null;
    subList = null;
    panelParam = null;
    themeType = 0;
    if (theme != null) {
      theme.clean();
      theme = null;
    }
    filterPaint = null;
    paint = null;
    if (colorMatrix != null) {
      colorMatrix = null;
    }
  }

  /**
   * Only the stored values go back to zero. Nothing is marked dirty or invalidated here.
   */
  public void reset() {
    lightValue = 0f;
    blurLevel = 0;
  }

  /**
   * The bar strip exists only when candidate params are present and their mode is 4. The sizing in
   * init and the bar, list and key offsets all branch on this.
   */
  private boolean hasBar() {
    return this.candParam != null && this.candParam.mode == 4;
  }
}
