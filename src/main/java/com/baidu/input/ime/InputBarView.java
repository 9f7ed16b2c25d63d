/*
 * Draws the composing-text bar of the input method in a floating popup above the keyboard panel
 * and handles touches on it. showBar loads resources through init when needed. It then calls
 * updateLayout, which sizes the bar into Global.inputBarHeight and Global.inputBarWidth and wraps
 * the text into wrappedLines in mode 2, and finally positions the popup. draw reads the shared
 * InputBarState and hands off to drawContent, which paints the background, the edit or exit and
 * arrow controls, the border, and then single-row or multi-row text. The view is also its own
 * Runnable: run either repositions the popup after a deferred refresh, or blinks the cursor and
 * repeats page changes while an arrow is held. Touches record a pressed control on down and act on
 * up.
 */
package com.baidu.input.ime;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.NinePatchHelper;
import com.baidu.StatsReporter;
import com.baidu.ThemeColors;
import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.eventbus.EventBusException;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.floatmode.FloatPaint;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.inputbar.InputBarVisibleChangeEvent;
import com.baidu.input.ime.inputbar.KpInputData;
import com.baidu.input.ime.params.InputParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.ime.pubevent.CandAreaChangeEvent;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StringUtil;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.List;

public final class InputBarView extends View implements IPostEvent, IInputBarView {
  private NinePatch nextArrowBg;
  private NinePatch previousArrowBg;
  private Bitmap nextArrowIcon;
  private Bitmap previousArrowIcon;
  private NinePatch rollbackBackground;
  private Bitmap exitIcon;
  private Bitmap exitBackground;
  private Bitmap editIcon;
  private Bitmap editBackground;
  private Bitmap cursorBitmap;
  private Bitmap tileBitmap;
  /**
   * Supplies the shared InputBarState, candidate refreshes, the active view for the popup and the
   * codes offset used in layout.
   */
  private InputEventHandler eventHandler;

  /**
   * Performs paging and bar refreshes for this view; goToNextPage and goToPreviousPage delegate to
   * it.
   */
  private final InputBarViewOperation inputBarHelper = new InputBarViewOperation();
  private InputBarState inputState;
  private InputCodeHandler codeHandler;
  private FloatPopupWindow popupWindow;
  private FloatPaint textPaint;
  private InputParam inputParam;
  private Rect contentRect = new Rect();
  /**
   * Rows of display text built by updateLayout in mode 2; drawMultiLine draws them row by row, and
   * touch handling maps taps onto them.
   */
  private List<String> wrappedLines;
  /**
   * Set by requestDeferredRefresh so that the next run only repositions the popup instead of
   * running a blink tick.
   */
  private boolean pendingRefresh;
  /**
   * True when computeMaxLines finds room for one row beyond the text rows; that room holds the
   * exit control at the top of the bar.
   */
  private boolean hasExtraLine;
  /**
   * Recomputed in drawContent; false means the text is wider than its area, which switches
   * drawSingleLine to trimming and touch handling to row or split-based hit testing.
   */
  private boolean textFits;
  private boolean cursorVisible;
  /**
   * Pressed control as set in onTouchEvent: 0 none, 1 text area, 2 exit, 3 previous arrow, 4 next
   * arrow, 5 last event text.
   */
  private byte pressedButton;
  private byte ellipsisWidth;
  /**
   * When nonzero, updatePopupPosition puts the bottom of the bar at this y instead of deriving it
   * from the panel height.
   */
  private int offsetY;
  private int baseTextSize;
  private int currentTextSize;
  private int textColor;
  private int backgroundColor;
  private int lineHeight;
  private int borderColor;
  private int composingColor;
  private int cursorColor;
  private int highlightColor;
  private int highlightTextColor;
  private int editIconColor;
  private int pressedTextColor;
  /**
   * Width of the left-edge fade gradient, set in init to 22 density-scaled units.
   */
  int fadeWidth;
  GradientDrawable fadeDrawable = null;
  /**
   * Background color the fade drawable was built for, so drawFade rebuilds the gradient only after
   * the color changes.
   */
  int lastBackgroundColor;
  /**
   * Count of leading characters hidden when single-row text is trimmed from the left; drawContent
   * resets it before each draw, and tap handling uses it to map x back to a cursor.
   */
  private int splitOffset;
  /**
   * Cursor seen by the last drawCursor; a change forces the cursor visible so it does not blink
   * off right after it moves.
   */
  private int lastCursorPosition;
  private int maxWidth;
  /**
   * 0 when idle, the press time once an arrow is pressed, and -1 once held-arrow repetition has
   * started; ACTION_UP reads -1 as a long touch and skips its extra page change.
   */
  private long lastActionTime;
  /**
   * Bounds of the last event's text in multi-row drawing, used as the touch target for undoing
   * that commit.
   */
  private Rect touchedTextRect;
  private Rect nextArrowRect;
  private Rect previousArrowRect;
  /**
   * Hit areas for the arrows; they span the full text height and are larger than the drawn arrow
   * rects.
   */
  private Rect nextHitRect;
  private Rect previousHitRect;
  /**
   * Created lazily by drawCursor, so that a blink tick can invalidate only the cursor area.
   */
  private Rect cursorRect;
  private String leftSegment;
  private String rightSegment;
  private StyleParam styleParam;

  public InputBarView(ImeService service) {
    super(service);
    // The event handler must already hold its InputBarState, because the view keeps that instance
    // and shares it for all drawing and touch decisions.
    this.eventHandler = service.inputEventHandler;
    this.inputState = this.eventHandler.getInputBarState();
    this.codeHandler = ImeService.inputCodeHandler;
    this.textPaint = new FloatPaint();
    // Starts in mode 0; other modes are entered only through touches, setInputState or the
    // fallback in updateLayout.
    this.inputState.setMode((byte) 0);
    this.lastActionTime = 0L;
    this.textFits = true;
    this.cursorVisible = true;
    this.splitOffset = 0;
    this.lastCursorPosition = 0;
    this.pressedButton = 0;
    this.cursorRect = null;
    setAnimation(null);
    this.offsetY = 0;
    this.leftSegment = null;
    this.rightSegment = null;

    // The popup starts at zero size and untouchable; updatePopupPosition sizes it and showBar
    // decides whether it takes touches.
    this.popupWindow = new FloatPopupWindow(this, 0, 0);
    this.popupWindow.setAnimationStyle(0);
    this.popupWindow.setTouchable(false);
    this.popupWindow.setBackgroundDrawable(null);
    this.popupWindow.setClippingEnabled(false);
    this.popupWindow.setAlwaysOnTop(true);
    // Registration lets onEvent reposition the bar when the candidate area changes; if
    // registration throws, the bar simply goes without those updates.
    try {
      InnerEventBus.getInstance().register(this, CandAreaChangeEvent.class, false, 0, ThreadMode.PostThread);
    } catch (EventBusException ignored) {
    }
  }

  @Override
  public final void run() {
    // Becomes true only when a held arrow produced a page change on this tick, which selects the
    // shorter repost delay.
    boolean pageChanged = false;
    if (this.pendingRefresh) {
      // Deferred-refresh tick: it only repositions and does not repost, so it never starts the
      // blink loop by itself.
      updatePopupPosition();
      this.pendingRefresh = false;
    } else {
      // Drops every other pending post of this Runnable, including duplicates queued by repeated
      // draws, so at most one tick stays scheduled.
      removeCallbacks(this);
      // Blinking and repetition run only while composing in mode 2; in any other state nothing is
      // reposted and the loop ends.
      if ((this.inputState.getMode() == 2) && (this.inputState.isComposing())) {
        this.cursorVisible = (!this.cursorVisible);
        // a page arrow held longer than 600 ms turns into a repeating page change
        if ((this.lastActionTime == -1L)
            || ((this.lastActionTime > 0L) && (System.currentTimeMillis() - this.lastActionTime > 600L))) {
          // Once repetition starts, later ticks skip the 600 ms check and page on every tick.
          // Example: an arrow pressed at t=1000 and a tick at 1601 turns on repetition, and paging
          // then continues about every 200 ms until ACTION_UP clears lastActionTime.
          this.lastActionTime = -1L;
          if (this.pressedButton == 3) {
            pageChanged = goToPreviousPage();
          } else if (this.pressedButton == 4) {
            pageChanged = goToNextPage();
          }
        }
        // 600 ms between blink ticks, and 200 ms between repeated page changes while an arrow is
        // held.
        int delay;
        if (!pageChanged) {
          if (this.cursorRect != null) {
            // Only the cursor area is repainted when its rect is known, which avoids redrawing the
            // whole bar twice a second.
            invalidate(this.cursorRect);
          } else {
            invalidate();
          }
          delay = 600;
        } else {
          delay = 200;
        }

        postDelayed(this, delay);
      }
    }
  }

  @Override
  public final void draw(Canvas canvas) {
    // Clears the state's change flag before drawing.
    this.inputState.setChanged(false);
    String str = this.inputState.buildDisplayText(true);
    if ((str != null) && (str.length() != 0)) {
      // Composing without the edit icon means init has not loaded the composing bitmaps, so the
      // bar falls back to mode 0 and draws nothing on this pass.
      if ((this.inputState.isComposing()) && (this.editIcon == null))
        this.inputState.setMode((byte) 0);
      else {
        drawContent(canvas, str);
        // Starts the blink loop only when no arrow press or repetition is driving run; run removes
        // the extra posts that repeated draws queue.
        if ((this.inputState.getMode() == 2) && (this.inputState.isComposing()) && (this.lastActionTime == 0L))
          postDelayed(this, 600L);
      }
    } else {
      this.inputState.setMode((byte) 0);
    }
  }

  /**
   * Picks the number of text rows, starting at 3 or 2 and dropping while rows+1 line heights plus
   * the codes offset and the exit height exceed the available height, but never below 1. Example:
   * lineHeight 100, offset 50, exit 60, available 400 with three-line input gives 510 and then
   * 410, so 1 row; 310 then fits, so hasExtraLine is true.
   */
  private final int computeMaxLines() {
    int i = Global.threeLineInput ? 3 : 2;
    int j = this.eventHandler.getCodesOffset();
    int k = getExitBGHotHeight();
    while ((i > 1) && ((i + 1) * this.lineHeight + j + k > Global.availableHeight))
      i--;
    this.hasExtraLine = ((i + 1) * this.lineHeight + j + k <= Global.availableHeight);

    return i;
  }

