/*
 * Adds drag-to-reveal behaviour to a layout with a header view, a content frame and a footer view.
 * dispatchTouchEvent feeds each move to handleMove, which starts a drag once the content is at an
 * enabled edge and the finger moves away from that edge. applyPadding then reveals the header or
 * footer by shrinking its negative padding, while setHintType swaps the text, arrow and progress
 * bar. If the pull passes the threshold, lifting the finger calls the drag listener with the
 * revealed view. setLoadingState holds that view fully open and stops drag tracking until loading
 * ends.
 */
package com.baidu.input.layout.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.pub.Global;

public class DraggableContainer extends LinearLayout {
	/**
	 * Caps the extra revealed height at 80dp; pulling past HINT_THRESHOLD (60dp) arms the release.
	 */
	private static final int MAX_DRAG_HEIGHT = (int) (80 * Global.density);
	private static final int HINT_THRESHOLD = (int) (60 * Global.density);

	private static final int HINT_NONE = 0;
	private static final int HINT_DRAG = 1;
	private static final int HINT_RELEASE = 2;
	private static final int HINT_LOADING = 3;

	private View headerView;
	private View footerView;
	private int headerHeight;
	private int footerHeight;
	/**
	 * Bit flags: 0x1 permits the top drag and 0x10 the bottom drag; the setters below ignore a
	 * request whose bit is clear.
	 */
	private int orientation;
	private FrameLayout contentContainer;
	private View content;
	
	private RotateAnimation rotateUpAnimation;
	private RotateAnimation rotateDownAnimation;

	private View.OnClickListener dragListener;

	private boolean topDragEnabled;
	private boolean bottomDragEnabled;

	/**
	 * -1 means no anchor yet; the first move at an edge records it.
	 */
	private int startY = -1;
	private boolean fromTop;
	private boolean dragging;
	private boolean releaseReady;
	private boolean loading;

	protected DraggableContainer() {
		super(null);
	}

	public void setContent(final View content) {
		contentContainer.removeAllViews();
		contentContainer.addView(content);
		this.content = content;
	}
	
