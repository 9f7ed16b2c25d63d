/*
 * Renders a candidate bar. The base class sets up layout, colors and icon rectangles, and
 * subclasses supply the per-frame state and optional drawing hooks. onCreate passes the init param
 * to applyInitParam, which reads the candidate params, picks icon indices, resolves theme colors
 * and lays out bounds. onShow then builds the content area and the 1-based iconRects and
 * iconEnabled arrays, and starts icon animations. On each frame onDraw resets the shared
 * CandRenderParams and lets the subclass fill it; drawAll then paints background, hooks, icons,
 * facade and animation overlays in a fixed order, and IconAnimPainterBinder lets animations call
 * back into the facade drawing.
 */
package com.baidu.input.ime.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.IconParam;
import com.baidu.input.ime.params.ImgParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.ime.params.anim.AbsAnimPainterBinder;
import com.baidu.input.ime.params.anim.AnimManagerFactory;
import com.baidu.input.ime.params.anim.AnimTargetSet;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.ime.render.util.RenderUtils;
import com.baidu.util.GraphicsLibrary;

import java.lang.ref.WeakReference;

/**
 * The base class for candidates rendering.
 */
public abstract class CandRender extends AbsKeyboardRenderLifecycle
    implements ICandRenderProcedure {

  /**
   * Set by applyInitParam; most methods dereference it and its loader, so it must be set before
   * any layout or drawing.
   */
  public CandParam candParam;
  /** Whether the layout reserves a side area on the right of the content. */
  public boolean hasSideIcon;
  /**
   * Set by applyColors; under the bitmap theme, and after the contrast shift with the custom
   * painter, it is copied from textColor.
   */
  public int highlightColor;
  public int pressedColor;
  /** The side area cut from the right of the content rect. */
  protected Rect sideRect = new Rect();
  /** Scratch rect used while drawing icons. */
  protected Rect tmpRect = new Rect();

  /**
   * Icon rectangles indexed from 1 to iconCount and built in onShow; slot 0 is unused, and a slot
   * stays null when its IconParam is missing.
   */
  protected Rect[] iconRects;

  /**
   * Per-icon enabled flags with the same 1-based indexing as iconRects; each drawIconsWith pass
   * refreshes the flag of every icon it does not skip.
   */
  protected boolean[] iconEnabled;

  /**
   * Number of normal icons taken from the loader's style param by loadIconIndices; at 0 no icon
   * arrays are built and every icon loop is empty.
   */
  protected int iconCount;
  /**
   * Color for the select icon chosen by applyColors, which may replace it with a gray level that
   * contrasts with the background under that icon.
   */
  public int textColor;
  public int selectedPressedColor;
  protected int selectedBorderColor;
  protected int selectedColor;
  protected int normalColor;
  private int borderColor;
  /**
   * Outer rectangle of the bar, set by layoutCandidates and moved by setOffset; icon anchors, the
   * background and the facade overlay are all measured against it.
   */
  public Rect bounds = new Rect();
  /**
   * Filled only by the scaled layout of candidate mode 2 and empty in every other case;
   * layoutContent derives the content top from it through contentOffset.
   */
  protected Rect highlightRect = new Rect();
  /** The padded area that holds the candidates. */
  protected Rect contentRect = new Rect();
  /**
   * Set by loadTheme or setCandStyle; it selects the custom-painter branch in drawIconsWith and
   * turns off the style-based icon back, facade and icon animations.
   */
  public boolean useCustomPainter;
  /**
   * Set by loadTheme or setCandStyle; in applyColors it makes the select icon's text and highlight
   * colors come from the theme's iconAltColorB.
   */
  public boolean useBitmapTheme;

  /**
   * The skin's candidate style (KeymapLoader.candStyle): 1 draws the bar from the skin bitmaps, 2
   * through the custom painter, anything else from the candidate params.
   */
  public void setCandStyle(byte style) {
    // Overrides whatever loadTheme chose; any style value other than 1 or 2 clears both flags.
    useBitmapTheme = style == 1;
    useCustomPainter = style == 2;
  }
  /**
   * Icon indices found by key code in loadIconIndices; 0 means no such icon, because icon indices
   * start at 1.
   */
  protected int spaceIconIndex;
  protected int enterIconIndex;
  protected int deleteIconIndex;
  protected boolean hasEnterIcon;
  protected Paint paint;
  /**
   * drawIconsWith never draws this icon, and applyColors samples the background under its
   * rectangle.
   */
  protected short selectIconIndex;
  /** The style of the candidate panel background. */
  public StyleParam bgStyle;
  protected StyleParam keyStyle;
  private StyleParam facadeStyle;
  /** Source bitmap for the average background color behind the select icon. */
  public static Bitmap avgBitmap;

  /**
   * Per-frame drawing state that a subclass fills through the chained setters in fillParams; a
   * single instance is reused for every frame.
   */
  public static class CandRenderParams {
    private boolean drawFrame;
    private boolean dimmed;
    private int hoverIndex;
    /**
     * reset() sets this and hoverIndex to 0, which matches no icon because icons are numbered from
     * 1.
     */
    private int pressedIndex;
    private boolean hovering;
    private boolean showCursor;
    /**
     * reset() does not touch this flag, so a value set in fillParams carries over to later frames
     * until it is set again.
     */
    private boolean enabled = true;
    private boolean drawSelectionFlag;

    private CandRenderParams() {
      reset();
    }

    /**
     * Restores the defaults before each frame: the frame is drawn, and nothing is dimmed, pressed,
     * hovered, under the cursor or selected.
     */
    private void reset() {
      drawFrame = true;
      dimmed = false;
      pressedIndex = 0;
      hoverIndex = 0;
      hovering = false;
      showCursor = false;
      drawSelectionFlag = false;
    }

    public CandRenderParams setFrame(boolean frame) {
      drawFrame = frame;
      return this;
    }

    public CandRenderParams setDimmed(boolean value) {
      dimmed = value;
      return this;
    }

    public CandRenderParams setPressedIndex(int index) {
      pressedIndex = index;
      return this;
    }

    public CandRenderParams setHoverIndex(int index) {
      hoverIndex = index;
      return this;
    }

    public CandRenderParams setHovering(boolean hover) {
      hovering = hover;
      return this;
    }

    public CandRenderParams setShowCursor(boolean value) {
      showCursor = value;
      return this;
    }

    public CandRenderParams setEnabled(boolean o) {
      enabled = o;
      return this;
    }

    public void setDrawSelection(boolean drawSelection) {
      drawSelectionFlag = drawSelection;
    }

    /**
     * Cursor or hover counts as active; this gates the facade overlay in drawAll and is passed to
     * IconParam.isEnabledFor.
     */
    private boolean isActive() {
      return showCursor || hovering;
    }
  }

  /**
   * onDraw resets it before fillParams on every frame, so only the enabled flag survives from one
   * frame to the next.
   */
  private final CandRenderParams renderParams = new CandRenderParams();
  /** Horizontal inset of the candidates panel. */
  private short inset;
  /**
   * Set by layoutCandidates: in the scaled layout it is the gap from highlightRect's bottom to
   * bounds' bottom, in the unscaled mode-2 layout it is bounds.top, and otherwise it is the bounds
   * height; layoutContent reads it only when scaled.
   */
  private int contentOffset;
  /**
   * True only when the init param asks for scaling and the candidate param is in compact mode; it
   * switches heights to factors taken from the state's scale.
   */
  protected boolean scaled;
  /**
   * Last facade size as width and height. It is kept across prepareFacade calls, so a style with
   * neither image nor text reuses the previous size.
   */
  private int[] iconSize;
  /**
   * Horizontal factor for icon offsets and widths: below 1 when an inset narrows the bar, 1
   * otherwise.
   */
  private float scale;
  /** Whether any icon animation has been set up and needs resetting. */
  private boolean needsRefresh;
  /** The params from the last applyInitParam call. */
  private CandInitParam initParam;
  /**
   * Read from the loader's style param in onShow; it stays 0 when any link in that chain is null.
   */
  protected short iconLayoutId;
  protected short paddingId;

  @Override
  protected void onCreate(Object param) {
    // The lifecycle param must be a CandInitParam; any other type throws ClassCastException.
    CandInitParam initParam = (CandInitParam) param;
    applyInitParam(initParam);
  }

  protected CandRender() {
  }

  @Override
  protected final void onDraw(Canvas canvas, Rect clipRect) {
    // Final so no subclass can skip the reset; fillParams runs between the reset and the drawing,
    // so the per-frame state comes only from the subclass.
    renderParams.reset();
    fillParams(renderParams);
    drawAll(canvas, clipRect);
  }

  private void drawAll(Canvas canvas, Rect clipRect) {
    // The background is drawn only when applyMode() returns true.
    if (candParam.applyMode()) {
      drawBackground(canvas, clipRect);
    }
    drawBeforeIcons(canvas, clipRect);
    // showsExtras gates the labels, icons and cursor; the cursor also needs drawFrame, which stays
    // true unless fillParams turns it off.
    if (showsExtras()) {
      drawBeforeLabels(canvas, clipRect);
      drawIcons(canvas);
      drawAfterIcons(canvas, clipRect);
      if (renderParams.drawFrame) {
        drawCursor(canvas, clipRect);
      }
    }

    // The facade style is looked up in loadTheme by the id stored in the style param's fontSize
    // field.
    if (renderParams.isActive() && facadeStyle != null) {
      facadeStyle.drawState(canvas, paint, bounds,
          FacadeState.NORMAL, (byte) 0);
    }

    if (renderParams.showCursor) {
      drawHighlight(canvas, clipRect);
    }

    if (renderParams.drawSelectionFlag) {
      drawSelection(canvas, clipRect);
    }

    // Animation targets are drawn with the clip replaced by clipRect and the canvas moved down by
    // the candidate view height, then moved back so that drawEnd sees the original origin.
    if (KeymapLoader.rootCss.hasAnim && AnimManagerFactory.getSpecManager() != null) {
      canvas.clipRect(clipRect, Region.Op.REPLACE);
      if (AnimManagerFactory.getSpecManager() != null) {
        canvas.translate(0,ServiceLocator3.getViews().getCandidateViewHeight());
        AnimManagerFactory.getSpecManager().drawTargets(canvas);
        canvas.translate(0,-ServiceLocator3.getViews().getCandidateViewHeight());
      }
    }
    drawEnd(canvas, clipRect);
  }

  /**
   * Hook drawn before the icons. Does nothing by default.
   *
   * @param canvas the canvas to draw to
   * @param clipRect the clip rectangle
   */
  public void drawBeforeIcons(Canvas canvas, Rect clipRect) {
  }

  /**
   * Hook drawn last, after everything else. Does nothing by default.
   *
   * @param canvas the canvas to draw to
   * @param clipRect the clip rectangle
   */
  public void drawEnd(Canvas canvas, Rect clipRect) { }

  /**
   * Hook drawn right after the icons. Does nothing by default.
   *
   * @param canvas the canvas to draw to
   * @param clipRect the clip rectangle
   */
  public void drawAfterIcons(Canvas canvas, Rect clipRect) {
  }

  /**
   * Hook drawn right before the icons. Does nothing by default.
   *
   * @param c the canvas to draw to
   * @param r the clip rectangle
   */
  public void drawBeforeLabels(Canvas c, Rect r) { }

  /**
   * Hook drawn when the selection flag is set. Does nothing by default.
   *
   * @param c the canvas to draw to
   * @param r the clip rectangle
   */
  public void drawSelection(Canvas c, Rect r) { }

  /**
   * Hook drawn when the cursor is shown. Does nothing by default.
   *
   * @param canvas the canvas to draw to
   * @param clipRect the clip rectangle
   */
  public void drawHighlight(Canvas canvas, Rect clipRect) {
  }

  /**
   * Hook drawn when the frame flag is set. Does nothing by default.
   *
   * @param c the canvas to draw to
   * @param r the clip rectangle
   */
  public void drawCursor(Canvas c, Rect r) {
  }

  /**
   * With themeType above 0 the shared panel bitmap is drawn at the origin, raised by the state's
   * offsetY when offset mode is 2; otherwise the background style's normal state is drawn. In both
   * cases the style's pressed state, when the style exists, is drawn over it.
   */
  private void drawBackground(Canvas canvas, Rect clipRect) {
    RenderUtils.prepareCanvas(canvas, clipRect, bounds);
    if (KeymapLoader.themeType > 0) {
      int offsetY = 0;
      if (ServiceLocator3.getState().getOffsetMode() == 2) {
        offsetY = -ServiceLocator3.getState().getOffsetY();
      }
      canvas.drawBitmap(KeymapLoader.panelBitmap, 0, offsetY, paint);
    } else {
      if (bgStyle != null) {
        bgStyle.drawState(canvas, paint, bounds,
            FacadeState.NORMAL, (byte) 0);
      }
    }
    if (bgStyle != null) {
      bgStyle.drawState(canvas, paint, bounds,
          FacadeState.PRESSED, (byte) 0);
    }
  }

  @Override
  protected void onShow() {
    // Order matters: layoutContent needs bounds and contentOffset from layoutCandidates, the icon
    // loop needs bounds and scale, centerIconsVertically needs contentRect, and applyColors needs
    // the select icon's rectangle.
    layoutContent();
    iconLayoutId = 0;
    if (candParam != null && candParam.loader != null
        && candParam.loader.getStyleParam() != null) {
      iconLayoutId = candParam.loader.getStyleParam().layoutId;
    }
    if (iconCount > 0) {
      // Rebuilt on every show and sized iconCount + 1, so icon i lives in slot i.
      iconRects = new Rect[iconCount + 1];
      iconEnabled = new boolean[iconCount + 1];
      float heightScale = 1.0f;
      if (scaled) {
        heightScale = 1f + ServiceLocator3.getState().getScale();
        scaleIcons(1.0f);
      } else {
        scaleIcons(1.0f);
      }
      for (int i = 1; i <= iconCount; i++) {
        IconParam icon = candParam.loader.getIcon(i);
        if (icon != null) {
          // Each rect is the 3x3 grid anchor plus a scaled offset. Example: bounds 0..1080, place
          // 3, x offset -120, width 100 and scale 1 give left 960 and right 1060.
          int left = iconX(icon.place) + (int) (icon.offset[0] * scale);
          int top = iconY(icon.place) + (int) (icon.offset[1] * heightScale);
          iconRects[i] =
              new Rect(
                  left,
                  top,
                  left + Math.round(icon.size[0] * scale),
                  top + Math.round(icon.size[1] * heightScale));
          iconEnabled[i] = isIconEnabled(icon);
        }
      }
      if (scaled) {
        // Shrinks and recenters only the icons with alignType 2 or 3 inside contentRect.
        centerIconsVertically();
      }
      // Runs color selection again now that iconRects exists, so the average color under the
      // select icon can be sampled; the call in applyInitParam ran before the rects were built.
      if (initParam != null && initParam.useAvgColor) {
        applyColors(initParam.theme, initParam.mode, true);
      }
    }
    // Type 1 animations start before type 0; each start that finds an animation sets needsRefresh
    // for resetIconStates.
    if (shouldAnimate()) {
      startIconAnims((byte) 1);
      startIconAnims((byte) 0);
    }
  }

  @Override
  protected void onHide() {
  }

  @Override
  protected void onDestroy() {
  }

  public boolean shouldAnimate() {
    return true;
  }

  public boolean showsExtras() {
    return true;
  }

  public boolean hasSelectIcon() {
    // True only when the loader defines a select style and loadIconIndices found an icon with the
    // select key code.
    return candParam.loader.selectStyleId > 0 && selectIconIndex > 0;
  }

  /**
   * Returns true only in candidate mode 2. In that mode the bar spans the config's left and right
   * edges from top, with the param height multiplied by the height factor; in any other mode
   * bounds copy candParam.bounds with no inset and scale 1.
   */
  public boolean layoutCandidates(int top) {
    candParam.applyMode();
    boolean highLayout = false;
    if (ServiceLocator3.getState().getCandMode() == 2) {
      float heightScale = 1.0f;
      if (scaled) {
        heightScale = 1f + ServiceLocator3.getState().getScale();
      }
      bounds.left = ServiceLocator3.getConfig().getLeft();
      bounds.right = ServiceLocator3.getConfig().getRight();
      bounds.top = top;
      bounds.bottom = (int) (top + candParam.bounds.height() * heightScale);

      if (ServiceLocator3.getConfig().hasInset()) {
        // Example: an inset of 54 on a 1080-wide screen gives scale 1 - 108/1080 = 0.9 and narrows
        // bounds by 54 on each side.
        scale = 1 - inset * 2f / ServiceLocator3.getConfig().getScreenWidth();
        bounds.left += inset;
        bounds.right -= inset;
      } else {
        scale = 1f;
        // Without a config inset the stored inset is cleared, so setInset must be called again
        // before a later layout can use one.
        inset = 0;
      }
      if (scaled) {
        // Right padding mirrors the left, and vertical padding is multiplied by the state scale.
        // The highlight height is the padded height times scale / (1 + scale); e.g. height 200,
        // scaled pads of 10 and 10, scale 0.5: 180 * 0.5 / 1.5 = 60.
        int[] pad = candParam.loader.getStyleParam().margins;
        int leftPadding = pad[0];
        int topPadding = (int) (pad[1] * ServiceLocator3.getState().getScale());
        int rightPadding = leftPadding;
        int bottomPadding = (int) (pad[3] * ServiceLocator3.getState().getScale());
        int left = bounds.left + leftPadding;
        top = bounds.top + topPadding;
        int right = bounds.right - rightPadding;
        int bottom =
            (int)
                ((bounds.height() - topPadding - bottomPadding)
                    * ServiceLocator3.getState().getScale()
                    / heightScale
                    + top);

        highlightRect.set(left, top, right, bottom);
        contentOffset = bounds.bottom - highlightRect.bottom;
      } else {
        highlightRect.setEmpty();
        contentOffset = bounds.top;
      }
      highLayout = true;
    } else {
      scale = 1f;
      inset = 0;
      bounds.set(candParam.bounds);

      highlightRect.setEmpty();
      contentOffset = bounds.height();
    }
    return highLayout;
  }

  public void setOffset(int offset) {
    // Moves every vertical position by offset, including the IconParams' own positions, so it
    // needs the iconRects built by onShow whenever iconCount is above 0.
    if (contentRect != null) {
      contentRect.top += offset;
      contentRect.bottom += offset;
    }
    if (bounds != null) {
      bounds.top += offset;
      bounds.bottom += offset;
    }
    if (sideRect != null) {
      sideRect.top += offset;
      sideRect.bottom += offset;
    }
    if (iconCount > 0) {
      for (int i = 1; i <= iconCount; ++i) {
        if (iconRects[i] != null) {
          iconRects[i].top += offset;
          iconRects[i].bottom += offset;
          candParam.loader.getIcon(i).shiftY(offset);
        }
      }
      // Selected icons have no rect here; only their params move, up to selectedIconCount.
      for (int i = 1; i <= candParam.loader.getStyleParam().selectedIconCount; ++i) {
        IconParam ip = candParam.loader.getSelectedIcon(i);
        if (ip != null) {
          ip.shiftY(offset);
        }
      }
    }
  }

  public final void setInset(short value) {
    inset = value;
  }

  protected final short getInset() {
    return inset;
  }

  protected final int getContentOffset() {
    return contentOffset;
  }

  public void layoutContent() {
    // The content rect is bounds minus the style margins, with the vertical margins multiplied by
    // the state scale when scaled. When scaled, the top is instead contentOffset above the bottom,
    // which equals highlightRect.bottom right after layoutCandidates.
    int[] pad = candParam.loader.getStyleParam().margins;
    float heightScale = 1.0f;
    if (scaled) {
      heightScale = ServiceLocator3.getState().getScale();
    }
    int top = bounds.top + (int) (pad[1] * heightScale);
    int left = bounds.left + pad[0];
    int right = bounds.right - pad[2];
    int bottom = bounds.bottom - (int) (pad[3] * heightScale);
    if (scaled) {
      top = bounds.bottom - contentOffset;
    }
    contentRect.set(left, top, right, bottom);

    hasSideIcon = candParam.loader.getStyleParam().sideWidth > 0;

    // A positive sideWidth carves a strip off the right of the content into sideRect; e.g. content
    // 0..1000 with sideWidth 120 gives sideRect 880..1000 and content 0..880.
    if (hasSideIcon) {
      sideRect.set(contentRect);
      sideRect.left = sideRect.right - candParam.loader.getStyleParam().sideWidth;
      contentRect.right = sideRect.left;
    }
  }

  private void scaleIcons(float portion) {
    StyleParam style;
    // Applies the portion to the images of each icon's text style; icons or styles that are null
    // are skipped.
    for (int i = 1; i <= iconCount; i++) {
      IconParam icon = candParam.loader.getIcon(i);
      if (icon != null) {
        style = icon.textStyle == null ? null : icon.textStyle.getStyleParam();
        if (style != null) {
          style.scaleImages(portion);
        }
      }
    }
  }

  /** Anchor x for a 3x3 placement grid numbered 1 to 9. */
  private int iconX(int place) {
    int x = 0;
    // Example: place 5 gives (centerX, centerY) through iconY. Any place outside 1 to 9 falls to
    // the default and yields an absolute 0, not bounds.left.
    switch (place) {
      case 1:
      case 4:
      case 7:
        x = bounds.left;
        break;
      case 2:
      case 5:
      case 8:
        x = bounds.centerX();
        break;
      case 3:
      case 6:
      case 9:
        x = bounds.right;
        break;
      default: break;
    }
    return x;
  }

  /** Anchor y for a 3x3 placement grid numbered 1 to 9. */
  private int iconY(int place) {
    int y = 0;
    // Rows: places 1 to 3 use the top edge, 4 to 6 the center and 7 to 9 the bottom; any other
    // value yields 0.
    switch (place) {
      case 1:
      case 2:
      case 3:
        y = bounds.top;
        break;
      case 4:
      case 5:
      case 6:
        y = bounds.centerY();
        break;
      case 7:
      case 8:
      case 9:
        y = bounds.bottom;
        break;
      default: break;
    }
    return y;
  }

  private void centerIconsVertically() {
    // Each matching icon is shrunk about its center by 1 + scale, then shifted so its mapped
    // center lines up with the content. Example: factor 1.5, center 150, height 60, bounds bottom
    // 300, content 200..280: the height becomes 40 (130..170), bottomGap 13 and y = 100 - 147 +
    // 240 - 150 = 43 (173..213), and the top check then pushes it to 200..240.
    float fullScale = 1f + ServiceLocator3.getState().getScale();
    for (int i = 1; i <= iconCount; ++i) {
      IconParam ip = candParam.loader.getIcon(i);
      if (ip != null && (ip.alignType == 2 || ip.alignType == 3)) {
        int oriY = iconRects[i].centerY();
        int h = (int) (iconRects[i].height() / fullScale);
        iconRects[i].top = oriY - h / 2;
        iconRects[i].bottom = iconRects[i].top + h;

        int bottomGap = (int) ((bounds.bottom - contentRect.bottom) / fullScale);
        int y = (int) (oriY / fullScale)
            - (int) (bounds.bottom / fullScale - bottomGap - contentRect.height() / 2)
            + contentRect.centerY() - oriY;
        iconRects[i].offset(0, y);

        if (iconRects[i].top < contentRect.top) {
          iconRects[i].offset(0, contentRect.top - iconRects[i].top);
        }
      }
    }
  }

  private void loadIconIndices() {
    // Indices are cleared first, so a reload without a match leaves them at 0. The scan keeps the
    // last icon carrying each of the four recognized key codes, and each icon can match at most
    // one of them.
    iconCount = 0;
    if (candParam != null && candParam.loader != null
        && candParam.loader.getStyleParam() != null) {
      iconCount = candParam.loader.getStyleParam().normalIconCount;
    }
    selectIconIndex = 0;
    spaceIconIndex = 0;
    enterIconIndex = 0;
    deleteIconIndex = 0;
    if (iconCount > 0) {
      for (int i = 1; i <= iconCount; i++) {
        IconParam icon = candParam.loader.getIcon(i);
        if (icon != null) {
          if (icon.keyCode == 983054) {
            selectIconIndex = (short) i;
            continue;
          }
          if (icon.keyCode == 983071) {
            spaceIconIndex = i;
            continue;
          }
          if (icon.keyCode == 983048) {
            enterIconIndex = i;
            continue;
          }
          if (icon.keyCode == 983049) {
            deleteIconIndex = i;
          }
        }
      }
    }
  }

  private void loadTheme(ThemeLoader theme, byte layoutMode) {
    // Both painter flags need a layoutMode above 1 and the matching theme flag.
    useCustomPainter =
        layoutMode > 1 && theme.hasFlag(3145728);
    useBitmapTheme =
        layoutMode > 1 && theme.hasFlag(12582912);

    // With layoutMode above 1 and theme flag 1, all six colors come from the theme and are
    // converted when the config is in night mode. Otherwise each color comes from a rootCss style
    // whose id sits in a style param field. Missing styles fall back to 0 for the normal, pressed
    // and border colors, to the normal pair for the selected colors, and to the border color for
    // the selected border.
    if (layoutMode > 1 && theme.hasFlag(1)) {
      normalColor = theme.lowKeyColor;
      pressedColor = theme.midKeyColor;
      borderColor = theme.topKeyColor;
      selectedColor = normalColor;
      selectedPressedColor = theme.keyHighlightColor;
      selectedBorderColor = borderColor;
      if (ServiceLocator3.getConfig().isNightMode()) {
        normalColor = GraphicsLibrary.changeToNightMode(normalColor);
        pressedColor = GraphicsLibrary.changeToNightMode(pressedColor);
        borderColor = GraphicsLibrary.changeToNightMode(borderColor);
        selectedColor = GraphicsLibrary.changeToNightMode(selectedColor);
        selectedPressedColor = GraphicsLibrary.changeToNightMode(selectedPressedColor);
        selectedBorderColor = GraphicsLibrary.changeToNightMode(selectedBorderColor);
      }
    } else {
      short colorStyleId = candParam.loader.getStyleParam().imageId;
      StyleParam colorStyle = KeymapLoader.rootCss.getStyle(colorStyleId);
      if (colorStyle == null) {
        normalColor = 0;
        pressedColor = 0;
      } else {
        normalColor = colorStyle.pressedColor;
        pressedColor = colorStyle.normalColor;
      }

      short borderStyleId = candParam.loader.getStyleParam().styleId;
      StyleParam borderStyle = KeymapLoader.rootCss.getStyle(borderStyleId);
      if (borderStyle == null) {
        borderColor = 0;
      } else {
        borderColor = borderStyle.pressedColor;
      }

      short selectedColorStyleId = candParam.loader.getStyleParam().spacingY;
      StyleParam selectedStyle = KeymapLoader.rootCss.getStyle(selectedColorStyleId);
      if (selectedStyle == null) {
        selectedColor = normalColor;
        selectedPressedColor = pressedColor;
      } else {
        selectedColor = selectedStyle.pressedColor;
        selectedPressedColor = selectedStyle.normalColor;
      }

      short selectedBorderStyleId = candParam.loader.getStyleParam().spacingX;
      StyleParam selectedBorderStyle = KeymapLoader.rootCss.getStyle(selectedBorderStyleId);
      if (selectedBorderStyle == null) {
        selectedBorderColor = borderColor;
      } else {
        selectedBorderColor = selectedBorderStyle.pressedColor;
      }
    }
    // Resolved in both branches.
    paddingId = candParam.loader.getStyleParam().paddingId;
    keyStyle = KeymapLoader.rootCss.getStyle(candParam.loader.getStyleParam().keyStyleId);
    facadeStyle = KeymapLoader.rootCss.getStyle(candParam.loader.getStyleParam().fontSize);
  }

  private void applyColors(ThemeLoader theme, byte layoutMode, boolean avgFlag) {
    int avgColor = 0;
    // Acts only when hasSelectIcon(); a missing select or hover style leaves the previous color in
    // place. The hover style's altColor wins over its normalColor only when layoutMode is nonzero
    // and altColor is nonzero.
    if (hasSelectIcon()) {
      if (useBitmapTheme) {
        textColor = theme.iconAltColorB;
        highlightColor = textColor;
      } else {
        if (useCustomPainter) {
          textColor = theme.backgroundColor;
        } else {
          StyleParam selectStyle = KeymapLoader.rootCss.getStyle(candParam.loader.selectStyleId);
          if (selectStyle != null) {
            textColor = selectStyle.normalColor;
          }

          StyleParam hoverStyle = KeymapLoader.rootCss.getStyle(candParam.loader.hoverStyleId);
          if (hoverStyle != null) {
            if (!(layoutMode == 0 || hoverStyle.altColor == 0)) {
              highlightColor = hoverStyle.altColor;
            } else {
              highlightColor = hoverStyle.normalColor;
            }
          }
        }
        // The contrast adjustment runs only outside the bitmap theme and with layoutMode above 0.
        if (layoutMode > 0) {
          // Without avgFlag, avgColor stays 0 for the brightness check. With it, the fallback is
          // opaque black, which is kept when the lookup throws, for example before onShow has
          // built iconRects.
          if (avgFlag) {
            avgColor = 0xFF000000;
            try {
              avgColor = GraphicsLibrary.getAvgClr(avgBitmap, iconRects[selectIconIndex]);
            } catch (Exception e) {
              // Keep the fallback color.
            }
          }
          // Shift the text gray level away from a background of similar brightness.
          int bgLevel = GraphicsLibrary.isDarkClr(avgColor);
          int textLevel = GraphicsLibrary.isDarkClr(textColor);
          // Example: a background level of 100 and a text level of 150 are within 85 with the text
          // not darker, so the text level becomes (150 + 127) & 0xFF = 21 and textColor
          // 0xFF151515; levels 200 and 150 give 23. Levels 85 or more apart leave textColor
          // unchanged.
          if (bgLevel <= textLevel && (bgLevel + 85) > textLevel) {
            textLevel += 127;
            textLevel = textLevel & 0xFF;
            textColor = textLevel | textLevel << 8 | textLevel << 16 | 0xFF << 24;
          } else if (bgLevel > textLevel && textLevel + 85 > bgLevel) {
            textLevel -= 127;
            textLevel = textLevel & 0xFF;
            textColor = textLevel | textLevel << 8 | textLevel << 16 | 0xFF << 24;
          }

          if (useCustomPainter) {
            highlightColor = textColor;
          }
        }
      }
    }
  }

  /**
   * Plays the pressed animation of an icon.
   *
   * @return whether the animation was drawn
   */
  private boolean playIconAnim(Canvas canvas, IconParam param, int target) {
    // Uses the type 1 animation: it starts and draws on the first call and keeps drawing while any
    // target runs. Once that animation is done, the icon state is reset and false is returned so
    // the caller draws the icon normally. Without a type 1 animation it returns false and resets
    // nothing.
    AnimTargetSet animSet = param.getAnim((byte) 1);
    boolean isRun = false;
    if (animSet != null) {
      if (!animSet.isAnyStarted()) {
        animSet.start();
        animSet.draw(canvas);
        isRun = true;
      } else if (animSet.isAnyRunning()) {
        animSet.draw(canvas);
        isRun = true;
      }
      if (!isRun) {
        param.resetState();
      }
    }
    return isRun;
  }

  /**
   * Draws the normal animation of an icon when pressed.
   *
   * @return whether the animation was drawn
   */
  private boolean drawPressedAnim(Canvas canvas, IconParam param, boolean pressed) {
    // When pressed, setAnimState is called with (1, 2) and the type 0 animation is drawn,
    // statically when not running; it returns false when there is no type 0 animation. When not
    // pressed, setAnimState(0, 2) is called and false tells the caller to draw the facade.
    boolean isRun = true;
    AnimTargetSet animSet;
    if (pressed) {
      param.setAnimState((byte) 1, (byte) 2);
      animSet = param.getAnim((byte) 0);
      if (animSet != null) {
        if (!animSet.isAnyRunning()) {
          animSet.drawStatic(canvas);
        } else {
          animSet.draw(canvas);
        }
      } else {
        isRun = false;
      }
    } else {
      param.setAnimState((byte) 0, (byte) 2);
      isRun = false;
    }
    return isRun;
  }

  private void startIconAnims(byte type) {
    // Skipped entirely with the custom painter. A linked icon also starts its selected icon's
    // animation, positioned by the normal icon's rect; an out-of-range linked index skips only
    // that extra step.
    if (useCustomPainter) {
      return;
    }
    for (int i = 1; i <= iconCount; ++i) {
      IconParam param = candParam.loader.getIcon(i);
      if (param != null) {
        if (startAnim(param, i, type)) {
          needsRefresh = true;
        }
        if (param.useLinkedIcon) {
          short idx = param.getLinkedIndex();
          if (idx <= 0 || idx > candParam.loader.getStyleParam().selectedIconCount) {
            continue;
          }
          param = candParam.loader.getSelectedIcon(idx);
          if (param != null && startAnim(param, i, type)) {
            needsRefresh = true;
          }
        }
      }
    }
  }

  private boolean startAnim(IconParam icon, int index, byte type) {
    // Each call creates a new binder. The play mode is 0 when applyMode() is true and 1 otherwise.
    // The return value reports whether the icon has an animation of this type, which feeds
    // needsRefresh.
    boolean needed = false;
    if (icon != null) {
      IconAnimPainterBinder binder = new IconAnimPainterBinder(this, icon);
      icon.play(type, candParam.applyMode() ? (byte) 0 : (byte) 1,
          iconRects[index], binder);
      needed = icon.getAnim(type) != null;
    }
    return needed;
  }

  protected final void pressIcon(short index) {
    // Resolves a linked icon the same way drawing does, starts its type 0 animation unless
    // noPressAnim is set, and prepares that animation if it is not ready. The rect comes from the
    // normal index, so iconRects must exist; this path does not set needsRefresh.
    IconParam icon = candParam.loader.getIcon(index);
    if (icon != null) {
      if (icon.useLinkedIcon) {
        short linkedIndex = icon.getLinkedIndex();
        if (linkedIndex > 0 && linkedIndex <= candParam.loader.getStyleParam().selectedIconCount) {
          icon = candParam.loader.getSelectedIcon(linkedIndex);
        }
      }
      if (icon == null) {
        return;
      }
      if (!icon.noPressAnim) {
        startAnim(icon, index, (byte) 0);
      }
      if (!icon.isAnimReady((byte) 0)) {
        icon.prepareAnim((byte) 0);
      }
    }
  }

  /**
   * Stop iconic animations.
   */
  public final void resetIconStates() {
    // Does nothing unless a start in startIconAnims found an animation. It then resets each normal
    // icon and its in-range linked selected icon, and clears the flag.
    if (needsRefresh) {
      for (int i = 1; i <= iconCount; i++) {
        IconParam ip = candParam.loader.getIcon(i);
        if (ip != null) {
          ip.resetState();
          if (ip.useLinkedIcon) {
            short idx = ip.getLinkedIndex();
            if (idx <= 0 || idx > candParam.loader.getStyleParam().selectedIconCount) {
              continue;
            }
            ip = candParam.loader.getSelectedIcon(idx);
            if (ip != null) {
              ip.resetState();
            }
          }
        }
      }
      needsRefresh = false;
    }
  }

  protected boolean isIconEnabled(IconParam param) {
    // The result depends on whether the current renderParams are active (cursor or hover);
    // subclasses may override it.
    return param.isEnabledFor(renderParams.isActive());
  }

  protected void applyInitParam(CandInitParam param) {
    // Order matters: loadIconIndices sets selectIconIndex and loadTheme sets the painter flags,
    // and applyColors reads both. layoutCandidates(0) places the bar at top 0 in candidate mode 2.
    candParam = param.candParam;
    initParam = param;
    scaled = param.scaleFlag && candParam.isCompactMode();
    if (candParam.loader != null) {
      if (candParam.loader.getStyleParam() != null) {
        short styleId = candParam.loader.getStyleParam().styleId;
        bgStyle = KeymapLoader.rootCss.getStyle(styleId);
      }
      loadIconIndices();
      loadTheme(param.theme, param.mode);
      applyColors(param.theme, param.mode, param.useAvgColor);
    }
    layoutCandidates(0);
  }

  protected final void drawIcons(Canvas canvas) {
    // Uses the theme held by KeymapLoader.themeLoader; drawIconsWith accepts any other theme.
    drawIconsWith(canvas, KeymapLoader.themeLoader);
  }

  protected final void drawIconsWith(Canvas canvas, ThemeLoader theme) {
    hasEnterIcon = false;
    boolean active;
    StyleParam facadeStyle;
    FacadeState style;
    // All icon labels are drawn centered horizontally.
    paint.setTextAlign(Paint.Align.CENTER);
    for (int i = 1; i <= iconCount; ++i) {
      IconParam param = candParam.loader.getIcon(i);
      // Icons without a param or with a zero-width rect are skipped entirely and keep their
      // iconEnabled flag from the previous pass.
      if (param != null && iconRects[i].width() != 0) {
        if (param.keyCode == 983048) {
          hasEnterIcon = true;
        }
        iconEnabled[i] = isIconEnabled(param);

        // A linked icon draws with its selected icon's param but keeps this slot's rect and index.
        if (param.useLinkedIcon) {
          short idx = param.getLinkedIndex();
          if (idx > 0 && idx <= candParam.loader.getStyleParam().selectedIconCount) {
            param = candParam.loader.getSelectedIcon(idx);
          }
        }

        // The select icon is never drawn by this loop.
        if (!iconEnabled[i] || i == selectIconIndex) {
          continue;
        }

        // The icon whose key code loadIconIndices stores as deleteIconIndex is marked disabled and
        // skipped while renderParams is dimmed.
        if (param.keyCode == 983049 && renderParams.dimmed) {
          iconEnabled[i] = false;
          continue;
        }
        // An icon is active when rendering is enabled and it is the pressed or hovered index; with
        // both indices at their reset value 0, no icon is active.
        active =
            renderParams.enabled
                && (i == renderParams.pressedIndex || i == renderParams.hoverIndex);
        style = active ? FacadeState.PRESSED : FacadeState.NORMAL;
        // Active icons always draw directly; inactive ones draw only when playIconAnim has nothing
        // running. With the custom painter, icons with keyCode 0 draw nothing, and the rest draw
        // an optional style back and a label in accentColor when active or backgroundColor
        // otherwise.
        if (active || !playIconAnim(canvas, param, i)) {
          if (useCustomPainter) {
            tmpRect.set(iconRects[i]);
            facadeStyle = param.bgStyle == null ? null : param.bgStyle.getStyleParam();
            if (facadeStyle != null && param.keyCode != 0) {
              KeymapLoader.drawStyleWith(theme, canvas, paint, tmpRect, facadeStyle, active);
            }

            paint.setAlpha(255);
            if (param.keyCode != 0) {
              if (active) {
                paint.setColor(theme.accentColor);
              } else {
                paint.setColor(theme.backgroundColor);
              }
              drawIcon(canvas, paint, tmpRect, i, param, active);
            }
          } else {
            drawIconState(canvas, paint, iconRects[i], i, param, style);
          }
        }
      }
    }
  }

  /**
   * Draws an icon with the custom painter.
   *
   * @param canvas the canvas to draw to
   * @param paint the paint to draw with
   * @param bounds the icon rectangle
   */
  protected void drawIcon(Canvas canvas, Paint paint, Rect bounds, int index,
                          IconParam icon, boolean active) {
    KeymapLoader.drawKeyLabel(canvas, paint, bounds, null, icon);
  }

  /**
   * Draws an icon in the given state.
   *
   * @param canvas the canvas to draw to
   * @param paint the paint to draw with
   * @param bounds the icon rectangle
   * @param index the index of the target icon
   * @param icon the target icon
   * @param state the facade state to draw
   */
  public void drawIconState(Canvas canvas, Paint paint, Rect bounds, int index,
                            IconParam icon, FacadeState state) {
    // Falls back to the back and facade whenever drawPressedAnim draws nothing, which is always
    // the case when not pressed.
    if (!drawPressedAnim(canvas, icon, state == FacadeState.PRESSED)) {
      drawIconFacade(canvas, paint, bounds, icon, state);
    }
  }

  private void drawIconFacade(Canvas canvas, Paint paint, Rect rect,
                              IconParam icon, FacadeState state) {
    // Both steps share tmpRect, so prepareFacade overwrites what drawIconBack left there; the
    // facade is skipped when prepareFacade empties the rect or finds no style.
    drawIconBack(canvas, paint, rect, icon, state);
    StyleParam facadeStyle = prepareFacade(tmpRect, rect, icon, state);
    if (!tmpRect.isEmpty() && facadeStyle != null) {
      drawFacade(canvas, paint, tmpRect, icon, state, facadeStyle);
    }
  }

  /**
   * Draws an icon's background style.
   *
   * @param canvas the canvas to draw to
   * @param paint the paint to draw with
   * @param bounds the icon rectangle
   * @param icon the target icon
   * @param state the facade state to draw
   */
  protected void drawIconBack(Canvas canvas, Paint paint, Rect bounds,
                              IconParam icon, FacadeState state) {
    // The extra byte is 1 for non-pressed states when themeType is nonzero, and 0 otherwise.
    if (!useCustomPainter) {
      tmpRect.set(bounds);
      StyleParam backStyle = icon.bgStyle == null ? null : icon.bgStyle.getStyleParam();
      if (backStyle != null) {
        backStyle.drawState(canvas, paint, tmpRect, state, state != FacadeState.PRESSED
            && KeymapLoader.themeType != 0 ? (byte) 1
            : (byte) 0);
      }
    }
  }

  protected StyleParam prepareFacade(Rect tmpRect, Rect rect, IconParam icon, FacadeState state) {
    // Centers the size of the state's image, or of its text, inside rect and writes the result to
    // the tmpRect parameter, which shadows the field. Example: rect 100x80 with a 40x40 image
    // gives deltas 30 and 20, so the facade spans left+30..left+70 and top+20..top+60. Text uses
    // width 1 and textSize; with no usable size the rect is emptied.
    StyleParam facadeStyle = null;
    ImgParam img = null;
    if (!useCustomPainter) {
      tmpRect.set(rect);
      facadeStyle = icon.textStyle == null ? null : icon.textStyle.getStyleParam();
      if (facadeStyle != null) {
        if (state == FacadeState.PRESSED) {
          if (facadeStyle.pressedStyle != null) {
            img = facadeStyle.pressedStyle.getImgParam();
          }
        } else {
          if (facadeStyle.normalStyle != null) {
            img = facadeStyle.normalStyle.getImgParam();
          }
        }
        if (img != null) {
          iconSize = img.getSize();
        } else if (facadeStyle.text != null) {
          if (iconSize == null) {
            iconSize = new int[2];
          }
          iconSize[0] = 1;
          iconSize[1] = facadeStyle.textSize;
        }
        if (iconSize != null && iconSize[0] > 0 && iconSize[1] > 0) {
          int deltaX = (tmpRect.width() - iconSize[0]) >> 1;
          int deltaY = (tmpRect.height() - iconSize[1]) >> 1;
          tmpRect.left += deltaX;
          tmpRect.top += deltaY;
          tmpRect.right = tmpRect.left + iconSize[0];
          tmpRect.bottom = tmpRect.top + iconSize[1];
        } else {
          tmpRect.setEmpty();
        }
      }
    }
    return facadeStyle;
  }

  /**
   * Draws the facade of an icon.
   *
   * @param canvas the canvas to draw to
   * @param paint the paint to draw with
   * @param rect the facade rectangle
   * @param icon the target icon
   * @param state the facade state to draw
   * @param facadeStyle the style to draw, or null to use the icon's own
   */
  protected void drawFacade(Canvas canvas, Paint paint, Rect rect, IconParam icon,
                            FacadeState state, StyleParam facadeStyle) {
    // A null style falls back to the icon's text style. The disabled state draws with mode byte 4,
    // and other states with 2 or 3 depending on themeType.
    if (!useCustomPainter) {
      paint.setAlpha(255);
      facadeStyle = facadeStyle == null
          ? (icon.textStyle == null ? null : icon.textStyle.getStyleParam()) : facadeStyle;
      if (facadeStyle != null) {
        if (state == FacadeState.DISABLED) {
          facadeStyle.drawState(canvas, paint, rect,
              state, (byte) 4);
        } else {
          facadeStyle.drawState(
              canvas, paint, rect, state, KeymapLoader.themeType == 0
              ? (byte) 2
              : (byte) 3);
        }
      }
    }
  }

  /**
   * Called once per frame right after reset; subclasses set the frame, dim, press, hover, cursor,
   * enabled and selection state here.
   */
  protected abstract void fillParams(CandRenderParams params);

  /**
   * Bundle passed to onCreate, whose private fields CandRender reads directly. The mode becomes
   * layoutMode in loadTheme and applyColors, scaleFlag combines with compact mode into scaled, and
   * useAvgColor turns on background sampling.
   */
  public static class CandInitParam {
    private CandParam candParam;
    private ThemeLoader theme;
    private byte mode;
    private boolean scaleFlag;
    private boolean useAvgColor;

    public CandInitParam(CandParam candParam, ThemeLoader theme,
                         byte mode, boolean scaleFlag, boolean useAvgColor) {
      this.candParam = candParam;
      this.theme = theme;
      this.mode = mode;
      this.scaleFlag = scaleFlag;
      this.useAvgColor = useAvgColor;
    }
  }

  /**
   * Holds the renderer only through a WeakReference, so a pending animation does not keep it
   * reachable; once the renderer is collected, every callback does nothing or returns null.
   */
  static class IconAnimPainterBinder extends AbsAnimPainterBinder {
    private WeakReference<CandRender> renderRef;
    private IconParam iconParam;

    private IconAnimPainterBinder(CandRender render, IconParam iconParam) {
      this.renderRef = new WeakReference<>(render);
      this.iconParam = iconParam;
    }

    @Override
    public StyleParam buildStyleParam(Rect bounds, Rect inBounds, FacadeState state, int index) {
      CandRender render = renderRef.get();
      return render != null ? render.prepareFacade(bounds, inBounds, iconParam, state) : null;
    }

    @Override
    public void drawLayer(Canvas canvas, Paint paint, Rect r, FacadeState state) {
      CandRender render = renderRef.get();
      if (render != null) {
        render.drawIconFacade(canvas, paint, r, iconParam, state);
      }
    }

    @Override
    public void drawLayerAt(Canvas canvas, Paint paint, Rect r, FacadeState state, int index) {
      CandRender render = renderRef.get();
      if (render != null) {
        render.drawFacade(canvas, paint, r, iconParam, state, null);
      }
    }

    @Override
    public void drawOverlay(Canvas canvas, Paint paint, Rect r, FacadeState state) {
      CandRender render = renderRef.get();
      if (render != null) {
        render.drawIconBack(canvas, paint, r, iconParam, state);
      }
    }
  }
}
