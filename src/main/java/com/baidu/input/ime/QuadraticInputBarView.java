/*
 * Draws a one-line composing bar for the keyboard and turns touches on it into cursor, scroll,
 * page and undo actions on the shared InputBarState. The state's mode picks one of three layouts:
 * a scrollable editing view with a blinking cursor, page arrows and an edit button (mode 2 while
 * composing), a right-aligned view with its own offset (mode 1 while composing), and a plain
 * right-aligned view. updateParams sets colors and text sizes, and init or showBar loads the
 * bitmaps and nine-patches that the draw methods read by slot, so both must run before drawing.
 * draw measures the text, reports size changes through a callback held by weak reference, and
 * calls the chosen layout. onTouchEvent changes cursor, scrollX and mode, then asks for a redraw,
 * while a Handler re-posts run to blink the cursor and to repeat page moves while an arrow is
 * held.
 */
package com.baidu.input.ime;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.baidu.aiboard.ImeService;
import com.baidu.ThemeColors;
import com.baidu.NinePatchHelper;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.ime.cand.MinorCandHandler;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.inputbar.KpInputData;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.ime.render.util.RenderUtils;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;
import com.baidu.StatsReporter;

import java.lang.ref.WeakReference;
import java.util.List;

public class QuadraticInputBarView implements IInputBarView, MinorCandHandler.IInputBarOnCand {
  /**
   * Area of the whole bar, passed on every redraw request; setBarRect replaces this reference with
   * the caller's Rect.
   */
  private Rect viewRect = new Rect();
  /**
   * Every outgoing event goes through this proxy, which holds the listener only by weak reference
   * and drops events once the listener is gone.
   */
  private InputCallbackProxy callbackProxy = new InputCallbackProxy();
  /**
   * Left x of the committed text in the last non-editing draw; a tap in those layouts measures
   * characters from here to find the touched position.
   */
  private int drawStartX = 0;
  /**
   * Set by setInputBounds; it is the clip area, the fade area and the base of the scroll limits,
   * so it must be set before any draw or touch.
   */
  private Rect textBounds;
  /**
   * Full width of the editing text plus padding on both sides, saved by drawEditing and used by
   * the scroll limits and the arrow taps.
   */
  private int textWidth;
  /**
   * False while the editing text is wider than getTextLineWidth, which lets drawEditing choose a
   * nonzero scrollX.
   */
  private boolean textFits;
  /**
   * Scratch rectangle reset from viewRect on each draw; in the editing layout its left edge
   * carries scrollX, and taps are measured from that edge.
   */
  private Rect textRect = new Rect();
  private int backColor;
  private int shadowColor;
  private int highlightColor;
  private int editTintColor;
  private int underlineColor;
  /**
   * Edge-fade colors; updateParams rebuilds both from shadowColor as a 70 percent alpha start and
   * a fully transparent end.
   */
  private int fadeStartColor = 0xb3ffffff;
  private int fadeEndColor = 0xffffff;
  private int arrowColor;
  private CandParam candParam;
  /**
   * Upper limit for the bar width in the non-editing layouts, applied in updateSize.
   */
  private int maxWidth;
  /**
   * Posted by postInvalidateContent so the redraw request runs on the Handler's looper and not on
   * the caller's thread.
   */
  private Runnable refreshTask = new Runnable() {
    @Override
    public void run() {
      callbackProxy.onInvalidateRect(viewRect);
    }
  };
  private InputEventHandler eventHandler;

  private final InputBarViewOperation inputBarHelper = new InputBarViewOperation();
  private InputCodeHandler codeHandler;
  private Paint paint;
  /**
   * Slot 0 is the background behind the last-event text; slots 1 and 2 are the pressed highlights
   * behind the right and left arrows.
   */
  private NinePatch[] ninePatches;
  /**
   * Slots filled by init: 0 edit button of the editing layout, 1 and 2 left and right arrow
   * glyphs, 3 marker above the last-event text, 4 underline tile, 5 edit icon of the other
   * layouts.
   */
  private Bitmap[] bitmaps;
  private StyleParam stylePara;
  /**
   * The arrow rectangles and the wider touch rectangles are created on the first editing draw, so
   * until then a down event cannot hit an arrow.
   */
  private Rect leftArrowRect;
  private Rect rightArrowRect;
  private Rect leftArrowTouchRect;
  private Rect rightArrowTouchRect;
  /**
   * Area of the last-event text in the editing layout; tapping it undoes that event (target 5).
   * drawEditing clears it and sets it again on each draw.
   */
  private Rect quoteRect;
  private Rect editBmpRect;
  private int halfPadding;
  private int foreColor;
  private int textColor;
  /**
   * Mode at the last draw; if it differs from the current mode, draw reports the width again even
   * when the text is unchanged.
   */
  private byte lastState;
  private boolean textChanged;
  private Handler mHandler;
  /**
   * Arrow-hold timer: 0 means no pending hold, a positive value is the time the arrow was pressed,
   * and -1 means repeating has begun, which also cancels the single step on release.
   */
  private long lastBlinkTime;
  private boolean blinkVisible;
  /**
   * When set, the next run only clears it; scheduleSelfRun sets it just before posting run.
   */
  private boolean skipRun;
  /**
   * Cursor position at the last cursor draw; when the cursor moves, the cursor is forced visible
   * so it shows at once instead of waiting for the next blink.
   */
  private int lastCursorPos;
  /**
   * Area of the last drawn cursor; blink ticks redraw only this area, or the whole bar while it is
   * still null.
   */
  private Rect cursorRect;
  private String lastText;
  private String lastPrefix;
  /**
   * largeTextSize is 1.2 times baseTextSize and is used only in the editing layout, for example 30
   * px becomes 36 px.
   */
  private int baseTextSize;
  private int largeTextSize;
  private int textSize;
  private int lineHeight;
  private boolean showing;
  private boolean initialized = false;
  /**
   * Width of the fade at the left and right edges, 17 dp rounded to pixels in updateParams.
   */
  private int edgeFadeWidth;
  private int textPaddingLeft;
  /**
   * Cached gradients with absolute coordinates; they are cleared whenever the bounds or the colors
   * change so they are rebuilt to match.
   */
  private LinearGradient[] edgeGradients;
  /**
   * Fling tuning: speed and distance thresholds below which a drag ends without a fling.
   */
  private int minFlingVelocity;
  private int maxFlingVelocity;
  private VelocityTracker mVelocityTracker;
  private Scroller mScroller;
  private int mTouchSlop;
  private int mFlingDistance;
  private int downX;
  private int lastTouchX;
  private int lastTouchY;
  private boolean dragging;
  /**
   * Horizontal offset of the editing text, zero or negative; scrollBy keeps textBounds.left +
   * scrollX between getMinScrollX and getMaxScrollX.
   */
  private int scrollX;
  /**
   * Set by requestLayout so the next draw reports its width even if the text has not changed.
   */
  private boolean layoutDirty;
  private List<String> pendingTexts;
  private InputBarState barState;
  /**
   * Current press target: 0 none, 1 text area, 2 edit button, 3 right arrow, 4 left arrow, 5
   * last-event text. Draw methods dim or highlight the pressed item from this value.
   */
  private byte touchTarget;

  /**
   * Takes the event handler, code handler and shared bar state from the service and resets the
   * mode to 0. Touch slop is about 0.714 of the paging slop, so 28 px becomes 20 px. At density 2
   * the minimum fling speed is 800 px/s and the minimum fling travel is 50 px.
   */
  public QuadraticInputBarView(ImeService ime) {
    super();
    this.eventHandler = ime.inputEventHandler;
    this.codeHandler = ImeService.inputCodeHandler;
    barState = eventHandler.getInputBarState();
    mHandler = new Handler();
    paint = new ImeBasePaint();

    bitmaps = new Bitmap[6];
    ninePatches = new NinePatch[3];
    // No callback is set yet, so only the shared mode changes here and nothing is notified.
    setState((byte) 0);
    lastState = barState.getMode();
    lastBlinkTime = 0;
    textFits = true;
    blinkVisible = true;
    lastCursorPos = 0;
    touchTarget = 0;
    cursorRect = null;
    final ViewConfiguration configuration = ViewConfiguration.get(ime);
    mTouchSlop = (int) (configuration.getScaledPagingTouchSlop() * 0.71428573f);
    minFlingVelocity = (int) (400.0f * Global.density);
    maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    mFlingDistance = (int) (25.0f * Global.density);
    mScroller = new Scroller(ime);
    scrollX = 0;
    textWidth = 0;
  }