  /**
   * Computes bar size into the globals and, in mode 2, the wrapped rows; it must run before
   * drawing because drawContent and drawMultiLine read these values.
   */
  private final void updateLayout(boolean forceUpdate) {
    // Old height, compared at the end so candidates are refreshed only when the bar height really
    // changed.
    int i = Global.inputBarHeight;
    String text = this.inputState.buildDisplayText(true);

    // forceUpdate comes from showBar's cloud-bar flag; without it, empty text collapses the bar to
    // 0 by 0, which makes showBar hide the view.
    if ((!forceUpdate) && ((text == null) || (text.length() == 0))) {
      Global.inputBarHeight = 0;
      Global.inputBarWidth = 0;
      if (this.wrappedLines != null)
        this.wrappedLines.clear();
    } else {
      // Mode 2 enlarges the text to 1.3 times base size, e.g. 40 becomes 52; the shrink loop below
      // may lower it again.
      if ((this.inputState.getMode() == 2) && (this.inputState.isComposing()))
        this.currentTextSize = ((int) (1.3F * this.baseTextSize));
      else {
        this.currentTextSize = this.baseTextSize;
      }

      this.textPaint.setTextSize(this.currentTextSize);
      if ((this.inputState.isComposing()) && (this.inputState.getMode() == 2)) {
        // j is the allowed row count and m the usable row width; the loop retries until the text
        // wraps into at most j rows of width m.
        int j = computeMaxLines();
        int m = getTextLineWidth();
        if (this.wrappedLines == null)
          this.wrappedLines = new ArrayList<>();
        boolean retry = false;
        // shrink the text size until the text fits into the available lines
        nextTry:
        do {
          if (retry) {
            // Each retry shrinks by a tenth of the base size, at least 1. Example: base 40 gives
            // 52, 48, 44, 40 and so on.
            int step = (int) (0.1F * this.baseTextSize);
            this.currentTextSize -= Math.max(1, step);

            // If shrinking reaches zero the text cannot fit, so the bar gives up on mode 2: back
            // to mode 0, a single-row height, base text size and the cursor at the text end.
            if (this.currentTextSize <= 0) {
              this.inputState.setMode((byte) 0);
              Global.inputBarHeight = this.lineHeight;
              Global.inputBarWidth = (this.maxWidth = Global.secondShort - Global.coolDownShort);
              this.currentTextSize = this.baseTextSize;
              this.textPaint.setTextSize(this.currentTextSize);
              this.inputState.setCursorFromText(text, text.length());
              if (i != Global.inputBarHeight) {
                this.eventHandler.refreshCandidates();
              }
              return;
            }

            this.textPaint.setTextSize(this.currentTextSize);
            retry = false;
          }

          // Quick rejection: text wider than j full rows cannot wrap into j rows, so a smaller
          // size is tried at once.
          if ((int) this.textPaint.measureText(text) > m * j) {
            retry = true;
          } else {
            this.wrappedLines.clear();
            Global.inputBarHeight = 0;
            StringBuffer remaining = new StringBuffer(text);
            // k is the position of the last event's text counted from the front of the remaining
            // text, and n is its end index there; k drops with each character consumed, so k==0
            // means that text now leads.
            int k = this.inputState.getLengthBeforeLastEvent();
            int n = this.inputState.getLastEventLength();

            // Peels rows off the front while the remaining text plus padding on both sides is
            // wider than one row.
            while ((int) this.textPaint.measureText(remaining.toString()) + (Global.textPadding << 1) > m) {
              StringBuffer line = new StringBuffer();

              int lineWidth = Global.textPadding << 1;
              while (remaining.length() > 0) {
                // The last event's text is placed as one piece; if it does not fit in what is left
                // of the row, the row ends and the piece is tried again at the start of the next
                // row.
                if (k == 0) {
                  String str = remaining.substring(k, n);
                  int strWidth = (int) this.textPaint.measureText(str);

                  if ((Global.textPadding << 1) + strWidth > m) {
                    retry = true;
                    // A labeled continue on a do-while jumps to the while(retry) test, which is
                    // now true, so layout restarts at a smaller text size.
                    continue nextTry;
                  }
                  lineWidth += strWidth;
                  if (lineWidth > m) {
                    break;
                  }
                  line.append(str);
                  remaining.delete(k, n);
                }

                char ch = remaining.charAt(0);
                lineWidth += (int) this.textPaint.measureText(String.valueOf(ch));
                if (lineWidth > m) {
                  break;
                }
                line.append(ch);
                remaining.deleteCharAt(0);
                k--;
              }
              this.wrappedLines.add(line.toString());
              Global.inputBarHeight += this.lineHeight;
            }

            // Whatever is left fits in one row and becomes the last row.
            if (remaining.length() >= 0) {
              this.wrappedLines.add(remaining.toString());
              Global.inputBarHeight += this.lineHeight;
            }

            // More rows than allowed means the current size is too big, so another pass runs with
            // smaller text.
            if (this.wrappedLines.size() > j) {
              retry = true;
            }
          }
        }

        while (retry);

        // Adds the row that holds the exit control on top of the text rows.
        if (this.hasExtraLine) {
          Global.inputBarHeight += getExitBGHotHeight();
        }
        // Mode 2 always spans the full usable width, secondShort minus coolDownShort.
        Global.inputBarWidth = (this.maxWidth = Global.secondShort - Global.coolDownShort);
      } else {
        // Single-row height is the base text size plus padding above and below.
        Global.inputBarHeight = (this.baseTextSize + (Global.textPadding << 1));
        if (this.inputState.isComposing()) {
          // Composing adds room for the edit bitmap, which overhangs the top of the text area.
          Global.inputBarHeight += getEditBmpHeightOffset();
        }

        // Width is the text plus padding on both sides, plus the edit icon and one more padding
        // while composing.
        Global.inputBarWidth = ((int) this.textPaint.measureText(text) + (Global.textPadding << 1));
        if ((this.inputState.isComposing()) && (this.editIcon != null)) {
          Global.inputBarWidth += this.editIcon.getWidth() + Global.textPadding;
        }

        // Special composing input is capped at 42% of the usable width, e.g. 420 of 1000; all
        // other cases are capped at the full width.
        this.maxWidth = (int) ((this.inputState.isComposing()) && (this.inputState.isSpecialInput())
            ? 0.42F * (Global.secondShort - Global.coolDownShort)
            : Global.secondShort - Global.coolDownShort);

        if (Global.inputBarWidth > this.maxWidth) {
          Global.inputBarWidth = this.maxWidth;
        }
      }
    }

    // A change in bar height changes the space left for candidates, so the handler refreshes them.
    if ((i != Global.inputBarHeight) && (this.eventHandler != null))
      this.eventHandler.refreshCandidates();
  }

  /**
   * Overlap in pixels between the text area's top border and the edit bitmap, per density bucket;
   * drawContent ends the top border line this far in.
   */
  private final int getPaintRectIntersectWithEditBmp() {
    if (Global.getDensityScale() >= 3.3F) {
      return 10;
    }
    if (Global.getDensityScale() >= 2.0F) {
      return 9;
    }

    return 4;
  }

  /**
   * Horizontal overhang of the edit bitmap past the text area, per density bucket; drawContent
   * both insets the area and places the icon with it.
   */
  private final int getEditBmpWidthOffset() {
    if (Global.getDensityScale() >= 3.3F) {
      return 11;
    }
    if (Global.getDensityScale() >= 2.0F) {
      return 7;
    }
    if (Global.getDensityScale() >= 1.5F) {
      return 5;
    }

    return 3;
  }

  /**
   * Vertical overhang of the edit bitmap above the text area; updateLayout adds it to the bar
   * height and drawContent lifts the icon by it.
   */
  private final int getEditBmpHeightOffset() {
    if (Global.getDensityScale() >= 3.3F) {
      return 8;
    }
    if (Global.getDensityScale() >= 2.0F) {
      return 7;
    }

    return 3;
  }

  /**
   * Offset of the exit icon inside the exit background, per density bucket.
   */
  private final int getExitBmpWidthOffset() {
    if (Global.getDensityScale() >= 3.3F) {
      return 36;
    }
    if (Global.getDensityScale() >= 2.0F) {
      return 23;
    }
    if (Global.getDensityScale() >= 1.5F) {
      return 17;
    }
    if (Global.getDensityScale() >= 1.0F) {
      return 11;
    }

    return 9;
  }

  /**
   * Exit touch height from a density table, but never less than the exit background bitmap.
   * Example: density 2.0 gives 57, and a 60-pixel bitmap raises it to 60. Needs init to have
   * loaded exitBackground.
   */
  private final int getExitBGHotHeight() {
    int i = 22;

    if (Global.getDensityScale() >= 2.0F) {
      i = 57;
    } else if (Global.getDensityScale() >= 1.5F) {
      i = 44;
    } else if (Global.getDensityScale() >= 1.0F) {
      i = 29;
    }

    return Math.max(i, this.exitBackground.getHeight());
  }

  /**
   * Exit touch width, chosen the same way as the height.
   */
  private final int getExitBGHotWidth() {
    int i = 46;

    if (Global.getDensityScale() >= 2.0F) {
      i = 122;
    } else if (Global.getDensityScale() >= 1.5F) {
      i = 92;
    } else if (Global.getDensityScale() >= 1.0F) {
      i = 62;
    }

    return Math.max(i, this.exitBackground.getWidth());
  }

  /**
   * Arrow height is 29 density units for one text row and 41 for more; with no text rows it is 0.
   * Example: density 2 and two rows give 82.
   */
  private final int getArrowHeight() {
    int j = (this.hasExtraLine ? Global.inputBarHeight - getExitBGHotHeight() : Global.inputBarHeight) / this.lineHeight;
    if (j > 0) {
      return (int) ((j == 1 ? 29 : 41) * Global.getDensityScale());
    }
    return 0;
  }

