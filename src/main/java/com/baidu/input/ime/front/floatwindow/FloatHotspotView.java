/*
 * Runs an edge touch strip that either relays touches to the input method's own views or turns a
 * horizontal drag into showing the floating window. On each ACTION_DOWN the touch listener
 * decides: if the input view is shown and the raw y lies below hotspotTop, the whole gesture is
 * replayed through dispatchTouch into the keymap popup, soft keyboard, candidate or more-candidate
 * view. Otherwise the drag is measured against downRawX and drives FloatWindowManager to move
 * either an icon or the content panel. startAnimationShow supplies isHome and packageName, which
 * choose the slide mode and the recorded counters. init must run before setupViews, because the
 * hotspot's size comes from the manager.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.ActionLogger;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.front.IQuickView;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.pub.Global;

/**
 * Implements IQuickView, but handleIntent, onExit and the configuration hook do nothing, so all
 * behaviour lives in the touch listener.
 */
public class FloatHotspotView extends RelativeLayout implements IQuickView {
    private Context mContext;
    private RelativeLayout contentLayout;
    /**
     * Size of the inner hotspot view, read from FloatWindowManager in init and applied in
     * setupViews.
     */
    private int mWidth, mHeight;
    private String logFormat =
        "FloatHotspotView-->startAnimationShow, isHome = %s, pck = %s";

    /**
     * Movement in local pixels along either axis beyond which a gesture stops counting as a tap;
     * e.g. a 21px drift clears isTapPending.
     */
    private static final int SLIDE_THRESHOLD = 20;
    /**
     * True from a DOWN that lands below hotspotTop until the matching UP or CANCEL; while set,
     * every event is relayed instead of driving the slide logic.
     */
    private boolean isPassingThrough = false;
    /**
     * Target chosen on ACTION_DOWN in dispatchTouch: 3 routes to the soft keyboard view, 1 to the
     * candidate view, 2 to the more-candidate view, 0 means no gesture in progress.
     */
    private byte touchZone;

    private int downX;
    private int downY;

    /**
     * Screen y of the top of the IME area, recomputed on each DOWN while the input view is shown;
     * held as a short, so it is truncated to 16 bits.
     */
    private short hotspotTop;
    /**
     * Snapshot taken on DOWN of whether the manager's icon was already shown; together with the
     * package's slide entry it selects content dragging over icon dragging.
     */
    private boolean isBlocked;
    private boolean isHome;
    private String packageName;

    /**
     * Comes from the manager's hint width, not the system slop; raw horizontal movement must
     * exceed it before a slide starts, and it is subtracted from icon offsets.
     */
    private int touchSlop;
    /**
     * Set once the content-panel path starts; both this and isVerticalSlide are driven only by raw
     * x distance.
     */
    private boolean isHorizontalSlide;
    private boolean isVerticalSlide;
    /**
     * True from DOWN until the finger moves more than SLIDE_THRESHOLD; an UP with it still set
     * counts as a tap.
     */
    private boolean isTapPending = false;
    private FloatWindowManager floatWindowManager;
    private FloatWindowConfig floatWindowConfig;

    public FloatHotspotView(Context context) {
        this(context, null);
    }