	public void setDragListener(final View.OnClickListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setTopDragEnable(final boolean enable) {
		topDragEnabled = enable && (orientation & 1) != 0;
	}

	public void setBottomDragEnable(final boolean enable) {
		bottomDragEnabled = enable && (orientation & 0x10) != 0;
	}

	private void handleMove(final int y) {
		final int listHeight = contentContainer.getHeight();
		// Without content, the scroll position and height count as 0, so each enabled edge counts
		// as reached.
		final int scrollY = (content == null ? 0 : content.getScrollY());
		final int scrollHeight = (content == null ? 0 :content.getHeight());
		final boolean topReach = topDragEnabled && scrollY <= 0;
		final boolean bottomReach = bottomDragEnabled && scrollY + listHeight>= scrollHeight;

		if (topReach || bottomReach) {
			if (startY < 0) {
				startY = y;
			} else {
				// Dividing by 3 adds resistance: a 150px pull reveals 50px.
				final int diff = (y - startY) / 3;
				// A drag starts only on a move away from the reached edge, and its side stays
				// fixed until reset.
				if (!dragging && (topReach && diff > 0 || bottomReach && diff < 0)) {
					dragging = true;
					fromTop = topReach && diff > 0;
					setHintType(HINT_DRAG);
				}
				if (dragging) {
					applyPadding(Math.abs(diff));
				}
			}
		}
	}

	private void reset() {
		startY = -1;
		dragging = false;
		releaseReady = false;
		applyPadding(0);
	}

	private void applyPadding(int padding) {
		final View container = fromTop ? headerView : footerView;
		final int containerHeight = fromTop ? headerHeight : footerHeight;
		// While loading with no content, the header or footer takes the weight and fills the
		// space; otherwise the content frame does.
		if(loading && content == null){
			((LinearLayout.LayoutParams) contentContainer.getLayoutParams()).weight=0;
			((LinearLayout.LayoutParams) container.getLayoutParams()).weight=1;
		} else{
			((LinearLayout.LayoutParams) contentContainer.getLayoutParams()).weight=1;
			((LinearLayout.LayoutParams) container.getLayoutParams()).weight=0;
		}
		if (loading) {
			padding = containerHeight;
		} else if (dragging) {
			if (padding >= MAX_DRAG_HEIGHT)
				padding = MAX_DRAG_HEIGHT;
		} else {
			padding = 0;
			setHintType(HINT_NONE);
		}
		// Negative padding hides the part not yet pulled. With a 60px header, padding 0 hides it,
		// 30 shows half of it, and 80 shows all of it with 10px extra above and below.
		int top, bottom;
		if (padding > containerHeight) {
			top = (padding - containerHeight) / 2;
			bottom = top;
		} else {
			if (fromTop) {
				top = padding - containerHeight;
				bottom = 0;
			} else {
				top = 0;
				bottom = padding - containerHeight;
			}
		}
		// Skips setPadding when nothing changed, which avoids a relayout on every move.
		if (top != container.getPaddingTop()
				|| bottom != container.getPaddingBottom())
			container.setPadding(0, top, 0, bottom);

		// releaseReady latches, so the release hint is set at most once per gesture, until reset
		// clears it.
		if (!releaseReady && padding> HINT_THRESHOLD) {
			releaseReady = true;
			setHintType(HINT_RELEASE);
		}
	}
	/**
	 * Uses the top side when top dragging is enabled and the bottom side otherwise.
	 */
	public void setLoadState(final boolean loading) {
		setLoadingState(loading, topDragEnabled);
	}
	
	public void setLoadingState(final boolean loading, final boolean fromTop) {
		this.loading = loading;
		this.fromTop = fromTop;
		applyPadding(0);
		if (loading)
			setHintType(HINT_LOADING);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent event) {
		if (!loading) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (releaseReady && dragListener != null)
						dragListener.onClick(fromTop ? headerView : footerView);
					reset();
					break;
				case MotionEvent.ACTION_CANCEL:
					reset();
					break;
				default:
					handleMove((int) event.getY());
					break;
			}
		}
		super.dispatchTouchEvent(event);
		return true;
	}

	private void setHintType(final int hintType) {
		final View linearLayout = fromTop ? headerView : footerView;
		final TextView textView = (ImeTextView) linearLayout
				.findViewById(R.id.head_tipsTextView);
		final ImageView imageView = (ImageView) linearLayout
				.findViewById(R.id.head_arrowImageView);
		final ProgressBar progressBar = (ProgressBar) linearLayout
				.findViewById(R.id.head_progressBar);
		switch (hintType) {
			case HINT_DRAG:
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				textView.setText(R.string.list_hint_drag);
				// The arrow rotates only if it was already showing; on its first reveal it is
				// simply made visible.
				if (imageView.getVisibility() == View.VISIBLE) {
					imageView
							.startAnimation(fromTop ? rotateUpAnimation
											: rotateDownAnimation
					);
				}
				imageView.setVisibility(View.VISIBLE);
				break;
			case HINT_RELEASE:
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				textView.setText(R.string.list_hint_release);
				imageView.setVisibility(View.VISIBLE);
				imageView
						.startAnimation(fromTop ? rotateDownAnimation
										: rotateUpAnimation
				);
				break;
			case HINT_LOADING:
				progressBar.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				textView.setText(R.string.list_hint_loading);
				imageView.setVisibility(View.GONE);
				imageView.clearAnimation();
				break;
			case HINT_NONE:
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				// Attaches an animation to the hidden arrow instead of starting one.
				imageView
						.setAnimation(fromTop ? rotateUpAnimation
										: rotateDownAnimation
				);
				break;
		}
	}
}