  /**
   * 62 density units rounded down to even, so the two halves split by >>1 are equal. Example:
   * density 1.5 gives 93, which becomes 92.
   */
  private final int getArrowWidth() {
    int i = (int) (62.0F * Global.getDensityScale());
    return i % 2 != 0 ? i - 1 : i;
  }

  private final void drawCursor(Canvas canvas, int x, int y, Paint paint) {
    if ((this.inputState.getMode() != 2) || (!this.inputState.isComposing()))
      return;
    // A moved cursor is shown at once instead of waiting for the next blink.
    if (this.lastCursorPosition != this.inputState.getCursor()) {
      this.cursorVisible = true;
      this.lastCursorPosition = this.inputState.getCursor();
    }

    if (this.cursorVisible) {
      // halfWidth is used both as the stroke width and as half the rect width, so the rect fully
      // covers the drawn line for partial invalidation.
      int halfWidth = (int) (2.0F * Global.screenScale);
      if (this.cursorRect == null) {
        this.cursorRect = new Rect(x - halfWidth, y, x + halfWidth, y + this.currentTextSize
            + (Global.textPadding << 1));
      } else {
        this.cursorRect.set(x - halfWidth, y, x + halfWidth, y + this.currentTextSize
            + (Global.textPadding << 1));
      }

      float strokeWidth = paint.getStrokeWidth();
      paint.setStrokeWidth(halfWidth);
      // The line is drawn without anti-aliasing for a crisp edge; anti-aliasing and stroke width
      // are then restored because textPaint is shared with all text drawing.
      paint.setAntiAlias(false);
      canvas.drawLine(x, y, x, this.cursorRect.bottom, paint);
      paint.setAntiAlias(true);
      paint.setStrokeWidth(strokeWidth);
    }
  }

  private final void drawPagingControls(Canvas canvas, String text) {
    if ((this.inputState.getMode() != 2) || (!this.inputState.isComposing()))
      return;
    // i is the exit-row height; the arrows sit to the right of the text rows below that row.
    int i = 0;
    if (this.hasExtraLine) {
      i = getExitBGHotHeight();
    }
    int j = getArrowWidth();
    int k = getArrowHeight();

    if (this.previousArrowRect == null) {
      // Shift binds looser than + and -, so top is (H + i - k) / 2 and bottom is (H + i + k) / 2.
      // Example: H=300, i=60, k=82 gives 139 to 221. The previous arrow takes the right half of
      // the arrow width and the next arrow the left half.
      this.previousArrowRect = new Rect(Global.inputBarWidth - (j >> 1) - Global.textPadding, Global.inputBarHeight + i - k
          >> 1, Global.inputBarWidth - Global.textPadding, Global.inputBarHeight + i + k >> 1);
      this.nextArrowRect = new Rect(Global.inputBarWidth - j - Global.textPadding, Global.inputBarHeight + i - k >> 1,
          Global.inputBarWidth - (j >> 1) - Global.textPadding, k + (Global.inputBarHeight + i) >> 1);

      // Hit areas run from the exit row down to the bar bottom; the previous area reaches the
      // bar's right edge and the next area extends one more padding to the left.
      this.previousHitRect = new Rect(Global.inputBarWidth - (j >> 1) - Global.textPadding, i, Global.inputBarWidth,
          Global.inputBarHeight);
      this.nextHitRect = new Rect(Global.inputBarWidth - j - Global.textPadding * 2, i, Global.inputBarWidth
          - (j >> 1) - Global.textPadding, Global.inputBarHeight);
    } else {
      this.previousArrowRect.set(Global.inputBarWidth - (j >> 1) - Global.textPadding, Global.inputBarHeight + i - k >> 1, Global.inputBarWidth
          - Global.textPadding, Global.inputBarHeight + i + k >> 1);
      this.nextArrowRect.set(Global.inputBarWidth - j - Global.textPadding, Global.inputBarHeight + i - k >> 1, Global.inputBarWidth
          - (j >> 1) - Global.textPadding, k + (Global.inputBarHeight + i) >> 1);

      this.previousHitRect.set(Global.inputBarWidth - (j >> 1) - Global.textPadding, i, Global.inputBarWidth, Global.inputBarHeight);
      this.nextHitRect.set(Global.inputBarWidth - j - Global.textPadding * 2, i, Global.inputBarWidth
          - (j >> 1) - Global.textPadding, Global.inputBarHeight);
    }

    int oldAlpha = this.textPaint.getAlpha();

    this.textPaint.setColor(this.textColor);

    // The pressed background spans both halves but is clipped to one half, so only the part over
    // the pressed arrow shows, at alpha 76.
    Rect tmpRect = new Rect(this.nextArrowRect);
    tmpRect.right = this.previousArrowRect.right;
    canvas.save();
    canvas.clipRect(this.nextArrowRect);
    if (this.pressedButton == 4) {
      this.textPaint.setAlpha(76);
      this.nextArrowBg.draw(canvas, tmpRect, this.textPaint);
    }
    canvas.restore();
    canvas.save();
    canvas.clipRect(this.previousArrowRect);
    if (this.pressedButton == 3) {
      this.textPaint.setAlpha(76);
      this.previousArrowBg.draw(canvas, tmpRect, this.textPaint);
    }
    canvas.restore();

    // Arrow icons are half transparent in night mode and opaque otherwise.
    int alpha = ImePref.nightMode ? 127 : 255;
    this.textPaint.setAlpha(alpha);

    if (this.pressedButton == 3) {
      this.textPaint.setColor(this.pressedTextColor);
    } else {
      this.textPaint.setColor(this.textColor);
    }
    // The previous arrow is dimmed to alpha 63 when the state reports the cursor at or after the
    // key count derived from the display text.
    int numInput = this.inputState.countNonSpace(text, text.length());
    int canGoLeft = this.inputState.displayToKeyCount(numInput);
    if (this.inputState.isCursorAtOrAfter(canGoLeft)) {
      this.textPaint.setAlpha(63);

    }
    canvas.drawBitmap(this.previousArrowIcon, this.previousArrowRect.centerX()
        - (this.previousArrowIcon.getWidth() >> 1), this.previousArrowRect.centerY()
        - (this.previousArrowIcon.getHeight() >> 1), this.textPaint);

    this.textPaint.setAlpha(alpha);

    if (this.pressedButton == 4) {
      this.textPaint.setColor(this.pressedTextColor);
    } else {
      this.textPaint.setColor(this.textColor);
    }
    // The next arrow is dimmed when the cursor is at or before this bound: 0 with nothing
    // committed, otherwise the input key count.
    int remain = this.inputState.isCommitEmpty() ? 0 : this.inputState.getInputKeyCount();
    if (this.inputState.isCursorAtOrBefore(remain)) {
      this.textPaint.setAlpha(63);

    }
    canvas.drawBitmap(this.nextArrowIcon, this.nextArrowRect.centerX()
        - (this.nextArrowIcon.getWidth() >> 1), this.nextArrowRect.centerY()
        - (this.nextArrowIcon.getHeight() >> 1), this.textPaint);

    this.textPaint.setAlpha(oldAlpha);
  }

  /**
   * Draws text[begin,end) at x, painting the parts inside kpData segments with a tiled underlay.
   * calculateOffset turns segment indices into positions within this string. Example: "abcdef",
   * range 0 to 6, one segment at 2 with length 2: "ab" plain, "cd" with tiles, then "ef" plain.
   */
  private final int drawHighlightedText(String text, int begin, int end, int x, int y, Canvas canvas,
      KpInputData[] kpData, int calculateOffset) {
    int singleStart = begin;
    for (int i = 0; i < kpData.length; i++) {
      if (kpData[i] == null) {
        continue;
      }
      // Segments are taken in array order and singleStart only moves forward, so any part of a
      // segment that lies before text already drawn is skipped; null entries are ignored.
      int dataStartIndex = kpData[i].index - calculateOffset;

      if ((kpData[i].length + dataStartIndex > begin)
          && (dataStartIndex < end)) {
        String s_t_xt;

        if (singleStart < dataStartIndex) {
          s_t_xt = StringUtil.safeSubstring(text, singleStart, dataStartIndex);
          canvas.drawText(s_t_xt, x, y, this.textPaint);
          x = (int) (x + this.textPaint.measureText(s_t_xt));
          singleStart = dataStartIndex;
        }

        int highlightLength = Math.min(end, dataStartIndex + kpData[i].length);
        if (singleStart < highlightLength) {
          s_t_xt = StringUtil.safeSubstring(text, singleStart, highlightLength);
          canvas.drawText(s_t_xt, x, y, this.textPaint);
          drawTiledBackground(canvas, this.textPaint, x, y, s_t_xt);
          x += (int) this.textPaint.measureText(s_t_xt);
          singleStart = highlightLength;
        }
      }
    }

    // Plain tail after the last segment; x is not advanced past it.
    if (singleStart < end) {
      String s_t_xt = StringUtil.safeSubstring(text, singleStart, end);
      canvas.drawText(s_t_xt, x, y, this.textPaint);
    }
    return x;
  }

  /**
   * Fills tileBitmap horizontally under the text, starting one density unit below the baseline y
   * and clipped to the text width, so the last tile is cut off.
   */
  private final void drawTiledBackground(Canvas canvas, Paint paint, int x, int y, String text) {
    if ((canvas == null) || (paint == null) || (text == null) || (text.length() <= 0)
        || (this.tileBitmap == null))
      return;
    int oldColor = paint.getColor();
    paint.setColor(this.highlightTextColor);
    paint.setAntiAlias(true);

    int textWidth = (int) paint.measureText(text);

    // A leading apostrophe is left without an underlay by shifting the start past it.
    if (text.charAt(0) == '\'') {
      int dx = (int) paint.measureText(String.valueOf('\''));
      x += dx;
      textWidth -= dx;
    }

    y += Math.round(Global.getDensityScale());
    int counter = 0;
    canvas.save();
    canvas.clipRect(x, y, x + textWidth, y + this.tileBitmap.getHeight());
    // do-while draws at least one tile even for very narrow text.
    do {
      canvas.drawBitmap(this.tileBitmap, x + counter, y, paint);
      counter += this.tileBitmap.getWidth();
    } while (counter < textWidth);

    canvas.restore();
    // Only the color is restored; anti-aliasing stays on.
    paint.setColor(oldColor);
  }

