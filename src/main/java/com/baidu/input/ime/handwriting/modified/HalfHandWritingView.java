/*
 * Provides a half-keyboard handwriting overlay that sits on top of the soft keyboard and decides,
 * for each gesture, whether it becomes ink or is passed on to the input bar, the candidate area or
 * the keyboard below. The constructor subscribes to bus events and a global layout listener, then
 * initWithRecMode sets thresholds, brush and key hit rectangles. onTouchEvent classifies a gesture
 * on ACTION_DOWN, then either forwards its events through dispatchTouchEvent or switches into
 * drawing once movement passes a slop, feeding points to HandWritingEventHandler. Delayed
 * recognition is posted with this Runnable, and clean tears down listeners and marks the instance
 * destroyed so setHwMode drops it.
 */
package com.baidu.input.ime.handwriting.modified;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.aiboard.ImeService;
import com.baidu.ServiceLocator3;
import com.baidu.HandWriteListener;
import com.baidu.input.R;
import com.baidu.input.accessibility.IAccessibilityView;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.FloatPaint;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.ime.handwriting.HandWritingComposeDrawer;
import com.baidu.input.ime.handwriting.HandWritingUtils;
import com.baidu.input.ime.handwriting.IHandWritingEventHandler;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.keymap.KeymapVoice;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.anim.InputShowHideAnimHandler;
import com.baidu.input.ime.params.anim.KeyboardAnimationUtil;
import com.baidu.input.ime.params.event.NavigationEvent;
import com.baidu.input.ime.pubevent.CandAreaChangeEvent;
import com.baidu.input.pub.Global;
import com.carelife.handwriter.HandWriteView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements Runnable so that scheduleRecognize can post the view itself, and run() then forwards
 * the tick to the event handler.
 */
public class HalfHandWritingView extends HandWriteView implements IPostEvent, IModifiedHandWritingView, Runnable {
  private HandWritingEventHandler eventHandler;
  private ImeService imeService;

  private InputEventHandler inputHandler;

  /**
   * Keymap top Y recorded by setHwMode; the layout listener compares it against the current value
   * to notice that the keyboard has moved.
   */
  private int savedKeymapTopY;
  /**
   * Written only by the pass-through MOVE branch of onTouchEvent; the drawing branch measures its
   * 3-pixel point filter and moveThreshold against these.
   */
  public int lastTouchX;
  public int lastTouchY;
  /**
   * ACTION_DOWN position of the current gesture, used for the slop check, the active-rect test in
   * handleStrokeDown and the synthesized DOWN fed when a stroke restarts.
   */
  private int downX;
  private int downY;
  /**
   * Set to 2 by dispatchKeyboardTouchEvent; any other value comes only from setIsFromHw.
   */
  private byte isFromHw;
  /**
   * True between ACTION_DOWN and ACTION_UP; the drawing branch of a move runs only while it is
   * set.
   */
  private boolean touchActive;


  /**
   * Filled from the current state in setHwMode or from CandAreaChangeEvent, but getCandAreaHeight
   * returns it only while search, voice or a panel is shown.
   */
  private int candAreaHeight;

  /**
   * Gesture classification: 1 forwards the whole gesture, 3 means the DOWN landed on a key rect
   * and was fed to the writer, and 8 latches a candidate slide once isTouchInCandidateSwipe sees
   * the threshold passed.
   */
  private byte touchState;

  /**
   * Becomes true once a gesture turns into ink and is reported by isCleanPending; while it is set,
   * a DOWN inside activeRect forces immediate recognition.
   */
  private boolean hasDrawn;
  /**
   * Set by NavigationEvent and consumed by the layout listener, which then rebuilds the view on
   * the next layout pass.
   */
  private boolean navigationPending = false;


  /**
   * Cleared by setHwMode and set from outside; updateLayout, which runs on every UP, switches
   * composition off only while it is set.
   */
  private boolean shouldClean;
  /**
   * Set at the end of clean; setHwMode removes any child in the container that has this flag.
   */
  private boolean destroyed = false;

  /**
   * Becomes true once feedEvent passes an ACTION_UP; dispatchTouchEvent calls resetWrite on an UP
   * the writer never received.
   */
  private boolean upReceived;

  /**
   * Pixel distance on either axis that a drawing move must exceed before the raw event is fed.
   * With recognition on and screenScale 2.0 it is 8; at 3.5 it is (byte)3.5 = 3; with recognition
   * off it is 2 * screenScale, truncated.
   */
  private byte moveThreshold;
  /**
   * Movement slop in pixels from the DOWN point, set as scale * screenScale truncated to a byte,
   * for example 6 at screenScale 3.0 gives 18.
   */
  private byte adjustSize;
  /**
   * Holds at most four rects; a null slot ends the scan in findKeyRectIndex.
   */
  private Rect[] keyRects; // candidate back area and key hit bounds
  /**
   * Overlaps between key-action rects and neighbouring keys, plus the candidate strip; a DOWN
   * inside one of them does not start ink at once.
   */
  private List<Rect> intersectRects;
  /**
   * Enter key rect shifted into this view's coordinates; findKeyRectIndex ignores touches inside
   * it.
   */
  private Rect activeRect;
  /**
   * Target region chosen on ACTION_DOWN (3 input bar, 1 candidate area, 2 keyboard) and kept for
   * the rest of the gesture; ACTION_UP resets it to 0.
   */
  private byte touchRegion;

