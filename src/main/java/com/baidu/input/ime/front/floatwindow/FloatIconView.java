/*
 * A floating icon sits at the left or right screen edge and reacts to touch. A tap or long press
 * opens FloatWindowManager's content, a horizontal pull drags the content out, and a long press
 * followed by a move relocates the icon. The icon's horizontal shift is kept in offset and applied
 * as equal and opposite margins: Status picks a full-width shift (INIT), a half-width shift (HALF)
 * or a shift that follows the drag (MOVABLE). The touch listener reads centerRect and edgeRect,
 * which only startAnimationShow creates, so a show must come before the first touch reaches it.
 * Delayed runnables posted on the manager's handler slide the icon out or play a guide bounce, and
 * reset and onExit clear them. The chosen side and position are saved in FloatWindowConfig when a
 * relocation ends.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.ime.front.IQuickView;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.pub.Global;

public class FloatIconView extends RelativeLayout implements IQuickView {

    /**
     * INIT shifts the icon a full icon width toward its edge, and HALF shifts it half a width so
     * half stays inside the view. MOVABLE keeps whatever shift the current drag sets. Only INIT
     * and HALF are ever recorded as the last stable state.
     */
    enum Status {
        INIT, MOVABLE, HALF
    }

    /**
     * hideAnimation is one shared object whose listener is swapped by each caller, so it reports
     * to whichever of resetListener or hideEndListener was set last. The two arrow shakes exist
     * only after initArrows has run.
     */
    private Animation hideAnimation, hideToLeftAnimation, hideToRightAnimation, arrowRightShakeAnimation,
            arrowLeftShakeAnimation;
    private AnimationSet bounceLeftAnimation, bounceRightAnimation;
    private FloatWindowManager windowManager;
    private FloatWindowConfig config;
    /**
     * isLeft mirrors config.getEnabled() and picks the edge. started stops resetListener from
     * resetting after a new show. moved, dragging, moveStarted and longPressPending track which
     * gesture the current touch has become, and ACTION_DOWN clears them.
     */
    private boolean isInit, isHome, started = false, isLeft, moved, longPressPending = false, dragging, moveStarted = false;
    private View leftArrow, rightArrow;
    private ImageView icon;
    /**
     * offset is the icon's current horizontal shift in pixels, negative toward the left. touchSlop
     * comes from the manager's hint width, and edgeWidth is half the icon width.
     */
    private int offset, touchSlop, edgeWidth;
    private int mWidth, mHeight;
    /**
     * Both start at HALF while offset is 0, so the first setStatus(INIT) in startAnimationShow
     * really changes the offset.
     */
    private Status status = Status.HALF, lastStableStatus = status;
    private boolean touchOnIcon;
    /**
     * Hit areas in view coordinates, rebuilt when the side changes. centerRect is mWidth/2 wide
     * and mWidth tall, centred vertically on the exposed half. edgeRect is a full-height strip
     * edgeWidth wide on the edge side, and both share the same horizontal span.
     */
    private Rect centerRect, edgeRect;
    /**
     * Latches once a long-press drag has travelled more than half the icon width horizontally;
     * after that the travel passed on is never below half a width.
     */
    private boolean passedHalf;
    /**
     * Runs when the hideRunnable slide-out ends. It removes the icon window and, unless the icon
     * was shown for initialisation, asks the manager to update its layout.
     */
    private Animation.AnimationListener showEndListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            windowManager.hideIcon();
            if (!isInit) {
                windowManager.updateLayout();
            }
        }
    };
    /**
     * Set on hideAnimation by moveHorizontal. When the fade ends it resets the icon to INIT,
     * unless startAnimationShow has set started again in the meantime.
     */
    private Animation.AnimationListener resetListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!started) {
                reset();
            }
        }
    };
    /**
     * Set on hideAnimation by startAnimationHide; removes the icon window when the fade ends.
     */
    private Animation.AnimationListener hideEndListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            windowManager.hideIcon();
        }
    };
    /**
     * Posted 2000 ms after most shows or after the guide bounce. It slides the icon half its own
     * width further toward its edge over 200 ms, and showEndListener then hides it.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            icon.clearAnimation();
            if (isLeft) {
                icon.startAnimation(hideToLeftAnimation);
            } else {
                icon.startAnimation(hideToRightAnimation);
            }
        }
    };
    /**
     * Fires 500 ms after a down inside centerRect unless an up or a move of more than 20 px
     * cancels it first. Setting moveStarted turns later moves into icon relocation, and the 50 ms
     * vibration signals the switch.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            moveStarted = true;
            vibrate2();
        }
    };
    /**
     * Guide step posted by startAnimationShow: it brings the icon to HALF and plays the bounce set
     * for its side, whose end then schedules hideRunnable.
     */
    private Runnable bounceRunnable = new Runnable() {

        @Override
        public void run() {
            setStatus(Status.HALF);
            if (isLeft) {
                icon.startAnimation(bounceLeftAnimation);
            } else {
                icon.startAnimation(bounceRightAnimation);
            }
        }
    };
    private String logFormat = "FloatIconView-->startAnimationShow, isHome = %s, init = %s, guide = %s";
    /**
     * downX and downY are in view coordinates. The raw values and lastRaw* are screen coordinates
     * with the status bar height subtracted from Y.
     */
    private int downX, downY, downRawX, downRawY;
    private int lastRawX, lastRawY;
    private Context mContext;

    public FloatIconView(Context context) {
        this(context, null);
    }

    public FloatIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored first because init() and setupViews() both read mContext.
        this.mContext = context;
        init();
        setupViews();
    }

    /**
     * On ACTION_DOWN outside both hit areas it returns false without dispatching, so this view
     * declines the gesture and receives none of its later events. Until startAnimationShow has
     * built the rects, nothing is filtered.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if ((centerRect != null) && (edgeRect != null)) {
                    intercept = !centerRect.contains((int) event.getX(), (int) event.getY())
                                    && !edgeRect.contains((int) event.getX(), (int) event.getY());
                }
                break;
        }
        return intercept ? false : super.dispatchTouchEvent(event);
    }

    /**
     * Re-reads the side from config first, so the offset follows a side saved by a drop. Example
     * with mWidth 100 on the left: HALF gives -50 and INIT gives -100. MOVABLE leaves the offset
     * for moveToDistance to change, and setting the current state again does nothing.
     */
    private void setStatus(Status newStatus) {
        if (status != newStatus) {
            int newOffset = offset;
            status = newStatus;
            isLeft = config.getEnabled();
            if (status == Status.HALF) {
                lastStableStatus = status;
                newOffset = isLeft ? -mWidth / 2 : mWidth / 2;
            } else if (newStatus == Status.INIT) {
                lastStableStatus = status;
                newOffset = isLeft ? -mWidth : mWidth;
            }
            applyOffset(newOffset);
        }
    }

    /**
     * Leaves the icon invisible and shifted a full width toward the edge. The arrows stay null
     * unless the guide flow has run initArrows.
     */
    public final void reset() {
        icon.setVisibility(GONE);
        icon.clearAnimation();
        if (rightArrow != null) {
            rightArrow.setVisibility(GONE);
            rightArrow.clearAnimation();
        }
        if (leftArrow != null) {
            leftArrow.setVisibility(GONE);
            leftArrow.clearAnimation();
        }
        setStatus(Status.INIT);
    }

    /**
     * On ACTION_UP the first matching case wins: a relocation (moved), then a centre touch, then a
     * content pull (dragging), and last, off the home screen only, a short swipe that dismisses.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int offsetX = (int) event.getRawX();
            // offsetX and offsetY are the current pointer position in screen coordinates, not
            // deltas.
            int offsetY = (int) event.getRawY() - FrontUtils.getStatusBarHeight(mContext);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY() - FrontUtils.getStatusBarHeight(mContext);
                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY() - FrontUtils.getStatusBarHeight(mContext);
                    touchOnIcon = false;
                    // On the home screen an edge touch counts only when config.getExtraSwitchOn()
                    // is true.
                    if (edgeRect.contains(downX, downY)) {
                        if (!isHome) {
                            touchOnIcon = true;
                        } else if (config.getExtraSwitchOn()) {
                            touchOnIcon = true;
                        }
                    }
                    // centerRect shares edgeRect's horizontal span, so a centre touch can set both
                    // flags. The long-press branch is tested first on move and up.
                    if (centerRect.contains(downX, downY)) {
                        windowManager.getHandler().removeCallbacks(longPressRunnable);
                        windowManager.getHandler().postDelayed(longPressRunnable, 500);
                        longPressPending = true;
                    } else {
                        longPressPending = false;
                    }
                    // Cancels a pending slide-out so the icon stays put while it is being handled.
                    if (touchOnIcon || longPressPending) {
                        icon.clearAnimation();
                        windowManager.getHandler().removeCallbacks(hideRunnable);
                    }
                    passedHalf = false;
                    moveStarted = false;
                    moved = false;
                    dragging = false;
                    break;

                case MotionEvent.ACTION_UP:
                    if (moved) {
                        // On a drop the icon snaps to the nearer screen side, and to the manager's
                        // centre Y when within 10 px of it. Example: window width 1080 and last X
                        // 400 give the left side and toX 0, and last Y 955 with centre 960 snaps
                        // to 960.
                        boolean left = lastRawX < (windowManager.getWidth() / 2);
                        int toX = left ? 0 : windowManager.getWidth();
                        boolean snapToCenter = Math.abs(lastRawY - windowManager.getCenterY()) < 10;
                        int toY = snapToCenter ? windowManager.getCenterY() : lastRawY;
                        config.setEnabled(left);
                        // Portrait stores the target Y through setPositionX and landscape through
                        // setPositionY.
                        if (Global.isPortrait) {
                            config.setPositionX(toY);
                        } else {
                            config.setPositionY(toY);
                        }
                        // The down point inside the view is subtracted from the target, as in the
                        // move branches.
                        windowManager.moveIcon(toX - downX, toY - downY);
                        if (windowManager.isHotspotShown()) {
                            windowManager.hideHotspot();
                            windowManager.refreshHotspot();
                        }
                        // After 100 ms the icon is shown again in its non-initial form, which
                        // rebuilds the hit areas if the side has changed.
                        windowManager.getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                startAnimationShow(isHome, false, false);
                            }
                        }, 100);
                    } else if (longPressPending) {
                        // A centre touch lifted without relocation opens the content, whether or
                        // not the long press fired first. The counters and action log differ for
                        // home and non-home.
                        if (Global.option != null) {
                            if (isHome) {
                                Global.option.addCount((short) 434);
                                Global.option.addCount((short) 526);
                                ActionLogger.getInstance().logAction(142);
                            } else {
                                Global.option.addCount((short) 438);
                                Global.option.addCount((short) 526);
                                ActionLogger.getInstance().logAction(146);
                            }
                        }
                        if (isHome) {
                            ActionLogger.getInstance().logAction(44);
                        } else {
                            ActionLogger.getInstance().logAction(44);
                        }
                        windowManager.getHandler().removeCallbacks(longPressRunnable);
                        windowManager.hideIcon();
                        windowManager.hideHotspot();
                        windowManager.showContent(true, true, false);
                        if (!isHome) {
                            config.setContentVisible(false);
                        }
                    } else if (dragging) {
                        // A pull shorter than the content's half width springs back and hides the
                        // content. A longer one leaves the content shown and notifies the slip
                        // hint handler. Example: with a half width of 300, a 200 px pull springs
                        // back.
                        if (Math.abs(offsetX - downRawX) < windowManager.getContentHalfWidth()) {
                            windowManager.hideIcon();
                            windowManager.updateLayout();
                            windowManager.hideContent();
                        } else {
                            windowManager.hideIcon();
                            windowManager.hideHotspot();
                            windowManager.showContent(true, false, false);
                            windowManager.getSlipHintHandler().onSlipShown();
                            if (Global.option != null) {
                                if (isHome) {
                                    Global.option.addCount((short) 436);
                                    Global.option.addCount((short) 526);
                                    ActionLogger.getInstance().logAction(144);
                                } else {
                                    Global.option.addCount((short) 440);
                                    Global.option.addCount((short) 526);
                                    ActionLogger.getInstance().logAction(98);
                                }
                            }
                        }
                        if (!isHome) {
                            config.setContentVisible(false);
                        }
                        // Either outcome ends the pull, so any running icon animation and pending
                        // bounce are dropped.
                        icon.clearAnimation();
                        windowManager.getHandler().removeCallbacks(bounceRunnable);
                    } else if (!isHome) {
                        // offset is the signed horizontal travel from the down point. On the left
                        // side, travel left of more than 5 px, or travel under 20 px with vertical
                        // travel above touchSlop, hides icon and content; the right side mirrors
                        // this. Example on the left: travel -8 hides, and so does travel 10 with
                        // vertical 60 when touchSlop is 40.
                        int offset = offsetX - downRawX;
                        int offsetVertical = Math.abs(offsetY - downRawY);
                        if (isLeft) {
                            if (offset < -5 || (offset < 20 && offsetVertical > touchSlop)) {
                                windowManager.getHandler().removeCallbacks(hideRunnable);
                                windowManager.hideIcon();
                                windowManager.hideContent();
                            }
                        } else {
                            if (offset > 5 || (offset > -20 && offsetVertical > touchSlop)) {
                                windowManager.getHandler().removeCallbacks(hideRunnable);
                                windowManager.hideIcon();
                                windowManager.hideContent();
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // While the long press has not yet fired, a move of more than 20 px on either
                    // axis cancels it. A mainly vertical move then switches straight to
                    // relocation, while a horizontal one leaves touchOnIcon to drive a content
                    // pull on later moves.
                    if (longPressPending) {
                            if (!moveStarted) {
                                int offsetXFromDown = Math.abs((int) event.getX() - downX);
                                int offsetYFromDown = Math.abs((int) event.getY() - downY);
                                if (offsetXFromDown > 20 || offsetYFromDown > 20) {
                                    windowManager.getHandler().removeCallbacks(longPressRunnable);
                                    longPressPending = false;
                                    if (offsetXFromDown < 20 && offsetYFromDown > 20) {
                                        touchOnIcon = false;
                                        moveStarted = true;
                                        moved = true;
                                        windowManager.moveIcon(lastRawX - downX, lastRawY - downY);
                                        lastRawY = offsetY;
                                    }
                                }
                            } else {
                                // After the long press has fired, the icon follows in steps of at
                                // least 20 px, and the exposed amount tracks horizontal travel
                                // from the down point.
                                int offsetXFromLast = Math.abs(offsetX - lastRawX);
                                int offsetYFromLast = Math.abs(offsetY - lastRawY);
                                if (offsetXFromLast >= 20 || offsetYFromLast >= 20) {
                                    moved = true;
                                    windowManager.moveIcon(lastRawX - downX, lastRawY - downY);
                                    lastRawX = offsetX;
                                    lastRawY = offsetY;
                                    int offset = Math.abs(offsetX - downRawX);
                                    if (!passedHalf && offset > mWidth / 2) {
                                        passedHalf = true;
                                    }
                                    // Example with mWidth 100: travel 70 sets passedHalf, and a
                                    // later travel of 30 is raised to 50, which moveToDistance
                                    // from HALF treats as fully out.
                                    int toOffset = passedHalf && offset < mWidth / 2 ? mWidth / 2 : offset;
                                    setStatus(Status.MOVABLE);
                                    moveToDistance(toOffset);
                                }
                            }
                    } else if (touchOnIcon) {
                        // A content pull starts once horizontal travel exceeds touchSlop and then
                        // continues on every move. The content follows the full travel and the
                        // icon follows travel minus touchSlop; with touchSlop 40 and travel 90,
                        // the content gets 90 and the icon 50.
                        int offsetXFromDown = Math.abs(offsetX - downRawX);
                        if (offsetXFromDown > touchSlop || dragging) {
                            if (!dragging) {
                                windowManager.showContent(false, false, false);
                                dragging = true;
                                setStatus(Status.MOVABLE);
                            }
                            windowManager.moveContent(offsetXFromDown);
                            moveHorizontal(offsetXFromDown - touchSlop, true);
                        }
                    } else if (moveStarted) {
                        // Relocation after a vertical break-out of the pending long press follows
                        // every move, without the 20 px step.
                        moved = true;
                        windowManager.moveIcon(lastRawX - downX, lastRawY - downY);
                        lastRawY = offsetY;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture restores the manager's layout and hides the content.
                    windowManager.updateLayout();
                    windowManager.hideContent();
                    break;
            }
            // Returns false so the view's own onTouchEvent still receives each event.
            return false;
        }
    };

    private void vibrate2() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(50);
    }

    /**
     * Puts the view into MOVABLE and sets the exposed amount from x. With firstTouch it clears
     * started. Once x passes the hidden part of a visible icon (half a width from HALF, a full
     * width from INIT), it fades the icon, and resetListener then resets it to INIT.
     */
    public final void moveHorizontal(int x, boolean firstTouch) {
        setStatus(Status.MOVABLE);
        moveToDistance(x);
        if (firstTouch) {
            started = false;
            if (icon.getVisibility() == VISIBLE) {
                if ((Status.HALF == lastStableStatus && x > mWidth / 2)
                                || (Status.INIT == lastStableStatus && x > mWidth)) {
                    icon.clearAnimation();
                    icon.startAnimation(hideAnimation);
                    // This replaces the listener startAnimationHide may have set on the shared
                    // animation.
                    hideAnimation.setAnimationListener(resetListener);
                }
            }
        }
    }

    /**
     * Acts only in MOVABLE. From HALF, dx between 0 and mWidth/2 slides the offset toward zero:
     * with mWidth 100, dx 20 gives -30 on the left and 30 on the right. Zero or negative dx keeps
     * the current offset, and dx at or past the limit leaves 0. From INIT the same rule runs over
     * a full width.
     */
    private void moveToDistance(int dx) {
        // dragged beyond the hidden part: the icon is shown fully (offset 0)
        int newOffset = 0;
        switch (status) {
            case MOVABLE:
                if (Status.HALF == lastStableStatus) {
                    if ((dx > 0) && (dx < mWidth / 2)) {
                        int distance = isLeft ? -mWidth / 2 + dx : mWidth / 2 - dx;
                        newOffset = distance;
                    } else if (dx < (mWidth / 2)) {
                        newOffset = offset;
                    }
                } else if (Status.INIT == lastStableStatus) {
                    if ((dx > 0) && (dx < mWidth)) {
                        newOffset = isLeft ? -mWidth + dx : mWidth - dx;
                    } else if (dx < mWidth) {
                        newOffset = offset;
                    }
                } else {
                    newOffset = offset;
                }
                applyOffset(newOffset);
                break;
        }
    }

    /**
     * Equal and opposite side margins shift the icon horizontally by offset without changing its
     * width. Nothing is applied when the offset is unchanged.
     */
    private void applyOffset(int newOffset) {
        if (newOffset != offset) {
            offset = newOffset;
            LayoutParams params = (LayoutParams) icon.getLayoutParams();
            params.setMargins(offset, 0, -offset, 0);
            icon.setLayoutParams(params);
        }
    }

    /**
     * Settles the icon at HALF through a non-initial show, with the 2000 ms slide-out unless on
     * the home screen with the rotation switch on.
     */
    public void changeIcon2Half() {
        startAnimationShow(isHome, false, false);
    }

    /**
     * Rebuilds the hit areas when they are missing or the saved side has changed. It then drops
     * pending runnables and animations and forces INIT so a later setStatus(HALF) moves the
     * offset. Setting started keeps a running resetListener from undoing the show.
     */
    public final void startAnimationShow(boolean isHome, boolean isInit, boolean isGuideState) {
        if (centerRect == null || edgeRect == null || isLeft != config.getEnabled()) {
            isLeft = config.getEnabled();
            if (isLeft) {
                int left = 0;
                int top = mHeight / 2 - mWidth / 2;
                int right = mWidth / 2;
                int bottom = mHeight / 2 + mWidth / 2;
                centerRect = new Rect(left, top, right, bottom);
                left = 0;
                top = 0;
                right = edgeWidth;
                bottom = mHeight;
                edgeRect = new Rect(left, top, right, bottom);
            } else {
                int left = mWidth / 2;
                int top = mHeight / 2 - mWidth / 2;
                int right = mWidth;
                int bottom = mHeight / 2 + mWidth / 2;
                centerRect = new Rect(left, top, right, bottom);
                left = mWidth - edgeWidth;
                top = 0;
                right = mWidth;
                bottom = mHeight;
                edgeRect = new Rect(left, top, right, bottom);
            }
        }

        windowManager.getHandler().removeCallbacks(hideRunnable);
        windowManager.getHandler().removeCallbacks(bounceRunnable);
        icon.clearAnimation();
        setStatus(Status.INIT);
        icon.setVisibility(VISIBLE);
        if (leftArrow != null) {
            leftArrow.setVisibility(GONE);
        }
        if (rightArrow != null) {
            rightArrow.setVisibility(GONE);
        }
        this.isHome = isHome;
        this.isInit = isInit;
        started = true;
        // On the home screen with the rotation switch on, the icon stays at HALF with no timer.
        // Otherwise an initial show stays at INIT and a later one goes to HALF, and both slide out
        // after 2000 ms.
        if (isHome) {
            if (config.getRotationSwitchOn()) {
                setStatus(Status.HALF);
            } else {
                if (isInit) {
                    setStatus(Status.INIT);
                    windowManager.getHandler().postDelayed(hideRunnable, 2000);
                } else {
                    windowManager.hideHotspot();
                    setStatus(Status.HALF);
                    windowManager.getHandler().postDelayed(hideRunnable, 2000);
                }
            }
        } else {
            // Elsewhere, an initial guide show builds the arrows once and plays the bounce after
            // 2000 ms instead of hiding. An initial non-guide show stays at INIT and any later
            // show goes to HALF, and both slide out after 2000 ms.
            if (isInit) {
                if (isGuideState) {
                    if (leftArrow == null) {
                        initArrows();
                    }
                    windowManager.getHandler().postDelayed(bounceRunnable, 2000);
                } else {
                    setStatus(Status.INIT);
                    windowManager.getHandler().postDelayed(hideRunnable, 2000);
                }
            } else {
                windowManager.hideHotspot();
                setStatus(Status.HALF);
                windowManager.getHandler().postDelayed(hideRunnable, 2000);
            }
        }
    }

    public final void startAnimationHide() {
        icon.clearAnimation();
        icon.startAnimation(hideAnimation);
        // This replaces the listener moveHorizontal may have set, so the fade's end removes the
        // icon window.
        hideAnimation.setAnimationListener(hideEndListener);
    }

    /**
     * Must run before any offset or hit area is computed, since they all derive from mWidth and
     * mHeight read here.
     */
    public void init() {
        windowManager = FloatWindowManager.getInstance(mContext);
        mWidth = windowManager.getIconWidth();
        mHeight = windowManager.getIconHeight();
        touchSlop = windowManager.getHintWidth();
        edgeWidth = mWidth / 2;
        config = FloatWindowConfig.getInstance();
    }

    public void setupViews() {
        LayoutInflater.from(mContext).inflate(R.layout.float_icon_view, this);
        icon = (ImageView) findViewById(R.id.icon);
        hideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.float_icon_hide);
        // Shifts by half the icon's own width toward the left over 200 ms, and the right version
        // mirrors it. Both report to showEndListener.
        hideToLeftAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        hideToLeftAnimation.setAnimationListener(showEndListener);
        hideToLeftAnimation.setDuration(200);
        hideToRightAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0.5f, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        hideToRightAnimation.setAnimationListener(showEndListener);
        hideToRightAnimation.setDuration(200);
        setOnTouchListener(touchListener);
    }

    /**
     * Builds the guide animations on first use. Each bounce set grows the icon from nothing,
     * pivoting on its edge, then pulses it twice. When the first pulse ends, the arrow away from
     * the edge appears, shakes and then fades.
     */
    private void initArrows() {
        leftArrow = findViewById(R.id.left_arrow);
        rightArrow = findViewById(R.id.right_arrow);

        // For a left icon this shows the right arrow, and for a right icon the left one.
        Animation.AnimationListener showArrowListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isLeft) {
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.startAnimation(arrowRightShakeAnimation);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                    leftArrow.startAnimation(arrowLeftShakeAnimation);
                }
            }
        };

        // Fade for the arrow after its shake; on end the same side rule hides it.
        final AlphaAnimation dismiss = new AlphaAnimation(1, 0);
        dismiss.setDuration(200);

        dismiss.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isLeft) {
                    rightArrow.setVisibility(View.GONE);
                } else {
                    leftArrow.setVisibility(View.GONE);
                }
            }
        });

        Animation.AnimationListener dismissArrowListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isLeft) {
                    rightArrow.startAnimation(dismiss);
                } else {
                    leftArrow.startAnimation(dismiss);
                }
            }
        };

        // 闪烁动画
        ScaleAnimation left0 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        left0.setDuration(400);

        // Scales in one set multiply, so 0.8 followed by 1.25 returns to 1.0 (0.8 × 1.25 = 1). The
        // pulses start at 400, 600, 800 and 1000 ms, so the set ends at 1200 ms.
        ScaleAnimation left1 = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        left1.setDuration(200);
        left1.setStartOffset(400);

        ScaleAnimation left2 = new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        left2.setDuration(200);
        left2.setStartOffset(600);
        // When this pulse ends at 800 ms, the arrow shake begins.
        left2.setAnimationListener(showArrowListener);

        ScaleAnimation left3 = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        left3.setDuration(200);
        left3.setStartOffset(800);

        ScaleAnimation left4 = new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        left4.setDuration(200);
        left4.setStartOffset(1000);
        // The true argument makes the children share the set's interpolator.
        bounceLeftAnimation = new AnimationSet(true);
        bounceLeftAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each completed bounce raises config's icon size value by one, then schedules the
                // slide-out.
                config.setIconSize(config.getIconSize() + 1);
                windowManager.getHandler().postDelayed(hideRunnable, 2000);
            }
        });
        bounceLeftAnimation.addAnimation(left0);
        bounceLeftAnimation.addAnimation(left1);
        bounceLeftAnimation.addAnimation(left2);
        bounceLeftAnimation.addAnimation(left3);
        bounceLeftAnimation.addAnimation(left4);

        // The arrow slides from a tenth of the parent width to the left. Four REVERSE repeats make
        // five 400 ms runs (2000 ms) before dismiss fades it.
        arrowRightShakeAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -0.1f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0);
        arrowRightShakeAnimation.setRepeatCount(4);
        arrowRightShakeAnimation.setRepeatMode(Animation.REVERSE);
        arrowRightShakeAnimation.setDuration(400);
        arrowRightShakeAnimation.setAnimationListener(dismissArrowListener);

        // Mirror of the left set, pivoting on the icon's right edge.
        ScaleAnimation right0 = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        right0.setDuration(400);
        ScaleAnimation right1 = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        right1.setDuration(200);
        right1.setStartOffset(400);

        ScaleAnimation right2 = new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        right2.setDuration(200);
        right2.setStartOffset(600);
        right2.setAnimationListener(showArrowListener);

        ScaleAnimation right3 = new ScaleAnimation(1, 0.8f, 1, 0.8f, Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        right3.setDuration(200);
        right3.setStartOffset(800);

        ScaleAnimation right4 = new ScaleAnimation(1, 1.25f, 1, 1.25f, Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        right4.setDuration(200);
        right4.setStartOffset(1000);
        bounceRightAnimation = new AnimationSet(true);
        bounceRightAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                config.setIconSize(config.getIconSize() + 1);
                windowManager.getHandler().postDelayed(hideRunnable, 2000);
            }
        });
        bounceRightAnimation.addAnimation(right0);
        bounceRightAnimation.addAnimation(right1);
        bounceRightAnimation.addAnimation(right2);
        bounceRightAnimation.addAnimation(right3);
        bounceRightAnimation.addAnimation(right4);

        // Starts a tenth of the parent width to the right.
        arrowLeftShakeAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.1f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0);
        arrowLeftShakeAnimation.setRepeatCount(4);
        arrowLeftShakeAnimation.setRepeatMode(Animation.REVERSE);
        arrowLeftShakeAnimation.setDuration(400);
        arrowLeftShakeAnimation.setAnimationListener(dismissArrowListener);
    }

    /**
     * Returns the icon to INIT and drops pending slide-out and bounce callbacks so none fire after
     * exit.
     */
    @Override
    public void onExit() {
        reset();
        windowManager.getHandler().removeCallbacks(hideRunnable);
        windowManager.getHandler().removeCallbacks(bounceRunnable);
    }

    @Override
    public void handleIntent(Intent data) {}

    public void onConfigureChaned(Configuration config) {}
}
