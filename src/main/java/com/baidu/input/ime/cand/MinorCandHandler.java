/*
 * Lays out, draws and scrolls a horizontal strip of candidate words that shares its bounds with an
 * input bar on its left. setCandidates sorts the incoming strings by weight and wraps each in a
 * CandWord subclass chosen by its flags and index. It lays them out left to right. draw runs
 * computeScroll, lets the bound bar draw, then paints the visible words, fading them in through an
 * offscreen bitmap when the show animation runs. Touches go either to the bar or to the words:
 * drags and flings move the shared edge between barRect and candRect together with scrollOffset,
 * and a tap on one word marks candHandler.scrollStep. The width, offset, state and dismiss
 * callbacks act only while attached is set, and words are laid out against candRect and textSize
 * as they are when setCandidates runs.
 */
package com.baidu.input.ime.cand;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.ActionLogger;
import com.baidu.StatisticsManager2;
import com.baidu.aiboard.ImeService;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.MathUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.emojis.EmojiInvertManager;
import com.baidu.input.emojis.TextSymbolManager;
import com.baidu.input.emojis.YanLxManager;
import com.baidu.input.ime.IInputBarCallback;
import com.baidu.input.ime.IInputBarSwitchListener;
import com.baidu.input.ime.IInputBarView;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.editor.popupdelegate.MoreEmojiIconDisplayDelegate;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.CandStyleParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.ime.render.util.RenderUtils;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MinorCandHandler implements IInputBarCallback, IInputBarSwitchListener {
  /**
   * Indexed by CandWord.styleType: each subclass passes its own index to the CandWord constructor,
   * and the resulting name goes to StatisticsManager2 when a word is created and when it is
   * tapped.
   */
  public static final String[] STYLE_NAMES =
      new String[] {"normal", "cloud", "yan_more", "hide", "emoji_invert"};
  /**
   * Static, so shared by every handler. Slot ANIM_IDX_LOADING holds the time of the last
   * loading-frame advance, and slot ANIM_IDX_SHOW holds the time the fade-in started.
   */
  private static long[] lastAnimTimes = new long[2];

  /**
   * Takes its width and drawing from CloudDataManager's current result rather than from
   * coreString's text, so when there is no result the word is only as wide as its padding.
   */
  class CloudCandWord extends CandWord {
    public CloudCandWord(CoreString index) {
      super(index, (byte) 1);
    }

    @Override
    public int layoutWord(Paint paint, int offsetX, Rect bkgnd, int maxWidth) {
      int right = 0;
//      其实wordSpacing在下面计算padding的时候已经减半了
      CloudOutputService result = CloudDataManager.getInstance().getResult();
      // When the result's type is 6 and YanLxManager reports a selection, the content width stays
      // 0 and drawContent draws nothing, leaving only the padded background.
      if (result != null) {
          if (result.type == 6 && YanLxManager.getInstance().isYanLxSelected())
              right = 0;
          else
              right = result.getDrawingAreaWidth(paint, bkgnd);
      }
      // Half of wordSpacing plus the per-word gap from setCandidates: wordSpacing 20 and maxWidth
      // 8 give padding 14, so the word is content plus 28 pixels wide.
      padding = (wordSpacing + maxWidth) >> 1;
      // Bounds are in strip coordinates, with x starting at offsetX and y at 0. drawWords adds
      // candRect's position and scrollOffset when it draws.
      bounds.set(offsetX, 0, offsetX + right + padding * 2, bkgnd.height());
      return bounds.right;
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint, int offsetX, int offsetY) {
      CloudOutputService result = CloudDataManager.getInstance().getResult();
      if (result != null) {
          if (result.type == 6 && YanLxManager.getInstance().isYanLxSelected())
              return;
          paint.setColor(isPressed() ? pressedTextColor : normalTextColor);
          drawRect.set(bounds);
          drawRect.left += padding;
          drawRect.right -= padding;
          drawRect.offset(offsetX, offsetY);
          // The x passed here equals drawRect.left, the padded left edge, and the baseline centres
          // the font's full top-to-bottom extent in drawRect.
          result.draw(
                  canvas,
                  offsetX + bounds.left + padding,
                  MinorCandHandler.getBaselineY(
                          paint.getFontMetricsInt(), drawRect.top, drawRect.bottom, Gravity.CENTER_VERTICAL, true),
                  drawRect,
                  paint,
                  isPressed(),
                  normalTextColor);
          // Clears any colour filter left on the shared paint so that the words drawn after this
          // one in drawWords are not tinted.
          paint.setColorFilter(null);
      }
    }
  }

  /**
   * Plain text, or pinyin with a smaller short-pinyin part when the string is a top Kp or top
   * ChChor entry.
   */
  class NormalCandWord extends CandWord {
    public NormalCandWord(CoreString index) {
      super(index, (byte) 0);
    }

    @Override
    public int layoutWord(Paint paint, int offsetX, Rect bkgnd, int maxWidth) {

      String str = coreString.value;
      int width;
      // Pinyin width is measured with the handler's own paint. setCandidates passes that same
      // paint as the argument, so both measurements use one text size.
      if (coreString.isTopKp() || coreString.isTopChChor())
        width = measurePinyinText(coreString, MinorCandHandler.this.paint, 0.5f);
      else width = (int) paint.measureText(str);
//      其实wordSpacing在下面计算padding的时候已经减半了
      padding = ((wordSpacing + maxWidth) >> 1);
      bounds.set(offsetX, 0, offsetX + width + padding * 2, bkgnd.height());
      return bounds.right;
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint, int offsetX, int offsetY) {
      paint.setColor(isPressed() ? pressedTextColor : normalTextColor);
      drawRect.set(bounds);
      drawRect.left += padding;
      drawRect.right -= padding;
      drawRect.offset(offsetX, offsetY);
      // drawRect is the bounds inset by padding on both sides, so text starts at the padded left
      // edge. drawTextInRect shrinks the text if it is wider than that.
      if (coreString.isTopKp() || coreString.isTopChChor())
        drawPinyinText(coreString, canvas, drawRect, paint, 0.5f);
      else MinorCandHandler.drawTextInRect(
              canvas, coreString.value, drawRect, paint, Gravity.LEFT | Gravity.CENTER_VERTICAL, true);
    }
  }

  /**
   * Measuring and drawing are handed to EmojiInvertManager. Unlike the other words, drawContent
   * passes the full bounds with no padding inset.
   */
  class EmojiInvertCandWord extends CandWord {
    public EmojiInvertCandWord(CoreString index) {
      super(index, (byte) 4);
    }

    @Override
    public int layoutWord(Paint paint, int offsetX, Rect bkgnd, int maxWidth) {
      int width = EmojiInvertManager.measureInvertWord(coreString, paint, bkgnd);
      padding = (wordSpacing + maxWidth) >> 1;
      bounds.set(offsetX, 0, offsetX + width + padding * 2, bkgnd.height());
      return bounds.right;
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint, int offsetX, int offsetY) {
      paint.setColor(isPressed() ? pressedTextColor : normalTextColor);
      drawRect.set(bounds);
      drawRect.offset(offsetX, offsetY);
      EmojiInvertManager.drawInvertWord(coreString, drawRect, paint, canvas);
    }
  }

  /**
   * Draws a fixed-size button through TextSymbolManager instead of text. Its colours depend on
   * whether it is pressed and whether the emoji popup is showing.
   */
  class YanMoreCandWord extends CandWord {
    public YanMoreCandWord(CoreString index) {
      super(index, (byte) 2);
    }

    @Override
    public int layoutWord(Paint paint, int offsetX, Rect bkgnd, int maxWidth) {
      // A fixed density-scaled width that does not depend on the paint or on the text.
      int width = (int) (25.714287F * Global.getDensity());
//      其实wordSpacing在下面计算padding的时候已经减半了
      padding = ((wordSpacing + maxWidth) >> 1);
      bounds.set(offsetX, 0, offsetX + width + padding * 2, bkgnd.height());
      return bounds.right;
    }

    @Override
    protected void drawContent(Canvas canvas, Paint paint, int offsetX, int offsetY) {
      boolean showEmojiFloat = isPressed() || MoreEmojiIconDisplayDelegate.isShowing();
      TextSymbolManager.YanMoreColor moreColor = getYanMoreColor(showEmojiFloat);
      // Icon source size, density-scaled, with width and height in the ratio 36:24.
      int srcHeight = (int) (24 * Global.getDensity() * 1.1428572F);
      int srcWidth = (int) (36 * Global.getDensity() * 1.1428572F);
      // This changes the stored bounds, not just drawRect, so the word's top stays 1 for later
      // draws and background fills.
      if (bounds.top == 0 && offsetY == 0) {
        bounds.top = 1;
      }
      // 高度不够时按比例缩小宽度
      if (srcHeight > bounds.height()) {
        drawRect.set(bounds.left, bounds.top,
                bounds.left + srcWidth * bounds.height() / srcHeight, bounds.bottom);
      } else {
        drawRect.set(bounds.left, bounds.top + (bounds.height() - srcHeight) / 2,
                bounds.left + srcWidth, bounds.top + (bounds.height() - srcHeight) / 2 + srcHeight);
      }
      // Moves the icon down 3 density pixels after centring.
      offsetY += (int) (3 * Global.getDensity());
      drawRect.offset(offsetX, offsetY);
      // The last argument is drawRect's height times the factor over srcHeight. It equals the
      // factor itself when the icon was not shrunk, and is smaller when it was.
      TextSymbolManager.getInstance(Global.getContext())
          .drawMoreButton(
              canvas, paint, drawRect, moreColor, showEmojiFloat, drawRect.height() * 1.1428572F / srcHeight);
    }

    /**
     * Three cases. While the emoji popup shows, a pressed button uses the delegate's default text
     * colour. Otherwise a pressed button uses yanTextColor on pressedBgColor, or on a cached
     * average skin colour. An unpressed button swaps the roles: the computed background colour
     * becomes the text colour and normalTextColor fills the background.
     */
    private TextSymbolManager.YanMoreColor getYanMoreColor(boolean pressed) {
      TextSymbolManager.YanMoreColor color = TextSymbolManager.YanMoreColor.create();

      color.textColor = normalTextColor;
      if (ServiceLocator3.getState().isDisplayEmojiPopup()) {
//        如果正在显示表情浮窗，
        if (pressed) {
//          如果按下了表情按钮，
          color.textColor = MoreEmojiIconDisplayDelegate.sDefaultTextColor; //按下的图标要使用的前景色
        }
      } else {
        if (pressed) {
          color.textColor = yanTextColor;
          if (pressedBgColor != 0) {
            color.bgColor = pressedBgColor;
          } else {
            // 取皮肤背景的平均色，只计算一次
            if (facadeStyle != null && cachedBgColor < 0) {
              cachedBgColor = facadeStyle.getAverageColor();
            }

            // An average of 0 falls back to pressedTextColor masked with 0xC4ffffff, which keeps
            // its colour bits under a changed alpha, and the text then uses pressedTextColor
            // itself.
            if (cachedBgColor == 0) {
              cachedBgColor = pressedTextColor & 0xC4ffffff;
              color.textColor = pressedTextColor;
            }
            color.bgColor = cachedBgColor;
          }
        } else {
          color.textColor = ThemeColors.computeBgColor();
          color.bgColor = normalTextColor;
        }
      }
      return color;
    }
  }

  /**
   * Takes no width (layout returns offsetX unchanged) and draws nothing. It still occupies a slot
   * in words, so its index stays in line with the sorted candidate list.
   */
  class HideCandWord extends CandWord {
    public HideCandWord(CoreString index) {
      super(index, (byte) 3);
    }

    @Override
    public int layoutWord(Paint paint, int offsetX, Rect bkgnd, int maxWidth) {
      return offsetX;
    }

    @Override
    public void drawWord(Canvas canvas, Paint paint, int offsetX, int offsetY) {	}

    @Override
    protected void drawContent(Canvas canvas, Paint paint, int offsetX, int offsetY) { }
  }

  /**
   * Base for every strip entry. bounds holds the layout in strip coordinates, drawRect is a
   * scratch rect rebuilt on each draw, and bit 0 of flag records the pressed state.
   */
  abstract class CandWord {
    protected CoreString coreString;
    protected Rect bounds;
    protected int padding;
    protected Rect drawRect;
    protected byte styleType = -1;

//  bit 0:    pressed

    protected String getStyleName() {
      // An out-of-range styleType yields "" instead of throwing.
      return styleType > -1 && styleType < STYLE_NAMES.length ? STYLE_NAMES[styleType] : "";
    }

    protected int flag;

    public CandWord(CoreString index, byte t) {
      this.bounds = new Rect();
      this.drawRect = new Rect();
      this.coreString = index;
      styleType = t;
    }

    public boolean isPressed() {
      return ((flag & 1) == 1) ? true : false;
    }

    public void setPressed(boolean pressed) {
      if (pressed) flag |= 1;
      else flag &= ~1;
    }

    /**
     * Only x is compared, inclusive at both edges, and y is ignored. Where two words share an
     * edge, indexAt returns the earlier one.
     */
    public boolean contains(int x, int y) {
      return x <= bounds.right && x >= bounds.left;
    }

    /**
     * Returns the word's right edge, which setCandidates feeds back in as the next word's offsetX.
     */
    public final int layout(Paint paint, int offsetX, Rect bkgnd, int maxWidth) {
      return layoutWord(paint, offsetX, bkgnd, maxWidth);
    }

    public void drawWord(Canvas canvas, Paint paint, int offsetX, int offsetY) {
      drawBackground(canvas, paint, offsetX, offsetY);
      drawContent(canvas, paint, offsetX, offsetY);
    }

    /**
     * Draws the facade's NORMAL state and then, if pressed, a pressed overlay. The overlay is
     * skipped when coreString has flag 128 (the flag that makes createWord choose
     * YanMoreCandWord), or for a cloud word whose result type is 7. With pressedBgColor 0 the
     * facade's PRESSED state is drawn, and otherwise a solid rectangle.
     */
    protected void drawBackground(Canvas canvas, Paint paint, int offsetX, int offsetY) {
      if (facadeStyle != null) {
        drawRect.set(bounds);
        drawRect.offset(offsetX, offsetY);
        facadeStyle.drawState(
            canvas, paint, drawRect, FacadeState.NORMAL, KeymapLoader.themeType != 0 ? (byte) 1 : 0);

        if (isPressed()) {
          boolean do_draw = !coreString.hasFlag((short) 128);
          CloudOutputService result = CloudDataManager.getInstance().getResult();
          if (do_draw
              && !(styleType == 1
                  && result != null
                  && result.type == 7)) {
            if (pressedBgColor == 0)
              facadeStyle.drawState(canvas, paint, drawRect, FacadeState.PRESSED, (byte) 0);
            else {
              paint.setColor(pressedBgColor);
              canvas.drawRect(drawRect, paint);
            }
          }
        }
      }
    }

    public abstract int layoutWord(Paint paint, int offsetX, Rect bkgnd, int maxWidth);

    protected abstract void drawContent(Canvas canvas, Paint paint, int offsetX, int offsetY);
  }

  /**
   * The calls this handler makes on the input bar it shares bounds with. It receives rectangles,
   * the maximum width, the params and the touch events, and calls back through IInputBarCallback.
   */
  public interface IInputBarOnCand {
    void setMaxWidth(int maxWidth);
    void setBarRect(Rect rect);
    void setCallback(IInputBarCallback callback);
    void setInputBounds(Rect inputBounds);

    void requestLayout();

    void draw(Canvas canvas, Rect clip, int scrollOffset);
    boolean onTouchEvent(MotionEvent event);

    void updateParams(CandParam candParam, int textSize, int drawColor, int downColor);
  }

  public static final class MockInputBar implements IInputBarOnCand {
    private static volatile MockInputBar instance;

    private MockInputBar() {
    }

    public static MockInputBar getInstance() {
      if (instance == null) {
        synchronized (MockInputBar.class) {
          if (instance == null) {
            instance = new MockInputBar();
          }
        }
      }

      return instance;
    }

    @Override
    public void setCallback(IInputBarCallback callback) {

    }

    @Override
    public void updateParams(CandParam candParam, int textSize, int drawColor, int downColor) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      return true;
    }

    @Override
    public void setInputBounds(Rect inputBounds) {

    }

    @Override
    public void setBarRect(Rect rect) {

    }

    @Override
    public void requestLayout() {

    }

    @Override
    public void draw(Canvas canvas, Rect clip, int scrollOffset) {

    }

    @Override
    public void setMaxWidth(int maxWidth) {

    }
  }

  private VelocityTracker mVelocityTracker;
  private int mTouchSlop;
  private int mMinimumVelocity;
  private int mMaximumVelocity;
  private int mFlingDistance;
  private Scroller mScroller;
  private CandHandler candHandler;
  private InputEventHandler inputEventHandler;
  private IInputBarOnCand inputBar;
  private StyleParam facadeStyle;
  private CandParam candParam;
  private Paint paint;
  private boolean mIsBeingDragged;
  private Canvas offscreenCanvas;
  private Bitmap offscreenBitmap;
  /**
   * Whole area of the handler. barRect sits at its left edge and candRect fills the rest, and
   * setVisibleWidth moves the edge they share.
   */
  private Rect bounds;
  private Rect candRect;
  private Rect barRect;
  private int textSize;
  private int wordGapBase;
  private int wordSpacing;
  private int normalTextColor;
  private int pressedTextColor;
  private int backgroundColor;
  private int yanTextColor;
  private int barTextColor;
  private int pressedBgColor;
  private byte scrollState = SCROLL_NONE;
  private int downX;
  private int animFrame = 0;
  /**
   * One third of bounds' width. Outside modes 1 and 2 and association mode, the bar's width is
   * capped to this.
   */
  private int maxBarWidth;
  private int cachedBgColor = -1;

  private List<CandWord> words;

  /**
   * The last width the bar asked for through onWidthChanged, which is also the upper scroll limit
   * relative to bounds.left.
   */
  private int visibleWidth;
  /**
   * Right edge of the last laid-out word, that is, the total width of the strip content.
   */
  private int totalWordWidth;
  /**
   * Horizontal shift added to candRect.left when drawing and hit-testing words. It is negative
   * once the bar has collapsed and the words keep moving left, and positive past the right edge.
   */
  private int scrollOffset;

  private boolean attached = false;
  private byte animMode = ANIM_NONE;
  private byte lastScaleMode;

  private int lastTouchX;
  private int lastTouchY;
  private byte touchTarget = TOUCH_TARGET_NONE;
  /**
   * Index into words of the word under the last ACTION_DOWN, or -1 after reset.
   */
  private int pressedIndex;

  private static final byte TOUCH_TARGET_NONE = 0;
  private static final byte TOUCH_TARGET_BAR = 1;
  private static final byte TOUCH_TARGET_CAND = 2;
  private static final byte ANIM_NONE = 0;
  private static final byte ANIM_LOADING = 1;
  private static final byte ANIM_SHOW = 2;
  private static final byte SCROLL_NONE = 0;
  private static final byte SCROLL_DRAGGING = 1;
  private static final byte SCROLL_FLINGING = 2;
  private static final byte ANIM_IDX_LOADING = 0;
  private static final byte ANIM_IDX_SHOW = 1;

  /**
   * Builds the scratch objects and derives the drag and fling thresholds from ViewConfiguration
   * and density, all scaled by the same factor. It starts with MockInputBar until a real bar is
   * bound.
   */
  public MinorCandHandler(CandHandler candHandler) {
    this.candHandler = candHandler;
    this.inputEventHandler = CandHandler.inputEventHandler;

    this.offscreenCanvas = new Canvas();
    this.paint = new ImeBasePaint();
    paint.setAntiAlias(true);
    this.bounds = new Rect();
    this.barRect = new Rect();
    this.candRect = new Rect();
    this.words = new ArrayList<CandWord>();

    ImeService is = Global.imeService;
    final ViewConfiguration configuration = ViewConfiguration.get(is);

    mTouchSlop = (int) (configuration.getScaledPagingTouchSlop() * 0.71428573F);
    mMinimumVelocity =
        (int) (400.0F * Global.getDensity()
            * 0.71428573F);
    mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    mFlingDistance = (int) (25.0F * Global.getDensity() * 0.71428573F);

    mScroller = new Scroller(is);

    this.inputBar = MockInputBar.getInstance();
  }

  /**
   * Binds the mock bar while the sug bar is showing. Otherwise it asks inputEventHandler to switch
   * to the type 1 bar and binds what that returns.
   */
  public void syncInputBar() {
    bindInputBar(inputEventHandler.sugBarView != null && inputEventHandler.sugBarView.isShowing()
            ? MockInputBar.getInstance() : (IInputBarOnCand) inputEventHandler.switchInputBarView((byte) 1));
  }

  /**
   * Records the current mode so that applyScaleIfChanged can detect later changes, and sets the
   * global scale: one factor for mode 2 and another for every other mode.
   */
  private void bindInputBar(IInputBarOnCand v) {
    this.inputBar = v;
    lastScaleMode = inputEventHandler.getInputBarState().getMode();
    float scaleFactor = inputEventHandler.getInputBarState().getMode()
            == 2
            ? 1.1428572F : 0.71428573F;
    ServiceLocator3.getState().setScale(scaleFactor);
  }

  /**
   * Returns early, keeping the earlier values, when candParam, its loader or the style param is
   * null. The text size is the style's size scaled so the text fits in candParam's bounds height
   * minus margins[1] and margins[3], capped at 0.75. For example, height 100, margins 10 and 10,
   * screen factor 1 and textHeight 50 give (80*0.714)/50 ≈ 1.14, which is capped to 0.75.
   */
  public void applyParams(CandParam candParam, ThemeLoader loader, byte themeType) {
    this.candParam = candParam;
    if (this.candParam == null) return;

    if (candParam.loader != null) {
      CandStyleParam pstyle = this.candParam.loader.getStyleParam();
      if (pstyle == null) return;

      wordGapBase = (int) (pstyle.rowHeight * 0.71428573F);

      short fStyle = pstyle.imageId;
      StyleParam f = KeymapLoader.rootCss.getStyle(fStyle);

      if (f != null) {
        paint.setTextSize(f.textSize);
        FontMetricsInt fmetrics = paint.getFontMetricsInt();
        // Measured while the paint still has the style's full text size, so the ratio below
        // compares unscaled text to the available height.
        int textHeight = getTextHeight(fmetrics, true);
        int[] margins = candParam.loader.getStyleParam().margins;
        float fScreenFactor = ServiceLocator3.getState().getScreenFactor();
        float scale = Math.min(0.75f,
                (1.f * (candParam.bounds.height() -
                        margins[1] * fScreenFactor - margins[3] * fScreenFactor)
                        * 0.71428573F) / textHeight);
        textSize = (int) (f.textSize * scale);
      }

      applyThemeColors(candParam, loader, themeType);
      paint.setTextSize(textSize);
      paint.setTextAlign(Align.LEFT);
      paint.setStyle(Style.FILL);

      inputBar.setCallback(this);

      inputBar.updateParams(
              this.candParam, textSize, normalTextColor, barTextColor);
    }
  }

  /**
   * Colours come from the loader's key colours, converted for night mode, when themeType is above
   * 1 and the loader has flag 1. Otherwise they come from CSS styles found by the ids in imageId,
   * styleId, spacingY and spacingX, and a missing style falls back to 0 or to an earlier colour.
   * Both paths end by setting wordSpacing and facadeStyle.
   */
  private void applyThemeColors(CandParam candParam, ThemeLoader loader, byte themeType) {
    if (themeType > 1 && loader.hasFlag(1)) {
      pressedTextColor = loader.lowKeyColor;
      normalTextColor = loader.midKeyColor;
      backgroundColor = loader.topKeyColor;
      yanTextColor = pressedTextColor;
      barTextColor = loader.keyHighlightColor;
      pressedBgColor = backgroundColor;
      if (ImePref.nightMode) {
        pressedTextColor = GraphicsLibrary.changeToNightMode(pressedTextColor);
        normalTextColor = GraphicsLibrary.changeToNightMode(normalTextColor);
        backgroundColor = GraphicsLibrary.changeToNightMode(backgroundColor);
        yanTextColor = GraphicsLibrary.changeToNightMode(yanTextColor);
        barTextColor = GraphicsLibrary.changeToNightMode(barTextColor);
        pressedBgColor = GraphicsLibrary.changeToNightMode(pressedBgColor);
      }
    } else {
      short style = candParam.loader.getStyleParam().imageId;
      StyleParam f = KeymapLoader.rootCss.getStyle(style);
      if (f == null) pressedTextColor = normalTextColor = 0;
      else {
        pressedTextColor = f.pressedColor;
        normalTextColor = f.normalColor;
      }

      style = candParam.loader.getStyleParam().styleId;
      f = KeymapLoader.rootCss.getStyle(style);
      if (f == null) backgroundColor = 0;
      else backgroundColor = f.pressedColor;

      style = candParam.loader.getStyleParam().spacingY;
      f = KeymapLoader.rootCss.getStyle(style);
      if (f == null) {
        yanTextColor = pressedTextColor;
        barTextColor = normalTextColor;
      } else {
        yanTextColor = f.pressedColor;
        barTextColor = f.normalColor;
      }

      style = candParam.loader.getStyleParam().spacingX;
      f = KeymapLoader.rootCss.getStyle(style);
      if (f == null) {
        pressedBgColor = backgroundColor;
      } else {
        pressedBgColor = f.pressedColor;
      }
    }

    wordSpacing = (int) (candParam.loader.getStyleParam().candWidth * 0.71428573F);
    facadeStyle = KeymapLoader.rootCss.getStyle(candParam.loader.getStyleParam().fontSize);
  }

  /**
   * Falls back to the mock bar and frees the offscreen bitmap.
   */
  public void release() {
    this.inputBar = MockInputBar.getInstance();
    destroyDrawingCache();
  }

  // 正在惯性滚动或播放动画
  public boolean isAnimating() {
    return scrollState == SCROLL_FLINGING || animMode != ANIM_NONE;
  }

  public int getPressedIndex() {
    return pressedIndex;
  }

  public CoreString getCandString(int index) {
    CandWord word = getWord(index);
    return word == null ? null : word.coreString;
  }

  /**
   * Collapses barRect to zero width at the left edge and gives candRect the whole area, for
   * example maxBarWidth 240 for a width of 720. The bitmap is dropped because its size follows
   * bounds.
   */
  public void setBounds(int l, int t, int r, int b) {
    bounds.set(l, t, r, b);

    maxBarWidth = (int) (bounds.width() * 1f / 3f);
    barRect.set(bounds.left, bounds.top, bounds.left, bounds.bottom);
    candRect.set(barRect.right, bounds.top, bounds.right, bounds.bottom);

    inputBar.setMaxWidth(maxBarWidth);
    inputBar.setInputBounds(bounds);
    inputBar.requestLayout();

    destroyDrawingCache();
  }

  /**
   * Adds offset to the current vertical position rather than setting it, so two calls with 10 move
   * everything down 20.
   */
  public void setOffset(int offset) {
    bounds.top += offset;
    bounds.bottom += offset;

    this.barRect.top += offset;
    this.barRect.bottom += offset;

    this.candRect.top += offset;
    this.candRect.bottom += offset;

    this.inputBar.setBarRect(barRect);
    this.inputBar.setInputBounds(bounds);
    this.inputBar.requestLayout();
    destroyDrawingCache();
  }

  /**
   * computeScroll runs before anything is painted so that a fling step moves the bar edge and
   * scrollOffset that the bar and the words then use.
   */
  public void draw(Canvas canvas, Rect clip) {

    RenderUtils.fillBackground(canvas, clip, this.bounds);

    this.computeScroll();

    canvas.save();
    inputBar.draw(canvas, clip, scrollOffset);
    drawWords(canvas, clip);
    canvas.restore();
  }

  /**
   * Created lazily at bounds' size and cleared on every call. setBounds, setOffset, release and
   * setAnimMode drop it so it is rebuilt at the current size.
   */
  private Canvas getOffscreenCanvas() {
    if (offscreenBitmap == null) {
      offscreenBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Config.ARGB_8888);
    }
    offscreenBitmap.eraseColor(0);
    offscreenCanvas.setBitmap(offscreenBitmap);
    return offscreenCanvas;
  }

  private void destroyDrawingCache() {
    if (offscreenBitmap != null) {
      offscreenBitmap.recycle();
      offscreenBitmap = null;
    }
  }

  /**
   * w is measured from bounds.left. An unchanged width skips the update and the redraw.
   */
  private void setVisibleWidth(int w) {
    if (w == barRect.width()) return;

    barRect.right = bounds.left + w;
    candRect.left = barRect.right;
    inputBar.setBarRect(barRect);
    invalidate();
  }

  private void invalidate() {
    final ImeService ims = Global.imeService;
    ims.candidateView.invalidate(bounds);
  }

  @Override
  public void onInvalidateRect(Rect r) {
    if (!attached) return;
    if (r == null) r = bounds;
    final ImeService ims = Global.imeService;
    ims.candidateView.invalidate(r);
  }

  /**
   * Same steps as onHideInputBar: stop any scroll, collapse the bar to width 0 with no offset, and
   * detach.
   */
  @Override
  public void onDismiss() {
    if (!attached) return;
    if (scrollState != SCROLL_NONE) {
      mScroller.forceFinished(true);
    }
    scrollOffset = visibleWidth = 0;
    setVisibleWidth(visibleWidth);
    attached = false;
  }

  @Override
  public void onHideInputBar() {
    if (!attached) return;

    if (scrollState != SCROLL_NONE) {
      mScroller.forceFinished(true);
    }
    scrollOffset = visibleWidth = 0;
    setVisibleWidth(visibleWidth);
    attached = false;
  }

  @Override
  public void onShowInputBar() {
    // Only marks the handler attached. The bar's width arrives later through onWidthChanged.
    if (attached) return;

    if (scrollState != SCROLL_NONE) {
      mScroller.forceFinished(true);
    }
    attached = true;
  }

  @Override
  public void onInputBarStateChange(byte state) {

    if (!attached) {
      return;
    }

    applyScaleIfChanged();

    if (scrollState != SCROLL_NONE) {
      mScroller.forceFinished(true);
    }

    // In mode 2 the bar takes the full width and the words are not shown.
    if (state == 2) {
      scrollOffset = 0;
      setVisibleWidth(bounds.width());
    }
  }

  @Override
  public void onWidthChanged(int newWidth, int maxWidth) {

    if (!attached) return;
    if (newWidth < 0 || maxWidth < 0) return;

    // Stored even while scrolling, because getMaxScrollX reads it, but during a scroll the
    // rectangles are not changed here.
    visibleWidth = newWidth;

    if (scrollState != SCROLL_NONE) return;

    // Association (candidate mode 3) uses the requested width unclamped.
    if (inputEventHandler.inputStat.candMode == 3)
      setVisibleWidth(newWidth);
    else {
      // Mode 1 clamps to bounds' width, mode 2 uses the full width, and any other mode clamps to
      // maxBarWidth. For bounds 720, maxBarWidth 240 and newWidth 300, mode 1 gives 300 and the
      // default gives 240.
      int newVisibleWidth = 0;
      byte state = inputEventHandler.getInputBarState().getMode();
      switch (state) {
        case 1:
          newVisibleWidth = Math.min(bounds.width(), newWidth);
          break;
        case 2:
          scrollOffset = 0;
          newVisibleWidth = bounds.width();
          break;
        default:
          scrollOffset = 0;
          newVisibleWidth = Math.min(maxBarWidth, newWidth);
          break;
      }
      setVisibleWidth(newVisibleWidth);
    }
  }

  @Override
  public void onOffsetChanged(int newOffset, int newWidth) {
    // An offset equal to the current one changes nothing and needs no redraw.
    if (!attached || newOffset == scrollOffset) return;

    if (scrollState != SCROLL_NONE) {
      mScroller.forceFinished(true);
    }

    scrollOffset = newOffset;

    invalidate();
  }

  @Override
  public void onInputBarSwitched(IInputBarView old, IInputBarView newView) {
    // Only a type 1 view is bound. The current rectangles, maximum width, callback and params are
    // then pushed to it, and any other type reverts to the mock bar.
    if (newView.getType() == 1) {
      bindInputBar((IInputBarOnCand) newView);

      inputBar.setBarRect(barRect);
      inputBar.setMaxWidth(maxBarWidth);
      inputBar.setInputBounds(bounds);
      inputBar.requestLayout();
      inputBar.setCallback(this);
      inputBar.updateParams(
              this.candParam, textSize, normalTextColor, barTextColor);
    } else {
      this.inputBar = MockInputBar.getInstance();
    }
  }

  /**
   * Only switching into or out of mode 2 changes the scale. That drops the key maps, unloads every
   * keymap index from the highest down to 1 (index 0 is kept), resets the system state and
   * relayouts the candidate view. lastScaleMode is updated on any change.
   */
  private void applyScaleIfChanged() {
    byte newState = inputEventHandler.getInputBarState().getMode();
    if (lastScaleMode != newState) {
      if (newState == 2
          || lastScaleMode == 2) {
        float scale =
            newState == 2
                ? 1.1428572F
                : 0.71428573F;
        ServiceLocator3.getState().setScale(scale);
        Global.imeService.cleanKeyMaps(false);
        for (int i = KeymapLoader.getKeyCount() - 1; i > 0; i--) {
          KeymapLoaderWrapper.unloadKeymap((byte) i);
        }
        Global.imeService.resetSysState();
        Global.imeService.candidateView.requestLayout();
      }

      this.lastScaleMode = newState;
    }
  }

  // 候选框显示且candRect非空时才绘制；加载动画状态下只绘制加载动画。
  private void drawWords(Canvas canvas, Rect clip) {
    if (inputEventHandler.getCandState().isShowingCandidates()) {
      if (candRect.isEmpty()) return;

      RenderUtils.fillBackground(canvas, clip, candRect);

      if (animMode == ANIM_LOADING && Global.keyboardType != 0)
        drawLoadingAnimation(canvas);
      else {
        // Words are positioned at candRect.left plus scrollOffset. The loop skips words that end
        // left of the clip and stops at the first word that starts past the right edge, which
        // depends on the words being in increasing x order.
        int offsetX = candRect.left + scrollOffset;
        int offsetY = candRect.top;

        int clipLeft = bounds.left;
        int clipRight = bounds.right;
        Canvas drawer = canvas;

        boolean clipped = false;
        float pa = 0.0f;
        if (animMode == ANIM_SHOW && Global.keyboardType != 0) {
          long now = System.currentTimeMillis();
          // Fade progress over 200 ms: 100 ms after the start gives 0.5. At 200 ms or later it
          // reaches 1, the show mode ends and the words are drawn straight onto the canvas.
          pa = Math.min((now - lastAnimTimes[ANIM_IDX_SHOW]) / 200.0f, 1);
          clipped = pa != 1;
          if (!clipped) {
            setAnimMode(ANIM_NONE);
          }
        }
        // 淡入动画期间先画到离屏位图，再按透明度贴回
        if (clipped) {
          // The offscreen bitmap covers only bounds, so coordinates and clip limits move to its
          // origin.
          drawer = getOffscreenCanvas();
          offsetX -= bounds.left;
          offsetY -= bounds.top;
          clipLeft = 0;
          clipRight = bounds.width();
        }

        int count = words.size();
        for (int i = 0; i < count; i++) {
          CandWord word = words.get(i);
          if (word == null) continue;
          if (word.bounds.right + offsetX < clipLeft) continue;
          if (word.bounds.left + offsetX > clipRight) break;
          // Reset for each word because drawTextInRect and the pinyin drawing change the paint's
          // size and alignment.
          paint.setTextSize(textSize);
          paint.setTextAlign(Align.LEFT);
          word.drawWord(drawer, paint, offsetX, offsetY);
        }

        if (clipped) {
          drawer.save();

          final int alpha = paint.getAlpha();
          // Alpha follows the progress, so 0.5 gives 127. The paint's original alpha is restored
          // afterwards.
          int da = (int) (255 * pa);
          paint.setAlpha(da);

          canvas.drawBitmap(offscreenBitmap, null, bounds, paint);

          paint.setAlpha(alpha);
        }
      }
    }
  }

  /**
   * Cycles through CandHandler.MENU_PAGE_FLAGS, advancing at most one frame per draw and only
   * after 95 ms. A frame value of 0 draws nothing, 1 draws the bitmap at alpha 102, and above 1
   * adds a second copy at alpha 170, shifted by the bitmap width minus screenScale.
   */
  private void drawLoadingAnimation(Canvas canvas) {
    int loadingLeft = candRect.left;
    if (animFrame >= CandHandler.MENU_PAGE_FLAGS.length) animFrame = 0;
    byte loadingMode = CandHandler.MENU_PAGE_FLAGS[animFrame];
    long now = System.currentTimeMillis();
    if (now - lastAnimTimes[ANIM_IDX_LOADING] >= 95) {
      lastAnimTimes[ANIM_IDX_LOADING] = now;
      animFrame++;
    }
    if (loadingMode > 0) {
      Bitmap bmp = KeymapLoader.getBitmap((byte) 1);
      if (bmp != null) {
        int y = candRect.centerY() - (bmp.getHeight() >> 1);
        int x = loadingLeft + CandHandler.MENU_PADDING;
        paint.setColor(normalTextColor);
        paint.setAlpha(102);
        int d = (int) Global.screenScale;
        canvas.drawBitmap(bmp, x, y, paint);
        if (loadingMode > 1) {
          x += bmp.getWidth() - d;
          paint.setColor(normalTextColor);
          paint.setAlpha(170);
          canvas.drawBitmap(bmp, x, y, paint);
        }
      }
    }
  }

  /**
   * The scroller works in absolute x (candRect.left plus scrollOffset), so the difference from the
   * current position goes through scrollByDelta and gets the same clamping as a drag. A finished
   * scroller sets scrollState back to SCROLL_NONE, which is how a fling ends.
   */
  private void computeScroll() {
    if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
      int x = mScroller.getCurrX();
      int left = candRect.left;
      int diff = x - left - scrollOffset;

      if (diff != 0) scrollByDelta(diff);
    } else {
      scrollState = SCROLL_NONE;
    }
  }

  /**
   * Returns false when no candidates are showing or a down lands outside bounds. In mode 2 every
   * event goes to the bar. Otherwise the first event after a down fixes the target: bar touches
   * are forwarded to the bar and still pass through the drag logic below.
   */
  public boolean onTouchEvent(MotionEvent event) {
    if (!inputEventHandler.getCandState().isShowingCandidates()) return false;

    final int x = (int) event.getX();
    final int y = (int) event.getY();
    final int action = event.getAction();

    if (action == MotionEvent.ACTION_DOWN) {
      if (!bounds.contains(x, y)) return false;
      touchTarget = TOUCH_TARGET_NONE;
    }
    if (2 == inputEventHandler.getInputBarState().getMode()) {
      return inputBar.onTouchEvent(event);
    } else {
      if (touchTarget == TOUCH_TARGET_NONE) {
        if (barRect.contains(x, y)) {
          touchTarget = TOUCH_TARGET_BAR;
        } else {
          touchTarget = TOUCH_TARGET_CAND;
        }
      }
      if (touchTarget == TOUCH_TARGET_BAR) {
        inputBar.onTouchEvent(event);
      }

      if (this.mVelocityTracker == null) {
        this.mVelocityTracker = VelocityTracker.obtain();
      }
      this.mVelocityTracker.addMovement(event);

      switch (action) {
        case MotionEvent.ACTION_DOWN:
          scrollState = SCROLL_NONE;
          mIsBeingDragged = false;
          downX = x;
          mScroller.forceFinished(true);
          updatePressedIndex(x, y);
          if (pressedIndex >= 0
              && pressedIndex < words.size()) {
            CandWord word = words.get(pressedIndex);
            if (word != null) word.setPressed(true);
          }
          break;
        case MotionEvent.ACTION_MOVE:
          if (!mIsBeingDragged) {
            final int dx = Math.abs(x - downX);
            // The vertical step is taken from the previous event, while the horizontal distance is
            // taken from the down point.
            final int dy = Math.abs(y - lastTouchY);

            // A drag starts only when the horizontal distance from the down point exceeds the slop
            // and outweighs the vertical step.
            if (dx > mTouchSlop && dx > dy) {
              mIsBeingDragged = true;

              scrollState = SCROLL_DRAGGING;
              // Once dragging, the bar gets a synthetic cancel and stops receiving the gesture,
              // and the pressed highlight is cleared.
              cancelInputBarPress(event);
              clearPressedWord();
            }
          }
          if (mIsBeingDragged) {
            // Moves by the change since the previous event, not since the down.
            scrollByDelta(x - lastTouchX);
          }
          break;
        case MotionEvent.ACTION_UP:
          if (mIsBeingDragged) {
            final VelocityTracker velocityTracker = this.mVelocityTracker;
            velocityTracker.computeCurrentVelocity(1000, this.mMaximumVelocity);
            final int initialVelocityX = (int) velocityTracker.getXVelocity();

            // A fling needs both a speed above mMinimumVelocity and a total travel from the down
            // point above mFlingDistance. Its range is the same absolute limits that scrollByDelta
            // clamps to.
            if ((Math.abs(initialVelocityX) > this.mMinimumVelocity)
                && Math.abs(x - downX) > this.mFlingDistance) {
              scrollState = SCROLL_FLINGING;
              final int left = candRect.left;
              final int curX = scrollOffset + left;
              final int minX = getMinScrollX();
              final int maxX = getMaxScrollX();
              mScroller.fling(curX, 0, initialVelocityX, 0, minX, maxX, 0, 0);
            } else {
              this.mScroller.forceFinished(true);
              scrollState = SCROLL_NONE;
            }
          } else {
            // A tap counts only when the up lands on the word that was pressed at the down. It
            // combines bit value 2 into candHandler.scrollStep and logs 300 for a styleType 2 word
            // and 296 for every tapped word. A miss clears the press through reset.
            if (pressedIndex >= 0
                && pressedIndex < words.size()
                && pressedIndex == indexAt(x, y)) {
              candHandler.scrollStep =
                  MathUtils.or(this.candHandler.scrollStep,
                      (byte) 2);
              CandWord word = getWord(pressedIndex);
              if (word != null) {
                if (2 == word.styleType)
                  ActionLogger.getInstance()
                      .addCount(300);
                ActionLogger.getInstance()
                    .addCount(296);
                StatisticsManager2.getInstance().addEvent(50081, word.getStyleName());
              }
            } else {
              reset();
            }
          }
          // The highlight is cleared, but after a tap pressedIndex is kept, so getPressedIndex
          // still reports the tapped word.
          clearPressedWord();
          //无论是否是滑动操作，释放的时候要回到初始状态。
          endDrag();
          break;
        case MotionEvent.ACTION_CANCEL:
          mScroller.forceFinished(true);
          scrollState = SCROLL_NONE;
          endDrag();
          reset();
          break;
      }

      // Saved after processing so the next move computes its delta and vertical step from this
      // event.
      lastTouchX = x;
      lastTouchY = y;
      return true;
    }
  }

  /**
   * Undoes a tap: removes the highlight, removes bit value 2 from scrollStep through
   * MathUtils.andNot and forgets the pressed index.
   */
  public void reset() {
    clearPressedWord();
    candHandler.scrollStep =
        MathUtils.andNot(this.candHandler.scrollStep,
            (byte) 2);
    pressedIndex = -1;
  }

  public byte getAnimMode() {
    return animMode;
  }

  /**
   * Does nothing for an unchanged mode. Loading sets its timestamp to 0 so the first draw advances
   * a frame at once, and show records its start time. Any change drops the offscreen bitmap.
   */
  public void setAnimMode(byte mode) {
    if (animMode != mode) {
      animMode = mode;

      switch (animMode) {
        case ANIM_LOADING:
          lastAnimTimes[ANIM_IDX_LOADING] = 0;
          break;
        case ANIM_SHOW:
          animFrame = 0;
          lastAnimTimes[ANIM_IDX_SHOW] = System.currentTimeMillis();
          break;
        default:
          animFrame = 0;
      }
      destroyDrawingCache();
    }
  }

  /**
   * Sorts the caller's list in place by ascending mWeight and stops at the first null or
   * unavailable entry. The i-th word gets an extra gap of wordGapBase >> i, so with base 16 the
   * gaps run 16, 8, 4, 2, 1 and then 0. An empty or null input leaves the strip empty and
   * totalWordWidth at 0.
   */
  public void setCandidates(List<CoreString> cands) {
    int leftOffset = 0;
    List<CandWord> words = null;

    if (cands != null && !cands.isEmpty()) {

      Collections.sort(cands, new Comparator() {

        @Override
        public int compare(Object first, Object second) {
          return compareWeight((CoreString) first, (CoreString) second);
        }

        public int compareWeight(CoreString cs0, CoreString cs1) {
          return cs0.mWeight == cs1.mWeight ? 0 : cs0.mWeight > cs1.mWeight ? 1 : -1;
        }
      });
      int count = cands.size();

      words = new ArrayList<CandWord>();
      for (int i = 0; i < count; i++) {
        CoreString cand = cands.get(i);
        if (cand == null) break;
        if (!cand.isAvailable()) break;

        CandWord word = createWord(cand);
        if (word == null) continue;

        paint.setTextSize(textSize);
        paint.setTextAlign(Align.LEFT);
        leftOffset = word.layout(paint, leftOffset, candRect, wordGapBase >> i);
        words.add(word);
        StatisticsManager2.getInstance().addEvent(50082, word.getStyleName());
      }
    }
    totalWordWidth = leftOffset;
    this.words.clear();
    if (words != null && !words.isEmpty()) {
      // The new list replaces the field, so words from earlier calls are not kept.
      this.words = words;
    }
    invalidate();
  }

  /**
   * Checks run in order, so a hidden string is hidden even when it also has flag 128 or 512, and
   * index -28 or -18 takes precedence over flag 512.
   */
  private CandWord createWord(CoreString cs) {
    if (!cs.isVisible()) return new HideCandWord(cs);
    if (cs.hasFlag((short) 128))
      return new YanMoreCandWord(cs);
    if ((-28 == cs.index) || (-18 == cs.index))
      return new CloudCandWord(cs);
    if (cs.hasFlag((short) 512))
      return new EmojiInvertCandWord(cs);
    return new NormalCandWord(cs);
  }

  /**
   * Sends the bar a cancelling copy of the current event, with its source set on newer SDKs, and
   * recycles the copy. Only a bar-targeted gesture is cancelled, and its target becomes the words.
   */
  private void cancelInputBarPress(MotionEvent event) {
    if (touchTarget == TOUCH_TARGET_BAR) {
      touchTarget = TOUCH_TARGET_CAND;

      MotionEvent e = MotionEvent.obtain(event);
      e.setAction(MotionEvent.ACTION_CANCEL);
      if (RomUtil.isSdkAtLeast12()) {
        e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
      }
      inputBar.onTouchEvent(e);
      e.recycle();
    }
  }

  private CandWord getWord(int index) {
    return words != null && index >= 0 && index < words.size() ? words.get(index) : null;
  }

  /**
   * Converts the point into strip coordinates and returns the first word whose x range contains
   * it, or -1.
   */
  private int indexAt(int x, int y) {
    int offsetX = candRect.left + scrollOffset;
    int offsetY = candRect.top;

    x -= offsetX;
    y -= offsetY;

    int count = words.size();
    for (int i = 0; i < count; i++) {
      CandWord word = words.get(i);
      if (word != null && word.contains(x, y)) {
        return i;
      }
    }

    return -1;
  }

  private void updatePressedIndex(int x, int y) {
    if (inputEventHandler.getCandState().isShowingCandidates()) pressedIndex = indexAt(x, y);
  }

  private void clearPressedWord() {
    if (pressedIndex >= 0 && pressedIndex < words.size()) {
      CandWord word = words.get(pressedIndex);
      if (word != null) word.setPressed(false);
    }
  }

  /**
   * Lowest absolute x for the strip start: either far enough left to show the last word at the
   * right edge, or the bar's capped width, whichever is smaller. For bounds 0..720, totalWordWidth
   * 1000, visibleWidth 300 and maxBarWidth 240 this is min(-280, 240) = -280.
   */
  private int getMinScrollX() {
    return Math.min(bounds.right - totalWordWidth, bounds.left + Math.min(visibleWidth, maxBarWidth));
  }

  private int getMaxScrollX() {
    return bounds.left + visibleWidth;
  }

  /**
   * After clamping, the new strip start decides the layout. Inside bounds it becomes the bar width
   * with offset 0 (150 gives a bar 150 wide). Left of bounds the bar collapses and the offset is
   * negative (-100 gives -100). Right of bounds the bar takes the full width and the offset is
   * positive.
   */
  private void scrollByDelta(int dx) {
    int newX = candRect.left + scrollOffset + dx;
    int l = bounds.left;
    int r = bounds.right;

    int minX = getMinScrollX();
    int maxX = getMaxScrollX();

    if (newX < minX) {
      newX = minX;
    } else if (newX > maxX) {
      newX = maxX;
    }
    if (newX < l) {
      scrollOffset = newX - l;
      setVisibleWidth(0);
    } else if (newX > r) {
      scrollOffset = newX - r;
      setVisibleWidth(bounds.width());
    } else {
      scrollOffset = 0;
      setVisibleWidth(newX - l);
    }
  }

  /**
   * Ends the gesture's target and drag flag and returns the velocity tracker to the pool.
   */
  private void endDrag() {
    touchTarget = TOUCH_TARGET_NONE;
    mIsBeingDragged = false;

    if (mVelocityTracker != null) {
      mVelocityTracker.recycle();
      mVelocityTracker = null;
    }
  }

  /**
   * The dynamic form uses the font's top and bottom, and the other form uses ascent and descent.
   * Centring with top 0, bottom 40, topY -30 and bottomY 10 gives (40+0-10+30)/2 = 30.
   */
  public static int getBaselineY(FontMetricsInt metrics, int top, int bottom, int gravity, boolean dynamic) {
    int topY = !dynamic ? metrics.ascent : metrics.top;
    int bottomY = !dynamic ? metrics.descent : metrics.bottom;
    switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
      case Gravity.TOP:
        return top - topY;
      case Gravity.BOTTOM:
        return bottom - bottomY;
      default:
        return (bottom + top - bottomY - topY) / 2;
    }
  }

  public static int getTextHeight(FontMetricsInt metrics, boolean dynamic) {
    int topY = !dynamic ? metrics.ascent : metrics.top;
    int bottomY = !dynamic ? metrics.descent : metrics.bottom;
    return bottomY - topY;
  }

  /**
   * Text wider than r shrinks the paint's size in proportion (200 wide in 150 at size 40 becomes
   * 30) and the size is left changed, while the alignment is restored after drawing. Any gravity
   * other than left or right centres the text.
   */
  public static void drawTextInRect(
      Canvas canvas, String text, Rect r, Paint p, int gravity, boolean dynamic) {
    float w = p.measureText(text);
    if (w > r.width()) {
      float size = p.getTextSize();
      p.setTextSize(r.width() / w * size);
    }
    FontMetricsInt metrics = p.getFontMetricsInt();
    int baseline = getBaselineY(metrics, r.top, r.bottom, gravity, dynamic);

    float x = 0;
    Align alignBackup = p.getTextAlign();
    Align align = Align.CENTER;
    switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
      case Gravity.RIGHT:
        x = r.right;
        align = Align.RIGHT;
        break;
      case Gravity.LEFT:
        x = r.left;
        align = Align.LEFT;
        break;
      default:
        x = r.centerX();
        break;
    }
    p.setTextAlign(align);
    canvas.drawText(text, x, baseline, p);
    p.setTextAlign(alignBackup);
  }

  /**
   * Adds each pinyin's width plus its short pinyin measured at size times scale, restoring the
   * size each time. Without pinyin data it measures the plain value, and a null string, value or
   * paint gives 0.
   */
  public static final int measurePinyinText(CoreString cs, Paint paint, float scale) {
    int w = 0;

    if (cs != null && cs.value != null && paint != null) {

      PinyinHolder[] pinyins = cs.chcor;
      if (pinyins != null) {
        for (int i = 0; i < pinyins.length; i++) {
          w += (int) paint.measureText(pinyins[i].pinyin);
          if (pinyins[i].shortPinyin != null) {
            int size = (int) paint.getTextSize();
            paint.setTextSize(size * scale);
            w += (int) paint.measureText(pinyins[i].shortPinyin);
            paint.setTextSize(size);
          }
        }
      } else {
        w = (int) paint.measureText(cs.value);
      }
    }

    return w;
  }

  public static final void drawPinyinText(
      CoreString cs, Canvas canvas, Rect bounding, Paint paint, float scale) {

    if (cs != null && cs.value != null && paint != null && canvas != null) {
      int offsetX = bounding.left;

      FontMetricsInt metrics = paint.getFontMetricsInt();
      int y = getBaselineY(metrics, bounding.top, bounding.bottom, Gravity.CENTER_VERTICAL, true);
      // The short pinyin is drawn higher than the main baseline: ascent -40 with scale 0.5 puts it
      // 20 pixels above.
      int y_s = (int) (y + metrics.ascent * (1 - scale));

      PinyinHolder[] pinyins = cs.chcor;
      if (pinyins != null) {
        int size = 0;
        for (int i = 0; i < pinyins.length; i++) {
          canvas.drawText(pinyins[i].pinyin, offsetX, y, paint);
          offsetX += (int) paint.measureText(pinyins[i].pinyin);

          if (pinyins[i].shortPinyin != null) {
            size = (int) paint.getTextSize();
            paint.setTextSize(size * scale);

            final String shortPinyin = pinyins[i].shortPinyin;
            for (int k = 0; k < shortPinyin.length(); k++) {
              int c = shortPinyin.charAt(k);
              int wChar;
              int wTone = 0;
              // At startPos, endPos values 1 to 4 choose a tone. An 'i' is replaced by one of four
              // single characters, and any other letter gets a separate mark drawn centre-aligned
              // at offsetX + wChar*scale, for example 5 pixels in for wChar 10 and scale 0.5.
              if (k == pinyins[i].startPos) {
                if (shortPinyin.charAt(k) == 'i') {
                  switch (pinyins[i].endPos /*tone*/) {
                    case 1:
                      c = 0x012B; // \u012b
                      break;
                    case 2:
                      c = 0x00ED; // \u00ed
                      break;
                    case 3:
                      c = 0x01D0; // \u01d0
                      break;
                    case 4:
                      c = 0x00EC; // \u00ec
                      break;
                  }
                } else {
                  switch (pinyins[i].endPos /*tone*/) {
                    case 1:
                      wTone = 0x02C9;
                      break;
                    case 2:
                      wTone = 0x02CA;
                      break;
                    case 3:
                      wTone = 0x02C7;
                      break;
                    case 4:
                      wTone = 0x02CB;
                      break;
                  }
                }
              }
              canvas.drawText(String.valueOf((char) c), offsetX, y_s, paint);
              wChar = (int) paint.measureText(String.valueOf((char) c));
              if (wTone != 0) {
                paint.setTextAlign(Align.CENTER);
                canvas.drawText(String.valueOf((char) wTone), offsetX + wChar * scale, y_s, paint);
                paint.setTextAlign(Align.LEFT);
              }
              offsetX += wChar;
            }
            // Restores the full size before the next full pinyin is drawn.
            paint.setTextSize(size);
          }
        }
      } else {
        canvas.drawText(cs.value, offsetX, y, paint);
      }
    }
  }
}