  /**
   * The context must be the ImeService, because it is cast to one directly. The layout listener is
   * attached only if the soft keyboard view already exists at this point.
   */
  public HalfHandWritingView(Context context, byte recMode) {
    super(context, null);
    imeService = (ImeService) context;
    inputHandler = imeService.inputEventHandler;
    eventHandler = new HandWritingEventHandler(this, imeService, inputHandler);
    InnerEventBus.getInstance().register(this, NavigationEvent.class, false, 0, ThreadMode.PostThread);
    keyRects = new Rect[4];
    InnerEventBus.getInstance().register(this, CandAreaChangeEvent.class,false,0,ThreadMode.PostThread);
    if (Global.imeService.softKeyboardView != null) {
      // Rebuilds the overlay when a navigation event arrived or the keymap top moved, and only
      // while some HalfHandWritingView is in the container.
      layoutListener = () -> {
        boolean configurationChanged = false;
        if (Global.imeService.softKeyboardView != null) {
          if(savedKeymapTopY != Global.getKeymapTopY()) {
            configurationChanged = true;
          }
        }

        // Returns before clearing navigationPending, so a navigation seen while handwriting is off
        // is still handled later.
        if (!isHwEnabled()) {
          return;
        }

        if (navigationPending || configurationChanged) {
          // initView removes every HalfHandWritingView from the parent, and setHwMode then adds
          // one back with margins for the new layout.
          initView();
          setHwMode(HandWritingUtils.hwState, false);
          navigationPending = false;
        }
      };
      ViewTreeObserver viewTreeObserver = Global.imeService.softKeyboardView.getViewTreeObserver();
      if (viewTreeObserver != null) {
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
      }
    }

    // Runs last because it needs eventHandler and imeService, which are set above.
    initWithRecMode(recMode);
  }

  /**
   * Builds keyRects and intersectRects from the current keymap. For example, with topOffset 120 a
   * key-action key whose hitBounds are (900,400,1080,520) becomes (900,520,1080,640) in this
   * view's coordinates.
   */
  void computeKeyRects() {
    if (keyRects == null) {
      return;
    }
    // Clears rects left from a previous layout so that findKeyRectIndex cannot match keys that no
    // longer exist.
    Arrays.fill(keyRects, null);
    activeRect = null;
    Rect[] enterRects = new Rect[keyRects.length];
    KeyParam key;
    intersectRects = new ArrayList<Rect>();

    int i = 0;
    // With no candidate strip (topOffset 0), the key rects start at slot 0.
    if (getCandidateBackHeight() > 0) {
      keyRects[0] = new Rect(0, 0, Global.getKeyboardWidth(), getCandidateBackHeight());
      intersectRects.add(keyRects[0]);
      i = 1;
    }


    // Without a keymap, only the strip rect (if any) is kept, but activeRect is still refreshed.
    if (imeService == null || imeService.softKeyboardView == null
            || imeService.softKeyboardView.keymap == null
            || imeService.softKeyboardView.keymap.keys == null) {
      offsetActiveRectByCandHeight();
      return;
    }
    for (int j = 0; j < imeService.softKeyboardView.keymap.keys.length; j++) {
      key = imeService.softKeyboardView.keymap.keys[j];
      int actionCode = KeyMap.getKeyActionCode(key, (byte) 2);
      // The i < length guard caps key-action rects at the free slots, so at most three follow the
      // strip.
      if (key != null && actionCode == 983093 && i < keyRects.length) {
        keyRects[i] = new Rect(key.hitBounds.left,key.hitBounds.top + getCandidateBackHeight(),
                key.hitBounds.right, key.hitBounds.bottom + getCandidateBackHeight());
        enterRects[i] =  new Rect(key.hitBounds.left,key.hitBounds.top + getCandidateBackHeight(),
                key.hitBounds.right, key.hitBounds.bottom + getCandidateBackHeight());
        i++;
      }
    }
    // Second pass: for every other key, records where it overlaps a key-action rect. A neighbour
    // at (850,520,950,640) overlapping (900,520,1080,640) adds (900,520,950,640).
    for (int j = 0; j < imeService.softKeyboardView.keymap.keys.length; j++) {
      key = imeService.softKeyboardView.keymap.keys[j];
      int actionCode = KeyMap.getKeyActionCode(key, (byte) 2);
      if (key != null && actionCode != 983093) {
        Rect currentRect = new Rect(key.hitBounds);
        currentRect.offset(0, getCandidateBackHeight());
        for (int k = 0; k < enterRects.length; k++) {
          if(enterRects[k] != null && !enterRects[k].isEmpty() && Rect.intersects(currentRect, enterRects[k])) {
            Rect tmp = new Rect(enterRects[k]);
            tmp.intersect(currentRect);
            intersectRects.add(tmp);
          }
        }
      }
    }

    offsetActiveRectByCandHeight();
  }

  private void offsetActiveRectByCandHeight() {
    offsetActiveRect(0, getCandidateBackHeight());
  }
  /**
   * Reloads activeRect from the keymap's enter key rect and moves it by dx and dy; it is left null
   * when there is no keymap.
   */
  private void offsetActiveRect(int dx, int dy) {
    if(imeService != null && imeService.softKeyboardView != null
            && imeService.softKeyboardView.keymap != null) {
      activeRect = imeService.softKeyboardView.keymap.getEnterKeyRect();
      if (activeRect != null) {
        activeRect.offset(dx, dy);
      }

    }
  }

