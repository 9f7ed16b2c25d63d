/*
 * Extends SearchEditor with its own touch and cursor handling. A touch-down only records the
 * character offset under it and the event is declined; touches passed to onTouchView are shifted
 * into this view's coordinates and handled by the superclass. The cursor appears only after
 * setCandEdit(true), placed by drawCursor from cached line widths that release clears.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.baidu.input.ime.searchservice.editor.SearchEditor;

import java.util.ArrayList;

public class NoteDetailEditor extends SearchEditor {
    private int lastLineMax = 0;
    private ArrayList<Integer> lineWidths = new ArrayList<>();
    private int sentencePos;

    public NoteDetailEditor(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public NoteDetailEditor(Context context) {
        this(context, null);
    }

    /**
     * The cursor starts hidden with IME action none; setCandEdit turns the cursor on.
     */
    private void init(Context context){
        imeOptions = EditorInfo.IME_ACTION_NONE;
        cursorShown = false ;
    }

    @Override
    public void setImeOptions(int options) {
        this.imeOptions = options;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                sentencePos = getOffsetForPosition(event.getX(), event.getY());
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void drawCursor(Canvas canvas, int x) {
        if (cursorShown) {
            if (cursorVisible || dragging) {
                int lineCount = getLineCount();

                int i;

                Layout layout = getLayout();
                if (layout != null) {
                    lineWidths.clear();
                    for (i = 0; i < lineCount; i++) {
                        lastLineMax = (int) layout.getLineMax(0);
                        lineWidths.add((int) layout.getLineMax(i));
                    }
                }
                int offsetX;
                int startY;
                if (x > lastLineMax) {
                    // 按行宽累加，找出光标所在行及其在该行内的水平偏移
                    int line = lineCount - 1;
                    int sum = 0;
                    for (int index = 0; index < lineWidths.size(); index++) {
                        sum += lineWidths.get(index);
                        if (x > sum) {
                            continue;
                        }
                        line = index;
                        sum -= lineWidths.get(index);
                        break;
                    }
                    offsetX = x - sum;
                    startY = line * getLineHeight();
                } else {
                    offsetX = x;
                    startY = 0;
                }
                // The cursor starts half a text height below the line top and spans one full text
                // height, descent minus ascent.
                cursorTop = startY + (int) ((textPaint.descent() - textPaint.ascent()) / 2);
                cursorBottom = (int) (cursorTop + textPaint.descent() - textPaint.ascent());

                if (cursorBounds == null) {
                    cursorBounds = new Rect();
                }
                cursorBounds.set(getPaddingLeft() + offsetX, cursorTop, getPaddingLeft() + offsetX + cursorWidth, cursorBottom);

                if (getScrollX() > 500000) {
                    if (initialScrollX == 0) {
                        initialScrollX = getScrollX();
                    }
                    // Together the two offsets shift the cursor by initialScrollX + measured width
                    // - 2x - cursorWidth, which no longer depends on the current scroll once
                    // initialScrollX is recorded.
                    cursorBounds.offset(getScrollX() + getMeasuredWidth() - x * 2 - cursorWidth, 0);
                    cursorBounds.offset(initialScrollX - getScrollX(), 0);
                }

                canvas.drawRect(cursorBounds, cursorPaint);
            }
            // While not dragging, visibility flips once blinkInterval has passed and a redraw is
            // scheduled after another interval, so each draw keeps the blink going.
            if (!dragging) {
                long now = SystemClock.uptimeMillis();
                if (now - lastBlinkTime >= blinkInterval) {
                    cursorVisible = !cursorVisible;
                    postInvalidateDelayed(blinkInterval);
                    lastBlinkTime = now;
                }
            }
        }
    }

    public boolean onTouchView(MotionEvent motionEvent) {
        // Subtracting getLeft and getTop converts from parent coordinates; calling
        // super.onTouchEvent skips the override above.
        motionEvent.setLocation(motionEvent.getX() - getLeft(),
                motionEvent.getY() - getTop());
        return super.onTouchEvent(motionEvent);
    }

    public int getSentencePos() {
        return sentencePos;
    }

    @Override
    public boolean getSingleLineState() {
        return false;
    }

    public void setCandEdit(boolean show) {
        this.cursorShown = show;
    }

    public void release() {
        if ( lineWidths != null ) {
            lineWidths.clear();
        }
        lastLineMax = 0;
    }
}