  private final void drawSingleLine(Canvas canvas, Rect contentRect, String text) {
    // Characters before this length are the committed part, drawn in composingColor; the rest is
    // drawn in textColor, with optional highlighting.
    int beforeLength = this.inputState.getCommittedLength();

    String s_t_xt_before = text.substring(0, beforeLength);
    String s_t_xt_after = text.substring(beforeLength);
    this.leftSegment = s_t_xt_before;
    this.rightSegment = s_t_xt_after;

    // Adding a third of the text size to the rect's center gives a baseline that roughly centers
    // the glyphs vertically.
    int centerY = contentRect.centerY() + this.currentTextSize / 3;

    KpInputData[] kpData = this.inputState.buildKpData();
    if (this.textFits) {
      // Text that fits starts 6 density units from the left, the same margin drawContent adds when
      // it measures width.
      int rollBackOffset = (int) (6.0F * Global.getDensityScale());
      this.textPaint.setColor(this.composingColor);
      canvas.drawText(s_t_xt_before, rollBackOffset, centerY, this.textPaint);
      rollBackOffset = (int) (rollBackOffset + this.textPaint.measureText(s_t_xt_before));
      this.textPaint.setColor(this.textColor);
      if ((kpData == null) || (kpData.length == 0)) {
        canvas.drawText(s_t_xt_after, rollBackOffset, centerY, this.textPaint);
      } else {
        drawHighlightedText(text, beforeLength, beforeLength + s_t_xt_after.length(),
            rollBackOffset, centerY, canvas, kpData, 0);
      }

    } else {
      boolean showEndEllipsis = false;

      StringBuilder beforeBuilder = new StringBuilder();
      StringBuilder afterBuilder = new StringBuilder();

      int beforeWidth = 0;
      int afterWidth;
      boolean hasLeftFade;
      int fadeWidth = getFadingTextWidth();
      // With committed text outside mode 0 the width is split into halves. Example: width 400 with
      // a 300-wide committed part and 150 of rest keeps everything but trims the committed part
      // from the left to 400-150 plus the fade overhang.
      if ((!this.inputState.isCommitEmpty()) && (this.inputState.getMode() != 0)) {
        beforeWidth = (int) this.textPaint.measureText(s_t_xt_before);
        afterWidth = (int) this.textPaint.measureText(s_t_xt_after);
        beforeBuilder.append(s_t_xt_before);
        afterBuilder.append(s_t_xt_after);
        int singleWidth = contentRect.width() >> 1;

        if (beforeWidth <= singleWidth) {
          int tmp = contentRect.width() - beforeWidth;
          if (afterWidth > tmp) {
            // The committed part fits in half, so the rest gets the remaining width minus the ".."
            // width and is cut on the right.
            afterWidth = trimText(afterBuilder, tmp - this.ellipsisWidth, false);
            showEndEllipsis = true;
          }
          hasLeftFade = false;

        } else {
          if (afterWidth <= singleWidth) {
            int tmp = singleWidth * 2;
            // Left trimming is allowed fadeWidth extra, because the text is drawn fadeWidth
            // further left under the fade.
            beforeWidth = trimText(beforeBuilder, tmp - afterWidth + fadeWidth, true);
          } else {
            beforeWidth = trimText(beforeBuilder, singleWidth + fadeWidth, true);
            afterWidth = trimText(afterBuilder, singleWidth - this.ellipsisWidth, false);
            showEndEllipsis = true;
          }

          // Records how many leading characters were dropped, so taps can be mapped back to
          // full-text positions.
          this.splitOffset = (s_t_xt_before.length() - beforeBuilder.length());
          hasLeftFade = true;
        }

      } else {
        // Without committed text, or in mode 0, the whole text is trimmed from the left and drawn
        // as uncommitted text.
        this.textPaint.setColor(this.textColor);
        int maxWidth = contentRect.width();
        afterBuilder.append(text);
        afterWidth = trimText(afterBuilder, maxWidth, true);
        this.splitOffset = (text.length() - afterBuilder.length());
        hasLeftFade = true;
      }

      int offset = contentRect.left;
      if (hasLeftFade) {
        offset -= fadeWidth;
      }
      if (beforeBuilder.length() > 0) {
        this.textPaint.setColor(this.composingColor);
        canvas.drawText(beforeBuilder.toString(), offset, centerY, this.textPaint);
        this.textPaint.setColor(this.textColor);
        offset += beforeWidth;
      }

      if (afterBuilder.length() > 0) {
        if ((kpData == null) || (kpData.length == 0)) {
          canvas.drawText(afterBuilder.toString(), offset, centerY, this.textPaint);
        } else {
          // Converts the visible range back to full-text positions: the hidden prefix plus what is
          // kept of the committed part. splitOffset is 0 here unless set above, since drawContent
          // clears it.
          int calculateOffset = this.splitOffset + beforeBuilder.length();
          int highLightLength = calculateOffset + afterBuilder.length();
          drawHighlightedText(text, calculateOffset, highLightLength, offset, centerY, canvas,
              kpData, 0);
        }
        offset += afterWidth;
      }
      if (showEndEllipsis) {
        canvas.drawText("..", offset, centerY, this.textPaint);
      }
      // The fade covers the cut left edge whenever text was trimmed from the left.
      if (hasLeftFade)
        drawFade(canvas, contentRect);
    }
  }

  /**
   * Trims the builder in place to fit maxWidth and returns the kept width. Example with 10-pixel
   * characters: "abcdef" at max 35 keeps "abc" when cutting from the right, or "def" with
   * fromLeft, returning 30 either way.
   */
  private int trimText(StringBuilder destString, int maxWidth, boolean fromLeft) {
    if ((destString == null) || (destString.length() == 0)) {
      return 0;
    }
    int result = (int) this.textPaint.measureText(destString.toString());
    if (result <= maxWidth) {
      return result;
    }
    if (!fromLeft) {
      // Cutting from the right keeps the longest prefix that fits, and never less than one
      // character.
      int keepCount = 1;
      for (int i = 1; i <= destString.length(); i++) {
        int width = (int) this.textPaint.measureText(destString, 0, i);
        if (width > maxWidth) {
          break;
        }
        keepCount = i;
        result = width;
      }
      destString.delete(keepCount, destString.length());
      return result;
    }
    int length = destString.length();
    // Cutting from the left keeps the longest suffix that fits, starting from at least the last
    // character.
    int start = length - 1;
    for (int i = length - 1; i >= 0; i--) {
      int width = (int) this.textPaint.measureText(destString, i, length);
      if (width > maxWidth) {
        break;
      }
      start = i;
      result = width;
    }
    destString.delete(0, start);
    return result;
  }

  /**
   * Overhang used when trimming from the left, e.g. text size 42 gives 12.
   */
  private int getFadingTextWidth() {
    return (int) (this.currentTextSize / 3.5D);
  }

  private void drawFade(Canvas canvas, Rect rect) {
    // A left-to-right gradient from the background color at alpha 0xB3 to fully transparent, built
    // again only when the background color changes.
    if ((this.fadeDrawable == null) || (this.lastBackgroundColor != this.backgroundColor)) {
      this.lastBackgroundColor = this.backgroundColor;
      int colors[] = new int[2];
      colors[0] = (this.lastBackgroundColor & 0xFFFFFF | 0xB3000000);
      colors[1] = (this.lastBackgroundColor & 0xFFFFFF);
      this.fadeDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    }

    // Starts one padding left of the text area and spans the fadeWidth field; with a border the
    // top moves down one pixel so the border line stays visible.
    this.fadeDrawable.setBounds(rect.left - Global.textPadding, rect.top + ((this.borderColor != 0) ? 1 : 0),
        rect.left - Global.textPadding + this.fadeWidth, rect.bottom);
    this.fadeDrawable.draw(canvas);
  }