  /**
   * Same value as getCandidateViewHeight, so in dispatchTouchEvent their difference is 0.
   */
  private int getCandidateBackHeight() {
    return Global.topOffset;
  }

  /**
   * Covers the full strip plus keymap, the same size the view is given in setHwMode.
   */
  private void setDefaultActiveRect() {
    setActiveRect(0, 0, Global.keyboardWidth, Global.topOffset + Global.keymapHeight);
  }


  /**
   * Walks backwards so that removing a child does not shift the indices still to visit, and this
   * instance is removed as well.
   */
  @Override
  public void initView() {
    ViewParent parent = getParent();
    if (parent != null && parent instanceof ViewGroup) {
      ViewGroup vp = (ViewGroup) parent;
      int childCount = vp.getChildCount();
      for (int i = childCount - 1; i >= 0; i--) {
        View view = vp.getChildAt(i);
        if (view instanceof HalfHandWritingView) {
          vp.removeView(view);
        }
      }
    }
  }



  private void dismissPopups () {
    if (inputHandler != null) {
      inputHandler.dismissMenuDialog();
    }
    if (Global.menuPopup != null && Global.menuPopup.isShowing())
      Global.menuPopup.dismiss();

    if (Global.confirmDialog != null && Global.confirmDialog.isShowing()) {
      Global.confirmDialog.dismiss();
    }
  }

  private final void setAdjustSizeByScale(int scale) {
    // Example: scale 15 at screenScale 2.0 gives 30 pixels. The byte cast wraps any product above
    // 127.
    adjustSize = (byte) (scale * Global.screenScale);
  }

  /**
   * The finally block closes the raw stream even when decoding throws.
   */
  static Bitmap decodeRawBitmap(Resources res, int id) throws IOException {
    InputStream in = res.openRawResource(id);
    try {
      return BitmapFactory.decodeStream(in);
    } finally {
      in.close();
    }
  }

  /**
   * Shows the recognition-type toast at most once per mode, tracked in option byte 2485: bit 0x1
   * for full mode and bit 0x2 for half mode. For example, a stored 0x1 in half mode becomes 0x3
   * and the half-mode toast shows. The bit is saved before the toast is shown.
   */
  private final void showHwRecToast() {
    if (Global.option == null || imeService == null) {
      return;
    }
    byte flag = Global.option.getByte(2485);
    String modeStr = null;
    String[] modes = imeService.getResources().getStringArray(R.array.hwRecType);
    String msg;
    int resValue;
    if (Global.isHwFullMode) {
      if ((flag & 0x1) == 0) {
        flag |= 0x1;
        Global.option.setByte(2485, flag);
        modeStr = modes[ImePref.hwFullRecType];
      } else {
        return;
      }
    } else {
      if ((flag & 0x2) == 0) {
        flag |= 0x2;
        Global.option.setByte(2485, flag);
        modeStr = modes[ImePref.hwHalfRecType];
      } else {
        return;
      }
    }

    if (modeStr != null) {
      resValue = R.string.hw_rec_toast;
      msg = modeStr + imeService.getApplicationContext().getString(resValue);

      ToastUtil.showText(imeService.getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }
  }

  /**
   * Resets the handler for the mode, initialises the writer with display metrics and brush width,
   * then sets thresholds, rects, stroke alpha, delay and brush.
   */
  private final void initWithRecMode(byte recMode) {
    HandWritingUtils.hwState = recMode;
    eventHandler.resetWithMode(recMode);
    DisplayMetrics metrics = new DisplayMetrics();
    ((WindowManager) imeService.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
    init(metrics.density, metrics.widthPixels, metrics.heightPixels, eventHandler.getBrushWidth());
    setHandWriteListener(new HandWriteListener() {
      @Override
      public void onWriteStart() {
      }

      @Override
      public void onWriteEnd() {
      }
    });

    touchActive = false;
    hasDrawn = false;
    // Recognition mode uses the larger move threshold, except on very dense screens where it falls
    // back to screenScale itself.
    if(eventHandler.recognizeEnabled) {
      if(Global.screenScale > 3.0f) {
        moveThreshold = (byte) Global.screenScale;
      } else {
        moveThreshold = (byte) (4 * Global.screenScale);
      }
    } else {
      moveThreshold = (byte) (2 * Global.screenScale);
    }
    setAdjustSizeByScale(4);
    computeKeyRects();
    eventHandler.clearStrokes(true);
    setDefaultActiveRect();

    // If hwRecMode bit 0 is set, strokes are opaque; otherwise alpha is 207/255 (about 0.81) when
    // bit 2 is set, or 187/255 (about 0.73).
    setStrokeAlpha(((HandWritingUtils.hwRecMode & 1) == 0)
        ? (float) ((((HandWritingUtils.hwRecMode & 4) != 0) ? 207 : 187) * 1.0 / 255.0) : 1.0f);
    setWordFinishDelayTime(eventHandler.getRecognizeDelay());

    Bitmap brushBitmap = null;
    try {
      Resources res = Global.getAppContext().getResources();
      if (eventHandler.recognizeEnabled) {
        brushBitmap = decodeRawBitmap(res, R.raw.brush3);
      } else {
        brushBitmap = decodeRawBitmap(res, R.raw.brush_without_opt);
      }
    } catch (Throwable e) {
    }
    // Applied before the null-brush return, so it takes effect even when no brush bitmap loads.
    if(RomUtil.isGionee() && !RomUtil.isSdkAtLeast24()) {
      skipPointRate(2);
    }
    // A failed decode is swallowed above, which leaves the writer's previous brush in place.
    if (brushBitmap == null) {
      return;
    }
    // The brush's alpha mask is drawn through a SRC_ATOP colour filter into a same-sized bitmap,
    // which tints the brush with the handwriting colour.
    Bitmap extractedBitmap = brushBitmap.extractAlpha();

    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    paint.setFilterBitmap(true);
    paint.setDither(true);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);

    paint.setColorFilter(new PorterDuffColorFilter(HandWritingUtils.getHandWritingColor(), PorterDuff.Mode.SRC_ATOP));

    Bitmap compositeBitmap = Bitmap.createBitmap(brushBitmap.getWidth(), brushBitmap.getHeight(), brushBitmap.getConfig());
    Canvas canvas = new Canvas(compositeBitmap);
    canvas.drawBitmap(extractedBitmap, new Matrix(), paint);

    setBrushBitmap(compositeBitmap);
  }

  @Override
  public void setHwMode(byte state,boolean showToast) {
    // show handwriting
    if(Global.isFloatMode() && KeyboardFloatingContainer.getInstance(imeService).isInEditMode()) {
      return;
    }
    if (Global.menuPopup != null && Global.menuPopup.isShowing()) {
      return;
    }
    dismissPopups();
    int leftMargin = 0;
    int topMargin = getTopMargin();
    // Records the candidate height and keymap top used for this placement, which the layout
    // listener later checks.
    if(Global.imeService.getCurentState() != null) {
      candAreaHeight = Global.imeService.getCurentState().getCandAreaHeight();
    }
    savedKeymapTopY = Global.getKeymapTopY();
    leftMargin = getLeftMargin();
    ViewGroup handWritingLayout = ModifiedHandWritingController.findHandWritingContainer(getContext());
    if (handWritingLayout != null) {
      int childCount = handWritingLayout.getChildCount();
      int index;
      // Keeps the first existing overlay whose margins and size still match and stops there.
      // Overlays that are destroyed or stale are removed, and index and childCount are reduced so
      // the loop does not skip the next child.
      for (index = 0; index < childCount; index++) {
        View child = handWritingLayout.getChildAt(index);
        if (child instanceof HalfHandWritingView) {
          FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
          if (((HalfHandWritingView)child).destroyed
                  || topMargin != lp.topMargin
                  || leftMargin != lp.leftMargin
                  || lp.height != Global.topOffset + Global.keymapHeight
                  || lp.width != Global.keyboardWidth) {
            handWritingLayout.removeView(child);
            index--;
            childCount--;
          } else {
            break;
          }
        }
      }
      // The loop ran to the end without finding a reusable overlay, so this instance is added.
      if (index >= childCount) {
        // In float mode on API 26 and above the view is added without margins.
        if (Global.isFloatMode() && RomUtil.isSdkAtLeast26()) {
          FrameLayout.LayoutParams parm = new FrameLayout.LayoutParams(Global.keyboardWidth, Global.topOffset + Global.keymapHeight, Gravity.TOP);
          handWritingLayout.addView(this, parm);
        } else {
          FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Global.keyboardWidth, Global.topOffset + Global.keymapHeight,Gravity.TOP);
          lp.leftMargin = leftMargin;
          lp.topMargin = topMargin;
          handWritingLayout.addView(this, lp);
        }
      }

    }

    if(Global.isHandWritingFileReady() && showToast) {
      showHwRecToast();
    }
    shouldClean = false;
  }


