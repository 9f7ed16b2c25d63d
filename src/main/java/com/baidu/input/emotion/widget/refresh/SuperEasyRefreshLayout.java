/*
 * Wraps a single horizontally scrolling child and lets the user drag past its ends. Pulling right
 * when the child cannot scroll left slides a head view in from the left and may start a refresh;
 * pulling left when it cannot scroll right animates the head and asks a listener to load more.
 * onInterceptTouchEvent records the down point and claims the gesture once it passes the touch
 * slop, then onTouchEvent turns movement into head offsets and decides on release. Every head move
 * goes through setTargetOffsetLeftAndRight, which keeps currentOffset equal to the head's left
 * edge, and onLayout places the child and foot from it. While refreshing or loadingMore is set,
 * all touch handling is turned away until setRefreshing(false), finishLoadMore or reset clears it.
 */
package com.baidu.input.emotion.widget.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;

import android.support.v4.view.ViewCompat;

public class SuperEasyRefreshLayout extends ViewGroup {
  private static final String LOG_TAG = SuperEasyRefreshLayout.class.getSimpleName();
  /**
   * Only android:enabled is read from XML, at index 0 of the obtained array.
   */
  private static final int[] LAYOUT_ATTRS = new int[] { android.R.attr.enabled };
  private View targetView;
  /**
   * -1 means no pointer is tracked; set on down and pointer-down, switched in
   * onSecondaryPointerUp, cleared on up.
   */
  private int mActivePointerId = -1;
  boolean refreshing = false;
  private int headViewHeight;
  private int footViewHeight;
  /**
   * Pull distance at which the head is fully revealed: 1.5 times the head width, so a 100 px head
   * gives 150.
   */
  int triggerOffset;
  /**
   * A release whose damped drag exceeds half of triggerOffset (75 for a 150 trigger) starts a
   * refresh; shorter releases snap back.
   */
  private float releaseThreshold;
  private int mTouchSlop;
  int currentOffset;
  /**
   * Resting left edge of the head: minus its width, so it sits just outside the left edge.
   */
  protected int originOffset;

  private boolean mIsBeingDragged;
  private float mInitialMotionX;
  /**
   * Set only by onInterceptTouchEvent on ACTION_DOWN; onTouchEvent reads it but never sets it.
   */
  private float downX;

  SuperEasyRefreshHeadView headView;
  private SuperEasyRefreshFootView footView;

  OnRefreshListener refreshListener;
  OnLoadMoreListener loadMoreListener;

  /**
   * True only for refreshes started by a drag, so onRefresh fires after a user pull but not after
   * setRefreshing(true).
   */
  boolean shouldNotifyRefresh;
  private boolean loadingMore;

  private final DecelerateInterpolator decelerateInterpolator;

  public SuperEasyRefreshLayout(Context context) {
    this(context, null);
  }