  @Override
  public void run() {
    boolean scrolled = false;
    if (skipRun) {
      skipRun = false;
    } else {
      // Several code paths post this runnable; clearing them first leaves only one pending tick
      // after this run.
      mHandler.removeCallbacks(this);
      if (barState.getMode() == 2 && barState.isComposing()) {
        blinkVisible = !blinkVisible;
        if ((lastBlinkTime == -1)
            || (lastBlinkTime > 0 && System.currentTimeMillis() - lastBlinkTime > 600)) {
          lastBlinkTime = -1;
          if (touchTarget == 3) {
            scrolled = goToNextPage();
          } else if (touchTarget == 4) {
            scrolled = goToPreviousPage();
          }
        }
        // Blinking redraws only the cursor area once its position is known; a page move is left to
        // the move's own refresh.
        if (!scrolled) {
          if (cursorRect != null) {
            callbackProxy.onInvalidateRect(cursorRect);
          } else {
            callbackProxy.onInvalidateRect(viewRect);
          }
          mHandler.postDelayed(this, 600);
        } else {
          mHandler.postDelayed(this, 200);
        }
      }
    }
  }

  @Override
  public final void init() {
    initialized = true;
    barState.setChanged(true);

    if (bitmaps[3] == null || bitmaps[3] == KeymapLoader.getBitmap((byte) 23)) {
      bitmaps[3] = KeymapLoader.getBitmap((byte) 23);
      bitmaps[0] = KeymapLoader.getBitmap((byte) 36);
      bitmaps[5] = KeymapLoader.getBitmap((byte) 19);
      bitmaps[4] = KeymapLoader.getBitmap((byte) 28);
      final Resources res = Global.getAppContext().getResources();
      Bitmap src = BitmapFactory.decodeResource(res, R.drawable.inputbar_rollback_back);
      // The nine-patch needs the chunk stored in the decoded resource; the arrow highlights get a
      // flag that is true when no input skin is active or night mode is on.
      byte[] chunk = src.getNinePatchChunk();
      ninePatches[0] = new NinePatch(src, chunk, null);
      bitmaps[1] = KeymapLoader.getBitmap((byte) 5);
      bitmaps[2] = KeymapLoader.getBitmap((byte) 6);

      src = BitmapFactory.decodeResource(res, R.drawable.inputbar_arrow_left);
      ninePatches[2] =
          NinePatchHelper.createNinePatchFromChunk(src,
              !SkinStatus.isInputSkinActive() || ImePref.nightMode);
      src = BitmapFactory.decodeResource(res, R.drawable.inputbar_arrow_right);
      ninePatches[1] =
          NinePatchHelper.createNinePatchFromChunk(src,
              !SkinStatus.isInputSkinActive() || ImePref.nightMode);
    }
  }

  @Override
  public byte getType() {
    return 1;
  }

  @Override
  public final boolean isShowing() {
    return showing;
  }

  @Override
  public final void invalidateContent() {
    callbackProxy.onInvalidateRect(viewRect);
  }

  @Override
  public final void postInvalidateContent() {
    // The Handler belongs to the looper of the thread that built this view, so the redraw request
    // runs there.
    mHandler.post(refreshTask);
  }

  @Override
  public final void hidePopup() {
    showing = false;
    if (barState.isComposing()) {
      setState((byte) 0);
    }
    callbackProxy.onDismiss();
  }

  @Override
  public final void hideAndNotify() {
    // Same as hidePopup, but records a stats event when the editing layout was open and sends
    // onHideInputBar instead of onDismiss.
    showing = false;
    if (barState.isComposing()) {
      if (barState.getMode() == 2) {
        Stats.get(StatsReporter.class).recordByte((byte) 18, (byte) 9, (byte) 4);
      }
      setState((byte) 0);
    }
    callbackProxy.onHideInputBar();
  }

  @Override
  public final void showBar(final boolean switchLayoutOnShow) {
    // Loads assets on first show, then recomputes the global bar size before the first redraw so
    // the host lays out the right area.
    if (!initialized) {
      init();
    }
    showing = true;
    callbackProxy.onShowInputBar();
    updateSize();
    callbackProxy.onInvalidateRect(viewRect);
  }

  @Override
  public void unbindEvents() {
    // draw and init read these arrays by index, so neither may run after this call.
    hidePopup();
    callbackProxy.setCallback(null);
    bitmaps = null;
    ninePatches = null;
  }

  @Override
  public final boolean goToPreviousPage() {
    return inputBarHelper.handlePrevious(this);
  }

  @Override
  public final boolean goToNextPage() {
    return inputBarHelper.handleNext(this);
  }

  @Override
  public final void dispatchEvent(MotionEvent e) {
  }

  @Override
  public final void setInputState(byte addAiEventMode) {
    setState(addAiEventMode);
  }


  @Override
  public void updateParams(CandParam param, int textSize, int color1, int color2) {
    if (param != null) {
      barState.setChanged(true);
      this.foreColor = color1;
      this.textColor = color2;
      this.candParam = param;
      final boolean candBarStyle =
          KeymapLoader.themeType > 1
              && KeymapLoader.themeLoader.hasFlag(256);
      if (KeymapLoader.rootCss.getStyle(candParam.loader.getStyleParam().styleId) != null) {
        // With text size 30 and padding 6, the plain line is 30 + 12 = 42. When a marker bitmap of
        // height 10 is loaded, the line is 36 + 10 + 18 = 64, which leaves room for the marker
        // above the enlarged text.
        baseTextSize = textSize;
        largeTextSize = (int) (baseTextSize * 1.2f);
        this.textSize = baseTextSize;
        // Input bar size
        lineHeight = baseTextSize + (Global.textPadding << 1);
        if (bitmaps[3] != null) {
          lineHeight = largeTextSize + bitmaps[3].getHeight() + Global.textPadding * 3;
        }
        // Whichever branch runs, arrowColor ends as foreColor's RGB with alpha 0x80, for example
        // 0xFF336699 becomes 0x80336699, then adjusted for night mode.
        if (candBarStyle) {
          shadowColor = ThemeColors.computeBgColor();
          arrowColor = 0x80000000 | (foreColor & 0xffffff);
          if (ImePref.nightMode) {
            arrowColor = GraphicsLibrary.changeToNightMode(arrowColor);
          }
        } else {
          if (Global.imeService.softKeyboardView != null
              && Global.imeService.softKeyboardView.candHandler != null
              && Global.imeService.softKeyboardView.candHandler.candParam != null) {
            short fontId =
                Global.imeService.softKeyboardView.candHandler.candParam.loader.getStyleParam().imageId;
            if (fontId == 0) {
              fontId = Global.imeService.softKeyboardView.candHandler.candParam.loader.getStyleParam().styleId;
            }
            StyleParam css = KeymapLoader.rootCss.getStyle(fontId);
            if (css != null) {
              arrowColor = css.normalColor;
            } else {
              arrowColor = 0xff2181d9;
            }
          } else {
            arrowColor = 0xff2181d9;
          }

          arrowColor = 0x80000000 | (foreColor & 0xffffff);
          if (ImePref.nightMode) {
            arrowColor = GraphicsLibrary.changeToNightMode(arrowColor);
          }
        }
        paint.setTextSize(this.textSize);
      }
      if (candBarStyle) {
        stylePara = null;
      } else {
        stylePara = KeymapLoader.rootCss.getStyle(candParam.loader.getStyleParam().styleId);
        if (stylePara != null) {
          shadowColor = ThemeColors.computeBgColor();
        } else {
          shadowColor = ThemeColors.computeBgColor();
        }
      }
      // With a shadow of 0xFFEEEEEE, the fade runs from 0xB3EEEEEE to 0x00EEEEEE.
      fadeStartColor = 0xb3000000 | (shadowColor & 0xffffff);
      fadeEndColor = 0xffffff & shadowColor;

      highlightColor = shadowColor;
      backColor = 0;
      underlineColor = inputBarHelper.pickBackgroundColor(shadowColor, foreColor);
      editTintColor = foreColor;
      // Resetting the global size makes the next updateSize see a height change and refresh the
      // candidates.
      Global.inputBarHeight = 0;
      Global.inputBarWidth = 0;
      edgeFadeWidth = dip2px(Global.getAppContext(), 17.0f);
      // The left text padding is the average of the first and third margins, for example 10 and 14
      // give 12.
      textPaddingLeft =
          (candParam.loader.getStyleParam().margins[0] + candParam.loader.getStyleParam().margins[2]) >> 1;
      halfPadding = Global.textPadding >> 1;
      edgeGradients = null;
    }
  }