  @Override
  public void setOffset(int offset) {


  }
  
  @Override
  public void refreshView() {
    invalidate();
  }

  /**
   * Only posts a redraw; the real teardown is in clean.
   */
  @Override
  public void destroyView() {
    postInvalidate();
  }

  /**
   * Checks the container, not this instance, so it returns true if any HalfHandWritingView is
   * attached.
   */
  @Override
  public boolean isHwEnabled() {
    ViewGroup handwritingLayout = ModifiedHandWritingController.findHandWritingContainer(getContext());
    boolean isChildHwExist = false;
    if (handwritingLayout != null) {
      int childCount = handwritingLayout.getChildCount();
      for (int i = 0; i < childCount; i++) {
        if (handwritingLayout.getChildAt(i) instanceof HalfHandWritingView) {
          isChildHwExist = true;
          break;
        }
      }
    }
    return isChildHwExist;
  }

  @Override
  public IHandWritingEventHandler getEventHandler() {
    return eventHandler;
  }

  /**
   * Cancels pending recognition first so that run() cannot reach the handler. It then releases
   * references and listeners and marks the view destroyed for setHwMode.
   */
  @Override
  public void clean() {
    removeCallbacks(this);
    if (eventHandler != null) {
      eventHandler.clean();
      eventHandler = null;
    }

    imeService = null;
    inputHandler = null;
    keyRects = null;
    intersectRects = null;

    activeRect = null;
    touchRegion = 0;
    InnerEventBus.getInstance().unregister(this,CandAreaChangeEvent.class);
    InnerEventBus.getInstance().unregister(this,NavigationEvent.class);
    if (Global.imeService.softKeyboardView != null && layoutListener!=null) {
      ViewTreeObserver viewTreeObserver = Global.imeService.softKeyboardView.getViewTreeObserver();
      if (viewTreeObserver != null) {
        viewTreeObserver.removeGlobalOnLayoutListener(layoutListener);
      }
      layoutListener = null;
    }
    this.destroyed = true;

  }

