/*
 * Shows a handwriting surface in a popup window over the soft keyboard and sends each touch either
 * into a handwriting stroke or back to the input bar, candidate area or keyboard underneath. The
 * public setHwMode(byte, boolean) sizes and shows the popup for the global
 * HandWritingUtils.hwState. The private setHwMode(byte) then resets stroke state, and
 * rebuildKeyRects computes the hit areas and sets ready. onTouchEvent decides per gesture: a move
 * past adjustSize turns into drawing and feeds the event handler, while taps are passed on by
 * dispatchToTarget with coordinates shifted by board and candidate offsets. draw paints the mask,
 * image keys, mode label and compose area under the handler's cached strokes, and run(), posted
 * through postDelayed, finishes delayed taps and clicks; event-bus events, layout and height
 * listeners trigger rebuilds, and clean() tears everything down.
 */
package com.baidu.input.ime.handwriting.original;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.baidu.aiboard.ImeService;
import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import android.support.v4.view.ViewCompat;
import com.baidu.input.R;
import com.baidu.input.accessibility.AccessibilityUtil;
import com.baidu.input.accessibility.IAccessibilityView;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.editor.SubPanelPopWindow;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.FloatPaint;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.ime.handwriting.HandWritingComposeDrawer;
import com.baidu.input.ime.handwriting.HandWritingUtils;
import com.baidu.input.ime.handwriting.IHandWritingEventHandler;
import com.baidu.input.ime.handwriting.IHandWritingView;
import com.baidu.input.ime.handwriting.modified.IHWGestureTouchListener;
import com.baidu.input.ime.handwriting.modified.IHwController;
import com.baidu.input.ime.handwriting.modified.IHwDrawStateChangeListener;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.keymap.KeymapVoice;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.params.InputParam;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.anim.InputShowHideAnimHandler;
import com.baidu.input.ime.params.anim.KeyboardAnimationUtil;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.params.event.NavigationEvent;
import com.baidu.input.ime.pubevent.CandAreaChangeEvent;
import com.baidu.input.ime.voicerecognize.voicetrace.TraceHelper;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements Runnable so that postDelayed(this, ...) re-enters run() to finish a pending tap or
 * click. As a keyboard height listener and event-bus subscriber it rebuilds its hit areas when the
 * keyboard layout moves.
 */
