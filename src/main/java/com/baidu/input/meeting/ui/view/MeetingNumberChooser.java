/*
 * Lets the user pick a number by touching one of the text views in an inflated layout; the touched
 * view becomes enabled and all others disabled. After attach, a posted pass walks the layout and
 * records each text view's on-screen bounds. Touch events are matched against those bounds in raw
 * screen coordinates, the touched view's tag is parsed as the chosen number, and a listener is
 * told on each touch event while a positive number is held.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import android.support.v4.util.ArrayMap;
import com.baidu.input.R;

public class MeetingNumberChooser extends FrameLayout {
    /**
     * Zero means nothing chosen yet; the field keeps the last choice even when a later touch
     * misses every view.
     */
    public int attendNumber = 0;
    private FrameLayout numberLayout;
    /**
     * Keys are screen-space rectangles, rebuilt only in the pass posted from onAttachedToWindow.
     */
    private ArrayMap<Rect, TextView> numberViewRects = new ArrayMap<>();
    private OnSelectedChange selectedChangeListener;

    public MeetingNumberChooser(final Context context) {
        this(context, null);
    }

    public MeetingNumberChooser(final Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MeetingNumberChooser(final Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        initViews();
    }

    private void initViews() {
        // Inflating with a root attaches the content to this view and returns the root, so
        // numberLayout is the chooser itself.
        numberLayout = (FrameLayout) inflate(getContext(), R.layout.meeting_number_chooser_layout, this);
    }

    @Override
    public boolean onTouchEvent(@SuppressWarnings("NullableProblems") MotionEvent ev) {
        // Raw coordinates are screen coordinates, the same space as the rectangles from
        // getLocationOnScreen.
        final int rawX = (int) ev.getRawX();
        final int rawY = (int) ev.getRawY();
        TextView targetView = findViewAt(rawX, rawY);
        if (targetView != null) {
            updateEnabledState(targetView);
            // The tag must be a String holding a decimal integer; anything else makes the cast or
            // parseInt throw.
            attendNumber = Integer.parseInt((String) targetView.getTag());
        }
        // Fires on every touch event, including moves and the release, so dragging across views
        // reports each one in turn.
        if (selectedChangeListener != null && attendNumber > 0) {
            selectedChangeListener.onNumberSelected(attendNumber);
        }

        return super.onTouchEvent(ev);
    }

    private void updateEnabledState(TextView viewAt) {
        if (viewAt != null && numberViewRects.size() > 0) {
            final int size = numberViewRects.size();
            for (int i = 0; i < size; i++) {
                TextView view = numberViewRects.valueAt(i);
                // Exactly the touched view ends up enabled.
                if (view == viewAt) {
                    view.setEnabled(true);
                } else {
                    view.setEnabled(false);
                }
            }
        }
    }

    private TextView findViewAt(final int x, final int y) {
        if (numberViewRects.size() == 0) {
            return null;
        }

        for (int i = 0; i < numberViewRects.size(); i++) {
            if (numberViewRects.keyAt(i).contains(x, y)) {
                return numberViewRects.valueAt(i);
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so the children have been measured and placed before their positions and sizes
        // are read. The map is cleared first so a re-attach does not keep old rectangles.
        post(new Runnable() {

            @Override
            public void run() {
                numberViewRects.clear();
                collectTextViews(numberLayout);
            }
        });
    }

    private void collectTextViews(ViewGroup viewGroup) {
        if (viewGroup != null) {
            final int childCount = viewGroup.getChildCount();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    View child = viewGroup.getChildAt(i);

                    // Nested groups are searched recursively; only non-group TextViews are
                    // recorded.
                    if (child instanceof ViewGroup) {
                        collectTextViews((ViewGroup) child);
                    } else if (child instanceof TextView) {
                        Rect childRect = new Rect();
                        int[] location = new int[2];
                        child.getLocationOnScreen(location);
                        // Each rectangle spans from the view's screen position to that position
                        // plus its measured size.
                        childRect.set(location[0], location[1], location[0] + child.getMeasuredWidth(),
                                location[1] + child.getMeasuredHeight());
                        numberViewRects.put(childRect, (TextView) child);
                    }
                }
            }
        }
    }

    public int getAttendNumber() {
        return attendNumber;
    }

    public void setOnChangeListener(OnSelectedChange onSelectedChange){
        selectedChangeListener = onSelectedChange;
    }

    interface OnSelectedChange {
        void onNumberSelected(int number);
    }

}