  /**
   * Marks the event as coming from the keyboard, then runs the full touch pipeline.
   */
  @Override
  public boolean dispatchKeyboardTouchEvent(MotionEvent event) {
    isFromHw = 2;
    return this.onTouchEvent(event);
  }

  /**
   * Ignores its argument: it removes the overlays and refreshes the switch state.
   */
  @Override
  public void setDrawing(boolean shouldDraw) {
    initView();
    imeService.refreshSwitchWithHW(false);
  }

  @Override
  public void resize() {

  }

  @Override
  public void setTouchable(boolean touchable) {

  }

  @Override
  public boolean isVisible() {
    return this.isShown();
  }

  @Override
  public boolean isCleanPending() {
    return hasDrawn;
  }
  
  @Override
  public void setHasDraw(boolean hasDraw) {
    hasDrawn = hasDraw;
  }

  /**
   * The tracked candidate height applies only while search, voice or a keyboard panel is showing;
   * otherwise the strip height topOffset is used.
   */
  @Override
  public int getCandAreaHeight() {
    if (Global.imeService.isSearchServiceOn() || Global.imeService.isVoiceEnranceOn()
        || (Global.imeService.softKeyboardView != null
        && Global.imeService.softKeyboardView.isPanelShown())) {
      return candAreaHeight;
    }

    return Global.topOffset;
  }
  
  @Override
  public void setShowing(boolean isShowing) {

  }

  @Override
  public void setIsFromHw(byte hwFlag) {
    isFromHw = hwFlag;
  }

  @Override
  public byte getIsFromHw() {
    return isFromHw;
  }

  @Override
  public void setShouldClean(boolean shouldType) {
    shouldClean = shouldType;
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public void onAttached(HandWritingComposeDrawer drawer) {

  }

  @Override
  public void onDetached(HandWritingComposeDrawer drawer) {

  }

  /**
   * A null or empty activeRect never contains a point.
   */
  private boolean isInActiveRect(int x, int y){
    if (activeRect != null && !activeRect.isEmpty()) {
      return activeRect.contains(x, y);
    } else {
      return false;
    }
  }

  /**
   * Only cancels a pending recognition tick and reports whether one was removed.
   */
  @Override
  public boolean clearCanvas() {
    return (removeCallbacks(this));

  }

  /**
   * Calls the writer's own onTouchEvent through super, not this class's override, so feeding does
   * not loop back into routing. A DOWN resets the stroke-start flag and upReceived.
   */
  @Override
  public void feedEvent(MotionEvent event) {
    int mx = (int) event.getX();
    int my = (int) event.getY();

    int act = event.getAction();
    if (act == MotionEvent.ACTION_DOWN) {
      eventHandler.setStrokeStart(false);
      upReceived = false;
    }
    if (MotionEvent.ACTION_UP == act) {
      upReceived = true;
    }
    super.onTouchEvent(event);
  }

  @Override
  public boolean scheduleRecognize(long delayTime) {
   return this.postDelayed(this, delayTime);
  }
  /**
   * Undoes what a pass-through DOWN started once the gesture turns into ink. Region 2 resets the
   * keyboard's touch and repeat state, and region 1 refreshes candidates. Regions 3 and 0 do
   * nothing.
   */
  private final void commitPendingInput() {
    if (touchRegion == 2) {
      imeService.softKeyboardView.resetTouchState();
      imeService.softKeyboardView.cancelPendingAction();
      imeService.softKeyboardView.invalidate();
      inputHandler.resetRepeatState();
      inputHandler.update();

    } else if (touchRegion == 1) {
      CandHandler.resetMenuState();
      imeService.candidateView.refreshCandidates(true);
      imeService.candidateView.candHandler.resetFlags(false, false);
      Global.candMode = 1;
      inputHandler.update();
    }
  }

  /**
   * Returns true when the list is null or holds no non-empty rect, and otherwise true only if some
   * rect contains the point. The candidate strip is in the list, so a DOWN there counts as inside.
   */
  private boolean isInIntersectRects(int x, int y) {
    boolean ret = true;
    if (intersectRects != null) {
      for (int i = 0; i < intersectRects.size(); i++) {
        Rect mRect = intersectRects.get(i);
        if (mRect != null && !mRect.isEmpty()) {
          ret = mRect.contains(x, y);
          if (ret) {
            break;
          }
        }
      }
    }
    return ret;
  }

  /**
   * Returns true when another component takes the event: an active insert-text handler, a popup
   * that handles the outside touch, or a voice keymap. If the popup has no handler, routing
   * continues.
   */
  private boolean dispatchToKeymap(MotionEvent event) {
    if (Global.isFloatMode()) {
      FloatPaint.resetOpacity();
    }

    if (Global.imeService.insertTextHandler.isActive()) {
      return true;
    }

    if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
      eventHandler.clearStrokes(true);
      commitPendingInput();
      if (Global.keymapPopupView.getPopupHandler() != null) {
        return Global.keymapPopupView.getPopupHandler().handleOutsideTouch();
      }
    }

    KeyMap keymap = Global.imeService.softKeyboardView.keymap;
    if (keymap instanceof KeymapVoice) {
      KeymapVoice kv = (KeymapVoice) keymap;
      kv.dispatchViewTouch(this, event);
      if (event.getAction() == MotionEvent.ACTION_UP) {
        initView();
      }
      return true;
    }

    return false;
  }