public final class OriginalHandWritingView extends View implements IPostEvent , IHandWritingView,
        SoftKeyboardView.SoftKeyboardHeightChangedListner, Runnable {

  /**
   * Receives the recorded touch events and stroke points, and its cache is drawn last in draw().
   * clean() sets it to null, and most methods here dereference it without a check.
   */
  private OriginalHandWritingEventHandler eventHandler;
  private ImeService imeService;
  private InputEventHandler inputHandler;

  /**
   * Images for the left and right hit areas, used only in state 2 with key53Enabled. rightBitmap
   * is leftBitmap rotated by 180 degrees, and both are decoded once, the first time
   * setHwMode(byte) needs them.
   */
  private Bitmap leftBitmap, rightBitmap;
  /**
   * Reset to all zeros on every mode change; draw() skips both images while leftBitmapRect has
   * zero height, and a down inside either rect becomes a DPAD left or right key on up.
   */
  private Rect leftBitmapRect, rightBitmapRect;
  // mode label rect and compose rect
  private Rect labelRect, composeRect;
  /**
   * bitmapPaint draws the images, overlayPaint is reset before each mask or overlay use, and
   * textPaint draws both the label background and its centred text.
   */
  private Paint bitmapPaint, overlayPaint, textPaint;
  /**
   * The enter key rect from the keymap, shifted down by the candidate strip height. A down inside
   * it ends an active stroke, and findKeyIndex never reports a hot area there.
   */
  private Rect keyboardRect;
  /**
   * Board area in states 2 and 4, computed by updateBoardRect. A down outside it while boardY > 0
   * commits or clears the pending input and becomes touchState 7.
   */
  private Rect boardRect;
  /**
   * True while a stroke is in progress. It is set by a large enough move, or at once on a down in
   * state 1 outside the overlap areas; a down on the enter key rect and every mode reset clear it.
   */
  public boolean drawing;
  /**
   * touchActive spans down to up; needsResize makes the next draw() recompute boardY; pendingTap
   * and pendingClick are consumed by run().
   */
  private boolean touchActive, needsResize, pendingTap, pendingClick;
  /**
   * adjustSize is the move distance in pixels a down must exceed before it becomes a stroke;
   * tapSlop is the step a stroke move must exceed before the event is recorded. Both are set from
   * scaled values and stored as bytes.
   */
  private byte adjustSize, tapSlop;
  /**
   * Down classification kept until up: 0 idle or drawing, 1 plain pass-through, 2 compose area, 3
   * key hot area, 4 left image, 5 right image, 7 outside the board in states 2 or 4, 8 candidate
   * slide.
   */
  private byte touchState;
  /**
   * Zone chosen by classifyPoint on a down (1 candidates, 2 keyboard, 3 input bar) and reused for
   * the moves and the up of that gesture. It is reset to 0 on up, and applyDismissAction reads it
   * to cancel the matching pending action.
   */
  private byte touchArea;
  /**
   * Top of the board in view coordinates for states 2 and 4. adjustY subtracts it, and the mode
   * reset sets it to 0, which turns off the outside-board test until rebuildKeyRects or a resize
   * computes it again.
   */
  private short boardY;
  /**
   * Last position of a pass-through move. The stroke branch measures its steps from it, and run()
   * sends the delayed up there.
   */
  public int lastX, lastY;
  /**
   * downX and downY hold the down position; offset is subtracted from the label rect;
   * candAreaHeight caches the candidate area height that getCandAreaHeight returns only while
   * search, voice entrance or a panel is shown.
   */
  private int downX, downY, offset, candAreaHeight;
  /**
   * Set through setShouldClean and consumed by the next updateLayout; every call of the public
   * setHwMode clears it.
   */
  private boolean shouldClean;
  /**
   * Captured in rebuildKeyRects for states 2 and 4. sendTouch dispatches straight to the root view
   * only when it is true.
   */
  private boolean fullscreenMode;
  /**
   * Keymap top Y stored whenever the popup is placed or the candidate area changes. It is added to
   * the popup y, and the layout listener compares it with the current value to detect a move.
   */
  private int savedLayoutValue;

  /**
   * Four hit slots whose meaning depends on the state: in state 1 the candidate strip and keys, in
   * states 2 and 4 the keyboard quadrants, and in state 3 a grid in the upper part. findKeyIndex
   * stops at the first empty slot.
   */
  private Rect[] keyRects;
  /**
   * State 1 only: the candidate strip plus each intersection of a candidate key with another key.
   * A down inside one of these does not start drawing at once but gets a larger hot zone.
   */
  private List<Rect> overlapRects;
  /**
   * 1 clears the canvas on the next draw and then returns to 0; 2 draws the keymap overlay on
   * every frame while in state 1; 0 draws nothing extra.
   */
  public byte drawMode;
  /**
   * The popup that hosts this view; clean() sets it to null, and most callers check for null
   * before using it.
   */
  private SubPanelPopWindow popWindow;

  /**
   * Set by a NavigationEvent; the next global layout rebuilds the popup and then clears it.
   */
  private boolean pendingNavRefresh = false;

  /** touch interceptor of the popup window */
  private OnTouchListener popupTouchListener = new OnTouchListener() {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
      // Touches the popup receives are consumed when dispatchHwTouch takes them, or when they are
      // outside touches, which schedule a refresh; any other action returns false so that the
      // popup handles it normally.
      if (!dispatchHwTouch(event)) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_OUTSIDE:
            scheduleRefresh();
            break;
          default:
            return false;
        }
      }
      return true;
    }
  };

  /**
   * False until rebuildKeyRects completes. While it is false, run() ignores posted callbacks;
   * setDrawing and clean set it back to false.
   */
  private boolean ready;
  /**
   * Kept so that clean() can remove the listener from the soft keyboard view's tree observer.
   */
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
  //update composing text visual effect
  private HandWritingComposeDrawer composeDrawer;

  /**
   * The context must be the ImeService itself, or the cast fails. It registers two event types, a
   * global layout listener and a height listener, all of which clean() removes again.
   */
  public OriginalHandWritingView(Context context) {
    super(context);
    imeService = (ImeService) context;
    inputHandler = imeService.inputEventHandler;
    eventHandler = new OriginalHandWritingEventHandler(this, imeService, inputHandler);
    bitmapPaint = new ImeBasePaint();
    overlayPaint = new ImeBasePaint();
    textPaint = new ImeBasePaint();
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.CENTER);
    // Label text is 9 units scaled by Global.getScale(), centred on the x given to drawText.
    textPaint.setTextSize(9f * Global.getScale());

    leftBitmapRect = new Rect();
    rightBitmapRect = new Rect();
    labelRect = new Rect();
    composeRect = new Rect();
    boardRect = new Rect();
    ready = false;
    // Fixed at four slots; rebuildKeyRects clears and refills them, and state 1 fills at most
    // four.
    keyRects = new Rect[4];
    popWindow = new SubPanelPopWindow(this);
    popWindow.setBackgroundDrawable(new BitmapDrawable());
    popWindow.setClippingEnabled(false);
    popWindow.setTouchInterceptor(popupTouchListener);
    offset = 0;

    // Both subscriptions deliver on the posting thread, and onEvent routes them by type.
    InnerEventBus.getInstance().register(this,CandAreaChangeEvent.class,false,0,ThreadMode.PostThread);
    InnerEventBus.getInstance().register(this,NavigationEvent.class,false,0, ThreadMode.PostThread);

    if(Global.imeService.softKeyboardView != null){
      // Runs on every global layout of the keyboard view, but rebuilds only while the popup is
      // showing and either a navigation event is pending or the keymap top moved since the last
      // placement, for example saved 800 and now 760.
      layoutListener = () -> {
        boolean needUpdate=false;
        if(Global.imeService.softKeyboardView != null){
          int curValue= Global.getKeymapTopY();
          if(savedLayoutValue != curValue){
            needUpdate=true;
          }
        }

        if (isHwEnabled() && (pendingNavRefresh || needUpdate)) {
          // Dismisses first, so that the public setHwMode shows the popup again at the position
          // computed from the new keymap top; the rects are then rebuilt for the new layout.
          initView();
          setHwMode(HandWritingUtils.hwState, false);
          refreshLayout();
          pendingNavRefresh = false;
        }
      };
      ViewTreeObserver vto =
              Global.imeService.softKeyboardView.getViewTreeObserver();
      if (vto != null) {
        vto.addOnGlobalLayoutListener(layoutListener);
      }
    }
    if(Global.imeService.softKeyboardView != null){
      // onHeightChanged rebuilds the hit areas whenever the keyboard height changes.
      Global.imeService.softKeyboardView.addHeightChangedListener(this);
    }

  }

  @Override
  public final void run() {
    // Callbacks posted before the rects are built, or after setDrawing or clean, do nothing.
    if (!ready)
      return;
    // Advances the handler on every pass, including the 15 ms and 100 ms callbacks posted for
    // clicks and taps.
    eventHandler.advanceState();
    // Set by sendTouch on an up outside fullscreen mode. Here it ends the gesture, and in states 2
    // and 4 it resets the input and shows the popup again.
    if (pendingTap) {
      pendingTap = false;
      touchState = 0;
      eventHandler.clearEvents();
      if (HandWritingUtils.hwState == 2
              || HandWritingUtils.hwState == 4) {
        if (Global.featureFlags[55]) {
          if (imeService.softKeyboardView.handWritingComposeDrawer != null)
            imeService.softKeyboardView.handWritingComposeDrawer.dismiss();
        }
        inputHandler.resetState();
        // Deferred to a later pass on the UI thread; the null check skips the refresh once clean()
        // has dropped the popup.
        post(new Runnable() {
          @Override
          public void run() {
            if (null != popWindow) {
              synchronized (popWindow) {
                imeService.refreshSwitchWithHW(true);
                setHwMode(HandWritingUtils.hwState, false);
              }
            }
          }
        });
      }
    }
    // Set on an up in touchState 7. The up goes through sendTouch, which outside fullscreen mode
    // sets pendingTap and posts this method again after 100 ms.
    if (pendingClick) {
      pendingClick = false;
      touchState = 0;
      sendTouch(lastX, lastY, MotionEvent.ACTION_UP);
    }
  }

  /** handwriting view background bitmap offset (top) */
  @Override
  public void setOffset(int offset) {
    // Applied on the next draw() by subtracting it from both vertical edges of the mode label
    // rect.
    this.offset = offset;
  }

  /** refresh hwView */
  @Override
  public void refreshView() {
    invalidate();
  }

  /** request a redraw from any thread */
  @Override
  public void destroyView() {
    postInvalidate();
  }

  @Override
  public final void draw(Canvas canvas) {
    // Nothing is drawn at all, not even the stroke cache, while the input type is 40 or 53.
    if (isBlockedState())
      return;
    // Set by resize(). Only state 4 with positive heights recomputes boardY, for example keyboard
    // 900, keymap 600 and candidate area 100 give 200, and a showing input bar of 40 lifts it to
    // 160.
    if (needsResize) {
      needsResize = false;
      if (HandWritingUtils.hwState == 4
              && Global.getKeyboardHeight() > 0 && Global.keymapHeight > 0) {
        boardY = getBoardY();
        if (inputHandler.isInputBarShowing() && Global.candBarHeight > 0) {
          boardY -= Global.candBarHeight;
        }
      }
    }
    switch (drawMode) {
      case 0:
      default:
        break;
      case 1:
        drawMode = 0;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        break;
      case 2:
        // The overlay is drawn with a zero-alpha paint, only in state 1 and only when the keymap
        // exists.
        if (HandWritingUtils.hwState == 1
            && imeService != null
            && imeService.softKeyboardView != null
            && imeService.softKeyboardView.keymap != null) {
          overlayPaint.reset();
          overlayPaint.setAlpha(0);
          imeService.softKeyboardView.keymap.drawOverlayCount(canvas,
              overlayPaint, null, false);
        }
        break;
    }
    // Translucent layer over the area above the board in state 2, or in state 4 while flag 1 is
    // off. Docked, its height is keyboard height minus keymap height minus candidate area, e.g.
    // 900 − 600 − 100 = 200; in float mode it covers the whole keyboard height.
    if (HandWritingUtils.hwState == 2
            || (HandWritingUtils.hwState == 4
                    && !Global.featureFlags[1])) {
      overlayPaint.reset();
      overlayPaint.setColor(0x38FFFFFF);
      // mask handwriting view (top) with a translucent layer
      int boardHeight;
      if (Global.isFloatMode()) {
        boardHeight = Global.getKeyboardHeight();
      } else {
        boardHeight = Global.getKeyboardHeight() - Global.keymapHeight
                - getCandAreaHeight();
      }
      canvas.drawRect(
              0.0f,
              0.0f,
              Global.getKeyboardWidth(),
              boardHeight, overlayPaint);
    }
    // The rects get a height only in rebuildKeyRects after setHwMode(byte) has placed the images
    // for state 2, so the images are never drawn before they are decoded.
    if (leftBitmapRect != null && leftBitmapRect.height() > 0) {
      canvas.drawBitmap(leftBitmap, leftBitmapRect.left, leftBitmapRect.top,
              bitmapPaint);
      canvas.drawBitmap(rightBitmap, rightBitmapRect.left, rightBitmapRect.top,
              bitmapPaint);
    }

    // The mode label and the compose area are drawn only in state 2 and only while the search
    // service is off.
    if (!Global.imeService.isSearchServiceOn()) {
      if (HandWritingUtils.hwState == 2) {
        KeymapLoader cssLoader = KeymapLoaderWrapper
            .getKeymapLoader(13);
        int cssVersion = cssLoader == null ? 0 : cssLoader.version;
        // The label shows when the service state is active or the style loader has a version, and
        // when the input bar shows no text or the layout is compact.
        if (HandWritingUtils.hwState == 2 // hand-write trace
                && (ServiceLocator3.getState().isActive() || cssVersion > 0)
                && (TextUtils.isEmpty(inputHandler.getInputBarState().getShowText()) || Global
                .isCompactLayout())) {
          String modeName = HandWritingUtils.getHwRecModeName();
          // Padding on both sides: a 40 px text with textPadding 6 gives 52 px.
          int textWidth = (int) (textPaint.measureText(modeName) + (Global.textPadding << 1));
          int textHeight = (int) (textPaint.getTextSize() + (Global.textPadding << 1));
          int boundTop;
          int boundBottom;
          int boundLeft;
          int boundRight;
          // In float mode the label sits at the bottom left of the floating board, e.g. bounds
          // left 10, float left 20 and keyboard 900 minus top 300 give a rect from x 30, with its
          // bottom at 600.
          if (Global.isFloatMode()) {
            int floatLeft = FloatModeManager.getLeft();
            boundLeft = FloatModeManager.getBounds().left + floatLeft;
            boundBottom = Global.getKeyboardHeight() - FloatModeManager.getTop();
            boundTop = boundBottom - textHeight;
            boundRight = boundLeft + textWidth;
          } else {
            // Docked, the label sits just above the keymap and the candidate strip: its bottom is
            // keyboard height − keymapHeight − topOffset, e.g. 900 − 600 − 100 = 200, and its top
            // is 200 minus the text height.
            boundLeft = 0;
            boundTop = Global.getKeyboardHeight() - Global.keymapHeight - getCandidateViewHeight()
                    - textHeight;
            boundRight = textWidth;
            boundBottom = Global.getKeyboardHeight() - Global.keymapHeight - getCandidateViewHeight();
          }
          labelRect.set(boundLeft, boundTop - offset, boundRight, boundBottom
                  - offset);
          textPaint.setColor(getBackColor());
          textPaint.setAlpha(204);
          canvas.drawRect(labelRect, textPaint);
          textPaint.setColor(getLabelColor());
          textPaint.setAlpha(204);
          // drawText places the baseline at y, so adding a third of the text size lowers the
          // glyphs to look centred in the rect.
          canvas.drawText(modeName, labelRect.centerX(),
                  labelRect.centerY() + textPaint.getTextSize() / 3, textPaint);
        }

        // The compose area is moved on every frame. With flag 56 it sits directly above the board
        // top (boardY minus its height); otherwise it sits at the top of the keymap when docked,
        // or below the floating board's candidate strip in float mode.
        if (Global.featureFlags[55]) {
          if (composeRect != null && !composeRect.isEmpty()) {
            if (Global.featureFlags[56]) {
              if (Global.isFloatMode()) {
                composeRect.offsetTo(FloatModeManager.getLeft() + FloatModeManager.getBounds().left,
                        boardY - composeRect.height());
              } else
                composeRect.offsetTo(0, boardY - composeRect.height());
            } else {
              if (Global.isFloatMode()) {
                composeRect.offsetTo(FloatModeManager.getLeft() + FloatModeManager.getBounds().left,
                        Global.getKeyboardHeight() - FloatModeManager.getTop() + getCandidateBackHeight());
              } else
                composeRect.offsetTo(0, Global.getKeyboardHeight() - Global.keymapHeight);
            }
            composeDrawer.draw(canvas, composeRect);

          }
        }
      }
    }
    // Drawn last so that the stroke cache stays above the mask, the images and the label.
    eventHandler.drawCache(canvas);
  }

  private boolean isBlockedState() {
    // The two input types for which draw() skips painting.
    byte state = Global.imeService.inputStat.inputType;
    return state == 40 || state == 53;
  }

  /**
   * Background of the mode label. Without a style loader version it is the computed default. With
   * one, themes with themeType > 1 and flag 256 use the default, or the theme input back colour
   * (night-adjusted) when a secondary style exists; other themes use the primary style's normal
   * colour, or 0 when that style is missing.
   */
  private static final int getBackColor() {
    KeymapLoader styleLoader = KeymapLoaderWrapper
        .getKeymapLoader(13);
    int styleVersion = styleLoader == null ? 0 : styleLoader.version;
    int defaultColor = ThemeColors.computeBgColor();
    int bgColor = 0;
    if (styleVersion > 0) {
      InputParam param = Global.inputParam;
      if (param == null)
        return defaultColor;
      boolean whiteTheme = (KeymapLoader.themeType > 1)
          && KeymapLoader.themeLoader.hasFlag(256);
      int themeColor = defaultColor;
      if (KeymapLoader.rootCss.getStyle(param.secondary) != null && whiteTheme) {
        themeColor = KeymapLoader.themeLoader.inputBackColor;
        if (ImePref.nightMode) {
          themeColor = GraphicsLibrary.changeToNightMode(themeColor);
        }
      }
      if (whiteTheme)
        return themeColor;
      StyleParam style = KeymapLoader.rootCss.getStyle(param.primary);
      if (style != null) {
        bgColor = style.normalColor;
      }
    } else
      bgColor = defaultColor;
    return bgColor;
  }

  /**
   * Text colour of the mode label, chosen in three ways: with a style loader version, from the
   * secondary style or the theme input font colour; without one, from the theme mid-key colour
   * when flag 1 is set; otherwise from the keymap's secondary style. Black is returned only when
   * inputParam is null, and 0 when no style matches.
   */
  private static final int getLabelColor() {
    KeymapLoader styleLoader = KeymapLoaderWrapper
        .getKeymapLoader(13);
    int styleVersion = styleLoader == null ? 0 : styleLoader.version;
    int labelColor = 0;
    if (styleVersion > 0) {
      InputParam param = Global.inputParam;
      if (param == null) {
        return Color.BLACK;
      }
      boolean white = (KeymapLoader.themeType > 1)
          && KeymapLoader.themeLoader.hasFlag(256);
      StyleParam style = KeymapLoader.rootCss.getStyle(param.secondary);
      if (style != null) {
        if (white) {
          labelColor = KeymapLoader.themeLoader.inputFontColor;
          if (ImePref.nightMode) {
            labelColor = GraphicsLibrary.changeToNightMode(labelColor);
          }
        } else {
          labelColor = style.normalColor;
        }
      }
    } else if (KeymapLoader.themeType > 1
        && KeymapLoader.themeLoader.hasFlag(1)) {
      labelColor = KeymapLoader.themeLoader.midKeyColor;
      if (ImePref.nightMode) {
        labelColor = GraphicsLibrary.changeToNightMode(labelColor);
      }
    } else {
      // This branch dereferences the keymap of the soft keyboard view without a null check.
      short style = Global.imeService.softKeyboardView.keymap.input.secondary;
      StyleParam labelStyle = KeymapLoader.rootCss.getStyle(style);
      if (labelStyle != null)
        labelColor = labelStyle.normalColor;
    }
    return labelColor;
  }

  private void scheduleRefresh() {
    // Acts once each time flag 54 is set. It clears the flag, redraws, and after 127 ms shows the
    // popup again only when there is no input, the input state is above 1, and the keymap popup
    // view exists but is hidden.
    if (Global.featureFlags[54]) {
      Global.featureFlags[54] = false;
      invalidate();
      postDelayed(new Runnable() {
        @Override
        public final void run() {
          if (imeService != null
                  && !imeService.inputStat.hasInput()
                  && imeService.inputStat.getState() > 1
                  && null != popWindow) {
            synchronized (popWindow) {
              if (Global.keymapPopupView != null && !Global.keymapPopupView
                  .isShowing()) {
                imeService.refreshSwitchWithHW(false);
                setHwMode(HandWritingUtils.hwState, false);
              }
            }
          }
        }
      }, 127);
    }
  }

  /**
   * Returns true when the touch is consumed before handwriting handles it.
   */
  private boolean dispatchHwTouch(MotionEvent event) {
    // Any touch in float mode restores the floating keyboard's opacity, even one that is consumed
    // below.
    if (Global.isFloatMode()) {
      FloatPaint.resetOpacity();
    }

    // Every touch is swallowed while the insert-text handler is active.
    if (Global.imeService.insertTextHandler.isActive()) {
      return true;
    }

    // With the keymap popup showing, the pending strokes are dropped and the last zone's pending
    // action is cancelled. The popup handler decides whether the touch is consumed; without a
    // handler the touch falls through to the checks below.
    if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
      eventHandler.clearAll(true);

      applyDismissAction();
      if (Global.keymapPopupView.getPopupHandler() != null) {
        return Global.keymapPopupView.getPopupHandler().handleOutsideTouch();
      }
    }

    KeyMap keyMap = Global.imeService.softKeyboardView.keymap;
    // A voice keymap gets the raw touch, and its up dismisses the popup through initView; such
    // touches never reach the handwriting logic.
    if (keyMap instanceof KeymapVoice) {
      ((KeymapVoice) keyMap).dispatchViewTouch(this, event);

      if (event.getAction() == MotionEvent.ACTION_UP) {
        //reset the input
        initView();
      }
      return true;
    }


    // The compose drawer sees touches only while no stroke is in progress. Its result is ignored,
    // so the touch still goes on to the handwriting logic.
    if (!drawing && Global.featureFlags[55] && composeDrawer != null) {
      composeDrawer.onTouch(event);
    }
    return false;
  }

  private boolean isInKeyboardRect(int x, int y) {
    // An unset or empty rect never matches, so no down ends a stroke before the enter key rect is
    // built.
    if (keyboardRect == null || keyboardRect.isEmpty()) {
      return false;
    }

    return keyboardRect.contains(x, y);
  }

  /**
   * Returns the drawing flag after one check. On a down during a stroke that lands inside the
   * enter key rect, drawing stops, posted run() callbacks are removed, and the writing is
   * finished. It reads downX and downY, so the caller must store the down position first.
   */
  private boolean handleDownInDrawing(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (drawing && isInKeyboardRect(downX, downY)) {
          drawing = false;
          removeCallbacks(this);

          eventHandler.finishWriting();
        }
        break;
    }
    return drawing;
  }

  /** handwriting view touch event process
   * @param event
   */
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    // The show/hide animation and the idle timer see every event first; when the animation
    // consumes one, this returns false.
    KeyboardAnimationUtil.onTouchDown(event);
    if (InputShowHideAnimHandler.getInstance() != null
            && InputShowHideAnimHandler.getInstance().onTouchEvent(event)) {
      return false;
    }
    ServiceLocator3.getIdleTimer().onTouch(event);
    int action = event.getAction();

    // Outside touches are consumed here, before any dispatch.
    if (action == MotionEvent.ACTION_OUTSIDE) {
      return true;
    }

    if (dispatchHwTouch(event)) {
      return true;
    }

    int x = (int) event.getX();
    int y = (int) event.getY();

    switch (action) {
      // The down is classified in a fixed order: a stroke continuing with a down off the enter
      // key, the compose area, the image keys, outside the board in states 2 or 4, and then the
      // key hot areas.
      case MotionEvent.ACTION_DOWN:
        eventHandler.stopDecrease();
        downX = x;
        downY = y;

        // A new down during a stroke is recorded, and the buffer is cleared, so that the next
        // touches continue the same writing session.
        if (handleDownInDrawing(event)) {
          eventHandler.recordEvent(event);
          eventHandler.clearEvents();
        } else if (composeRect != null && !composeRect.isEmpty()
            && composeRect.contains(x, y)) {
          // A down on the compose area keeps a hot zone of 12 scaled units, so only a larger move
          // becomes a stroke; the up just clears events.
          drawing = false;
          touchState = 2;
          eventHandler.recordEvent(event);
          eventHandler.clearEvents();
          setAdjustSizeByScale(12);
        } else if (leftBitmapRect.contains(x, y)
            || rightBitmapRect.contains(x, y)) {
          drawing = false;
          // The right rect gives touchState 5 and the left one 4; the up then sends DPAD_RIGHT or
          // DPAD_LEFT, and moves in between are ignored.
          touchState = !leftBitmapRect.contains(x, y) ? (byte) 5 : (byte) 4;
          eventHandler.clearEvents();
        } else {
          boolean keybordDown = false;
          // Outside the board with boardY known: pending candidates or composition are committed
          // or cleared before the tap is recorded as touchState 7.
          if (((HandWritingUtils.hwState == 4 || HandWritingUtils.hwState == 2)
                  && boardY > 0 && !boardRect.contains(x, y))) {
            if (inputHandler.getCandState().hasCandidates()
                    || Global.featureFlags[4] || Global.isComposing) {
              // In state 4 a composing text is committed first. In state 2 with bit 0 of
              // hwRecMode, commitPendingText finishes the input; otherwise the input state is
              // reset.
              if (HandWritingUtils.hwState == 4
                      && Global.isComposing && Global.pendingText != null) {
                inputHandler.commitText(Global.pendingText);
              }
              if ((HandWritingUtils.hwRecMode & 1) != 0
                      && HandWritingUtils.hwState == 2) {
                commitPendingText();
              } else {
                inputHandler.resetState();
              }
            }
            inputHandler.resetPendingState();
            inputHandler.update();
            eventHandler.recordEvent(event);
            touchState = 7;
          } else {
            int tempIndex = findKeyIndex(x, y);
            // State 3 widens the hot zone with the slot index: slots 0 to 3 give 6, 9, 12 and 15
            // scaled units. This applies only when flag 4 is off or the candidate mode is 3.
            if (HandWritingUtils.hwState == 3) {
              if ((!Global.featureFlags[4] || inputHandler.inputStat.candMode == 3)
                      && tempIndex >= 0) {
                setAdjustSizeByScale(tempIndex * 3 + 6);
                keybordDown = true;
              }
            } else if (HandWritingUtils.hwState == 1
                    && tempIndex >= 0) {
              // State 1: inside an overlap area the hot zone is 15 units and no stroke starts yet.
              // Anywhere else drawing starts at once, with a hot zone of 0 and the overlay
              // switched on, after any composition is committed or reset.
              int hotArea = 15;
              if (!isInOverlapRects(x, y)) {
                if (Global.isComposing) {
                  if ((HandWritingUtils.hwRecMode & 1) != 0) {
                    commitPendingText();
                  } else {
                    inputHandler.resetState();
                  }
                }
                drawing = true;
                if (!HandWritingUtils.isHwRecActive()) {
                  inputHandler.showSugBar();
                }
                drawMode = 2;
                postInvalidate();
                hotArea = 0;
              }
              setAdjustSizeByScale(hotArea);
              keybordDown = true;
            }
            // A hot-area down is recorded as touchState 3 so that it can be replayed if the touch
            // turns into a stroke; any other down becomes plain pass-through with touchState 1.
            if (keybordDown) {
              touchState = 3;
              eventHandler.recordEvent(event);
            } else {
              eventHandler.clearEvents();
              touchState = 1;
            }
            // Unless drawing already started, the down also reaches the view underneath, so that a
            // tap there works as usual.
            if (!drawing) {
              dispatchToTarget(event);
            }
          }
        }
        // Every down cancels pending delayed taps and clicks, adds its point, and restarts the
        // handler's step count.
        pendingTap = false;
        pendingClick = false;
        eventHandler.addPoint(x, y);
        touchActive = true;
        eventHandler.resetStep();
        break;
      case MotionEvent.ACTION_UP:
        touchActive = false;
        // Ends a stroke: the final point and event are stored, the stroke is submitted, and the
        // handler starts decreasing.
        if (handleDownInDrawing(event)) {
          eventHandler.addPoint(x, y);
          eventHandler.recordEvent(event);
          eventHandler.submitStroke();
          eventHandler.startDecrease();
          eventHandler.clearEvents();
        } else {
          if (touchState == 2) {
            eventHandler.clearEvents();
          } else if (touchState == 5 || touchState == 4) {
            eventHandler.clearEvents();
            imeService
                    .sendDownUpKeyEvents(((touchState == 5) ? KeyEvent.KEYCODE_DPAD_RIGHT
                            : KeyEvent.KEYCODE_DPAD_LEFT));
          } else if (touchState == 1 || touchState == 3) {
            eventHandler.clearEvents();
            dispatchToTarget(event);
          } else if (touchState == 7
                  && (HandWritingUtils.hwState == 2
                  || HandWritingUtils.hwState == 4)) {
            // Unless flag 56 is set, the tap outside the board becomes a synthetic click: a down
            // now, then after 15 ms run() sends the up through sendTouch. Outside fullscreen mode
            // sendTouch ignores the down.
            if (!Global.featureFlags[56]) {
              eventHandler.recordEvent(event);
              sendTouch(x, y, MotionEvent.ACTION_DOWN);
              pendingClick = true;
              postDelayed(this, 15);
            }
          } else if (touchState == 8) {
            // A candidate slide (touchState 8) sends its up to the candidate zone that received
            // the moves.
            dispatchToTarget(event);
          }
          // Every non-stroke up drops the cached strokes and resets touchState.
          if (eventHandler != null)
            eventHandler.clearAll(true);
          touchState = 0;
        }
        // Runs after every up, but acts only when a clean was requested through setShouldClean.
        updateLayout();
        break;
      case MotionEvent.ACTION_OUTSIDE:
        scheduleRefresh();
        break;
      default:
        // Moves that start on the image keys are ignored until the up.
        if (touchState == 5 || touchState == 4) {
          break;
        }
        // Pass-through moves: touchState 1, or touchState 3 only while symbol mode is on, because
        // && binds tighter than ||. Any stroke data is dropped as long as the moves continue.
        if (touchState == 1 || touchState == 3
                && imeService.keymapState.symbolMode) {
          dispatchToTarget(event);
          if (action == MotionEvent.ACTION_MOVE) {
            lastX = x;
            lastY = y;
            if (!eventHandler.isInputEmpty()) {
              eventHandler.clearAll(true);
            }
          }
        } else if (touchActive) {
          if (handleDownInDrawing(event)) {
            // The buffer can be empty after a submit, so a down at the original position is
            // synthesised first; the recorded stream must start with a down.
            if (eventHandler.isEmpty()) {
              MotionEvent actionDownEvent = MotionEvent.obtain(
                  event.getDownTime(), 0L, MotionEvent.ACTION_DOWN,
                  downX, downY, 0);
              eventHandler.recordEvent(actionDownEvent);

            }
            // Both steps are measured from lastX and lastY: a point is added only past 3 px, and
            // the event is recorded only past tapSlop.
            int moveVectorX = Math.abs(x - lastX);
            int moveVectorY = Math.abs(y - lastY);
            if (moveVectorX > 3 || moveVectorY > 3) {
              eventHandler.addPoint(x, y);
            }
            if (moveVectorX > tapSlop || moveVectorY > tapSlop) {
              eventHandler.recordEvent(event);
            }
          } else {
            // Below adjustSize on both axes the move is swallowed, e.g. with adjustSize 12 a move
            // of 10, 5 is ignored, while 15, 0 goes on.
            int moveVectorX = Math.abs(x - downX);
            int moveVectorY = Math.abs(y - downY);
            if (moveVectorX < adjustSize && moveVectorY < adjustSize) {
              return true;
            }
            // the move is big enough, start handwriting
            if (shouldTriggerCandidate(moveVectorX, moveVectorY, downX, downY)) {
              dispatchToTarget(event);
              return true;
            }
            // Starting a stroke drops the candidates or the composition left by the key press or
            // the compose tap that began this gesture.
            if (touchState == 3) {
              if (inputHandler.getCandState().hasCandidates()
                      || Global.isComposing) {
                inputHandler.resetPendingState();
                inputHandler.resetState();
              }
            } else if (touchState == 2 && Global.isComposing) {
              inputHandler.resetState();
            }
            // States 2 and 4 replay the recorded down so that the stroke starts at the original
            // point; state 1 switches on the keymap overlay.
            if (HandWritingUtils.hwState == 2
                    || HandWritingUtils.hwState == 4) {
              eventHandler.replayEvents();
            } else if (HandWritingUtils.hwState == 1) {
              drawMode = 2;
              postInvalidate();
            }

            // Once drawing, the threshold falls to 6 scaled units, touchState returns to 0, and
            // any pending key or candidate action under the finger is cancelled.
            setAdjustSizeByScale(6);
            drawing = true;
            if (!HandWritingUtils.isHwRecActive()) {
              inputHandler.showSugBar();
            }
            touchState = 0;
            applyDismissAction();
          }
        }
        break;
    }
    return true;
  }

  @Override
  public boolean dispatchKeyboardTouchEvent(MotionEvent ev) {
    return false;
  }

  @Override
  public void updateLayout() {
    // Acts only after setShouldClean(true). The character tables are dropped with the handwriting.
    if (!shouldClean)
      return;
    // Composition is turned off only if it is on, and the character tables are then dropped;
    // shouldClean is cleared either way.
    if (Global.imeService.keymapState.compositionOn) {
      Global.imeService.keymapState.compositionOn = false;
      Global.imeService.softKeyboardView.setHandWritingEnabled(false);
      Global.bdChars = null;
      Global.fhChars = null;
    }
    shouldClean = false;
  }

  private void commitPendingText() {
    // Finishes the current handwriting input: first the compose popup is dismissed when flag 55 is
    // set without flag 56. Without candidates, the text around the cursor is traced and the
    // composing text finished, and then any composition is committed.
    if (inputHandler.imeService == null
            || inputHandler.imeService.softKeyboardView == null)
      return;
    // hide the cloud popup if required
    if (inputHandler.imeService.softKeyboardView.handWritingComposeDrawer != null
            && Global.featureFlags[55] && !Global.featureFlags[56]){
      inputHandler.imeService.softKeyboardView.handWritingComposeDrawer.dismiss();
    }
    if (!inputHandler.getCandState().hasCandidates()) {
      Global.option.setFlag(2494, false);
      // With flag 56 and a cloud popup, only the popup is reset, and the commit below is
      // skipped.
      if (Global.featureFlags[56]
              && inputHandler.imeService.softKeyboardView.handWritingComposeDrawer != null) {
        inputHandler.imeService.softKeyboardView.handWritingComposeDrawer.updateDraw();
        return;
      }
      InputConnection connection = imeService.getCurrentInputConnection();
      if (null != connection) {
        // Asks for two characters before the cursor and keeps the first only when both exist, e.g.
        // "ab" becomes "a" and "b" becomes "".
        CharSequence formerText = ImeInputConnHelper
                .getInstance().getTextBeforeCursor(connection, 2, 0);
        if (formerText != null) {
          formerText = formerText.length() == 2 ? formerText.subSequence(0, 1)
                  : "";
        }
        CharSequence latterText = ImeInputConnHelper.getInstance()
                .getTextAfterCursor(connection, 1, 0);
        TraceHelper.trace(Global.pendingText, formerText, latterText);
        imeService.getCurrentInputConnection().finishComposingText();
      }

      // Candidate state is reset only in the no-candidate branch, after the composing text is
      // finished.
      inputHandler.getCandState().resetState();
    }
    if (Global.isComposing) {
      inputHandler.commitPendingText();
    }
  }

  /** whether a move starting on the candidate bar goes to the candidates instead of handwriting
   * @param absMoveX
   *          absolute step on X axis
   * @param absMoveY
   *          absolute step on Y axis
   * @param startX
   *          start position on X axis
   * @param startY
   *          start position on Y axis
   */
  private boolean shouldTriggerCandidate(int absMoveX, int absMoveY,
                                         int startX, int startY) {
    // Only states 1 and 3 can pass a move to the candidates; in states 2 and 4 this always returns
    // false.
    if (HandWritingUtils.hwState == 1
            || HandWritingUtils.hwState == 3) {
      // Expanded candidates take every move.
      if (inputHandler.getCandState().isExpanded()) {
        return true;
      }
      if (!inputHandler.getCandState().hasCandidates()
              && null != imeService.candidateView) {
        Rect cBounds = imeService.candidateView.candHandler.bounds;
        if (null != cBounds && cBounds.contains(startX, startY)) {
          // A move that starts in the candidate bounds goes to the candidates when it is mostly
          // horizontal and its vertical part is under twice adjustSize, e.g. adjustSize 12 with x
          // 40, y 10 is true, while y 30 is false.
          if (absMoveY < absMoveX
                  && absMoveY < adjustSize << 1) {
            return true;
          } else if (CandHandler.isSlideBeyondThreshold()) {
            touchState = 8;
            return true;
          } else if (touchState == 8) {
            return true;
          } else {
            return false;
          }
        }
      }
    }
    return false;
  }

  private final void applyDismissAction() {
    // Cancels pending work only in the zone the last down chose: keyboard (2) or candidates (1).
    // The input bar (3) and no zone (0) do nothing.
    if (touchArea == 2) {
      imeService.softKeyboardView.resetTouchState();
      imeService.softKeyboardView.cancelPendingAction();
      imeService.softKeyboardView.resetSubList();
      inputHandler.resetRepeatState();
      inputHandler.update();
    } else if (touchArea == 1) {
      CandHandler.resetMenuState();
      imeService.candidateView.cancelPendingAction();
      imeService.candidateView.candHandler.resetFlags(false, false);
      Global.candRefreshFlag = 1;
      inputHandler.update();
    }
  }

  /** reset handwriting-editor, clear cache, data etc. */
  @Override
  public final void clean() {
    // ready is cleared first so that a run() already posted returns early. Everything the
    // constructor built is released here and is not built again.
    ready = false;
    if (null != this.popWindow) {
      this.popWindow.dismiss();
      this.popWindow = null;
    }
    if (eventHandler != null) {
      eventHandler.release();
      eventHandler.clean();
      eventHandler = null;
    }

    ready = false;
    pendingClick = false;
    pendingTap = false;
    imeService = null;
    inputHandler = null;
    leftBitmap = null;
    leftBitmapRect = null;
    rightBitmap = null;
    rightBitmapRect = null;
    composeRect = null;
    bitmapPaint = null;
    overlayPaint = null;
    needsResize = false;
    keyRects = null;
    overlapRects = null;
    keyboardRect = null;
    touchArea = 0;

    // Undoes each registration made in the constructor, in the same order of events and listeners.
    InnerEventBus.getInstance().unregister(this,CandAreaChangeEvent.class);
    InnerEventBus.getInstance().unregister(this,NavigationEvent.class);
    if(Global.imeService.softKeyboardView != null){
      Global.imeService.softKeyboardView.removeHeightChangedListener(this);
      if (null != layoutListener) {
        ViewTreeObserver vto = Global.imeService.softKeyboardView
                .getViewTreeObserver();
        if (null != vto) {
          vto.removeGlobalOnLayoutListener(layoutListener);
        }
        layoutListener = null;
      }
    }
  }

  /** switch handwriting mode (as well as reset some handwriting related data)
   * @param state handwriting mode
   */
  private final void setHwMode(byte state) {
    // Mode reset behind the public setHwMode. It stores the global state, resets touch flags and
    // boardY, lays out the images, picks tapSlop and rebuilds the hit areas. eventHandler and
    // composeRect must still exist.
    HandWritingUtils.hwState = state;
    eventHandler.initMode(state);
    boardY = 0;
    pendingClick = false;
    touchActive = false;

    //clear compose rect first, then modify the size if necesary
    if (HandWritingUtils.hwState == 4
        || HandWritingUtils.hwState == 2) {
      if (!Global.featureFlags[55]) { // hand-write compose
        composeRect.set(0, 0, 0, 0);
      }
    } else {
      composeRect.set(0, 0, 0, 0);
    }

    leftBitmapRect.set(0, 0, 0, 0);
    rightBitmapRect.set(0, 0, 0, 0);
    // Images are used only in state 2 with key53Enabled. Here only their x extents are set, left
    // at 0 and right flush with the keyboard width; rebuildKeyRects sets their vertical position.
    if (ImePref.key53Enabled) {
      if (HandWritingUtils.hwState == 2) {
        if (null == leftBitmap) {
          leftBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                  R.drawable.hw_lt);
          Matrix matrix = new Matrix();
          matrix.postRotate(180);
          rightBitmap = Bitmap.createBitmap(leftBitmap, 0, 0,
                  leftBitmap.getWidth(), leftBitmap.getHeight(), matrix, true);
        }
        leftBitmapRect.right = leftBitmap.getWidth();
        rightBitmapRect.right = Global.getKeyboardWidth();
        rightBitmapRect.left = rightBitmapRect.right - rightBitmap.getWidth();
      }
    }
    drawing = false;
    pendingTap = false;
    // tapSlop depends on the path setting and the density, e.g. with scale 3: path mode on a
    // density above 3 gives 3, path mode otherwise gives 12, and no path gives 6.
    if (eventHandler.usePath) {
      if (Global.screenDensity > 3.0F) {
        tapSlop = (byte) (int) Global.screenScale;
      } else {
        tapSlop = (byte) (int) (4.0F * Global.screenScale);
      }
    } else {
      tapSlop = (byte) (int) (2.0F * Global.screenScale);
    }
    // Starting threshold of 4 scaled units, raised later per down by the hot area.
    setAdjustSizeByScale(4);
    rebuildKeyRects();
    eventHandler.clearAll(true);
  }

  /** set whether popMonitor is touchable
   * @param touchable
   */
  @Override
  public void setTouchable(boolean touchable) {
    if (null != popWindow) {
      popWindow.setTouchable(touchable);
      popWindow.update();
    }
  }

  /** get whether this view is shown
   * @return
   */
  @Override
  public boolean isVisible() {
    return isShown();
  }

  /** get whether handwriting is in progress
   * @return
   */
  @Override
  public boolean isCleanPending() {
    return drawing;
  }

  /** set whether handwriting is in progress
   * @param hasDraw
   */
  @Override
  public void setHasDraw(boolean hasDraw) {
    drawing = hasDraw;
  }

  /** show the handwriting popup for the given mode, switching to that mode if requested
   */
  @Override
  public final void setHwMode(byte state, boolean switchMode) {
    // Does nothing while the floating keyboard is in edit mode or a menu dialog is showing.
    if (Global.isFloatMode() && KeyboardFloatingContainer.getInstance(imeService).isInEditMode()) {
      return;
    }

    if (Global.menuDialog != null && Global.menuDialog.isShowing()) {
      return;
    }

    // hide other inputview
    dismissOthers();

    // w, h, x and y describe the popup relative to the keyboard container. h starts at 1, so the
    // flag 54 branch, which sets no height, yields a window one pixel high.
    int w = 0, h = 1, x = 0, y = 0;
    if (null != popWindow) {
      // save layout value when handwriting view can be popped up
      savedLayoutValue = Global.getKeymapTopY();
      if (Global.imeService.getCurentState() != null) {
        candAreaHeight = Global.imeService.getCurentState()
                .getCandAreaHeight();
      }

      // set up hand-write view's width and height etc.
      if (!Global.isHandWritingFileReady()) {
        w = Global.keyboardWidth;
        h = Global.keymapHeight;
        y = Global.isFloatMode() ? (-FloatModeManager.getTop() - h)
                : Global.keymapHeight + getCandidateViewHeight() - h;
        popWindow.setOutsideTouchable(false);
      } else {
        // Flag 54 gives a full-width strip that accepts outside touches, so that the popup touch
        // listener can schedule a refresh; docked y is keymapHeight + topOffset − (keyboardHeight
        // − 1), e.g. 600 + 100 − 899 = −199.
        if (Global.featureFlags[54]) {
          w = Global.keyboardWidth;
          y = Global.keymapHeight + getCandidateViewHeight() - (Global.getKeyboardHeight() - 1);
          y = Global.isFloatMode() ? 0 : y;
          popWindow.setOutsideTouchable(true);
        } else {
          switch (state) {
            case 2:
            case 4:
              // States 2 and 4 span the whole keyboard, moved up by the part above the keymap,
              // e.g. 600 + 100 − 900 = −200 docked; other states cover the keymap plus the
              // candidate strip.
              w = Global.getKeyboardWidth();
              h = Global.getKeyboardHeight();
              y = (Global.isFloatMode() ? (-Global.getKeyboardHeight()) : Global.keymapHeight
                      + getCandidateViewHeight() - h);
              break;
            default:
              w = Global.keyboardWidth;
              h = Global.keymapHeight + getCandidateBackHeight();
              x = Global.isFloatMode() ? FloatModeManager.getLeft() : 0;
              y = Global.isFloatMode() ? (-FloatModeManager.getTop()) : Global.keymapHeight + getCandidateViewHeight() - h;
              break;
          }
          popWindow.setOutsideTouchable(false);
        }
      }

      // do show popup view action
      y += savedLayoutValue;
      // Shown whenever the file is ready, and for states other than 3 and 4 even without it, but
      // only while the keyboard view is attached to a window and shown.
      if (Global.isHandWritingFileReady()
              || (state != 3 && state != 4)) {
        if (imeService != null
                && imeService.softKeyboardView != null
                && imeService.softKeyboardView.getWindowToken() != null
                && imeService.softKeyboardView.isShown()) {
          try {
            // show only once, a showing window is moved by update below
            if (!popWindow.isShowing()) {
              popWindow.showAtLocation(imeService.softKeyboardView.getContainer(),
                      Gravity.NO_GRAVITY, x, y);
            }
          } catch (WindowManager.BadTokenException e) {
          }
          // update moves and resizes the window even when it was already showing; a
          // BadTokenException from showAtLocation is ignored.
          if (ViewCompat.isAttachedToWindow(imeService.softKeyboardView.getContainer())) {
            popWindow.update(x, y, w, h);
          }

          // The stroke bitmap is matched to the popup size on every placement.
          eventHandler.ensureBitmap(w, h);
        }
      }
    }

    // The mode reset and the toast run only when the file is ready and a switch was asked for; a
    // refresh keeps the current strokes.
    if (Global.isHandWritingFileReady() && switchMode) {
      setHwMode(state);
      showHwRecToast();
    }
    shouldClean = false;
  }

  private void dismissOthers() {
    // Closes the menu and confirm dialogs so that they do not cover the handwriting popup.
    if (inputHandler != null) {
      inputHandler.dismissMenuDialog();
    }
    if (Global.menuDialog != null && Global.menuDialog.isShowing()) {
      Global.menuDialog.dismiss();
    }
    if (Global.confirmDialog != null && Global.confirmDialog.isShowing()) {
      Global.confirmDialog.dismiss();
    }
  }

  private final void showHwRecToast() {
    if (Global.option == null || imeService == null) {
      return;
    }
    // Shows the toast only once for each kind: bit 0 of option 2485 tracks dual recognition and
    // bit 1 single. The bit is set before showing, e.g. a stored 0x1 in single mode becomes 0x3
    // and the toast appears.
    byte state = Global.option.getByte(2485);
    String str = null;
    String[] recStr = imeService.getResources().getStringArray(
            R.array.hwRecType);

    if (Global.isDualHwRec) {
      if ((state & 0x1) == 0) {
        Global.option.setByte(2485, state | 0x1);
        str = recStr[ImePref.dualRecTypeIndex];
      }
    } else {
      if ((state & 0x2) == 0) {
        Global.option.setByte(2485, state | 0x2);
        str = recStr[ImePref.singleRecTypeIndex];
      }
    }
    if (str != null) {
      str += imeService.getApplicationContext().getString(R.string.hw_rec_toast);
      ToastUtil.showText(imeService.getApplicationContext(), str, Toast.LENGTH_SHORT);
    }
  }

  /** get whether handwriting window is showing
   * @return
   */
  @Override
  public final boolean isHwEnabled() {
    return (null != popWindow && popWindow.isShowing());
  }

  /** reset handwriting view
   */
  @Override
  public final void initView() {
    // Hides the popup and releases the handler's resources but keeps the mode and the rects, so
    // the public setHwMode can show it again.
    if (null != popWindow && popWindow.isShowing()) {
      popWindow.update(0, 0);
      popWindow.dismiss();
    }
    if (null != eventHandler) {
      eventHandler.release();
    }
  }

  @Override
  public void setDrawing(boolean drawing) {
    // Besides hiding, it marks the view not ready, so run() ignores posted callbacks until
    // rebuildKeyRects runs again.
    initView();

    imeService.refreshSwitchWithHW(false);
    ready = false;
  }

  @Override
  public final IHandWritingEventHandler getEventHandler() {
    return eventHandler;
  }

  /**
   * resize handwriting control view
   */
  @Override
  public final void resize() {
    // Only state 4 acts on this, on the next draw(), by recomputing boardY.
    needsResize = true;
    postInvalidate();
  }

  private final void setAdjustSizeByScale(int hotArea) {
    // Converts a hot area in density units to pixels, stored as a byte, e.g. 6 × 2.75 = 16.5 gives
    // 16.
    adjustSize = (byte) (int) (hotArea * Global.screenScale);
  }

  /**
   * Zones are stacked from the top: the input bar when inputBarHeight > 0, then the candidate area,
   * then the keyboard. Example: inputBarHeight 40 and candHeight 100 give y=30 → 3, y=120 → 1, y=150
   * → 2.
   */
  private byte classifyPoint(int inputBarHeight, int candHeight, int y) {
    if (inputBarHeight > 0 && y <= inputBarHeight) { // input bar
      touchArea = 3;
    } else if (candHeight > 0 && y <= candHeight + inputBarHeight) { // candidate
      touchArea = 1;
    } else { // keyboard
      touchArea = 2;
    }
    // Stored so that the moves and the up of the gesture reuse the zone chosen at down.
    return touchArea;
  }

  /**
   * Converts popup y into the stacked zone layout classifyPoint expects. States 2 and 4 subtract
   * boardY, e.g. 350 − 200 = 150. States 1 and 3 add the candidate area minus topOffset, which is
   * 0 unless search, voice entrance or a panel enlarges the area.
   */
  private int adjustY(int y) {
    switch (HandWritingUtils.hwState) {
      case 1:
      case 3:
        return getCandAreaHeight() + y - getCandidateBackHeight();
      case 2:
      case 4:
        return y - boardY;
      default:
        return y;
    }
  }

  private int adjustX(int x) {
    // Only the floating board in states 2 and 4 needs its left edge removed from x.
    if (Global.isFloatMode()
            && (HandWritingUtils.hwState == 4 || HandWritingUtils.hwState == 2)) {
      return x - FloatModeManager.getLeft();
    }
    return x;
  }

  /**
   * Passes a touch to the view underneath. The zone is chosen on down and kept until the up resets
   * it; each zone then gets a new event with coordinates relative to its own view.
   */
  private void dispatchToTarget(MotionEvent event) {
    long downTime = event.getDownTime();
    long eventTime = event.getEventTime();
    int action = event.getAction() & MotionEvent.ACTION_MASK;
    int adjustX = adjustX((int) event.getX());
    int adjustY = adjustY((int) event.getY());
    // The input bar only counts as a zone in state 4, when it is showing and candBarHeight is
    // positive.
    int inputBarHeight = 0;
    if (HandWritingUtils.hwState == 4
            && inputHandler.isInputBarShowing() && Global.candBarHeight > 0) {
      inputBarHeight = Global.candBarHeight;
    }

    MotionEvent touchEvent = null;
    int candHeight = getCandAreaHeight();
    byte touchZone = 0;

    if (action == MotionEvent.ACTION_DOWN) {
      touchZone = classifyPoint(inputBarHeight, candHeight, adjustY);
    } else {
      touchZone = touchArea;
      if (action == MotionEvent.ACTION_UP) {
        touchArea = 0;
      }
    }

    // The input bar receives x shifted left by coolDownShort and clamped at 0.
    if (touchZone == 3) {
      touchEvent = MotionEvent.obtain(downTime, eventTime, action,
              Math.max(0, adjustX - Global.coolDownShort), adjustY, 0);
      inputHandler.inputBarView.dispatchEvent(touchEvent);
    } else if (touchZone == 1) {
      // Candidate y is measured from below the input bar. The view-minus-back term is 0 here,
      // because both helpers return topOffset, and compactCand forces it to 0 anyway.
      touchEvent = MotionEvent.obtain(downTime, eventTime, action, adjustX,
              (ImePref.compactCand ? 0 : (getCandidateViewHeight() - getCandidateBackHeight())) + (adjustY - inputBarHeight), 0);
      if (Global.accessibilityManager != null
              && Global.accessibilityManager.isEnabled()) {
        dispatchAccessibilityEvent(touchEvent, imeService.candidateView);
      } else {
        // Without accessibility, the current state view handles the touch, and any
        // IllegalArgumentException it throws is ignored.
        if (imeService.getCurentState() != null) {
          try {
            imeService.getCurentState().dispatchTouch(touchEvent);
          } catch (IllegalArgumentException e) {
          }
        }
      }
    } else if (touchZone == 2) {
      // Keyboard y drops the candidate area and the input bar. One or two pointers are rebuilt;
      // with more pointers touchEvent stays null and nothing is dispatched.
      int pointerCount = event.getPointerCount();
      if (pointerCount == 1) {
        touchEvent = MotionEvent.obtain(downTime, eventTime, action, adjustX,
                adjustY - candHeight - inputBarHeight, 0);
      } else if (pointerCount == 2) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < properties.length; i++) {
          properties[i] = new MotionEvent.PointerProperties();
        }
        for (int i = 0; i < pointerCount; i++) {
          event.getPointerProperties(i, properties[i]);
        }
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < coords.length; i++) {
          coords[i] = new MotionEvent.PointerCoords();
        }
        for (int i = 0; i < pointerCount; i++) {
          event.getPointerCoords(i, coords[i]);
          coords[i].y = adjustY((int) coords[i].y) - candHeight
                  - inputBarHeight;
          coords[i].x = adjustX((int) coords[i].x);
        }
        touchEvent = MotionEvent.obtain(downTime, eventTime, event.getAction(),
                pointerCount, properties, coords, 0, 0, 1, 1, 0, 0,
                0, 0);
      }
      if (null != touchEvent) {
        if (Global.accessibilityManager != null
                && Global.accessibilityManager.isEnabled()) {
          dispatchAccessibilityEvent(touchEvent, imeService.softKeyboardView);
        } else {
          imeService.softKeyboardView.dispatchTouchEvent(touchEvent);
        }
      }
    }

  }

  private final void sendTouch(int x, int y, int action) {
    // Creates a zero-time event at the given point. In fullscreen mode it goes to the root view;
    // otherwise only an up does anything, by scheduling pendingTap for run() after 100 ms.
    MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
    if (fullscreenMode) {
      imeService.softKeyboardView.getRootView().dispatchTouchEvent(event);
    } else if (action == MotionEvent.ACTION_UP) {
      pendingTap = true;
      postDelayed(this, 100);
    }
  }

  private int findKeyIndex(int x, int y) {
    // Returns the slot index under the point, or −1 on the enter key rect. The scan stops at the
    // first empty slot, and in states 1 and 3 points on the candidate strip or in the candidate
    // bounds are excluded while candidates exist.
    if (keyboardRect != null && !keyboardRect.isEmpty()
            && keyboardRect.contains(x, y)) {
      return -1;
    }
    if (keyRects != null) {
      for (int i = 0; i < keyRects.length; i++) {
        if (keyRects[i] == null || keyRects[i].isEmpty()) {
          return -1;
        }
        if (HandWritingUtils.hwState == 1
                && inputHandler.getCandState().hasCandidates()
                && keyRects[0].contains(x, y)) {
          return -1;
        }
        if (HandWritingUtils.hwState == 3
                && inputHandler.getCandState().hasCandidates()
                && null != imeService.candidateView.candHandler
                && imeService.candidateView.candHandler.bounds
                .contains(x, y)) {
          return -1;
        }
        if (keyRects[i].contains(x, y)) {
          return i;
        }
      }
    }
    return -1;
  }

  private boolean isInOverlapRects(int x, int y) {
    // Returns true when the list is null or holds no non-empty rect, because inside starts as
    // true. Otherwise it returns true only for a point inside one rect, e.g. a single rect that
    // misses the point gives false.
    boolean inside = true;
    if (overlapRects != null) {
      for (int i = 0; i < overlapRects.size(); i++) {
        Rect keyRect = overlapRects.get(i);
        if (null != keyRect && !keyRect.isEmpty()) {
          inside = keyRect.contains(x, y);
          if (inside) {
            return true;
          }
        }
      }
    }
    return inside;
  }

  private void applyKeyRectOffset() {
    // keyboardRect is the enter key rect moved down by the candidate strip height.
    offsetKeyboardRect(0, getCandidateBackHeight());
  }

  private void offsetKeyboardRect(int offsetX, int offsetY) {
    if (imeService != null
            && imeService.softKeyboardView != null
            && imeService.softKeyboardView.keymap != null) {
      // The rect returned by the keymap is offset in place, and rebuildKeyRects fetches it again
      // each time.
      keyboardRect = imeService.softKeyboardView.keymap.getEnterKeyRect();
      if (keyboardRect != null) {
        keyboardRect.offset(offsetX, offsetY);
      }
    }
  }

  /**
   * Docked, the board top is keyboard height minus keymap and candidate area, e.g. 900 − 600 − 100
   * = 200; floating, it is keyboard height minus the float top. The result is cast to short.
   */
  private short getBoardY() {
    if (Global.isFloatMode()) {
      return (short) (Global.getKeyboardHeight() - FloatModeManager.getTop());
    } else {
      return (short) (Global.getKeyboardHeight() - Global.keymapHeight - getCandAreaHeight());
    }
  }

  private void updateBoardY() {
    boardY = getBoardY();
  }

  private void updateBoardRect() {
    // Floating, the board runs from keyboard height minus the float top down by keymapHeight plus
    // topOffset; docked, it covers the full width from the board top to the bottom.
    if(Global.isFloatMode()){
      boardRect.left = FloatModeManager.getLeft();
      boardRect.bottom = Global.getKeyboardHeight()
              - (FloatModeManager.getTop() - Global.keymapHeight - getCandidateBackHeight());
      boardRect.top = Global.getKeyboardHeight() -
              FloatModeManager.getTop();
      boardRect.right = FloatModeManager.getRight();
    }else{

      boardRect.left = 0;
      boardRect.bottom = Global.getKeyboardHeight();
      boardRect.top = Global.getKeyboardHeight() - Global.keymapHeight - getCandAreaHeight();
      boardRect.right = Global.getKeyboardWidth();
    }
  }

  /**
   * Rebuilds the hit areas for the current state and finally sets ready, for every state, which
   * lets run() act again.
   */
  private final void rebuildKeyRects() {
    if (keyRects != null) {
      Arrays.fill(keyRects, null);
      keyboardRect = null;
      switch (HandWritingUtils.hwState) {
        case 1:
          // State 1: slot 0 is the candidate strip when topOffset > 0; the next slots take the
          // keys whose action code is 0xF0035, shifted down by the strip height, up to four slots
          // in all.
          Rect[] bounds = new Rect[keyRects.length];
          overlapRects = new ArrayList<Rect>();
          int candIndex = 0;
          if (getCandidateBackHeight() > 0) {
            keyRects[candIndex] = new Rect(0, 0, Global.getKeyboardWidth(), getCandidateBackHeight());
            overlapRects.add(keyRects[candIndex]);
            candIndex++;
          }
          if (imeService != null
                  && imeService.softKeyboardView != null
                  && imeService.softKeyboardView.keymap != null
                  && imeService.softKeyboardView.keymap.keys != null) {
            for (int i = 0; i < imeService.softKeyboardView.keymap.keys.length; i++) { // candidates
              KeyParam key = imeService.softKeyboardView.keymap.keys[i];
              int code = KeyMap.getKeyActionCode(key, (byte) 2);
              if (key != null
                      && code == 0xF0035
                      && candIndex < keyRects.length) {
                Rect bound = key.hitBounds;
                keyRects[candIndex] = new Rect(bound.left, bound.top + getCandidateBackHeight(),
                        bound.right, bound.bottom + getCandidateBackHeight());
                bounds[candIndex] = new Rect(bound.left, bound.top + getCandidateBackHeight(),
                        bound.right, bound.bottom + getCandidateBackHeight());
                candIndex++;
              }
            }
            // For each other key, its overlap with each candidate key rect is added, so that
            // touches there get the larger hot zone instead of starting a stroke.
            for (int i = 0; i < imeService.softKeyboardView.keymap.keys.length; i++) { // keyboard
              KeyParam key = imeService.softKeyboardView.keymap.keys[i];
              int code = KeyMap.getKeyActionCode(key, (byte) 2);
              if (key != null
                      && code != 0xF0035) {
                Rect bound = new Rect(key.hitBounds);
                bound.offset(0, getCandidateBackHeight());
                for (int j = 0; j < bounds.length; j++) {
                  if (bounds[j] != null
                          && !bounds[j].isEmpty()
                          && Rect.intersects(bound, bounds[j])) {
                    Rect overlapBounds = new Rect(bounds[j]);
                    overlapBounds.intersect(bound);
                    overlapRects.add(overlapBounds);
                  }
                }
              }
            }
          }
          applyKeyRectOffset();

          break;
        case 2:
        case 4:
          // Quadrants in the order top-left, bottom-left, top-right, bottom-right, e.g. 1080 × 900
          // gives (0,0,540,450), (0,450,540,900), (540,0,1080,450), (540,450,1080,900).
          keyRects[0] = new Rect(0, 0, Global.getKeyboardWidth() >> 1, Global.getKeyboardHeight() >> 1);
          keyRects[1] = new Rect(0, Global.getKeyboardHeight() >> 1, Global.getKeyboardWidth() >> 1,
                  Global.getKeyboardHeight());
          keyRects[2] = new Rect(Global.getKeyboardWidth() >> 1, 0,
                  Global.getKeyboardWidth(), Global.getKeyboardHeight() >> 1);
          keyRects[3] = new Rect(Global.getKeyboardWidth() >> 1,
                  Global.getKeyboardHeight() >> 1, Global.getKeyboardWidth(),
                  Global.getKeyboardHeight());
          fullscreenMode = imeService != null ? imeService.isFullscreenMode()
                  : false;
          updateBoardY();
          if (HandWritingUtils.hwState == 2) {
            // The images end at half the board top, e.g. boardY 200 puts their bottom at 100 and
            // their top at 100 minus the image height.
            int arrowBottom = boardY >> 1;
            if (leftBitmapRect != null && leftBitmapRect.width() > 0) {
              leftBitmapRect.bottom = arrowBottom;
              leftBitmapRect.top = arrowBottom - leftBitmap.getHeight();
              rightBitmapRect.bottom = arrowBottom;
              rightBitmapRect.top = arrowBottom - rightBitmap.getHeight();
            }
            eventHandler.clearAll(false);
          }
          if(boardRect != null){
            updateBoardRect();
          }
          break;
        case 3:
          // State 3 splits the top half left and right, then the third quarter, e.g. height 800
          // gives rows 0 to 400 and 400 to 600; the rows are then shifted down with the enter key
          // rect.
          int handWritingHeight = getKeyHandBoardH();
          keyRects[0] = new Rect(0, 0, Global.getKeyboardWidth() >> 1, handWritingHeight >> 1);
          keyRects[1] = new Rect(Global.getKeyboardWidth() >> 1, 0, Global.getKeyboardWidth(), handWritingHeight >> 1);
          keyRects[2] = new Rect(0, handWritingHeight >> 1, Global.getKeyboardWidth() >> 1,
                  (handWritingHeight * 3) >> 2);
          keyRects[3] = new Rect(Global.getKeyboardWidth() >> 1,
                  handWritingHeight >> 1, Global.getKeyboardWidth(),
                  (handWritingHeight * 3) >> 2);
          applyKeyRectOffset();
          break;
      }
    }
    ready = true;
  }

  private int getKeyHandBoardH() {
    // Keyboard type 2 uses only topOffset; the mini map subtracts its bottom from keymapHeight
    // plus topOffset.
    if (Global.keyboardType == 2) {
      return Global.topOffset;
    } else if (Global.miniMapMode > 0) {
      return (Global.keymapHeight + Global.topOffset - MiniMapManager.getBottom());
    }
    return (Global.keymapHeight + Global.topOffset);
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public void setShowing(boolean isShowing) {
  }

  @Override
  public void onAttached(HandWritingComposeDrawer drawer) {
    // The drawer writes its size into composeRect, and draw() positions it on each frame.
    composeDrawer = drawer;
    drawer.getSize(composeRect);
  }

  @Override
  public void onDetached(HandWritingComposeDrawer drawer) {
    // Cleared only when the drawer detaching is the one attached, so a newer drawer is kept.
    if (composeDrawer == drawer) {
      composeDrawer = null;
    }
  }

  @Override
  public boolean onHoverEvent(MotionEvent event) {
    boolean isHandled = false;
    // With accessibility on, hover enter, move and exit are replayed as down, move and up on a
    // copy, which is recycled afterwards; the hover is reported as handled for every action.
    if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()) {
      int action = event.getAction();
      MotionEvent newEvent = AccessibilityUtil.copyEvent(event);
      switch (action) {
        case MotionEvent.ACTION_HOVER_ENTER:
          newEvent.setAction(MotionEvent.ACTION_DOWN);
          onTouchEvent(newEvent);
          break;
        case MotionEvent.ACTION_HOVER_MOVE:
          newEvent.setAction(MotionEvent.ACTION_MOVE);
          onTouchEvent(newEvent);
          break;
        case MotionEvent.ACTION_HOVER_EXIT:
          newEvent.setAction(MotionEvent.ACTION_UP);
          onTouchEvent(newEvent);
          break;
      }
      isHandled = true;
      newEvent.recycle();
    } else {
      isHandled = super.onHoverEvent(event);
    }
    return isHandled;
  }

  public void dispatchAccessibilityEvent(MotionEvent event,
                                         IAccessibilityView view) {
    // Turns the event's own action into the hover counterpart in place before handing it over;
    // below SDK 14 nothing is dispatched.
    if (RomUtil.isSdkAtLeast14()) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          event.setAction(MotionEvent.ACTION_HOVER_ENTER);
          break;
        case MotionEvent.ACTION_UP:
          event.setAction(MotionEvent.ACTION_HOVER_EXIT);
          break;
        case MotionEvent.ACTION_MOVE:
          event.setAction(MotionEvent.ACTION_HOVER_MOVE);
          break;
      }
      view.handleAccessibilityEvent(view.getView(), view.getHelper(), event);
    }
  }

  private int getCandidateViewHeight() {
    return Global.topOffset;
  }

  private int getCandidateBackHeight() {
    return Global.topOffset;
  }

  @Override
  public int getCandAreaHeight() {
    // The cached area height applies only while search, voice entrance or a panel is shown;
    // otherwise the area is just topOffset.
    if (Global.imeService.isSearchServiceOn() || Global.imeService.isVoiceEnranceOn() || (Global.imeService.softKeyboardView != null
            && Global.imeService.softKeyboardView.isPanelShown())) {
      return candAreaHeight;
    }
    return Global.topOffset;
  }

  @Override
  public void setIsFromHw(byte isFromHw) {
  }

  @Override
  public byte getIsFromHw() {
    return 0;
  }

  @Override
  public void setShouldClean(boolean clean) {
    shouldClean = clean;
  }

  @Override
  public void onEvent(IEvent e){
    // Routes bus events by type; other events are ignored.
    if( e instanceof CandAreaChangeEvent){
      onCandAreaChanged((CandAreaChangeEvent) e);
    }else if(e instanceof NavigationEvent){
      onNavigation((NavigationEvent)e);
    }
  }

  private void onCandAreaChanged(CandAreaChangeEvent event){
    // Rebuilds the rects first, then shows the popup again at the new keymap top when it is
    // showing and the input state is not 0; a changed height triggers one more rebuild.
    int oldAreaHeight = candAreaHeight;
    candAreaHeight = event.getArea();
    rebuildKeyRects();
    savedLayoutValue = Global.getKeymapTopY();
    if (popWindow != null && popWindow.isShowing()){
      if(imeService.inputStat.getState() != 0){
        setHwMode(HandWritingUtils.hwState, false);
        postInvalidate();
      }
    }
    if(oldAreaHeight != candAreaHeight){
      refreshLayout();
    }
  }

  private void refreshLayout(){
    rebuildKeyRects();
  }

  private void onNavigation(NavigationEvent event){
    // Only marks the refresh; the layout listener performs it on the next global layout while the
    // popup is showing.
    pendingNavRefresh = true;
  }


  @Override
  public void onHeightChanged() {
    // Keeps the hit areas in line with the new keyboard height; the popup itself is not moved
    // here.
    refreshLayout();
  }

  @Override
  public void setHwController(IHwController controller) {

  }

  @Override
  public void setOnDrawStateChangeListener(IHwDrawStateChangeListener listener) {

  }

  @Override
  public void setHwGestureTouchListener(IHWGestureTouchListener listener) {

  }
}