  private void scrollBy(final int num) {
    // Works in absolute coordinates and then stores the result relative to textBounds.left. For
    // example, with left 0, limits -200 to 0 and scrollX -150, a move of -80 gives -230, which is
    // clamped to -200.
    final int x = textBounds.left + scrollX + num;
    final int min = getMinScrollX();
    final int max = getMaxScrollX();
    scrollX = (x < min ? min : (x > max ? max : x)) - textBounds.left;
    callbackProxy.onInvalidateRect(viewRect);
  }

  private void endDrag() {
    // Returns the pooled tracker so the next gesture gets a fresh one.
    dragging = false;
    if (mVelocityTracker != null) {
      mVelocityTracker.recycle();
      mVelocityTracker = null;
    }
  }

  @Override
  public void setCallback(IInputBarCallback callback) {
    callbackProxy.setCallback(callback);
  }

  @Override
  public void setOffset(int gravity) {
  }

  @Override
  public void setBarRect(Rect viewRect) {
    this.viewRect = viewRect;
  }

  @Override
  public void setMaxWidth(int max) {
    this.maxWidth = max;
  }

  @Override
  public void setInputBounds(Rect bounds) {
    // Gradients use the bounds' absolute coordinates, so they must be rebuilt for new bounds.
    this.textBounds = bounds;
    edgeGradients = null;
  }