  public SuperEasyRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    setWillNotDraw(false);
    decelerateInterpolator = new DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR);
    // Reads android:enabled, defaulting to enabled when the attribute is absent.
    final TypedArray a = context.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
    setEnabled(a.getBoolean(0, true));
    a.recycle();
  }

  /**
   * Inserts the child at index 0 so getChildAt(0) finds it; head and foot are created on the first
   * call, and a second call with a target already set throws.
   */
  public void addTargetView(View childView, ViewGroup.LayoutParams params) {
    if (targetView != null) {
      throw new IllegalArgumentException("RefreshLayout can only add one child view.");
    }
    addView(childView, 0, params);
    if (headView == null) {
      initViews();
    } else {
      targetView = childView;
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    initViews();
  }

  /**
   * Needs the child to exist first, since the target is taken from index 0 and head and foot are
   * appended after it. For a 100 px head: triggerOffset 150, releaseThreshold 75, originOffset
   * -100.
   */
  private void initViews() {
    targetView = getChildAt(0);

    // ADD HEADVIEW AND FOOTVIEW
    headView = new SuperEasyRefreshHeadView(getContext());
    this.addView(headView);

    footView = new SuperEasyRefreshFootView(getContext());
    addView(footView);

    headViewHeight = headView.headHeight;
    footViewHeight = footView.footHeight;

    triggerOffset = (int) (headViewHeight * 1.5f);
    releaseThreshold = triggerOffset * 0.5f;

    ViewCompat.setChildrenDrawingOrderEnabled(this, true);
    currentOffset = originOffset = -headViewHeight;

    // Moves the head from wherever it is to originOffset and syncs currentOffset.
    resetHeadPosition();
  }

  /**
   * The child fills the padded area exactly; head and foot get zero specs because their own
   * onMeasure fixes the head width and the foot height.
   */
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (targetView == null) {
      ensureTargetView();
    }
    if (targetView == null) {
      return;
    }
    targetView.measure(MeasureSpec.makeMeasureSpec(
        getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
        MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
        getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
        MeasureSpec.EXACTLY));
    headView.measure(0, 0);
    footView.measure(0, 0);
  }

  /**
   * The child's left edge sits a head width past currentOffset plus the left padding, while its
   * right edge stays at the padding, so pulling the head right narrows the child. With a 100 px
   * head at rest (currentOffset -100) and no padding the child starts at 0. Head and foot are
   * centred vertically, the foot just right of the child's width.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    final int width = getMeasuredWidth();
    final int height = getMeasuredHeight();
    if (getChildCount() == 0) {
      return;
    }
    if (targetView == null) {
      ensureTargetView();
    }
    if (targetView == null) {
      return;
    }
    final View child = targetView;
    int childLeft = getPaddingLeft();
    int childTop = getPaddingTop();
    int childWidth = width - getPaddingLeft() - getPaddingRight();
    int childHeight = height - getPaddingTop() - getPaddingBottom();
    int headLeft = currentOffset + childLeft + headView.getMeasuredWidth();
    int footLeft = headLeft + childWidth;

    child.layout(headLeft, childTop, childLeft + childWidth, childTop + childHeight);
    int headTop = (height - headView.getMeasuredHeight()) / 2;
    headView.layout(currentOffset, headTop, currentOffset + headView.getMeasuredWidth(),
        headTop + headView.getMeasuredHeight());
    int footTop = (height - footView.getMeasuredHeight()) / 2;
    footView.layout(footLeft, footTop, footLeft + footView.getMeasuredWidth(),
        footTop + footView.getMeasuredHeight());
  }

  public boolean canChildScrollLeft() {
    return ViewCompat.canScrollHorizontally(targetView, -1);
  }

  public boolean canChildScrollRight() {
    return ViewCompat.canScrollHorizontally(targetView, 1);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    ensureTargetView();

    final int action = ev.getActionMasked();

    boolean flag = false;
    // Drags are considered only when the child is already at one horizontal end and no refresh or
    // load-more is running.
    if (isEnabled() && (!canChildScrollLeft() || !canChildScrollRight()) && !refreshing
        && !loadingMore) {
      switch (action) {
        case MotionEvent.ACTION_DOWN:
          // A new gesture first parks the head at its resting place.
          resetHeadPosition();
          mActivePointerId = ev.getPointerId(0);
          mIsBeingDragged = false;
          final int downPointerIndex = ev.findPointerIndex(mActivePointerId);
          if (downPointerIndex < 0) {
            return false;
          }
          this.downX = ev.getX(downPointerIndex);
          break;

        case MotionEvent.ACTION_MOVE:
          if (mActivePointerId == -1) {
            Log.e(LOG_TAG, "Got ACTION_MOVE event but don't have an active pointer id.");
            return false;
          }

          final int pointerIndex = ev.findPointerIndex(mActivePointerId);
          if (pointerIndex < 0) {
            return false;
          }

          final float x = ev.getX(pointerIndex);
          // If the child can still scroll right it is at its left end, so a rightward move counts
          // as positive; otherwise a leftward move counts. The drag origin is moved slop pixels on
          // so the pull starts near zero.
          final float xDiff = canChildScrollRight() ? x - this.downX : -(x - this.downX);
          if (xDiff > mTouchSlop && !mIsBeingDragged) {
            mInitialMotionX = this.downX + mTouchSlop;
            mIsBeingDragged = true;
            // Returning true takes the rest of the gesture from the child; every other path lets
            // events pass through.
            return true;
          }
          break;
        case MotionEvent.ACTION_POINTER_UP:
          onSecondaryPointerUp(ev);
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          mIsBeingDragged = false;
          mActivePointerId = -1;
          break;
      }
      flag = false;
    }

    return flag;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    final int action = ev.getActionMasked();
    boolean flag = false;
    // Same gate as interception: while it holds the event is consumed, otherwise it is ignored.
    if (isEnabled() && (!canChildScrollLeft() || !canChildScrollRight()) && !refreshing
        && !loadingMore) {
      switch (action) {
        case MotionEvent.ACTION_DOWN:
          mActivePointerId = ev.getPointerId(0);
          mIsBeingDragged = false;
          break;
        case MotionEvent.ACTION_MOVE:
          final int pointerIndex = ev.findPointerIndex(mActivePointerId);
          if (pointerIndex < 0) {
            Log.e(LOG_TAG, "Got ACTION_MOVE event but have an invalid active pointer id.");
            return false;
          }

          final float x = ev.getX(pointerIndex);
          final float xDiff = canChildScrollRight() ? x - downX : -(x - downX);
          if (xDiff > mTouchSlop && !mIsBeingDragged) {
            mInitialMotionX = downX + mTouchSlop;
            mIsBeingDragged = true;
          }
          if (mIsBeingDragged) {
            // Half the finger travel from the drag origin; positive pulls the head, negative is a
            // leftward drag.
            final float overscrollTop = (x - mInitialMotionX) * DRAG_RATE;
            if (overscrollTop > 0 && !canChildScrollLeft()) {
              pullHead(overscrollTop);
            } else if (overscrollTop < 0 && !canChildScrollRight()) {
              // Runs on every leftward move; once loadingMore is set, the gate above turns later
              // events away until finishLoadMore.
              triggerLoadMore();
            } else {
              // Dragging toward a side the child can still scroll in is left unhandled.
              return false;
            }
          }
          break;
        case MotionEvent.ACTION_UP: {
          final int index = ev.findPointerIndex(mActivePointerId);
          if (index < 0) {
            Log.e(LOG_TAG, "Got ACTION_UP event but don't have an active pointer id.");
            return false;
          }
          if (mIsBeingDragged) {
            // Recomputed from the release point with the same damping the pull used, so finishPull
            // compares like with like.
            final float overscrollTop = (ev.getX(index) - mInitialMotionX) * DRAG_RATE;
            mIsBeingDragged = false;
            finishPull(overscrollTop);
          }
          mActivePointerId = -1;
          return false;
        }
        case MotionEvent.ACTION_POINTER_DOWN: {
          final int index = ev.getActionIndex();
          if (index < 0) {
            Log.e(LOG_TAG, "Got ACTION_POINTER_DOWN event but have an invalid action index.");
            return false;
          }
          // A newly pressed finger becomes the tracked pointer.
          mActivePointerId = ev.getPointerId(index);
          break;
        }
        case MotionEvent.ACTION_POINTER_UP:
          onSecondaryPointerUp(ev);
          break;
        case MotionEvent.ACTION_CANCEL: {
          return false;
        }
      }
      flag = true;
    }

    return flag;
  }

  /**
   * When the tracked finger lifts, tracking moves to pointer index 1 or 0, whichever did not lift.
   */
  private void onSecondaryPointerUp(MotionEvent ev) {
    final int pointerIndex = ev.getActionIndex();
    final int pointerId = ev.getPointerId(pointerIndex);

    if (pointerId == mActivePointerId) {
      // This was our active pointer going up. Choose a new
      // active pointer and adjust accordingly.
      final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
      mActivePointerId = ev.getPointerId(newPointerIndex);
    }
  }

  /**
   * Linear up to triggerOffset, then a slowing curve adding at most another triggerOffset. With
   * trigger 150 and origin -100, a pull of 75 gives -25; a pull of 300 gives tension 1,
   * tensionPercent 0.375, extra 112.5, so the head goes to -100 + 262 = 162; beyond 450 it stays
   * at 200.
   */
  @SuppressLint("NewApi") private void pullHead(float overscrollLeft) {
    final float originalDragPercent = Math.min(1f,
        Math.abs(overscrollLeft / triggerOffset));
    final float extraOSLeft = Math.abs(overscrollLeft) - triggerOffset;
    final float slingshotDist = triggerOffset;
    final float tensionSlingshotPercent = Math.max(0,
        Math.min(extraOSLeft, slingshotDist * 2) / slingshotDist);
    final float tensionPercent = (float) ((tensionSlingshotPercent / 4) - Math
        .pow((tensionSlingshotPercent / 4), 2)) * 2f;
    final float extraMove = slingshotDist * tensionPercent * 2;

    final int targetX = originOffset + (int) (slingshotDist * originalDragPercent + extraMove);
    // reset hides the head, so a new pull must show it again.
    if (headView.getVisibility() != View.VISIBLE) {
      headView.setVisibility(View.VISIBLE);
    }
    // Passes a delta, since the head is offset relative to its current left edge.
    setTargetOffsetLeftAndRight(targetX - currentOffset);
  }

  /**
   * Past releaseThreshold the head animates to the refreshing position and onRefresh fires when
   * that ends; otherwise it slides back to originOffset.
   */
  private void finishPull(float overscrollLeft) {
    if (overscrollLeft > releaseThreshold) {
      updateRefreshing(true, true);
    } else {
      refreshing = false;
      animateToOffset(currentOffset, originOffset, null);
    }
  }

  /**
   * Animates the head left by footViewHeight, copied from the foot when initViews created it;
   * loadingMore is set only when a listener exists.
   */
  private void triggerLoadMore() {
    if (!loadingMore) {
      animateToOffset(currentOffset, currentOffset - footViewHeight, null);
      if (loadMoreListener != null) {
        loadMoreListener.onLoadMore();
        loadingMore = true;
      }
    }
  }

  /**
   * true on an idle layout jumps the head straight to triggerOffset past origin with no animation
   * and no onRefresh; false, or a repeated true, goes through updateRefreshing without notifying.
   */
  public void setRefreshing(boolean notify) {
    if (!notify || refreshing == notify) {
      updateRefreshing(notify, false);
    } else {
      refreshing = notify;
      int endTarget = triggerOffset + originOffset;
      setTargetOffsetLeftAndRight(endTarget - currentOffset);
      shouldNotifyRefresh = false;
    }
  }

  /**
   * Acts only on a real state change. With originOffset -100 and trigger 150 the end target is 50,
   * the same spot setRefreshing(true) uses.
   */
  private void updateRefreshing(boolean refreshing, boolean notify) {
    if (this.refreshing != refreshing) {
      shouldNotifyRefresh = notify;
      ensureTargetView();
      this.refreshing = refreshing;
      if (this.refreshing) {
        int endTarget = triggerOffset - Math.abs(originOffset);
        animateToOffset(currentOffset, endTarget, refreshAnimationListener);
      } else {
        animateToOffset(currentOffset, originOffset, null);
      }
    }
  }

  private static final float DRAG_RATE = .5f;

  private static final float DECELERATE_INTERPOLATION_FACTOR = 2f;

  /**
   * Attached only to the animation toward the refreshing position: if refreshing still holds at
   * its end it notifies when asked and resyncs currentOffset, otherwise it resets.
   */
  private final Animation.AnimationListener refreshAnimationListener =
      new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          if (refreshing) {
            if (shouldNotifyRefresh && refreshListener != null) {
              refreshListener.onRefresh();
            }
            currentOffset = headView.getLeft();
          } else {
            reset();
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      };

  /**
   * Clears both flags and hides the head at its origin.
   */
  public void finishLoadMore() {
    loadingMore = false;
    reset();
  }

  public boolean isRefreshing() {
    return refreshing;
  }

  private void ensureTargetView() {
    if (targetView == null) {
      targetView = getChildAt(0);
    }
  }

  /**
   * The child's request is dropped when it is a pre-Lollipop AbsListView or has nested scrolling
   * off, so this layout can still take over drags.
   */
  @Override public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        || !(targetView instanceof AbsListView))
        && (targetView == null || ViewCompat.isNestedScrollingEnabled(targetView))) {
      super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
  }

  /**
   * Each animation replaces any running one on the head and decelerates over
   * ANIMATE_TO_START_DURATION ms.
   */
  private void animateToOffset(int from, int to, Animation.AnimationListener listener) {
    AnimateFromToTarget target = new AnimateFromToTarget(from, to);
    target.setDuration(ANIMATE_TO_START_DURATION);
    target.setInterpolator(decelerateInterpolator);
    if (listener != null) {
      target.setAnimationListener(listener);
    }
    headView.clearAnimation();
    headView.startAnimation(target);
  }

  private static final int ANIMATE_TO_START_DURATION = 200;

  class AnimateFromToTarget extends Animation {
    public int fromOffset;
    public int toOffset;

    public AnimateFromToTarget(int from, int to) {
      fromOffset = from;
      toOffset = to;
    }

    /**
     * Computes an absolute left edge, then offsets the head by its distance from where it is now,
     * so each frame lands on target whatever earlier frames did; halfway from -100 to 50 gives
     * -25.
     */
    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
      int leftTarget = fromOffset
          + (int) ((toOffset - fromOffset) * interpolatedTime);
      int offset = leftTarget - headView.getLeft();
      setTargetOffsetLeftAndRight(offset);
    }
  }

  /**
   * Clears both flags and parks the hidden head at originOffset.
   */
  void reset() {
    refreshing = false;
    loadingMore = false;
    headView.clearAnimation();
    headView.setVisibility(View.GONE);
    resetHeadPosition();
  }

  void resetHeadPosition() {
    setTargetOffsetLeftAndRight(originOffset - headView.getLeft());
  }

  /**
   * bringToFront keeps the head above the child, and reading getLeft back keeps currentOffset in
   * step for onLayout.
   */
  void setTargetOffsetLeftAndRight(int offset) {
    headView.bringToFront();
    ViewCompat.offsetLeftAndRight(headView, offset);
    currentOffset = headView.getLeft();
  }

  public interface OnRefreshListener {
    public void onRefresh();
  }

  public interface OnLoadMoreListener {
    public void onLoadMore();
  }

  public void setOnRefreshListener(OnRefreshListener listener) {
    refreshListener = listener;
  }

  public void setOnLoadMoreListener(OnLoadMoreListener listener) {
    loadMoreListener = listener;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // headView is still null when the constructor calls this, before initViews.
    if (!enabled && headView != null) {
      reset();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Drops any refresh or load state so a reattached layout starts at rest.
    reset();
  }
}