  private final void drawMultiLine(Canvas canvas, Rect contentRect, String text, int exitBarHeight) {
    if ((!this.inputState.isComposing()) || (this.inputState.getMode() != 2)) {
      return;
    }

    // Text rows are the bar height minus the exit row, divided by lineHeight.
    int textHeight = this.hasExtraLine ? Global.inputBarHeight - getExitBGHotHeight() : Global.inputBarHeight;
    int lineCount = textHeight / this.lineHeight;
    KpInputData[] kpData = this.inputState.buildKpData();

    if (this.inputState.isCommitEmpty()) {
      this.touchedTextRect = null;
      int charOffset = 0;
      for (int row = 0; row < lineCount; row++) {
        // Row baseline: row offset plus exit row, half of lineHeight plus the cursor bitmap
        // height, plus a third of the text size. Example: lineHeight 120, exit 60, cursor 20, size
        // 52 gives 60 + 70 + 17 = 147 for row 0.
        int baseline = this.lineHeight * row + exitBarHeight
            + (this.lineHeight + this.cursorBitmap.getHeight() >> 1) + this.currentTextSize / 3;
        if ((kpData == null) || (kpData.length == 0)) {
          canvas.drawText(this.wrappedLines.get(row), contentRect.left, baseline, this.textPaint);
        } else {
          drawHighlightedText(this.wrappedLines.get(row), 0, this.wrappedLines.get(row).length(),
              contentRect.left, baseline, canvas, kpData, charOffset);
        }

        // charOffset keeps kpData indices, which count from the start of the full text, aligned
        // with this row's start.
        charOffset += this.wrappedLines.get(row).length();
      }
    } else {
      // These lengths are taken from the start of the full text; each is reduced by the row length
      // at the end of the row, so in each row they are row-local positions, and negative once
      // passed.
      int inputLength = this.inputState.getInputLength();
      int eventStart = this.inputState.getLengthBeforeLastEvent();
      int eventLength = this.inputState.getLastEventLength();
      int committedLength = this.inputState.getCommittedLength();
      int charOffset = 0;

      for (int row = 0; row < lineCount; row++) {
        int baseline = this.lineHeight * row + exitBarHeight
            + (this.lineHeight + this.cursorBitmap.getHeight() >> 1) + this.currentTextSize / 3;
        String line = this.wrappedLines.get(row);
        int lineLength = line.length();
        // Branch for the row that contains the whole last event text.
        if ((eventStart >= 0) && (eventStart < lineLength) && (eventStart + eventLength <= lineLength)) {
          String eventText = line.substring(eventStart, eventStart + eventLength);
          String prefix = line.substring(0, eventStart);
          int x = contentRect.left;
          if (inputLength > 0) {
            // Input ends exactly where the event ends, so the prefix before the event is drawn
            // plain; if input ends before the event, only the input part is plain and the rest
            // goes to the outlined path below.
            if (inputLength == eventStart + eventLength) {
              this.textPaint.setColor(this.textColor);
              canvas.drawText(prefix, x, baseline, this.textPaint);
              x = (int) (x + this.textPaint.measureText(prefix));
              prefix = null;
            } else if (inputLength <= eventStart) {
              this.textPaint.setColor(this.textColor);
              String plain = prefix.substring(0, inputLength);
              canvas.drawText(plain, x, baseline, this.textPaint);
              x = (int) (this.textPaint.measureText(plain) + x);
              prefix = prefix.substring(inputLength);
            }
          }

          // Prefix text that was not drawn plain is committed text, drawn with an outline.
          if ((prefix != null) && (prefix.length() > 0)) {
            int width = drawTextWithOutline(canvas, prefix, x, exitBarHeight + this.lineHeight * row, baseline);
            this.textPaint.setColor(this.textColor);
            x += width;
          }

          int oldAlpha = this.textPaint.getAlpha();
          if (ImePref.nightMode)
            this.textPaint.setAlpha(127);
          int eventWidth = (int) this.textPaint.measureText(eventText);
          // Touch target for undoing the last commit (pressed button 5) on a later ACTION_DOWN.
          this.touchedTextRect = new Rect(x, this.lineHeight * row + exitBarHeight, x + eventWidth,
              (row + 1) * this.lineHeight + exitBarHeight);

          // A leading apostrophe is kept out of the rollback background and drawn outlined on its
          // own before the event text.
          if ((eventText.length() > 1) && (eventText.charAt(0) == '\'')) {
            int dx = (int) this.textPaint.measureText(String.valueOf('\''));
            this.touchedTextRect.left += dx;
            this.rollbackBackground.draw(canvas, this.touchedTextRect);
            this.touchedTextRect.left -= dx;
            drawTextWithOutline(canvas, String.valueOf('\''), x, exitBarHeight + this.lineHeight * row,
                baseline);
            this.textPaint.setColor(this.textColor);
            x += dx;
            eventWidth -= dx;
            eventText = eventText.substring(1);
          } else {
            this.rollbackBackground.draw(canvas, this.touchedTextRect);
          }

          this.textPaint.setColor(this.cursorColor);
          // The cursor bitmap is centered over the event text, at the row top plus padding.
          canvas.drawBitmap(this.cursorBitmap, (eventWidth - this.cursorBitmap.getWidth() >> 1) + x,
              this.lineHeight * row + exitBarHeight + Global.textPadding, this.textPaint);
          canvas.drawText(eventText, x, baseline, this.textPaint);
          this.textPaint.setColor(this.textColor);
          int afterX = x + eventWidth;
          if (ImePref.nightMode) {
            this.textPaint.setAlpha(oldAlpha);
          }

          // Committed text after the event, up to the row end, is outlined; what follows is plain
          // or highlighted.
          int committedEnd = Math.min(committedLength, lineLength);
          if (committedEnd > eventStart + eventLength) {
            afterX += drawTextWithOutline(canvas, line.substring(eventStart + eventLength, committedEnd), afterX,
                exitBarHeight + this.lineHeight * row, baseline);
            this.textPaint.setColor(this.textColor);
          }
          String rest = line.substring(committedEnd);
          if (rest.length() > 0) {
            if ((kpData == null) || (kpData.length == 0)) {
              canvas.drawText(rest, afterX, baseline, this.textPaint);
            } else {
              int restEnd = committedEnd + rest.length();
              if (line.charAt(committedEnd) == ' ') {
                charOffset--;
              }
              drawHighlightedText(line, committedEnd, restEnd, afterX, baseline, canvas, kpData, charOffset);
            }
          }

        } else if (inputLength > 0) {
          int x = contentRect.left;
          this.textPaint.setColor(this.textColor);

          if (inputLength >= lineLength) {
            if ((kpData == null) || (kpData.length == 0)) {
              canvas.drawText(line, contentRect.left, baseline, this.textPaint);
            } else {
              drawHighlightedText(line, 0, 0 + line.length(), contentRect.left, baseline, canvas,
                  kpData, charOffset);
            }
          } else {
            String plain = line.substring(0, inputLength);
            canvas.drawText(plain, x, baseline, this.textPaint);
            int restX = (int) (x + this.textPaint.measureText(plain));
            drawTextWithOutline(canvas, line.substring(inputLength), restX, exitBarHeight + this.lineHeight * row,
                baseline);
            this.textPaint.setColor(this.textColor);
          }
        } else if (committedLength > 0) {
          int x = contentRect.left;
          if (committedLength >= lineLength) {
            drawTextWithOutline(canvas, line, x, exitBarHeight + this.lineHeight * row, baseline);
            this.textPaint.setColor(this.textColor);
          } else {
            String committed = line.substring(0, committedLength);
            String rest = line.substring(committedLength);
            int width = drawTextWithOutline(canvas, committed, x, exitBarHeight + this.lineHeight * row, baseline);
            this.textPaint.setColor(this.textColor);
            int restX = x + width;
            if ((kpData == null) || (kpData.length == 0)) {
              canvas.drawText(rest, restX, baseline, this.textPaint);
            } else {
              int restStart = committed.length();
              int restEnd = restStart + rest.length();
              if (line.charAt(restStart) == ' ') {
                charOffset--;
              }
              drawHighlightedText(line, restStart, restEnd, restX, baseline, canvas, kpData, charOffset);
            }
          }
        } else {
          if ((kpData == null) || (kpData.length == 0)) {
            canvas.drawText(line, contentRect.left, baseline, this.textPaint);
          } else {
            drawHighlightedText(line, 0, 0 + line.length(), contentRect.left, baseline, canvas, kpData,
                charOffset);
          }
        }

        inputLength -= lineLength;
        eventStart -= lineLength;
        committedLength -= lineLength;
        charOffset += this.wrappedLines.get(row).length();
      }
    }

    // Cursor x is the width of the composing prefix; while it passes the row width, the current
    // row's characters are removed and the cursor moves one line down. Example: a 700-pixel prefix
    // with 500-pixel rows lands on row 1.
    String composingPrefix = this.inputState.getComposingPrefix();
    int cursorX = contentRect.left + (int) this.textPaint.measureText(composingPrefix);

    int cursorY = (this.lineHeight + this.cursorBitmap.getHeight() - this.currentTextSize >> 1)
        + exitBarHeight - Global.textPadding;
    int textLineWidth = getTextLineWidth();

    int row = 0;
    while (cursorX > textLineWidth - Global.textPadding) {
      composingPrefix = composingPrefix.substring(this.wrappedLines.get(row).length());
      int left = contentRect.left;
      cursorX = (int) this.textPaint.measureText(composingPrefix) + left;
      cursorY += this.lineHeight;
      row++;
    }
    drawCursor(canvas, cursorX, cursorY, this.textPaint);
  }

  /**
   * Draws committed text: an optional full-row highlight, then, if the background is not fully
   * opaque, four copies shifted by 1 pixel in an opaque version of the background as a halo, then
   * the text in composingColor. Returns the measured width and leaves the paint set to textColor.
   */
  private final int drawTextWithOutline(Canvas canvas, String text, int x, int y, int baseline) {
    int txtWidth = (int) this.textPaint.measureText(text);
    if (this.highlightColor != 0) {
      this.textPaint.setColor(this.highlightColor);
      canvas.drawRect(x, y, x + txtWidth, y + this.lineHeight, this.textPaint);
    }

    if ((this.backgroundColor & 0xFF000000) != 0xFF000000) {
      this.textPaint.setColor(0xFF000000 | this.backgroundColor);
      canvas.drawText(text, x + 1, baseline, this.textPaint);
      canvas.drawText(text, x - 1, baseline, this.textPaint);
      canvas.drawText(text, x, baseline + 1, this.textPaint);
      canvas.drawText(text, x, baseline - 1, this.textPaint);
    }
    this.textPaint.setColor(this.composingColor);
    canvas.drawText(text, x, baseline, this.textPaint);
    this.textPaint.setColor(this.textColor);

    return txtWidth;
  }

  /**
   * Row width in mode 2: the full usable width minus the arrows and padding on both sides.
   * Example: 1000 - 124 - 20 = 856.
   */
  private final int getTextLineWidth() {
    return Global.secondShort - Global.coolDownShort - getArrowWidth() - (Global.textPadding << 1);
  }

