/*
 * A multi-line SearchEditor that draws its own cursor on wrapped lines. drawCursor receives an x
 * measured as if all text sat on one line. It collects each layout line's width, and when x passes
 * the first line's width it walks the running widths to find the line holding x and the offset
 * inside it. Line bounds are fetched only when that line changes, and cursor blinking is driven by
 * timed redraws.
 */
package com.baidu.input.gamekeyboard.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Layout;
import android.util.AttributeSet;

import com.baidu.input.ime.searchservice.editor.SearchEditor;

import java.util.ArrayList;

/**
 * @desc: 游戏词库的多行输入框，基于搜索中的EDITOR
 */
public class GameCorpusEditor extends SearchEditor {
    private int maxLineWidth = 0;//首行宽度

    private Rect cursorRect = new Rect();
    /**
     * -1 matches no real line, so the first draw always fetches line bounds.
     */
    private int cursorLine = -1;

    private ArrayList<Integer> lineWidths = new ArrayList<>();

    public GameCorpusEditor(Context context) {
        super(context);
    }

    public GameCorpusEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean getSingleLineState() {
        return false;
    }

    @Override
    public void drawCursor(Canvas canvas, int x) {
        if (this.cursorShown) {
            if (this.cursorVisible || this.dragging) {
                int lineCount = getLineCount();

                Layout layout = this.getLayout();
                if (layout != null) {
                    lineWidths.clear();
                    for (int i = 0; i < lineCount; i++) {
                        maxLineWidth = (int) layout.getLineMax(0);
                        lineWidths.add((int) layout.getLineMax(i));
                    }
                }

                int endLine = 0;
                int startX = 0;
                int cursorX = x;
                if (x > maxLineWidth) {// 如果光标的x大于首行宽度，需要重新设置光标位置
                    // 找不到所在行时落在最后一行
                    endLine = lineCount - 1;
                    for (int i = 0; i < lineWidths.size(); i++) {
                        startX += lineWidths.get(i);
                        if (x > startX) {
                            continue;
                        }
                        endLine = i;
                        startX -= lineWidths.get(i);
                        break;
                    }
                    cursorX = x - startX;
                }

                // getLineBounds is called only when the cursor moves to another line. Otherwise
                // the cached cursorRect is reused.
                if(cursorLine != endLine) {
                    getLineBounds(endLine, cursorRect);
                    cursorLine = endLine;
                }

                cursorBottom = this.cursorRect.bottom;
                cursorTop = this.cursorRect.top;

                if (cursorBounds == null) {
                    cursorBounds = new Rect(getPaddingLeft() + cursorX, cursorTop, getPaddingLeft() + cursorX + cursorWidth, cursorBottom);
                } else {
                    cursorBounds.set(getPaddingLeft() + cursorX, cursorTop, getPaddingLeft() + cursorX + cursorWidth, cursorBottom);
                }

                // initialScrollX is captured on the first large scroll. The two offsets together
                // shift the cursor by initialScrollX + measured width - 2x - cursorWidth, because
                // the current scroll cancels out.
                if (this.getScrollX() > 500000) {
                    if (initialScrollX == 0) {
                        initialScrollX = getScrollX();
                    }
                    cursorBounds.offset(getScrollX() + getMeasuredWidth() - x * 2 - cursorWidth, 0);
                    cursorBounds.offset(initialScrollX - getScrollX(), 0);
                }

                canvas.drawRect(cursorBounds, cursorPaint);
            }

            // While dragging, the cursor is drawn on every pass and the blink timer is left alone.
            // Otherwise visibility flips once per blinkInterval and another redraw is scheduled.
            if (!dragging) {
                long t = SystemClock.uptimeMillis();
                if (t - lastBlinkTime >= blinkInterval) {
                    cursorVisible = !cursorVisible;
                    postInvalidateDelayed(blinkInterval);
                    lastBlinkTime = t;
                }
            }
        }
    }

    @Override
    public void setImeOptions(int iconOptions) {
        // Only the field is set; the superclass setter is not called.
        this.imeOptions = iconOptions;
    }

    /**
     * cursorLine is not reset, so the cached line bounds stay valid for the next draw.
     */
    public void release() {
        if (lineWidths != null) {
            lineWidths.clear();
        }
        maxLineWidth = 0;
    }
}