    public FloatHotspotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // init must come first: setupViews sizes the hotspot with mWidth and mHeight that init
        // reads.
        init();
        setupViews();
    }

    /**
     * Records the context later gestures depend on and makes the content visible; no animation
     * runs, only a visibility change.
     */
    public final void startAnimationShow(boolean isHome, String pck) {
        this.isHome = isHome;
        this.packageName = pck;
        if (contentLayout.getVisibility() != View.VISIBLE) {
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the content locally and has the manager remove the hotspot.
     */
    public final void startAnimationHide() {
        contentLayout.setVisibility(View.GONE);
        floatWindowManager.hideHotspot();
    }

    // Forwards a touch on the input area to the view lying under it
    private void dispatchTouch(int x, int y, int action) {
        // Offset of the touch from the top of the IME area; e.g. raw y 1500 with hotspotTop 1200
        // gives 300.
        int relativeY = y - hotspotTop;

        // The float bar counts only when float mode is on and its height is positive; otherwise
        // this stays 0 and zone 3 is never chosen.
        int iFloatHeight = 0;
        if (FloatModeManager.isFloatEnabled() && Global.floatBarHeight > 0) {
            iFloatHeight = Global.floatBarHeight;
        }

        int iKeyboardY = Global.topOffset;

        // The zone is picked on ACTION_DOWN; the rest of the gesture goes to the same view
        byte currentZone;
        if (action == MotionEvent.ACTION_DOWN) {
            touchZone = 0;

            // Example with float bar 40 and topOffset 100: relativeY 30 picks zone 3, 120 picks
            // zone 1 (up to 140), 200 picks zone 2; with topOffset 0 zone 1 is never picked.
            if (iFloatHeight > 0 && relativeY <= iFloatHeight) {
                touchZone = 3;
            } else {
                if (iKeyboardY > 0 && relativeY <= iKeyboardY + iFloatHeight) {
                    touchZone = 1;
                } else {
                    touchZone = 2;
                }
            }
            currentZone = touchZone;
        } else {
            currentZone = touchZone;
            // UP clears the zone only after this event has been routed with the saved value;
            // CANCEL leaves it set until the next DOWN overwrites it.
            if (action == MotionEvent.ACTION_UP) {
                touchZone = 0;
            }
        }

        // Any exception thrown while dispatching is swallowed, so a failing target view does not
        // stop the hotspot from receiving events.
        try {
            // An open keymap popup takes every event regardless of zone, with y restored to the
            // raw screen value hotspotTop + relativeY.
            if (Global.keymapPopupView != null &&
                                          Global.keymapPopupView.isShowing()) {
                MotionEvent motionEvent = MotionEvent.obtain(0, 0,
                                                             action, x, hotspotTop + relativeY,
                                                             0);

                if (Global.keymapPopupView != null) {
                    Global.keymapPopupView.dispatchTouchEvent(motionEvent);
                }
            } else if (currentZone == 3) {
                // The soft keyboard gets x shifted left by the keyboard's horizontal offset,
                // clamped at 0, and y relative to the IME top.
                MotionEvent motionEvent = MotionEvent.obtain(0, 0,
                                                             action,
                                                             Math.max(0,
                                                                      x - Global.keyboardOffsetX),
                                                             relativeY,
                                                             0);

                if (Global.imeService != null &&
                                         Global.imeService.softKeyboardView != null) {
                    Global.imeService.softKeyboardView.dispatchTouchEvent(motionEvent);
                }
            } else if (currentZone == 1) {
                // If the candidate view is not embedded, y is shifted by topOffset minus
                // topOffset.
                int topParam = 0;
                if (!ImePref.isCandidateEmbedded) {
                    topParam = Global.topOffset - Global.topOffset;
                }
                // Candidate view coordinates start below the float bar, so its height is removed
                // from relativeY.
                MotionEvent motionEvent = MotionEvent.obtain(0, 0,
                                                             action,
                                                             x,
                                                             relativeY - iFloatHeight + topParam,
                                                             0);

                if (Global.imeService != null &&
                        Global.imeService.candidateView != null) {
                    Global.imeService.candidateView.dispatchTouchEvent(motionEvent);
                }
            } else if (currentZone == 2) {
                // The more-candidate view starts below both the float bar and the candidate strip;
                // e.g. relativeY 200 with heights 40 and 100 becomes 60.
                MotionEvent motionEvent = MotionEvent.obtain(0, 0,
                                                             action,
                                                             x,
                                                             relativeY - iKeyboardY - iFloatHeight,
                                                             0);

                if (Global.imeService != null &&
                                          Global.imeService.moreCandidateView != null) {
                    Global.imeService.moreCandidateView.dispatchTouchEvent(motionEvent);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns false for every event, leaving it to the view's own onTouchEvent; downRawX holds the
     * raw x of the DOWN that started a slide.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        private int downRawX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Once pass-through has begun, each later event of the gesture is relayed, and the
            // flag clears on UP or CANCEL.
            if (isPassingThrough) {
                dispatchTouch((int) event.getRawX(),
                              (int) event.getRawY(), event.getAction());

                if (event.getAction() == MotionEvent.ACTION_UP ||
                                            event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isPassingThrough = false;
                }
            } else {
                int rawX = (int) event.getRawX();

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    isPassingThrough = false;

                    if (isHotspotEnabled()) {
                        // IME top = screen height - keyboard height - topOffset, lifted by the
                        // float bar when shown; e.g. 1920 - 700 - 100 - 40 = 1080.
                        hotspotTop = (short) (Global.screenHeight -
                                              Global.keyboardHeight - Global.topOffset);

                        if (FloatModeManager.isFloatEnabled() &&
                                                            Global.floatBarHeight > 0) {
                            hotspotTop = (short) (hotspotTop - Global.floatBarHeight);
                        }

                        // A DOWN below that line starts pass-through and skips the slide setup
                        // below.
                        if (event.getRawY() > hotspotTop) {
                            isPassingThrough = true;
                            dispatchTouch((int) event.getRawX(),
                                          (int) event.getRawY(),
                                          event.getAction());

                            break;
                        }
                    }

                    // Local coordinates feed the tap test, while raw x feeds the slide distance.
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    downRawX = (int) event.getRawX();
                    isHorizontalSlide = false;
                    isVerticalSlide = false;
                    isTapPending = true;
                    isBlocked = floatWindowManager.isIconShown();

                    break;
                }

                case MotionEvent.ACTION_UP:
                    // Content slide: released before half the content width, the panel is hidden
                    // again; past it, hotspot and icon give way to fully shown content and usage
                    // counters are recorded, with different ones for home and other apps.
                    if (isHorizontalSlide) {
                        if (Math.abs(rawX - downRawX) <
                            floatWindowManager.getContentHalfWidth()) {
                            floatWindowManager.hideContent();
                            floatWindowManager.updateLayout();
                        } else {
                            floatWindowManager.hideHotspot();
                            floatWindowManager.hideIcon();
                            floatWindowManager.showContent(true, false, false);
                            floatWindowManager.getSlipHintHandler()
                                              .onSlipFinished();
                            floatWindowManager.hideSlipGuide();
                            if (Global.option != null) {
                                if (isHome) {
                                    Global.option.addCount((short) 436);
                                    Global.option.addCount((short) 526);
                                    ActionLogger.getInstance().logEvent(144);
                                } else {
                                    Global.option.addCount((short) 440);
                                    Global.option.addCount((short) 526);
                                    ActionLogger.getInstance().logEvent(98);
                                }
                            }
                            if (isHome) {
                                ActionLogger.getInstance().logEvent(44);
                            } else {
                                ActionLogger.getInstance().logEvent(44);
                            }
                        }
                    } else if (isVerticalSlide) {
                        // Icon slide: if the distance beyond the slop stays under a quarter of the
                        // icon width the icon is hidden, else it is left half shown; e.g. slop 20,
                        // icon 80, move 35 gives 15 < 20, so it is hidden.
                        if (Math.abs(rawX - downRawX) - touchSlop <
                            floatWindowManager.getIconWidth() / 4) {
                            floatWindowManager.hideIcon();
                        } else {
                            floatWindowManager.changeIcon2Half();
                        }
                        floatWindowManager.getSlipHintHandler()
                                          .onSlipFinished();
                        floatWindowManager.hideSlipGuide();
                    } else {
                        // Plain tap: the hotspot is hidden and the layout restored three seconds
                        // later through the manager's handler.
                        if (isTapPending) {
                            floatWindowManager.hideHotspot();
                            floatWindowManager.getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        floatWindowManager.updateLayout();
                                    }
                                }, 3 * 1000);
                        }
                    }

                    break;

                case MotionEvent.ACTION_MOVE: {
                    if (isTapPending) {
                        int moveDistanceX = Math.abs(((int) event.getX()) -
                                                     downX);
                        int moveDistanceY = Math.abs(((int) event.getY()) -
                                                     downY);

                        if (moveDistanceX > SLIDE_THRESHOLD ||
                                              moveDistanceY > SLIDE_THRESHOLD) {
                            isTapPending = false;
                        }
                    }

                    // Absolute distance, so a drag in either direction counts the same.
                    int moveDistance = Math.abs(rawX - downRawX);

                    // The icon path runs when the current package has no slide entry and no icon
                    // was showing at DOWN; otherwise the content panel is dragged.
                    if (!floatWindowConfig.containsSlideEntry(packageName) &&
                                         !isBlocked) {
                        // Once a slide has started its flag keeps this true, so the slide
                        // continues even if the finger comes back inside the slop.
                        if (moveDistance > touchSlop || isVerticalSlide) {
                            if (!isVerticalSlide) {
                                isVerticalSlide = true;
                                floatWindowManager.showIcon(isHome, false);
                            }

                            // The icon offset excludes the slop so it starts at zero when the
                            // slide begins; e.g. move 50 with slop 20 shifts it by 30.
                            floatWindowManager.moveIconHorizontal(moveDistance -
                                                                  touchSlop,
                                                                  false);
                        }
                    } else {
                        if (moveDistance > touchSlop || isHorizontalSlide) {
                            if (!isHorizontalSlide) {
                                isHorizontalSlide = true;
                                floatWindowManager.showContent(false, false, false);
                            }

                            floatWindowManager.moveContent(moveDistance);
                            floatWindowManager.moveIconHorizontal(moveDistance -
                                                                  touchSlop,
                                                                  true);
                        }
                    }

                    break;
                }
                
                // A cancelled gesture restores the layout and hides any partly dragged content.
                case MotionEvent.ACTION_CANCEL: {
                    floatWindowManager.updateLayout();
                    floatWindowManager.hideContent();

                    break;
                }
                }
            }

            return false;
        }
    };

    public void init() {
        floatWindowManager = FloatWindowManager.getInstance(mContext);
        floatWindowConfig = FloatWindowConfig.getInstance();
        mHeight = floatWindowManager.getHotspotHeight();
        mWidth = floatWindowManager.getHotspotWidth();
        touchSlop = floatWindowManager.getHintWidth();
    }

    /**
     * Pass-through is considered only while the input view is shown.
     */
    private boolean isHotspotEnabled() {
        return FrontUtils.isInputViewShown();
    }

    public void setupViews() {
        contentLayout = new RelativeLayout(mContext);
        View hotspot = new View(mContext);
        contentLayout.addView(hotspot, mWidth, mHeight);
        addView(contentLayout);
        setOnTouchListener(touchListener);
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void onExit() {
    }

    public void onConfigureChaned(Configuration newConfig) {
    }
}