  private final void drawContent(Canvas canvas, String text) {
    // Starts as the whole bar; its edges are adjusted below for background, border and text.
    this.contentRect.set(0, 0, Global.inputBarWidth, Global.inputBarHeight);

    // Needed text width, including the 6-unit left margin used by drawSingleLine.
    int i = (int) (this.textPaint.measureText(text) + (Global.textPadding << 1) + 6.0F * Global.getDensityScale());

    int exitBarHeight = this.hasExtraLine ? getExitBGHotHeight() : 0;

    if ((this.inputState.isComposing()) && (this.inputState.getMode() == 2)) {
      int maxWidth = getTextLineWidth();
      if (i > maxWidth) {
        this.textFits = false;
        i = maxWidth;
      } else {
        this.textFits = true;
      }
      this.contentRect.top = exitBarHeight;

    } else {
      // Outside mode 2 the area is text size plus padding tall at the bar bottom, leaving room
      // above for the edit bitmap's overhang.
      this.contentRect.top = (this.contentRect.bottom - this.currentTextSize - (Global.textPadding << 1));
      if ((this.inputState.isComposing()) && (this.editIconColor != 0)) {
        i += this.editIcon.getWidth() + Global.textPadding;
      }
      float maxWidth = (this.inputState.isComposing()) && (this.inputState.isSpecialInput())
          ? 0.42F * (Global.secondShort - Global.coolDownShort)
          : Global.secondShort - Global.coolDownShort;
      if (i > maxWidth) {
        this.textFits = false;
        i = (int) maxWidth;
      } else {
        // The right edge shrinks to the content only when it fits; otherwise it stays at the bar
        // width and the text is trimmed.
        this.contentRect.right = i;
        this.textFits = true;
      }

      if ((this.inputState.isComposing()) && (this.editIconColor != 0)) {
        // Pulls the right edge in so the edit bitmap overhangs it.
        this.contentRect.right -= getEditBmpWidthOffset() + Global.textPadding;
      }
    }

    // Defaults for where the top border ends and where the right border starts; the exit and edit
    // drawing change them.
    int borderRight = this.contentRect.right - 1;
    int borderTop = this.contentRect.top;

    // A transparent background color means the primary style draws the background instead.
    if (this.backgroundColor == 0) {
      if (this.styleParam != null) {
        this.styleParam.drawState(canvas, this.textPaint, this.contentRect, FacadeState.NORMAL,
            (byte) 0);
      }

    } else {
      this.textPaint.setColor(this.backgroundColor);
      this.textPaint.setStyle(Paint.Style.FILL);
      canvas.drawRect(this.contentRect, this.textPaint);
    }

    if (this.inputState.isComposing()) {
      if (this.inputState.getMode() == 2) {
        if (this.hasExtraLine) {
          this.textPaint.setColor(this.backgroundColor);
          // The exit background sits at the top right, ending at the bottom of the exit row.
          borderRight = Global.inputBarWidth - this.exitBackground.getWidth();
          canvas.drawBitmap(this.exitBackground, borderRight, exitBarHeight
              - this.exitBackground.getHeight(), this.textPaint);
          this.textPaint.setColor(this.textColor);
          int oldAlpha = this.textPaint.getAlpha();
          if (this.pressedButton == 2) {
            this.textPaint.setAlpha(127);
          }
          int iconX = Global.inputBarWidth - this.exitBackground.getWidth() + getExitBmpWidthOffset();
          // If the icon would pass the bar edge, it is placed 60% of the background width in from
          // the right. Example: a 120-wide background puts it at the bar width minus 72.
          if (iconX + this.exitIcon.getWidth() > Global.inputBarWidth) {
            iconX = (int) (Global.inputBarWidth - this.exitBackground.getWidth() * 0.6F);
          }

          canvas.drawBitmap(this.exitIcon, iconX, exitBarHeight
              - (this.exitBackground.getHeight() + this.exitIcon.getHeight() >> 1),
              this.textPaint);

          if (this.pressedButton == 2) {
            this.textPaint.setAlpha(oldAlpha);
          }
        }

        drawPagingControls(canvas, text);
      } else {
        // A zero editIconColor, set by init when no edit style applies, turns the edit icon off.
        if (this.editIconColor != 0) {
          int editIconTop = this.contentRect.top - getEditBmpHeightOffset();
          int editIconLeft = this.contentRect.right + getEditBmpWidthOffset() - this.editIcon.getWidth();

          this.textPaint.setColor(this.backgroundColor);
          canvas.drawBitmap(this.editBackground, editIconLeft, editIconTop, this.textPaint);

          this.textPaint.setColor(this.editIconColor);
          int oldAlpha = this.textPaint.getAlpha();
          if (this.pressedButton == 1) {
            this.textPaint.setAlpha(127);
          }
          canvas.drawBitmap(this.editIcon, editIconLeft, editIconTop, this.textPaint);
          if (this.pressedButton == 1) {
            this.textPaint.setAlpha(oldAlpha);
          }
          // The top border stops under the edit bitmap, and the right border starts below it.
          borderRight = this.contentRect.right - getPaintRectIntersectWithEditBmp();

          borderTop = editIconTop + this.editBackground.getHeight();
        }
      }
    }

    if (this.borderColor != 0) {
      drawBorder(canvas, borderRight, borderTop);
    }

    // init sets textColor to 0 when no text style is found, which skips all text drawing.
    if (this.textColor != 0) {
      if ((this.inputState.isComposing()) && (this.inputState.getMode() == 2)) {
        // In mode 2 text starts below the cursor bitmap inside the text rows and is limited to the
        // measured width minus padding.
        this.contentRect.top = (exitBarHeight + this.cursorBitmap.getHeight());
        this.contentRect.right = (i - Global.textPadding);
      } else if ((this.inputState.isComposing()) && (this.editIconColor != 0)) {
        this.contentRect.right += getEditBmpWidthOffset() - this.editIcon.getWidth();
      } else {
        this.contentRect.right -= Global.textPadding;
      }

      this.contentRect.left += Global.textPadding;
      this.textPaint.setAntiAlias(true);
      this.textPaint.setColor(this.textColor);

      this.textPaint.setTextAlign(Paint.Align.LEFT);
      // Cleared on every draw, so touches use only the values from the latest drawing.
      this.splitOffset = 0;
      this.touchedTextRect = null;
      if ((this.inputState.isComposing()) && (this.inputState.getMode() == 2)) {
        drawMultiLine(canvas, this.contentRect, text, exitBarHeight);
      } else {
        drawSingleLine(canvas, this.contentRect, text);
      }

    }
  }