  /**
   * Only ACTION_DOWN changes state. A DOWN inside the enter rect after drawing recognises at once
   * and clears hasDrawn, so the tap then passes through. Otherwise the result is hasDrawn, meaning
   * the touch keeps inking.
   */
  private boolean handleStrokeDown(MotionEvent event) {
    int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        if (hasDrawn  && isInActiveRect(downX, downY)) {
          hasDrawn = false;
          removeCallbacks(this);
          eventHandler.recognizeNow();
        }
        break;
      case MotionEvent.ACTION_MOVE:
        break;
      case MotionEvent.ACTION_UP:
        break;
    }
    return hasDrawn;
  }

  /**
   * Returns the index of the first key rect containing the point, or -1. Touches inside activeRect
   * always give -1. In mode 1 with expanded candidates, a touch in the strip (slot 0) also gives
   * -1.
   */
  private int findKeyRectIndex(int x, int y) {
    if (activeRect == null || activeRect.isEmpty()
            || !activeRect.contains(x, y)) {
      int i;
      if (keyRects != null) {
        for (i = 0; i < keyRects.length; i++) {
          if (keyRects[i] == null || keyRects[i].isEmpty()) {
            break;
          }
          if (HandWritingUtils.hwState == 1
                  && inputHandler.getCandState().isExpanded() && keyRects[0].contains(x, y)) {
            return -1;
          }
          if (keyRects[i].contains(x, y)) {
            return i;
          }
        }
      }
    }
    return -1;
  }

  /**
   * Closes the current composition before a new ink gesture: it may dismiss the compose drawer,
   * then with candidates either redraws the drawer and stops, or finishes composing text and
   * resets candidate state. Finally it commits any pending text.
   */
  private void updateCandidateFlags() {
    if (inputHandler.imeService == null) return;
    if (inputHandler.imeService.softKeyboardView == null) return;

    if (inputHandler.imeService.softKeyboardView.handWritingComposeDrawer != null && Global.featureFlags[55]) {
      if (!Global.featureFlags[56]) {
        inputHandler.imeService.softKeyboardView.handWritingComposeDrawer.dismiss();
      }
    }

    if (inputHandler.getCandState().hasCandidates()) {
      Global.option.setFlag(2494, false);
      if (Global.featureFlags[56]
              && inputHandler.imeService.softKeyboardView.handWritingComposeDrawer != null) {
        inputHandler.imeService.softKeyboardView.handWritingComposeDrawer.updateDraw();
        return;
      }

      InputConnection ic = imeService.getCurrentInputConnection();
      if (ic != null) {
        ic.finishComposingText();
      }
      inputHandler.getCandState().resetState();
    }

    if (Global.isComposing) {
      inputHandler.commitPendingText();
    }

  }

  /**
   * Rewrites the event's action in place to the matching hover action before handing it to the
   * view's accessibility helper. Hover actions need API 14.
   */
  public void sendAccessibilityEvent(MotionEvent ev, IAccessibilityView dst) {
    if (!RomUtil.isSdkAtLeast14()) {
      return;
    }
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        ev.setAction(MotionEvent.ACTION_HOVER_ENTER);
        break;
      case MotionEvent.ACTION_UP:
        ev.setAction(MotionEvent.ACTION_HOVER_EXIT);
        break;
      case MotionEvent.ACTION_MOVE:
        ev.setAction(MotionEvent.ACTION_HOVER_MOVE);
        break;
    }
    dst.handleAccessibilityEvent(dst.getView(), dst.getHelper(), ev);
  }
  /**
   * In mode 1, swaps the strip height for the current candidate area height. Example: candidate
   * area 150, topOffset 120 and y 200 give 230.
   */
  private int adjustForMode(int touchY) {
    switch (HandWritingUtils.hwState) {
      case 1:
        touchY = getCandAreaHeight() + touchY - getCandidateBackHeight();
        break;
      default:
        break;
    }
    return touchY;
  }

  /**
   * The caller passes the input bar offset first and the candidate height second. Example: offset
   * 0, height 150: y 100 gives 1 and y 200 gives 2. With offset 60, y 50 gives 3.
   */
  private byte computeRegion(int candAreaHeight, int sugAreaHeight, int transformedY) {
    if (candAreaHeight > 0 && transformedY <= candAreaHeight) {
      touchRegion = 3;
    } else if (sugAreaHeight > 0 && transformedY <= (sugAreaHeight + candAreaHeight)) {
      touchRegion = 1;
    } else {
      touchRegion = 2;
    }
    return touchRegion;
  }

  private int getCandidateViewHeight() {
    return Global.topOffset;
  }

  /**
   * Converts overlay coordinates to the target's own coordinates and dispatches a synthesized
   * event. Example in mode 1 with candidate area 150 and topOffset 120: y 400 becomes 430, which
   * is region 2, and the keyboard receives y 280.
   */
  private final void dispatchTouchEvent(long downTime, long eventTime, int x, int y, int action) {
    if (MotionEvent.ACTION_UP == action && !upReceived) {
      resetWrite();
    }
    int offsetY = 0;
    int adjustY = adjustForMode(y);
    if (Global.isFloatMode() &&
            (HandWritingUtils.hwState == 4
                    || HandWritingUtils.hwState == 2)) {
      x -= FloatModeManager.getLeft();
    }


    if (HandWritingUtils.hwState == 4
            && inputHandler.isInputBarShowing() && Global.inputBarHeight > 0) {
      offsetY = Global.inputBarHeight;
    }

    int candAreaHeight = getCandAreaHeight();
    byte region = -1;
    if (action == MotionEvent.ACTION_DOWN) {
      region = computeRegion(offsetY, candAreaHeight, adjustY);
    } else {
      // Later events reuse the DOWN's region, so a single gesture never switches targets.
      region = touchRegion;
      if (action == MotionEvent.ACTION_UP) {
        touchRegion = 0;
      }
    }

    if (region == 3) {
      x = Math.max(0, x - Global.coolDownShort);
      MotionEvent ev = MotionEvent.obtain(downTime, eventTime, action, x, adjustY, 0);
      inputHandler.inputBarView.dispatchEvent(ev);
    } else if (region == 1) {
      if (!ImePref.candInKeymap) {
        // Both branches give the same y, because the two heights added here are both topOffset.
        y = adjustY - (offsetY) + (getCandidateViewHeight() - getCandidateBackHeight());
      } else {
        y = adjustY - offsetY;
      }
      MotionEvent ev = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
      if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()) {
        sendAccessibilityEvent(ev, imeService.candidateView);
      } else {
        if (imeService.getCurentState() != null){
          try {
            // An IllegalArgumentException from the state's touch handling is swallowed, which
            // drops that event.
            imeService.getCurentState().dispatchTouch(ev);
          } catch (IllegalArgumentException iae){
            
          }
        }
      }
    } else if (region == 2) {
      MotionEvent ev = MotionEvent.obtain(downTime, eventTime, action, x,
              adjustY - candAreaHeight - offsetY, 0);
      if (Global.accessibilityManager != null && Global.accessibilityManager.isEnabled()) {
        sendAccessibilityEvent(ev, imeService.softKeyboardView);
      } else {
        imeService.softKeyboardView.dispatchTouchEvent(ev);
      }
    }
  }

  /**
   * Applies only in mode 1. Expanded candidates always take the move. A move starting in the
   * candidate bounds is taken if it is mostly horizontal within 2 * adjustSize vertically, or once
   * the slide threshold has passed, which is latched in touchState 8.
   */
  private boolean isTouchInCandidateSwipe(int xDiff, int yDiff, int firstX, int firstY) {
    if (HandWritingUtils.hwState == 1) {
      if (inputHandler.getCandState().isExpanded()) {
        return true;
      }
      if (!inputHandler.getCandState().isExpanded() && imeService.candidateView != null) {
        Rect candRect = imeService.candidateView.candHandler.bounds;


        if (candRect != null && candRect.contains(firstX, firstY) ){
          if (yDiff < xDiff && yDiff < 2* adjustSize) {
            return true;
          }
          if (CandHandler.isSlideBeyondThreshold()) {
            touchState = 8;
            return true;
          } else if (touchState == 8) {
            return true;
          }
        }
      }
    }
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();

    // The animation and idle-timer hooks see every event before routing, and an event consumed by
    // the show/hide animation goes no further.
    KeyboardAnimationUtil.onTouchDown(event);

    if (InputShowHideAnimHandler.getInstance()!=null &&
        InputShowHideAnimHandler.getInstance().onTouchEvent(event)) {
      return false;
    }
    ServiceLocator3.getIdleTimer().onTouch(event);

    int x, y;
    if (dispatchToKeymap(event)) {
      return true;
    }

    x = (int) event.getX();
    y = (int) event.getY();

    switch (action) {

      case MotionEvent.ACTION_DOWN:
        downX = x;
        downY = y;
        // After earlier ink, a DOWN outside the enter rect continues writing, and the point is fed
        // straight to the writer.
        if (handleStrokeDown(event)) {
          feedEvent(event);
          eventHandler.recycleEvents();
        } else {
          boolean needHandle = false;

          int rectIndex = findKeyRectIndex(x, y);

          // Only mode 1 with a DOWN on a key rect can start ink; every other DOWN is forwarded
          // with touchState 1.
          if (HandWritingUtils.hwState == 1 &&  rectIndex >= 0) {

            int adjustScale = 15;
            // Outside the overlap areas, ink starts immediately with zero slop. Inside them the
            // slop is 15 * screenScale, so a plain tap still reaches the key.
            if (!isInIntersectRects(x, y)) {
              if (Global.isComposing) {
                if ((HandWritingUtils.hwRecMode & 1) != 0) {
                  updateCandidateFlags();
                } else {
                  inputHandler.resetState();
                }
              }
              hasDrawn = true;
              if (!HandWritingUtils.isHwRecActive()) {
                inputHandler.showSugBar();
              }
              adjustScale = 0;
              postInvalidate();
            }

            setAdjustSizeByScale(adjustScale);
            needHandle = true;

          }
          if (needHandle) {
            touchState = 3;
            feedEvent(event);
          } else {
            eventHandler.recycleEvents();
            touchState = 1;
          }

          // The DOWN goes to the target underneath only if ink has not started, so keys are not
          // pressed under a stroke.
          if(!hasDrawn)
            dispatchTouchEvent(event.getDownTime(), event.getEventTime(), x, y, action);
        }
        // The down point is always recorded, so it can begin a stroke if the gesture later turns
        // into ink.
        eventHandler.addPoint(x, y);
        touchActive = true;
        eventHandler.resetPending();
        break;

      case MotionEvent.ACTION_UP:
        touchActive = false;
        // Ink gestures commit the stroke. Otherwise the UP completes the forwarded gesture and any
        // buffered points are cleared.
        if (handleStrokeDown(event)) {
          eventHandler.addPoint(x, y);
          feedEvent(event);
          eventHandler.commitStroke();
          eventHandler.recycleEvents();
        } else {
          if (touchState == 1 || touchState == 3) {
            eventHandler.recycleEvents();
            dispatchTouchEvent(event.getDownTime(), event.getEventTime(), x, y, action);

          }
          if (eventHandler != null) {
            eventHandler.clearStrokes(true);
          }
        }

        updateLayout();
        break;

      default:
        // Forwarded gestures, including key-rect gestures in symbol mode, pass each move through
        // and drop buffered strokes.
        if (touchState == 1 || (touchState == 3 && imeService.keymapState.symbolMode)) {

          if(action == MotionEvent.ACTION_MOVE) {
            dispatchTouchEvent(event.getDownTime(), event.getEventTime(), x,y, action);
            lastTouchX = x;
            lastTouchY = y;
            if (!eventHandler.isInputEmpty()) {
              eventHandler.clearStrokes(true);
            }
          }

        } else if (touchActive) {

          // Already inking: a fresh stroke is restarted with a synthesized DOWN at the original
          // point, stamped with event time 0.
          if (handleStrokeDown(event)) {
            if (eventHandler.isStrokeStart()) {
              feedEvent(MotionEvent.obtain(event.getDownTime(), 0, MotionEvent.ACTION_DOWN, downX, downY, 0));
            }
            int xOffset = Math.abs(x - lastTouchX);
            int yOffset = Math.abs(y - lastTouchY);
            // Points are buffered only after a move of more than 3 pixels; raw events are fed only
            // after moveThreshold.
            if (xOffset > 3 || yOffset > 3) {
              eventHandler.addPoint(x, y);
            }
            if (xOffset > moveThreshold || yOffset > moveThreshold) {
              feedEvent(event);
            }
            break;
          }
          int xOffset = Math.abs(x - downX);
          int yOffset = Math.abs(y - downY);
          // Movement still within the slop keeps the gesture undecided.
          if (xOffset < adjustSize
              && yOffset < adjustSize) {
            break;
          }

          if (isTouchInCandidateSwipe(xOffset, yOffset, downX, downY)) {
            dispatchTouchEvent(event.getDownTime(), event.getEventTime(), x, y, action);
            break;
          }

          // Once a key-rect gesture becomes ink, the pending candidate or composing state is
          // reset.
          if (touchState == 3 && (inputHandler.getCandState().isExpanded() || Global.isComposing)) {
            inputHandler.resetPendingState();
            inputHandler.resetState();
          }
          if(HandWritingUtils.hwState == 1) {
            postInvalidate();
          }
          // From here the gesture is ink: hasDrawn is set, the suggestion bar may appear, and
          // whatever the forwarded DOWN started is undone.
          setAdjustSizeByScale(6);
          hasDrawn = true;
          if (!HandWritingUtils.isHwRecActive()) {
            inputHandler.showSugBar();
          }


          commitPendingInput();
        }
        break;
    }
    // Every event that gets past dispatchToKeymap is reported as consumed.
    return true;
  }

  @Override
  public void run()
  {
    // Null after clean, so a tick that still fires does nothing.
    if (eventHandler != null) {
      eventHandler.onDelayTick();
    }
  }

  private int getTopMargin() {
    int marginY;
    // The subtraction is 0, so outside float mode the margin is just the keymap top Y. In float
    // mode, keymap top 900 and float top 300 give 600.
    marginY = Global.isFloatMode()? -FloatModeManager.getTop() : (Global.topOffset - Global.topOffset);
    marginY += Global.getKeymapTopY();

    return marginY;
  }

  private int getLeftMargin() {
    return Global.isFloatMode()?FloatModeManager.getLeft():0;
  }

  @Override
  public IBinder getWindowToken() {
    // In float mode on API 26 and above, the token comes from the secondary fake soft view instead
    // of this view's window.
    if(Global.isFloatMode() && RomUtil.isSdkAtLeast26()){
      return Global.imeService.fakeSoftViewSecondary.getWindowToken();
    } else {
      return super.getWindowToken();
    }
  }

  @Override
  public void updateLayout() {
    if (shouldClean) {
      // Turns off composition and drops the cached character tables; the flag is cleared either
      // way.
      if (Global.imeService.keymapState.compositionOn) {
        Global.imeService.keymapState.compositionOn = false;
        Global.imeService.softKeyboardView.setHandWritingEnabled(false);
        Global.bdChars = null;
        Global.fhChars = null;
      }
      shouldClean = false;
    }

  }

  @Override
  public void onEvent(IEvent event) {
    if(event instanceof CandAreaChangeEvent){
      onCandAreaChanged((CandAreaChangeEvent)event);
    } else if(event instanceof NavigationEvent){
      onNavigation((NavigationEvent) event);
    }
  }
  /**
   * Created in the constructor only when the soft keyboard view exists; clean removes it and sets
   * it to null.
   */
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

  /**
   * Stored height only takes effect through getCandAreaHeight while search, voice or a panel is
   * showing.
   */
  private void onCandAreaChanged(CandAreaChangeEvent event){
    candAreaHeight = event.getArea();
  }

  /**
   * The rebuild waits for the next global layout, not this event.
   */
  private void onNavigation(NavigationEvent message){
    navigationPending = true;
  }

  @Override
  public void setHwController(IHwController controller) {

  }

  @Override
  public void setOnDrawStateChangeListener(IHwDrawStateChangeListener listener) {

  }

  @Override
  public void setHwGestureTouchListener(IHWGestureTouchListener hwGestureTouchListener) {

  }


}