  @Override
  public final void draw(Canvas canvas, Rect bounds, int topScroll) {
    String text = barState.buildDisplayText(true);
    if (TextUtils.isEmpty(text)) {
      setState((byte) 0);
      saveLastText(null, null);
      callbackProxy.onWidthChanged(0, 0);
    } else if (showing) {
      barState.setChanged(false);
      // Composing layouts draw the edit icon from slot 5, so without it the bar drops back to mode
      // 0.
      if (barState.isComposing() && bitmaps[5] == null) {
        setState((byte) 0);
        saveLastText(null, null);
      } else {
        textChanged = lastText == null ? text != null : !lastText.equals(text);
        paint.setAntiAlias(true);
        paint.setColor(foreColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(TypefaceUtils.getInstance().getTypeface());
        int newWidth = (int) (paint.measureText(text) + textPaddingLeft + halfPadding);
        if (barState.isComposing() && editTintColor != 0) {
          newWidth += getEditBmpWidthOffset();
        }
        // The first getCommittedLength characters are the committed prefix; the rest is still
        // being composed.
        String committed = text.substring(0, barState.getCommittedLength());
        // In mode 1, a new text that keeps the same committed prefix sends the bar back to mode 0.
        if (barState.getMode() == 1
            && textChanged
            && (lastPrefix == null ? committed == null : lastPrefix.equals(committed))) {
          setState((byte) 0);
        }
        // A pending requestLayout counts as a text change, which forces a width report and lets
        // the layouts reposition.
        textChanged = textChanged || layoutDirty;
        if (textChanged || lastState != barState.getMode()) {
          callbackProxy.onWidthChanged(newWidth, viewRect.height());
        }
        quoteRect = null;
        RenderUtils.fillBackground(canvas, canvas.getClipBounds(), viewRect);
        if (barState.isComposing() && barState.getMode() == 2) {
          drawEditing(canvas, text);
        } else if (barState.isComposing() && barState.getMode() == 1) {
          drawPinnedText(canvas, text, newWidth, topScroll, textChanged);
        } else {
          drawComposing(canvas, text, newWidth, topScroll, textChanged);
        }
        saveLastText(text, committed);
        // A zero timer means no arrow is held, so the blink loop is started; run clears duplicate
        // posts.
        if (barState.getMode() == 2
            && barState.isComposing()
            && lastBlinkTime == 0) {
          mHandler.postDelayed(this, 600L);
        }
      }
    }
  }

  private void saveLastText(String text, String prefix) {
    // Cleared values make the next non-empty draw count as changed.
    lastText = text;
    lastPrefix = prefix;
    lastState = barState.getMode();
    layoutDirty = false;
  }

  private int getMinScrollX() {
    // The lowest allowed absolute left of the text, which lets its right end reach the line end.
    // For a line of 300, textWidth 500 and left 10 this is -190; text that fits yields left, so it
    // cannot scroll.
    return Math.min(getTextLineWidth() - textWidth + textBounds.left, textBounds.left);
  }

  private int getMaxScrollX() {
    // Text may not scroll right past the left of the bounds.
    return textBounds.left;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!barState.isComposing() || !showing) {
      return true;
    }
    String text = barState.buildDisplayText(true);
    if (text == null || text.length() == 0) {
      return true;
    }
    final int x = (int) event.getX();
    final int y = (int) event.getY();
    final int action = event.getAction();
    // Velocity
    if (mVelocityTracker == null) {
      // One tracker collects the whole gesture and endDrag releases it at up, cancel or any other
      // action.
      mVelocityTracker = VelocityTracker.obtain();
    }
    mVelocityTracker.addMovement(event);
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        dragging = false;
        downX = x;
        lastTouchX = x;
        lastTouchY = y;
        mScroller.forceFinished(true);
        // In the editing layout, arrows, the last-event text and the edit button are tested in
        // that order; arrows also start the hold timer. A touch that misses all of them falls
        // through to target 1.
        if (barState.getMode() == 2) {
          if (rightArrowTouchRect != null && rightArrowTouchRect.contains(x, y)) {
            touchTarget = 3;
            callbackProxy.onInvalidateRect(viewRect);
            startCursorBlink();
            return true;
          } else if (leftArrowTouchRect != null && leftArrowTouchRect.contains(x, y)) {
            touchTarget = 4;
            callbackProxy.onInvalidateRect(viewRect);
            startCursorBlink();
            return true;
          } else if (quoteRect != null && quoteRect.contains(x, y)) {
            touchTarget = 5;
            callbackProxy.onInvalidateRect(viewRect);
            return true;
          } else if (editBmpRect != null && editBmpRect.contains(x, y)) {
            touchTarget = 2;
            callbackProxy.onInvalidateRect(viewRect);
            return true;
          }
        } else if (x >= viewRect.right) {
          touchTarget = 0;
          return true;
        }
        touchTarget = 1;
        callbackProxy.onInvalidateRect(viewRect);
        break;
      case MotionEvent.ACTION_MOVE:
        if (!dragging) {
          final int dx = Math.abs(x - lastTouchX);
          final int dy = Math.abs(y - lastTouchY);
          // A drag starts only when horizontal travel exceeds the slop and is larger than vertical
          // travel; clearing the target stops the release from also acting as a tap.
          if (dx > mTouchSlop && dx > dy) {
            dragging = true;
            touchTarget = 0;
          }
        }
        if (dragging) {
          scrollBy(x - lastTouchX);
        }
        break;
      case MotionEvent.ACTION_UP:
        if (dragging) {
          final VelocityTracker velocityTracker = mVelocityTracker;
          velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
          final int velocityX = (int) velocityTracker.getXVelocity();
          // A fling needs both a speed above the minimum and a total travel since down above the
          // fling distance; otherwise the scroll stays where the drag left it.
          if ((Math.abs(velocityX) <= minFlingVelocity) || (Math.abs(x - downX) <= mFlingDistance)) {
            mScroller.forceFinished(true);
          } else {
            int startX = textBounds.left + scrollX;
            final int min = getMinScrollX();
            final int max = getMaxScrollX();
            // The Scroller works in absolute x within the same limits as scrollBy; computeScroll
            // applies its position during the next editing draw.
            mScroller.fling(startX, 0, velocityX, 0, min, max, 0, 0);
          }
        } else {
          final byte target = touchTarget;
          touchTarget = 0;
          boolean pressedLong = false;
          // A timer of -1 means the hold already repeated page moves, so the arrow release must
          // not add one more.
          if (lastBlinkTime == -1) {
            pressedLong = true;
          }
          lastBlinkTime = 0;

          switch (target) {
            // Taps are ignored while the suggestion bar is showing and input is active. The cursor
            // may not move before the already-entered keys unless the commit is empty.
            case 1:
              if (eventHandler.isSugBarShowing() && eventHandler.inputStat.isActive()) {
                break;
              }
              final int prevCursor = barState.getCursor();
              final int minCursor =
                  barState.isCommitEmpty() ? 0 : barState.getInputKeyCount();
              if (barState.getMode() == 2) {
                // Walks the per-character widths from textRect.left, which carries scroll and
                // padding. With three 10 px characters and a tap at 15, the loop stops at index 2
                // because 15 <= 20, so the cursor goes before the third character.
                final int screenPos = x - textRect.left;
                int screenX = 0;
                int i = 0;
                for (; i < text.length(); i++) {
                  if (screenPos <= screenX) {
                    break;
                  }
                  final char c = text.charAt(i);
                  screenX += paint.measureText(String.valueOf(c));
                }
                if (i < text.length()) {
                  barState.setCursorFromText(text, i);
                } else {
                  barState.setCursorFromText(text, text.length());
                }
                if (barState.isCursorBefore(minCursor)) {
                  barState.setCursor(minCursor);
                }

                if (prevCursor != barState.getCursor()) {
                  Stats.get(StatsReporter.class).recordByte((byte) 18, (byte) 14,
                      (byte) barState.getCursor());
                  inputBarHelper.refreshInputBar();
                }
              } else if (x < viewRect.right) {
                // Non-editing layouts scan from drawStartX until a character's right edge passes
                // the tap. They count non-space characters up to it and turn that display count
                // into a key count, limited to minCursor.
                int maxDispOffst = 0;
                int screenX = drawStartX;
                int i = 0;
                for (; i < text.length(); i++) {
                  final char c = text.charAt(i);
                  screenX += paint.measureText(String.valueOf(c));
                  if (x < screenX) {
                    maxDispOffst += barState.countNonSpace(text, i);
                    break;
                  }
                }
                if (i >= text.length()) {
                  maxDispOffst += barState.countNonSpace(text, text.length());
                }
                final int keyCount = barState.displayToKeyCount(maxDispOffst);
                barState.setCursor(keyCount >= minCursor ? keyCount : minCursor);
                if (prevCursor != barState.getCursor()) {
                  Stats.get(StatsReporter.class).recordByte((byte) 18, (byte) 14,
                      (byte) barState.getCursor());
                }
                final String committed = barState.getComposingPrefix();
                // The layout switch below uses the large editing text size, so the widths are
                // measured in it before scrollX is chosen.
                paint.setTextSize(largeTextSize);

                final int line1 = getTextLineWidth();
                final int xLeft = x - viewRect.left;
                final int xRight = line1 - xLeft;
                final int textWidth1 = (int) paint.measureText(text) + (Global.textPadding << 1);
                final int prefixWidth = (int) paint.measureText(committed) + Global.textPadding;
                final int textWidthRight = textWidth1 - prefixWidth;
                // Keeps the prefix end near the finger when the enlarged text overflows. With a
                // line of 300, text 500, prefix 250 and a tap 100 px in, both sides are short
                // enough, so scrollX = 100 - 250 = -150. If the right side is too long, the text
                // aligns to the line end; otherwise it starts at 0.
                if (line1 <= textWidth1 && xLeft <= prefixWidth && xRight <= textWidthRight) {
                  scrollX = xLeft - prefixWidth;
                } else if (line1 <= textWidth1 && xLeft <= prefixWidth && xRight > textWidthRight) {
                  scrollX = line1 - textWidth1;
                } else {
                  scrollX = 0;
                }
                setState((byte) 2);
                // Passes a null key after the cursor change so the handler and candidates are
                // recomputed before the bar is resized.
                eventHandler.handleKey((KeyAction) null);
                eventHandler.update();
                updateSize();
                scheduleSelfRun();
                Stats.get(StatsReporter.class).recordByte((byte) 18, (byte) 9, (byte) 2);
                inputBarHelper.refreshInputBar();
              } else {
                // Taps right of the bar only redraw, so the pressed state is cleared.
                callbackProxy.onInvalidateRect(viewRect);
                return true;
              }
              callbackProxy.onInvalidateRect(viewRect);
              break;
            case 2:
              // The edit button leaves the editing layout: mode 1 if there is input or committed
              // text, mode 0 otherwise, with the cursor moved to the end of the text.
              inputBarHelper.refreshInputBar();
              if (barState.getInputLength() > 0 || barState.getCommittedLength() > 0) {
                setState((byte) 1);
              } else {
                setState((byte) 0);
              }
              updateSize();
              barState.setCursorFromText(text, text.length());
              callbackProxy.onInvalidateRect(viewRect);
              scheduleSelfRun();
              Stats.get(StatsReporter.class).recordByte((byte) 18, (byte) 9, (byte) 4);
              break;
            case 3: {
              if (!pressedLong && goToNextPage()) {
                final String committed = barState.getComposingPrefix();
                final int comittedLength = committed != null ? committed.length() : 0;
                final int absScrollX = Math.abs(scrollX);
                final String remaidToDraw = text.substring(comittedLength);
                final int remaidToDrawWidth =
                    (int) (paint.measureText(remaidToDraw) + Global.textPadding);
                final int listWith = textWidth - getTextLineWidth() - absScrollX;
                if (remaidToDrawWidth < listWith) {
                  scrollX = -(textWidth - getTextLineWidth() - remaidToDrawWidth);
                }
              }
              callbackProxy.onInvalidateRect(viewRect);
            }
              break;
            case 4: {
              // A short tap on the left arrow moves one page back. If the composing prefix is
              // narrower than the current scroll distance, the scroll is set to the prefix width,
              // for example from -200 to -120 for a 120 px prefix.
              if (!pressedLong && goToPreviousPage()) {
                final int absScrollX = Math.abs(scrollX);
                final String committed = barState.getComposingPrefix();
                final int prefixWidth = (int) (paint.measureText(committed) + Global.textPadding);
                if (prefixWidth < absScrollX) {
                  scrollX = -prefixWidth;
                }
              }
              callbackProxy.onInvalidateRect(viewRect);
            }
              break;
            case 5:
              // Undoes the last event, resets the candidate selection to the first item and
              // reprocesses input before the bar is redrawn.
              barState.undoCommit();
              Stats.get(StatsReporter.class).recordByte((byte) 18, (byte) 9, (byte) 1);
              eventHandler.getListState().setSelectedIndex(0);
              eventHandler.handleKey((KeyAction) null);
              eventHandler.update();
              inputBarHelper.refreshInputBar();
              updateSize();
              callbackProxy.onInvalidateRect(viewRect);
              scheduleSelfRun();
              break;
            default:
              break;
          }
        }
        endDrag();
        break;
      case MotionEvent.ACTION_CANCEL:
        mScroller.forceFinished(true);
        touchTarget = 0;
        endDrag();
        break;
      default:
        // Any other action ends the gesture without a fling.
        mScroller.forceFinished(true);
        endDrag();
        break;
    }
    // Each move scrolls by the difference from the previous event, so the last position is kept
    // for every action.
    lastTouchX = x;
    lastTouchY = y;
    return true;
  }

  @Override
  public void requestLayout() {
    // The relayout takes effect at the next draw.
    layoutDirty = true;
  }

  private int getTextLineWidth() {
    // Width left for the editing text after the arrows, one and a half edit buttons and padding on
    // both sides. For bounds 700, arrows 123, a 40 px button and padding 6, this is 700 - 123 - 60
    // - 12 = 505.
    return textBounds.width() - getArrowWidth() - (bitmaps[0].getWidth() * 3 / 2) - (Global.textPadding << 1);
  }

  private void setState(final byte state) {
    // The listener is notified only on a real change, so repeated calls with the same mode are
    // silent.
    if (barState.getMode() != state) {
      barState.setMode(state);
      callbackProxy.onInputBarStateChange(state);
    }
  }

  private int getArrowWidth() {
    // 62 dp with an even result lowered by one; density 2 gives 124 and then 123, density 1.5
    // gives 93 unchanged.
    int width = (int) (Global.density * 62.0f);
    if (width % 2 == 0) {
      --width;
    }
    return width;
  }

  private final int getArrowHeight() {
    // Uses how many line heights fit in the global bar height: 29 dp for one, 41 dp for more, and
    // no height when less than one line fits.
    final int lines = Global.inputBarHeight / lineHeight;
    return lines > 0 ? (int) (((lines == 1 ? 29 : 41) * Global.density)) : 0;
  }

  private void updateSize() {
    // Publishes the bar size for the current mode in the global fields. The editing layout uses
    // lineHeight and the visible line width. Other layouts use the base height plus padding, plus
    // an icon offset while composing; the width is the text width plus padding, plus the icon,
    // capped at maxWidth. For example, 200 px of text with padding 6 and a 24 px icon gives 212 +
    // 30 = 242.
    int oldHeight = Global.inputBarHeight;
    final String text = barState.buildDisplayText(true);
    if (text != null && text.length() != 0) {
      textSize =
          barState.getMode() == 2 && barState.isComposing() ? largeTextSize
              : baseTextSize;
      paint.setTextSize(textSize);
      if (barState.isComposing() && barState.getMode() == 2) {
        Global.inputBarHeight = lineHeight;
        Global.inputBarWidth = getTextLineWidth();
      } else {
        Global.inputBarHeight = baseTextSize + (Global.textPadding << 1);
        if (barState.isComposing()) {
          Global.inputBarHeight += getEditBmpHeightOffset();
        }
        Global.inputBarWidth = (int) (paint.measureText(text) + (Global.textPadding << 1));
        if (barState.isComposing()) {
          Global.inputBarWidth += bitmaps[5].getWidth() + Global.textPadding;
        }
        if (Global.inputBarWidth > maxWidth) {
          Global.inputBarWidth = maxWidth;
        }
      }
    } else {
      Global.inputBarHeight = 0;
      Global.inputBarWidth = 0;
      // An empty bar also clears any waiting texts.
      if (pendingTexts != null) {
        pendingTexts.clear();
      }
    }
    // Candidates depend on the space left by the bar, so they are refreshed only when its height
    // changed.
    if ((oldHeight != Global.inputBarHeight) && (eventHandler != null)) {
      eventHandler.refreshCandidates();
    }
  }

  private void scheduleSelfRun() {
    // Queues a run that only clears the flag, without removing pending ticks or posting a new one.
    skipRun = true;
    mHandler.post(this);
  }

  private final void startCursorBlink() {
    // Records the press time for the hold-repeat check in run; outside the composing editing
    // layout no timer starts.
    if (barState.isComposing() && barState.getMode() == 2) {
      lastBlinkTime = System.currentTimeMillis();
      mHandler.postDelayed(this, 600L);
    }
  }

  private void computeScroll() {
    if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
      // Converts the Scroller's absolute x into a delta, so scrollBy still clamps it and requests
      // a redraw.
      int value = mScroller.getCurrX() - textBounds.left - scrollX;
      if (value != 0) {
        scrollBy(value);
      }
    }
  }

  /**
   * Draws the editing layout: the edit button and arrows on the right, then the text clipped to
   * the visible line, shifted by scrollX. The text is drawn as the part before the last event, the
   * last event on its own background with a marker, the rest of the committed part with an
   * outline, and the composing remainder with underlined spans. Edge fades and the cursor follow.
   */
  private final void drawEditing(Canvas canvas, final String text) {
    this.textRect.set(viewRect);
    int width = (int) (paint.measureText(text) + (Global.textPadding << 1));
    textWidth = width;

    // Test if in one line.
    final int line1 = getTextLineWidth();
    // textWidth already includes padding on both sides, so text wider than the line turns on
    // scrolling.
    if (width > line1) {
      // In several lines.
      textFits = false;
    } else {
      textFits = true;
    }

    if (barState.isComposing()) {
      paint.setColor(foreColor);
      final int alpha0 = paint.getAlpha();

      // Edit part.
      if (touchTarget == 2) {
        paint.setAlpha(127);
        canvas.drawRect(new Rect((this.textRect.right - Global.textPadding)
            - ((bitmaps[0].getWidth() * 3) / 2), this.textRect.top, (this.textRect.right - Global.textPadding),
            this.textRect.bottom), paint);
        paint.setAlpha(alpha0);
      }

      // The button sits one and a quarter widths plus padding in from the right edge and is
      // centered vertically.
      int halfW = (this.textRect.right - (bitmaps[0].getWidth() * 5 / 4));
      halfW = halfW - Global.textPadding;
      int halfH = (this.textRect.top + ((this.textRect.height() - bitmaps[0].getHeight()) >> 1));
      canvas.drawBitmap(bitmaps[0], halfW, halfH, paint);
      if (touchTarget == 2) {
        paint.setAlpha(alpha0);
      }

      // drawArrows places the arrows left of this rectangle, so it must be set first.
      if (editBmpRect == null) {
        editBmpRect = new Rect(halfW, this.textRect.top, this.textRect.right, this.textRect.bottom);
      } else {
        editBmpRect.set(halfW, this.textRect.top, this.textRect.right, this.textRect.bottom);
      }
      drawArrows(canvas, text);
    }
    // A running fling is applied before positions are computed, so this frame uses the new scroll.
    computeScroll();

    // Text part.
    if (foreColor != 0) {
      // The committed text is split into the part before the last event, the last event itself and
      // the rest; the text after getCommittedLength is the composing remainder.
      int prefixLen = barState.getLengthBeforeLastEvent();
      int committedLen = barState.getLastEventLength();

      int bound = barState.getCommittedLength();
      String committed1 = text.substring(0, bound);
      String left = text.substring(bound);
      String committed = barState.getComposingPrefix();

      // When the committed prefix changed since the last frame and the text overflows, the prefix
      // end is put near the middle. With half-width 250, prefix 400 and text 900, the remainder is
      // 500, so scrollX = 250 - 400 = -150. A short prefix scrolls to 0, and a short remainder
      // aligns to the line end.
      if ((committed1 != null) && !committed1.equals(lastPrefix)) {
        final int halfLine = textBounds.width() >> 1;
        if (!textFits) {
          int textWidth1 = (int) (paint.measureText(committed1) + Global.textPadding);
          int textWidthRight = width - textWidth1;
          if (textWidth1 < halfLine) {
            scrollX = 0;
          } else if (textWidthRight < halfLine) {
            scrollX = line1 - width;
          } else {
            scrollX = halfLine - textWidth1;
          }
        }
      } else if (textChanged && (touchTarget == 0)) {
        if (!textFits) {
          final int textWidth1 = (int) (paint.measureText(committed) + Global.textPadding);
          final int textWidthRight = width - textWidth1;
          if (textWidth1 < line1) {
            scrollX = 0;
          } else if (textWidthRight < line1) {
            scrollX = line1 - width;
          }
        } else {
          scrollX = 0;
        }
      }
      if (barState.isComposing() && barState.getMode() == 2) {
        // The right edge comes from the measured width; the right-fade test below compares it with
        // the clip width plus the scroll.
        this.textRect.right = width - Global.textPadding;
      }
      this.textRect.left += Global.textPadding;

      paint.setAntiAlias(true);
      paint.setColor(foreColor);
      paint.setTextAlign(Paint.Align.LEFT);
      quoteRect = null;

      // Clips to the visible line so neither text nor fades draw under the arrows or the button.
      final int clipWidth = getTextLineWidth();
      final Rect r = this.textRect;
      r.left += scrollX;
      canvas.save();
      canvas.clipRect(textBounds.left, textBounds.top, textBounds.left + clipWidth, textBounds.bottom);
      int x = r.left;
      // The baseline lies between the marker bitmap under the top and the underline strip above
      // the bottom.
      int y =
          MinorCandHandler.getBaselineY(paint.getFontMetricsInt(), r.top + bitmaps[3].getHeight(),
              r.bottom - bitmaps[4].getHeight(), 16, false);
      // The editing fades are 1.6 times the edge fade, for example 34 px becomes 54 px.
      final int dispWidth = (int) (edgeFadeWidth * 1.1428572f / 0.71428573f);
      final KpInputData[] kpData =
          barState.buildKpData();
      quoteRect = null;
      String prefix = text.substring(0, prefixLen);
      if (prefix != null && prefix.length() > 0) {
        paint.setColor(textColor);
        canvas.drawText(prefix, x, y, paint);
        x += paint.measureText(prefix);
      }
      // The last-event text gets the background patch and a marker centered above it, and is saved
      // as the undo tap area. A leading apostrophe is drawn outlined outside the patch and left
      // out of the marker centering, though the tap area still includes it.
      String eventText = text.substring(prefixLen, prefixLen + committedLen);
      if (eventText != null && eventText.length() > 0) {
        int alpha = paint.getAlpha();
        if (ImePref.nightMode) {
          paint.setAlpha(127);
        }
        int eventWidth = (int) paint.measureText(eventText);
        quoteRect = new Rect(x, r.top, x + eventWidth, r.bottom);
        if (eventText.length() > 1 && eventText.charAt(0) == '\'') {
          final int quoteWidth = (int) paint.measureText(String.valueOf('\''));
          quoteRect.left += quoteWidth;
          ninePatches[0].draw(canvas, quoteRect);
          quoteRect.left -= quoteWidth;
          drawOutlinedText(canvas, String.valueOf('\''), x, r.top, y);
          paint.setColor(foreColor);
          x += quoteWidth;
          eventWidth -= quoteWidth;
          eventText = eventText.substring(1);
        } else {
          ninePatches[0].draw(canvas, quoteRect);
        }
        paint.setColor(highlightColor);
        int bmpLeft = x + (eventWidth - bitmaps[3].getWidth() >> 1);
        canvas.drawBitmap(bitmaps[3], bmpLeft, r.top + Global.textPadding, paint);
        canvas.drawText(eventText, x, y, paint);
        paint.setColor(foreColor);
        x += eventWidth;
        if (ImePref.nightMode) {
          paint.setAlpha(alpha);
        }
      }

      // Committed characters after the last event are outlined so they differ from the composing
      // remainder.
      if (committed1.length() > prefixLen + committedLen) {
        String rest = committed1.substring(prefixLen + committedLen, committed1.length());
        x += drawOutlinedText(canvas, rest, x, r.top, y);
        paint.setColor(foreColor);
      }
      // Remainder positions are offsets into the full text, so the spans are matched against text
      // starting after the committed part.
      if (left != null && left.length() > 0) {
        if (kpData != null && kpData.length != 0) {
          drawSpans(text, committed1.length(), committed1.length() + left.length(), x, y,
              canvas, kpData, 0);
        } else {
          canvas.drawText(left, x, y, paint);
        }
      }

      // The left fade shows only when the text is scrolled and its start is hidden; the right fade
      // shows only while text runs past the visible end.
      if (scrollX < 0 && r.left <= textBounds.left - Global.textPadding) {
        paint.setShader(getFadeGradient((byte) 2));
        canvas.drawRect(textBounds.left, r.top, textBounds.left + dispWidth, r.bottom, paint);
        paint.setShader(null);
      }
      if (textWidth > clipWidth + Math.abs(scrollX)
          && r.right >= Global.textPadding + clipWidth + Math.abs(scrollX)) {
        paint.setShader(getFadeGradient((byte) 3));
        canvas.drawRect(textBounds.left + clipWidth - dispWidth, r.top, textBounds.left + clipWidth,
            r.bottom, paint);
        paint.setShader(null);
      }

      // The cursor goes at the end of the composing prefix; it is drawn before restore, so it is
      // clipped when scrolled out of view.
      x = r.left + (int) paint.measureText(committed);
      drawCursor(canvas, x, (lineHeight + bitmaps[3].getHeight() - this.textSize >> 1)
          - Global.textPadding, paint);
      canvas.restore();
    }
  }

  /**
   * Draws the mode 1 layout right-aligned to viewRect.right + offset, with the edit icon,
   * committed text, underlined remainder and edge fades, then reports the offset. The offset is
   * recomputed only when the text changed; otherwise the value passed by draw is used. Text that
   * fits uses 0. For 800 px of text in a 500 px line with a 100 px prefix, the offset is 300, so
   * the start is visible.
   */
  private void drawPinnedText(Canvas canvas, final String text, final int bw, int offset,
      boolean textChanged) {
    if (foreColor != 0) {
      final int committedLen = barState.getCommittedLength();
      String committed = text.substring(0, committedLen);
      String left = text.substring(committedLen);

      final KpInputData[] kpData =
          barState.buildKpData();
      if (textChanged) {
        final int line = textBounds.width();
        if (bw <= line) {
          offset = 0;
        } else {
          final int textWidth1 = (int) paint.measureText(committed) + Global.textPadding;
          final int textWidthRight = bw - textWidth1;
          if (textWidth1 < line >> 1) {
            offset = bw - line;
          } else if (textWidthRight < line >> 1) {
            offset = 0;
          } else {
            offset = textWidthRight - (line >> 1);
          }
        }
      }

      textRect.set(viewRect);
      textRect.right += offset;

      // The icon sits at the right end, dimmed to half alpha while the text area is pressed.
      if (barState.isComposing() && editTintColor != 0) { // Draw the bitmap on right.
        final int halfW = textRect.right - getEditBmpWidthOffset();
        final int halfH = textRect.top - getEditBmpHeightOffset() + Global.textPadding;
        paint.setColor(editTintColor);
        final int alpha0 = paint.getAlpha();
        if (touchTarget == 1) {
          paint.setAlpha(127);
        }
        canvas.drawBitmap(bitmaps[5], halfW, halfH, paint);

        if (touchTarget == 1) {
          paint.setAlpha(alpha0);
        }
      }

      // Text starts bw to the left of the right edge, moved in by the left padding.
      int x = textRect.right - bw + textPaddingLeft;
      int y =
          MinorCandHandler.getBaselineY(paint.getFontMetricsInt(), textRect.top, textRect.bottom
              - bitmaps[4].getHeight(), 16, false);

      drawStartX = x; // Record the start x.
      paint.setColor(textColor);
      canvas.drawText(committed, x, y, paint);
      x += paint.measureText(committed);

      paint.setColor(foreColor);
      if (kpData != null && kpData.length != 0) {
        drawSpans(committed + left, committed.length(), committed.length() + left.length(), x, y,
            canvas, kpData, 0);
      } else {
        canvas.drawText(left, x, y, paint);
      }

      // Fades mark text cut off at either edge of the bounds.
      if (textRect.right - bw < textBounds.left) {
        paint.setShader(getFadeGradient((byte) 0));
        canvas.drawRect(textBounds.left, textBounds.top, textBounds.left + edgeFadeWidth,
            textBounds.bottom, paint);
        paint.setShader(null);
      }
      if (textRect.right > textBounds.right) {
        paint.setShader(getFadeGradient((byte) 1));
        canvas.drawRect(textBounds.right - edgeFadeWidth, textBounds.top, textBounds.right,
            textBounds.bottom, paint);
        paint.setShader(null);
      }
      callbackProxy.onOffsetChanged(offset, 0);
    }
  }

  /**
   * Same drawing as drawPinnedText, except that the offset is never recomputed or reported. The
   * edit icon is hidden while the suggestion bar is showing and input is active, and the fades
   * restore the previous shader instead of clearing it.
   */
  private void drawComposing(Canvas canvas, final String text, final int bw, int offset,
      boolean textChanged) {
    if (foreColor != 0) {
      final int committedLen = barState.getCommittedLength();
      String committed = text.substring(0, committedLen);
      String left = text.substring(committedLen);

      final KpInputData[] kpData =
          barState.buildKpData();
      textRect.set(viewRect);
      textRect.right += offset;

      if (!eventHandler.isSugBarShowing() || !eventHandler.inputStat.isActive()) {
        if (barState.isComposing() && editTintColor != 0) { // Draw the bitmap on right.

          final int halfW = textRect.right - getEditBmpWidthOffset();
          final int halfH = textRect.top - getEditBmpHeightOffset() + Global.textPadding;
          paint.setColor(editTintColor);
          final int alpha0 = paint.getAlpha();
          if (touchTarget == 1) {
            paint.setAlpha(127);
          }
          canvas.drawBitmap(bitmaps[5], halfW, halfH, paint);

          if (touchTarget == 1) {
            paint.setAlpha(alpha0);
          }
        }
      }

      int x = textRect.right - bw + textPaddingLeft;
      int y =
          MinorCandHandler.getBaselineY(paint.getFontMetricsInt(), textRect.top, textRect.bottom
              - bitmaps[4].getHeight(), 16, false);

      drawStartX = x; // Record the start x.
      paint.setColor(textColor);
      canvas.drawText(committed, x, y, paint);
      x += paint.measureText(committed);

      paint.setColor(foreColor);
      if (kpData != null && kpData.length != 0) {
        drawSpans(committed + left, committed.length(), committed.length() + left.length(), x, y,
            canvas, kpData, 0);
      } else {
        canvas.drawText(left, x, y, paint);
      }

      if (textRect.right - bw < textBounds.left) {
        Shader sh = paint.getShader();
        paint.setShader(getFadeGradient((byte) 0));
        canvas.drawRect(textBounds.left, textBounds.top, textBounds.left + edgeFadeWidth,
            textBounds.bottom, paint);
        paint.setShader(sh);
      }
      if (textRect.right > textBounds.right) {
        final Shader sh = paint.getShader();
        paint.setShader(getFadeGradient((byte) 1));
        canvas.drawRect(textBounds.right - edgeFadeWidth, textBounds.top, textBounds.right,
            textBounds.bottom, paint);
        paint.setShader(sh);
      }
    }
  }

  /**
   * Lays out and draws the two arrows left of the edit button area, then dims each arrow when the
   * cursor cannot move further that way. For right edge 720, a 70 px button area, arrows 123 (half
   * 61) and padding 6: right arrow 583 to 644, left arrow 521 to 583, right touch 583 to 650, left
   * touch 515 to 583.
   */
  private void drawArrows(Canvas canvas, final String text) {
    if (barState.getMode() == 2 && barState.isComposing()) {
      final int arrowWidth = getArrowWidth(); // Arrow Length
      final int arrowHeight = getArrowHeight();

      if (rightArrowRect == null) {
        int left = viewRect.right - editBmpRect.width() - (arrowWidth >> 1) - Global.textPadding;
        int top = viewRect.top + (viewRect.height() - arrowHeight >> 1);
        int right = viewRect.right - editBmpRect.width() - Global.textPadding;
        int bottom = viewRect.top + ((viewRect.height() + arrowHeight) >> 1);
        rightArrowRect = new Rect(left, top, right, bottom);

        left = viewRect.right - editBmpRect.width() - arrowWidth - Global.textPadding;
        top = viewRect.top + (viewRect.height() - arrowHeight >> 1);
        right = viewRect.right - editBmpRect.width() - (arrowWidth >> 1) - Global.textPadding;
        bottom = viewRect.top + ((viewRect.height() + arrowHeight) >> 1);
        leftArrowRect = new Rect(left, top, right, bottom);

        left = viewRect.right - editBmpRect.width() - (arrowWidth >> 1) - Global.textPadding;
        top = viewRect.top;
        right = viewRect.right - editBmpRect.width();
        bottom = viewRect.bottom;
        rightArrowTouchRect = new Rect(left, top, right, bottom);

        left = viewRect.right - editBmpRect.width() - arrowWidth - (Global.textPadding << 1);
        top = viewRect.top;
        right = viewRect.right - editBmpRect.width() - (arrowWidth >> 1) - Global.textPadding;
        bottom = viewRect.bottom;
        leftArrowTouchRect = new Rect(left, top, right, bottom);
      } else {
        rightArrowRect.set(viewRect.right - editBmpRect.width() - (arrowWidth >> 1) - Global.textPadding,
            viewRect.top + (viewRect.height() - arrowHeight >> 1), viewRect.right
                - editBmpRect.width() - Global.textPadding, viewRect.top + ((viewRect.height() + arrowHeight) >> 1));
        leftArrowRect.set(viewRect.right - editBmpRect.width() - arrowWidth - Global.textPadding, viewRect.top
            + (viewRect.height() - arrowHeight >> 1), viewRect.right - editBmpRect.width()
            - (arrowWidth >> 1) - Global.textPadding, viewRect.top + ((viewRect.height() + arrowHeight) >> 1));
        rightArrowTouchRect.set(viewRect.right - editBmpRect.width() - (arrowWidth >> 1)
            - Global.textPadding, viewRect.top, viewRect.right - editBmpRect.width(), viewRect.bottom);
        leftArrowTouchRect.set(viewRect.right - editBmpRect.width() - arrowWidth - (Global.textPadding << 1),
            viewRect.top, viewRect.right - editBmpRect.width() - (arrowWidth >> 1) - Global.textPadding,
            viewRect.bottom);
      }
      final int alpha0 = paint.getAlpha();
      paint.setColor(foreColor);

      // The highlight spans both arrows but is clipped to the pressed one, so each arrow shows its
      // half of one shared shape at about 30 percent alpha.
      final Rect rr = new Rect(leftArrowRect);
      rr.right = rightArrowRect.right;
      canvas.save();
      canvas.clipRect(leftArrowRect);
      if (touchTarget == 4) {
        paint.setAlpha(76);
        ninePatches[2].draw(canvas, rr, paint);
      }
      canvas.restore();

      canvas.save();
      canvas.clipRect(rightArrowRect);
      if (touchTarget == 3) {
        paint.setAlpha(76);
        ninePatches[1].draw(canvas, rr, paint);
      }
      canvas.restore();

      // Arrows.
      paint.setAlpha(ImePref.nightMode ? 127 : 255);
      // The pressed arrow uses arrowColor. The right arrow is half-dimmed when the cursor is at or
      // past the last displayed key, and the left one when it is at or before minCursor.
      if (touchTarget == 3) {
        paint.setColor(arrowColor);
      } else {
        paint.setColor(foreColor);
      }
      int offset = barState.countNonSpace(text, text.length());
      int keyCount = barState.displayToKeyCount(offset);
      if (barState.isCursorAtOrAfter(keyCount)) {
        paint.setAlpha(128);
      }
      canvas.drawBitmap(bitmaps[2], rightArrowRect.centerX()
          - (bitmaps[2].getWidth() >> 1), rightArrowRect.centerY()
          - (bitmaps[2].getHeight() >> 1), paint);
      paint.setAlpha(ImePref.nightMode ? 127 : 255);
      if (touchTarget == 4) {
        paint.setColor(arrowColor);
      } else {
        paint.setColor(foreColor);
      }
      keyCount = barState.isCommitEmpty() ? 0 : barState.getInputKeyCount();
      if (barState.isCursorAtOrBefore(keyCount)) {
        paint.setAlpha(128);
      }

      canvas.drawBitmap(bitmaps[1], leftArrowRect.centerX() - (bitmaps[1].getWidth() >> 1),
          leftArrowRect.centerY() - (bitmaps[1].getHeight() >> 1), paint);

      paint.setAlpha(alpha0);
    }
  }

  /**
   * Draws text[start, end) starting at x, underlining the parts covered by kpData spans, whose
   * index is moved back by offset. Spans are taken in array order and drawing only moves forward.
   * For "abcdef" with one span at index 2 of length 2, it draws "ab", then "cd" underlined, then
   * "ef". It returns x after the last span, not after the trailing text.
   */
  private final int drawSpans(final String text, final int start, final int end, int x, int y,
      Canvas canvas, final KpInputData[] kpData, int offset) {
    int tmp = start;
    for (int i = 0; i < kpData.length; i++) {
      int index = kpData[i].index - offset;
      if (kpData[i] == null || (kpData[i].length + index) <= start || index >= end) {
        continue;
      }
      if (tmp < index) {
        String tmpText = text.substring(tmp, index);
        canvas.drawText(tmpText, x, y, paint);
        x += paint.measureText(tmpText);
        tmp = index;
      }
      int realEnd = Math.min(end, index + kpData[i].length);
      if (tmp < realEnd) {
        String tmpText = text.substring(tmp, realEnd);
        canvas.drawText(tmpText, x, y, paint);
        drawUnderline(canvas, paint, x, y, tmpText);
        x += (int) paint.measureText(tmpText);
        tmp = realEnd;
      }
    }
    if (tmp < end) {
      canvas.drawText(text.substring(tmp, end), x, y, paint);
    }
    return x;
  }

  /**
   * Tiles the underline bitmap across the text width, starting one dp below the baseline and
   * clipped to that width, and skips a leading apostrophe. The paint color is saved and restored
   * around it.
   */
  private final void drawUnderline(Canvas canvas, Paint paint, int x, int y, String text) {
    int coveredWidth = 0;
    if (canvas == null || paint == null || text == null || text.length() <= 0
        || bitmaps[4] == null) {
      return;
    }
    final int alpha0 = paint.getColor();
    paint.setColor(underlineColor);
    paint.setAntiAlias(true);
    int width = (int) paint.measureText(text);
    if (text.charAt(0) == '\'') {
      final int quoteLen = (int) paint.measureText(String.valueOf('\''));
      x += quoteLen;
      width -= quoteLen;
    }
    y += Math.round(Global.density);
    canvas.save();
    canvas.clipRect(x, y, x + width, y + bitmaps[4].getHeight());
    do {
      canvas.drawBitmap(bitmaps[4], x + coveredWidth, y, paint);
      coveredWidth += bitmaps[4].getWidth();
    } while (coveredWidth < width);
    canvas.restore();
    paint.setColor(alpha0);
  }

  /**
   * Draws text with an optional background. When shadowColor is not fully opaque, its opaque form
   * is drawn one pixel left, right, up and down as a halo before the text in textColor. Returns
   * the text width.
   */
  private final int drawOutlinedText(Canvas canvas, final String text, final int x, final int y,
      final int coord) {
    final int textWidth;
    textWidth = (int) paint.measureText(text);
    if (backColor != 0) {
      paint.setColor(backColor);
      canvas.drawRect(x, y, x + textWidth, y + lineHeight, paint);
    }
    if ((shadowColor & 0xff000000) != 0xff000000) {
      paint.setColor(shadowColor | 0xff000000);
      canvas.drawText(text, x + 1, coord, paint);
      canvas.drawText(text, x - 1, coord, paint);
      canvas.drawText(text, x, coord + 1, paint);
      canvas.drawText(text, x, coord - 1, paint);
    }

    paint.setColor(textColor);
    canvas.drawText(text, x, coord, paint);
    paint.setColor(foreColor);
    return textWidth;
  }

  /**
   * Draws the cursor only in the composing editing layout, and only on visible blink phases. It is
   * a line two dp wide that leaves the same gap below as y leaves above: with top 0, height 80 and
   * y 12, it ends at 68. cursorRect keeps the area for blink redraws.
   */
  private final void drawCursor(Canvas canvas, int x, int y, Paint paint) {
    if (barState.getMode() == 2 && barState.isComposing()) {
      if (lastCursorPos != barState.getCursor()) {
        blinkVisible = true;
        lastCursorPos = barState.getCursor();
      }
      if (blinkVisible) {
        final int halfWidth = (int) (2.0f * Global.density);
        if (cursorRect == null) {
          cursorRect =
              new Rect(x - halfWidth, y, x + halfWidth, textBounds.top + (textBounds.height()
                  - (y - textBounds.top)));
        } else {
          cursorRect.set(x - halfWidth, y, x + halfWidth,
              textBounds.top + (textBounds.height() - (y - textBounds.top)));
        }
        float sw = paint.getStrokeWidth();
        paint.setStrokeWidth(halfWidth);
        paint.setAntiAlias(false);
        canvas.drawLine(x, y, x, cursorRect.bottom, paint);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(sw);
      }
    }
  }

  /**
   * Builds all four fades at once on first use. Indices 0 and 1 are the left and right edge fades
   * of the right-aligned layouts. Indices 2 and 3 are wider, running from top to bottom at the
   * left of the bounds and at the end of the visible editing line. The index must be 0 to 3.
   */
  private LinearGradient getFadeGradient(final byte appearance) {
    if (edgeGradients == null) {
      int fadeWidth = (int) (edgeFadeWidth * 1.1428572f / 0.71428573f);
      int width = getTextLineWidth();
      edgeGradients = new LinearGradient[4];
      edgeGradients[0] =
          new LinearGradient(textBounds.left, 0, textBounds.left + edgeFadeWidth, 0, new int[] {
              fadeStartColor, fadeEndColor}, null, Shader.TileMode.CLAMP);
      edgeGradients[1] =
          new LinearGradient(textBounds.right - edgeFadeWidth, 0, textBounds.right, 0, new int[] {
              fadeEndColor, fadeStartColor}, null, Shader.TileMode.CLAMP);
      edgeGradients[2] =
          new LinearGradient(textBounds.left, textBounds.top, textBounds.left + fadeWidth,
              textBounds.bottom, new int[] {fadeStartColor, fadeEndColor}, null,
              Shader.TileMode.MIRROR);
      edgeGradients[3] =
          new LinearGradient(textBounds.left + width - fadeWidth, textBounds.top, textBounds.left
              + width, textBounds.bottom, new int[] {fadeEndColor, fadeStartColor}, null,
              Shader.TileMode.MIRROR);
      paint.getShader();
    }
    return edgeGradients[appearance];
  }

  /**
   * Forwards each event to the listener while the weak reference still holds it, and does nothing
   * once it is cleared or was never set.
   */
  class InputCallbackProxy implements IInputBarCallback {
    private WeakReference<IInputBarCallback> callbackRef;

    private InputCallbackProxy() {
    }

    public void setCallback(IInputBarCallback callback) {
      if (callback == null) {
        callbackRef = null;
      }
      callbackRef = new WeakReference<IInputBarCallback>(callback);
    }

    private IInputBarCallback getCallback() {
      return callbackRef != null ? callbackRef.get() : null;
    }

    @Override
    public void onInvalidateRect(Rect r) {
      IInputBarCallback callback = getCallback();
      if (callback != null) {
        callback.onInvalidateRect(r);
      }
    }

    @Override
    public void onDismiss() {
      IInputBarCallback callback = getCallback();
      if (callback != null) {
        callback.onDismiss();
      }
    }

    @Override
    public void onHideInputBar() {
      IInputBarCallback callback = getCallback();
      if (callback != null) {
        callback.onHideInputBar();
      }
    }

    @Override
    public void onShowInputBar() {
      IInputBarCallback callback = getCallback();
      if (callback != null) {
        callback.onShowInputBar();
      }
    }

    @Override
    public void onInputBarStateChange(byte addAiEventMode) {
      IInputBarCallback callback = getCallback();
      if (callback != null) {
        // Sends the current mode from the shared state; setState stores the mode before calling,
        // so it matches the argument.
        callback.onInputBarStateChange(barState.getMode());
      }
    }

    @Override
    public void onWidthChanged(int width, int height) {
      IInputBarCallback callback = getCallback();
      if (callback != null) {
        callback.onWidthChanged(width, height);
      }
    }

    @Override
    public void onOffsetChanged(int offset, int gravity) {
      IInputBarCallback callback = getCallback();
      if (callback != null) {
        callback.onOffsetChanged(offset, gravity);
      }
    }
  }

  private final int getEditBmpWidthOffset() {
    // Horizontal room that the edit icon takes at the right: its width plus padding.
    return bitmaps[5].getWidth() + Global.textPadding;
  }

  private final int getEditBmpHeightOffset() {
    // Vertical room for the edit icon by screen density: 8 px from density 2, 5 px from 1.5,
    // otherwise 3 px.
    int offset = 3;
    if (Global.density >= 2) {
      offset = 8;
    } else if (Global.density >= 1.5) {
      offset = 5;
    } else if (Global.density >= 1) {
      offset = 3;
    }
    return offset;
  }

  private static int dip2px(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    // Rounds half up, so 17 dp at density 2.625 is 44.625 + 0.5, which gives 45 px.
    return (int) (scale * dpValue + 0.5f);
  }

}