  private void drawBorder(Canvas canvas, int borderRight, int borderTop) {
    // Right and bottom are pulled in by one so hairlines fall inside the bar, and restored
    // afterwards; only the left, top and right sides are drawn.
    this.contentRect.right -= 1;
    this.contentRect.bottom -= 1;
    this.textPaint.setStyle(Paint.Style.STROKE);
    this.textPaint.setColor(this.borderColor);
    this.textPaint.setAntiAlias(false);
    // A stroke width of 0 draws a hairline; style and anti-aliasing are reset afterwards because
    // the paint is shared.
    this.textPaint.setStrokeWidth(0.0F);
    canvas.drawLine(this.contentRect.left, this.contentRect.top, this.contentRect.left,
        this.contentRect.bottom, this.textPaint);

    canvas.drawLine(this.contentRect.left, this.contentRect.top, borderRight + 2, this.contentRect.top,
        this.textPaint);

    canvas.drawLine(this.contentRect.right, borderTop - 2, this.contentRect.right,
        this.contentRect.bottom, this.textPaint);

    this.contentRect.right += 1;
    this.contentRect.bottom += 1;
    this.textPaint.setStyle(Paint.Style.FILL);
    this.textPaint.setAntiAlias(true);
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    // Waits for the core thread before reading input state.
    this.eventHandler.waitForCoreThread();
    boolean handled = super.onTouchEvent(event);
    // Without composing the bar keeps default touch handling; empty text is consumed without
    // action.
    if (!this.inputState.isComposing())
      return handled;
    String text = this.inputState.buildDisplayText(true);
    if ((text == null) || (text.length() == 0)) {
      return true;
    }

    int x = (int) event.getX();
    int y = (int) event.getY();
    // Down checks hit areas in order: previous, next, last event text, exit, then the text area.
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN: {
      if (this.inputState.getMode() == 2) {
        if ((this.previousHitRect != null) && (this.previousHitRect.contains(x, y))) {
          this.pressedButton = 3;
          invalidate();
          startRepeat();
          return true;
        }
        if ((this.nextHitRect != null) && (this.nextHitRect.contains(x, y))) {
          this.pressedButton = 4;
          invalidate();
          startRepeat();
          return true;
        }
        if ((this.touchedTextRect != null) && (this.touchedTextRect.contains(x, y))) {
          this.pressedButton = 5;
          invalidate();
          return true;
        }
        if ((this.hasExtraLine) && (x >= Global.inputBarWidth - getExitBGHotWidth()) && (x <= Global.inputBarWidth)
            && (y >= 0) && (y <= getExitBGHotHeight())) {
          this.pressedButton = 2;
          invalidate();
          return true;
        }

      }

      // A tap right of the text limit clears the press and is consumed, so ACTION_UP does nothing.
      int contentWidth = 0;
      if (this.textFits) {
        contentWidth = (int) this.textPaint.measureText(text) + this.editIcon.getWidth() * 3;
        int limitX = this.inputState.getMode() == 2 ? getTextLineWidth() - Global.textPadding : contentWidth;
        if (x >= limitX) {
          this.pressedButton = 0;
          return true;
        }

      } else if (this.inputState.getMode() == 2) {
        int exitBarHeight = this.hasExtraLine ? getExitBGHotHeight() : 0;
        // Row from y: ceil((y - exit row) / lineHeight), at least 1. Example: y=250, exit 60,
        // lineHeight 120 gives row 2; taps below the last row are ignored.
        int rowNum = (int) Math.ceil((double) (y - exitBarHeight) / this.lineHeight);
        rowNum = rowNum <= 0 ? 1 : rowNum;
        if ((this.wrappedLines == null) || (this.wrappedLines.size() < rowNum)) {
          this.pressedButton = 0;
          return true;
        }

        contentWidth = (int) this.textPaint.measureText(this.wrappedLines.get(rowNum - 1));

        int limitX = getTextLineWidth() - Global.textPadding;
        if (x >= limitX) {
          this.pressedButton = 0;
          return true;
        }

      }

      // Any other down in the text area counts as a tap on the text.
      this.pressedButton = 1;
      invalidate();
      break;
    }
    case MotionEvent.ACTION_UP: {
      // The press is read and cleared first, so every up resets the pressed drawing.
      byte pressed = this.pressedButton;

      this.pressedButton = 0;
      // -1 means held-arrow repetition has already paged, so this release must not page again.
      boolean longTouch = this.lastActionTime == -1L;
      this.lastActionTime = 0L;
      switch (pressed) {
      case 1: {
        int oldCursor = this.inputState.getCursor();
        // Lowest cursor the tap may set, checked after the cursor is placed.
        int s_i = this.inputState.isCommitEmpty() ? 0 : this.inputState.getInputKeyCount();
        int textWidth = 0;
        int barWidth = 0;
        if (this.textFits) {
          textWidth = (int) this.textPaint.measureText(text);
          barWidth = textWidth + this.editIcon.getWidth() * 3;
          int limitX = this.inputState.getMode() == 2 ? getTextLineWidth() - Global.textPadding : barWidth;
          if (x >= limitX) {
            invalidate();
            return true;
          }
          // Scans from the end, subtracting character widths until x is not left of the remaining
          // width; the cursor goes before that character. Example: "abc" at 10 pixels each and
          // x=15 puts the cursor at 1. The first character always stops the scan.
          if (x < textWidth) {
            for (int i = 0; i < text.length(); i++) {
              char c = text.charAt(text.length() - 1 - i);
              textWidth = (int) (textWidth - this.textPaint.measureText(String.valueOf(c)));
              if ((x < textWidth) && (i != text.length() - 1))
                continue;
              this.inputState.setCursorFromText(text, text.length() - 1 - i);
              break;
            }
          } else {
            this.inputState.setCursorFromText(text, text.length());
          }
        } else if (this.inputState.getMode() == 2) {
          int rowNum = (int) Math.ceil((double) (y - (this.hasExtraLine ? getExitBGHotHeight() : 0))
              / this.lineHeight);
          // Clamps the row to the rows that exist.
          rowNum = rowNum <= 0 ? 1 : rowNum > this.wrappedLines.size() ? this.wrappedLines.size()
              : rowNum;
          // Counts non-space characters in rows above the tapped one, then adds those before the
          // tapped character within its row.
          int kCount = 0;
          for (int i = 0; i < rowNum - 1; i++) {
            kCount += this.inputState.countNonSpace(this.wrappedLines.get(i),
                this.wrappedLines.get(i).length());
          }

          int segWidth = (int) this.textPaint.measureText(this.wrappedLines.get(rowNum - 1));

          int limitX = getTextLineWidth() - Global.textPadding;
          if (x >= limitX) {
            invalidate();
            return true;
          }
          if (x < segWidth) {
            for (int i = 0; i < this.wrappedLines.get(rowNum - 1).length(); i++) {
              int index = this.wrappedLines.get(rowNum - 1).length() - 1 - i;
              char c = this.wrappedLines.get(rowNum - 1).charAt(index);
              segWidth = (int) (segWidth - this.textPaint.measureText(String.valueOf(c)));
              if (x < segWidth)
                continue;
              kCount += this.inputState.countNonSpace(this.wrappedLines.get(rowNum - 1),
                  index);
              break;
            }
          } else {
            kCount += this.inputState.countNonSpace(this.wrappedLines.get(rowNum - 1),
                this.wrappedLines.get(rowNum - 1).length());
          }

          this.inputState.moveCursorTo(kCount);
        } else {
          String s;

          if ((this.splitOffset > 0) && (this.splitOffset <= text.length())) {
            s = text.substring(this.splitOffset);
          } else {
            s = text;
          }
          // In trimmed single-row text the cursor starts after the hidden prefix's non-space
          // characters, then moves forward by those before the tapped visible character.
          this.inputState
              .setCursor(this.splitOffset > 0 ? this.inputState.countNonSpace(text,
                  this.splitOffset) : 0);
          int tmpW = 0;
          int i = 0;
          while (true) {
            if (i >= s.length()) {
              this.inputState.advanceCursor(this.inputState.countNonSpace(s, s.length()));
              break;
            }
            char c = s.charAt(i);
            tmpW = (int) (tmpW + this.textPaint.measureText(String.valueOf(c)));
            if (x < tmpW) {
              this.inputState.advanceCursor(this.inputState.countNonSpace(s, i));
              break;
            }
            i++;
          }
          this.inputState.moveCursorTo(this.inputState.getCursor());
        }

        // Keeps the cursor from going before the lower bound.
        if (this.inputState.isCursorBefore(s_i)) {
          this.inputState.setCursor(s_i);
        }

        if (oldCursor != this.inputState.getCursor()) {
          Stats.of(StatsReporter.class).recordByte((byte) 18, (byte) 14,
              (byte) this.inputState.getCursor());
          inputBarHelper.refreshInputBar();
        }
        // A tap outside mode 2 switches to mode 2: it cancels any cloud bar, lets the handler
        // reprocess and update, relayouts for multiple rows, and repositions the popup on the next
        // loop.
        if (this.inputState.getMode() != 2) {
          this.inputState.setMode((byte) 2);
          if (this.eventHandler.getInputBarState().isComposing()
              && this.eventHandler.cloudBarManager != null) {
            this.eventHandler.cloudBarManager.cancelBar();
            this.eventHandler.cloudBarManager.cancelWaiting();
          }

          this.eventHandler.handleKey((KeyAction) null);
          this.eventHandler.update();
          updateLayout(false);
          invalidate();
          requestDeferredRefresh();
          Stats.of(StatsReporter.class).recordByte((byte) 18, (byte) 9, (byte) 2);
          inputBarHelper.refreshInputBar();
        } else {
          invalidate();
        }

        break;
      }
      case 2:
        // Exit goes to mode 1 when there is input or committed text and to mode 0 otherwise, then
        // resizes and moves the cursor to the end.
        if ((this.inputState.getInputLength() > 0) || (this.inputState.getCommittedLength() > 0)) {
          this.inputState.setMode((byte) 1);
        } else {
          this.inputState.setMode((byte) 0);
        }
        updateLayout(false);
        this.inputState.setCursorFromText(text, text.length());
        invalidate();
        requestDeferredRefresh();
        Stats.of(StatsReporter.class).recordByte((byte) 18, (byte) 9, (byte) 4);

        break;
      case 3:
        if (!longTouch) {
          goToPreviousPage();
        }
        invalidate();
        break;
      case 4:
        if (!longTouch) {
          goToNextPage();
        }
        invalidate();
        break;
      case 5:
        // Undoes the last commit, selects the first candidate again and reruns the handler so
        // candidates and layout match.
        this.inputState.undoCommit();
        Stats.of(StatsReporter.class).recordByte((byte) 18, (byte) 9, (byte) 1);

        this.eventHandler.getListState().setSelectedIndex(0);
        this.eventHandler.handleKey((KeyAction) null);
        this.eventHandler.update();
        inputBarHelper.refreshInputBar();
        updateLayout(false);
        invalidate();
        requestDeferredRefresh();
        break;
      default:
        break;
      }
      break;
    }
    default:
      // Actions other than down and up go to default handling.
      return handled;
    }
    return true;
  }

  private final void requestDeferredRefresh() {
    // Repositioning is posted rather than done at once, so it runs after the current layout
    // changes; run sees the flag and does nothing else.
    this.pendingRefresh = true;
    post(this);
  }

  private final void startRepeat() {
    if ((this.inputState.isComposing()) && (this.inputState.getMode() == 2)) {
      // run pages only if the arrow is still held after 600 ms, since ACTION_UP resets
      // lastActionTime to 0.
      this.lastActionTime = System.currentTimeMillis();
      postDelayed(this, 600L);
    }
  }

  @Override
  public void setOffset(int y) {
    this.offsetY = y;
  }

  /**
   * Places the popup at x coolDownShort with the bar's width and height. y puts the bar bottom
   * above the panel and codes offset, or at offsetY when set. Example: offsetY 800 with height 150
   * gives 650.
   */
  public final void updatePopupPosition() {
    if ((this.popupWindow == null) || (this.eventHandler == null)
        || (this.eventHandler.getActiveView() == null))
      return;
    int y;
    if (this.offsetY == 0) {
      y = Global.panelHeight + Global.topOffset - Global.inputBarHeight
          - this.eventHandler.getCodesOffset();
    } else
      y = this.offsetY - Global.inputBarHeight;

    // While more candidates are shown, the bar moves up by how much that view is taller than the
    // panel.
    if (Global.imeService.moreCandidateView.isShowing()) {
      y -= (Global.imeService.moreCandidateView.getView().getMeasuredHeight() - Global.panelHeight - KeymapLoader.panelOffset);
    }
    this.popupWindow.update(Global.coolDownShort, y, this.maxWidth, Global.inputBarHeight);
  }

  @Override
  public final void init() {
    boolean nightModeEnabled = false;
    // fadeWidth is set even when init returns early.
    this.fadeWidth = ((int) (22.0F * Global.getDensityScale()));
    this.inputParam = Global.inputParam;
    // Without input params nothing else loads, and showBar calls init again later.
    if (this.inputParam == null)
      return;
    this.inputState.setChanged(true);

    // With the theme flag checked here, colors come from the theme loader's input colors and no
    // primary style is used.
    if ((KeymapLoader.themeType > 1) && (KeymapLoader.themeLoader.hasFlag(256))) {
      nightModeEnabled = true;
    }
    StyleParam textStyle = KeymapLoader.rootCss.getStyle(this.inputParam.secondary);
    if (textStyle != null) {
      this.baseTextSize = textStyle.textSize;
      this.currentTextSize = this.baseTextSize;
      // Base row height; replaced below by a taller value when composing bitmaps are present.
      this.lineHeight = (this.baseTextSize + (Global.textPadding << 1));

      if (nightModeEnabled) {
        this.textColor = KeymapLoader.themeLoader.inputFontColor;
        this.backgroundColor = KeymapLoader.themeLoader.inputBackColor;
        this.borderColor = KeymapLoader.themeLoader.inputBordColor;

        this.pressedTextColor = KeymapLoader.themeLoader.inputBordColor;

        if (ImePref.nightMode) {
          this.textColor = GraphicsLibrary.changeToNightMode(this.textColor);
          this.backgroundColor = GraphicsLibrary.changeToNightMode(this.backgroundColor);

          this.borderColor = GraphicsLibrary.changeToNightMode(this.borderColor);

          this.pressedTextColor = GraphicsLibrary.changeToNightMode(this.pressedTextColor);
        }
      } else {
        this.textColor = textStyle.normalColor;

        if ((Global.imeService.softKeyboardView != null)
            && (Global.imeService.softKeyboardView.keymap != null)
            && (Global.imeService.softKeyboardView.keymap.input != null)) {
          short stateRef = Global.imeService.softKeyboardView.keymap.input.current;
          if (stateRef == 0) {
            stateRef = Global.imeService.softKeyboardView.keymap.input.secondary;
          }
          StyleParam paramInfo = KeymapLoader.rootCss.getStyle(stateRef);
          if (paramInfo != null)
            this.pressedTextColor = paramInfo.normalColor;
          else {
            this.pressedTextColor = -14581287;
          }
        } else {
          this.pressedTextColor = -14581287;
        }

        if (ImePref.nightMode) {
          this.pressedTextColor = GraphicsLibrary.changeToNightMode(this.pressedTextColor);
        }
      }

      this.textPaint.setTextSize(this.currentTextSize);
      // Width of the ".." ellipsis plus one pixel, used when trimming single-row text.
      this.ellipsisWidth = ((byte) (int) (1.0F + this.textPaint.measureText("..")));
    } else {
      this.textColor = 0;
    }
    if (nightModeEnabled) {
      this.styleParam = null;
    } else {
      // Background and border come from the primary style; without one both are 0, so the
      // background is left undrawn and the border skipped.
      this.styleParam = KeymapLoader.rootCss.getStyle(this.inputParam.primary);
      if (this.styleParam != null) {
        this.backgroundColor = this.styleParam.normalColor;
        this.borderColor = this.styleParam.strokeColor;
      } else {
        this.borderColor = (this.backgroundColor = 0);
      }
    }

    if (SkinStatus.isInputSkinVisible()) {
      this.composingColor = ThemeColors.getFgColor();
      if (ImePref.nightMode)
        this.composingColor = GraphicsLibrary.changeToNightMode(this.composingColor);
    }
    else {
      // Without an input skin, composed text color is derived from the background color.
      this.composingColor = ColorMatrixManager.getInstance(getContext()).getTextColor(this.backgroundColor, 1);
    }

    this.cursorColor = -1;
    this.highlightColor = 0;

    // Color for the kpData tile underlay, picked from background and text colors.
    this.highlightTextColor = inputBarHelper.pickBackgroundColor(this.backgroundColor, this.textColor);

    StyleParam editStyle = KeymapLoader.rootCss.getStyle(this.inputParam.current);
    // editIconColor 0 turns off the edit icon and its insets in drawContent.
    if (editStyle == null) {
      this.editIconColor = 0;
    } else if (this.inputParam.current == this.inputParam.secondary) {
      this.editIconColor = this.textColor;
    } else if (editStyle.normalColor == 0) {
      this.editIconColor = 0;
    } else if (nightModeEnabled) {
      this.editIconColor = this.textColor;
    } else {
      this.editIconColor = editStyle.normalColor;
    }

    if ((textStyle != null) && (this.inputState.isComposing())) {
      // Bitmaps are reloaded only when the loader returns a different cursor bitmap, e.g. after a
      // theme change, so repeated init calls reuse them.
      if ((this.cursorBitmap == null)
          || (this.cursorBitmap != KeymapLoader.getBitmap((byte) 23))) {
        this.cursorBitmap = KeymapLoader.getBitmap((byte) 23);
        this.exitBackground = KeymapLoader.getBitmap((byte) 22);
        this.editBackground = KeymapLoader.getBitmap((byte) 21);
        if (this.borderColor != 0) {
          Bitmap borderBitmap = KeymapLoader.getBitmap((byte) 38);
          if (borderBitmap != null) {
            this.editBackground = tintBitmap(this.editBackground, borderBitmap,
                this.backgroundColor, this.borderColor, this.textPaint);
          }
        }

        this.exitIcon = KeymapLoader.getBitmap((byte) 20);
        this.editIcon = KeymapLoader.getBitmap((byte) 19);
        this.tileBitmap = KeymapLoader.getBitmap((byte) 28);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(),
            R.drawable.inputbar_rollback_back);

        byte[] chunk = bmp.getNinePatchChunk();

        // Rollback background drawn behind the last event text in multi-row drawing.
        this.rollbackBackground = new NinePatch(bmp, chunk, null);

        this.nextArrowIcon = KeymapLoader.getBitmap((byte) 5);
        this.previousArrowIcon = KeymapLoader.getBitmap((byte) 6);

        Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.inputbar_arrow_left);

        boolean bothSide = (!SkinStatus.isInputSkinActive()) || (ImePref.nightMode);

        // The pressed arrow backgrounds are nine-patches built from the left and right arrow
        // drawables.
        this.nextArrowBg = NinePatchHelper.createNinePatchFromChunk(arrowBitmap, bothSide);

        arrowBitmap = BitmapFactory.decodeResource(getResources(),
            R.drawable.inputbar_arrow_right);

        bothSide = (!SkinStatus.isInputSkinActive()) || (ImePref.nightMode);

        this.previousArrowBg = NinePatchHelper.createNinePatchFromChunk(arrowBitmap, bothSide);

        if (this.borderColor != 0) {
          Bitmap borderBitmap = KeymapLoader.getBitmap((byte) 37);
          this.exitBackground = tintBitmap(this.exitBackground, borderBitmap, this.backgroundColor,
              this.borderColor, this.textPaint);
        }
      }

      if (this.cursorBitmap != null) {
        // Mode 2 row height fits the cursor bitmap, the 1.3-times enlarged text and three
        // paddings. Example: cursor 20, base 40, padding 10 gives 102.
        this.lineHeight = this.cursorBitmap.getHeight() + ((int) (this.baseTextSize * 1.3F))
            + Global.textPadding * 3;
      }
    }

    // Zero sizes make the next updateLayout recompute everything.
    Global.inputBarHeight = 0;
    Global.inputBarWidth = 0;
  }

  /**
   * Returns a new ARGB bitmap the size of src, with src drawn using tintcolor on the paint and
   * border drawn over it using bordercolor; the paint's color is left at bordercolor.
   */
  public static Bitmap tintBitmap(Bitmap src, Bitmap border, int tintcolor,
      int bordercolor, Paint paint) {

    Bitmap tintedBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
        Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(tintedBitmap);

    paint.setColor(tintcolor);
    canvas.drawBitmap(src, 0.0F, 0.0F, paint);

    paint.setColor(bordercolor);

    canvas.drawBitmap(border, 0.0F, 0.0F, paint);

    return tintedBitmap;
  }

  @Override
  public byte getType() {
    return 0;
  }

  @Override
  public final boolean isShowing() {
    return (this.popupWindow != null) && (this.popupWindow.isShowing());
  }

  @Override
  public final void invalidateContent() {
    invalidate();
  }

  @Override
  public final void postInvalidateContent() {
    postInvalidate();
  }

  @Override
  public final void hidePopup() {
    // Dismisses a showing popup, leaves composing modes for mode 0 and announces the hidden bar.
    if ((this.popupWindow == null) || (!this.popupWindow.isShowing()))
      return;
    this.popupWindow.dismiss();
    if ((this.codeHandler != null) && (this.inputState.isComposing())
        && (this.inputState.getMode() != 0)) {
      this.inputState.setMode((byte) 0);
    }
    InnerEventBus.getInstance().post(new InputBarVisibleChangeEvent((byte) 1));
  }

  @Override
  public final void hideAndNotify() {
    // The popup becomes untouchable so touches pass through, and leaving mode 2 is recorded.
    setVisibility(View.GONE);
    // Only a visible popup while composing is changed: it stops taking touches, and leaving mode 2
    // is recorded.
    if ((this.codeHandler != null) && (this.inputState.isComposing()) && (this.popupWindow != null)
        && (this.popupWindow.isShowing())) {
      if (this.popupWindow.isTouchable()) {
        this.popupWindow.setTouchable(false);
        this.popupWindow.update();
      }
      if (this.inputState.getMode() == 2) {
        Stats.of(StatsReporter.class).recordByte((byte) 18, (byte) 9, (byte) 4);
      }
      this.inputState.setMode((byte) 0);
    }
    InnerEventBus.getInstance().post(new InputBarVisibleChangeEvent((byte) 1));
  }

  @Override
  public final void showBar(boolean cloudbarVisible) {
    // Loads resources on first show.
    if (this.inputParam == null)
      init();
    setVisibility(View.VISIBLE);
    // The cloud-bar flag forces layout even with empty text.
    updateLayout(cloudbarVisible);
    // Zero height means nothing to show, so the view is hidden and listeners are told.
    if (Global.inputBarHeight == 0) {
      setVisibility(View.INVISIBLE);
      InnerEventBus.getInstance().post(new InputBarVisibleChangeEvent((byte) 1));

      return;
    }
    if (this.popupWindow != null) {
      if ((!this.popupWindow.isShowing()) && (this.eventHandler != null)) {
        View activeView = this.eventHandler.getActiveView();
        // The popup can only be anchored to an active view that is attached to a window and shown.
        if ((activeView != null) && (activeView.getWindowToken() != null)
            && (activeView.isShown())) {
          this.popupWindow.showAtLocation(activeView, Gravity.NO_GRAVITY, 0, 0);
        }
      }
      if ((this.inputState.isComposing()) && (!this.popupWindow.isTouchable())) {
        this.popupWindow.setTouchable(true);
      }
      // The popup stays untouchable while the cloud bar is visible or inputStat.mode is 3.
      if ((cloudbarVisible) || (this.eventHandler.inputStat.mode == 3)) {
        this.popupWindow.setTouchable(false);
      }
      updatePopupPosition();
    }

    invalidate();
    // Listeners get 1 when the cloud bar is visible and 0 otherwise.
    InnerEventBus.getInstance()
        .post(new InputBarVisibleChangeEvent(cloudbarVisible ? (byte) 1 : 0));
  }

  @Override
  public void unbindEvents() {
    // Hides first so listeners hear of it before the event subscription is removed.
    hidePopup();
    InnerEventBus.getInstance().unregister(this, CandAreaChangeEvent.class);
  }

  @Override
  public final boolean goToNextPage() {
    return inputBarHelper.handleNext(this);
  }

  @Override
  public final boolean goToPreviousPage() {
    return inputBarHelper.handlePrevious(this);
  }

  @Override
  public final void dispatchEvent(MotionEvent event) {
    dispatchTouchEvent(event);
  }

  @Override
  public final void setInputState(byte mode) {
    this.inputState.setMode(mode);
  }

  @Override
  public void onEvent(IEvent event) {
    // Only candidate-area changes reposition the bar, and only while it is visible.
    if (!(event instanceof CandAreaChangeEvent))
      return;
    if (getVisibility() != View.VISIBLE)
      return;
    updatePopupPosition();
  }
}
