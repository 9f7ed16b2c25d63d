/*
 * A single-line search box that acts like an editor without being one. The view keeps its own
 * SpannableStringBuilder as the Editable that getText returns, draws a blinking cursor bar itself,
 * and reports cursor and text changes to a SearchEditorCursorListener. An input connection edits
 * that buffer and then calls updateText, which pushes the buffer into the TextView with setText
 * and moves the cursor through updateCursor. updateCursor turns a character index into the pixel
 * offset that onDraw hands to drawCursor. Taps go through updateCursor as well, so cursorOffset,
 * the selection in ownText and the listener callbacks stay in step.
 */
package com.baidu.input.fakeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.imebase.R;
import com.baidu.input.inputconnection.IInputOption;
import com.baidu.input.inputconnection.InputConnectionEvent;

public class FakeEditorView extends ImeTextView implements IInputOption {

    /**
     * The TextView's own paint, used to measure text widths so that cursor offsets match the drawn
     * glyphs.
     */
    protected final TextPaint textPaint;
    /**
     * Blink phase: drawCursor paints the bar only while this is true (or while dragging) and flips
     * it every blinkInterval milliseconds.
     */
    protected boolean cursorVisible;
    protected int cursorWidth;
    protected Paint cursorPaint;
    /**
     * Cached cursor rectangle. Null makes drawCursor recompute cursorTop and cursorBottom from the
     * current text metrics.
     */
    protected Rect cursorBounds;
    protected int cursorTop;
    protected int cursorBottom;
    protected long lastBlinkTime;
    protected long blinkInterval;
    /**
     * Pixel x of the cursor from the left padding, computed in updateCursor from the measured text
     * width.
     */
    protected int cursorOffset;
    /**
     * Separate from cursorVisible: false hides the cursor whatever the blink phase, until a touch
     * release or updateCursor sets it back.
     */
    protected boolean cursorShown;
    protected boolean dragging;
    /**
     * The scroll position at ACTION_DOWN; a different scrollX during ACTION_MOVE marks the touch
     * as a scroll.
     */
    protected int downScrollX;
    protected boolean scrolledDuringTouch;
    protected SearchEditorCursorListener searchListener;
    protected SpannableStringBuilder ownText;
    protected int inputType;
    protected int imeOptions;
    protected int cursorColor;
    /**
     * The scroll position captured on the first draw with scrollX above 500000; nothing resets it
     * afterwards.
     */
    protected int initialScrollX;

    public int getCursorColor() {
        return cursorColor;
    }

    public void setCursorColor(int cursorColor) {
        // Creates the paint on demand so this works before init() has run, and keeps the field in
        // sync for getCursorColor.
        if (cursorPaint == null) {
            cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cursorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        cursorPaint.setColor(cursorColor);
        this.cursorColor = cursorColor;
    }

    public FakeEditorView(Context context) {
        this(context, null);
    }

    public FakeEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = getPaint();
        cursorVisible = true;
        blinkInterval = 600;
        // Backdating the last blink by one interval makes the first drawCursor call flip the phase
        // at once and schedule the next redraw, which starts the blink loop.
        lastBlinkTime = SystemClock.uptimeMillis() - blinkInterval;
        cursorOffset = 0;
        cursorShown = true;
        downScrollX = 0;
        scrolledDuringTouch = false;
        // Reported through getInputType and getImeOptions instead of the TextView's own values;
        // FakeInputConnection.performEditorAction turns the search action into performSearch.
        inputType = InputType.TYPE_CLASS_TEXT;
        imeOptions = EditorInfo.IME_ACTION_SEARCH;
        initialScrollX = 0;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FakeEditor);
        this.cursorColor = a.getColor(R.styleable.FakeEditor_cursorColor, Color.BLACK);
        // Falls back to 2 dp, converted to pixels, when the attribute is absent.
        this.cursorWidth = a.getDimensionPixelSize(
            R.styleable.FakeEditor_cursorWidth,
            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,getResources().getDisplayMetrics()));
        a.recycle();
        init();
    }

    private void init() {
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(cursorColor);
        cursorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        ownText = new SpannableStringBuilder();
        // The filter runs on every edit of the buffer, so text from the input connection is
        // flattened to one line.
        ownText.setFilters(new InputFilter[]{new SpecialFilter()});
        // Sets the selection inside ownText; TextView reads the selection from getText(), which
        // returns ownText.
        this.setSelection(0);
        setSingleLine(getSingleLineState());
        requestFocus();
    }

    /**
     * Overridable hook that init() reads to choose single-line mode.
     */
    public boolean getSingleLineState(){
        return true;
    }

    public void setStyle(int cursorColor,int textSize,int color,int hintColor){
        setCursorColor(cursorColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        setTextColor(color);
        setHintTextColor(hintColor);
        // Dropping the cached rectangle makes the next draw recompute the vertical extent for the
        // new text size.
        cursorBounds = null;
    }

    @Override
    public Editable getText() {
        // Every read of the text, including TextView's selection queries, goes to the private
        // buffer.
        return getOwnText();
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return ArrowKeyMovementMethod.getInstance();
    }

    public void setSelection(int start, int stop) {
        Selection.setSelection(getOwnText(), start, stop);
    }

    public void setSelection(int index) {
        Selection.setSelection(getOwnText(), index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cursorShown) {
            drawCursor(canvas, cursorOffset);
        }
    }

    public void drawCursor(Canvas canvas, int offset) {
        // While a finger is down the bar is drawn even in the off phase of the blink.
        if(cursorVisible || dragging) {
            if (cursorBounds == null) {
                float textHeight = textPaint.descent() - textPaint.ascent();
                // Centers the text height vertically. For example, a 100 px view with ascent -30
                // and descent 8 gives a 38 px bar from y 31 to 69.
                cursorTop = (int) (getHeight() - textHeight) >> 1;
                cursorBottom = (int) (cursorTop + textPaint.descent() - textPaint.ascent());
                cursorBounds = new Rect(getPaddingLeft() + offset, cursorTop, getPaddingLeft() + offset + cursorWidth, cursorBottom);
            } else {
                cursorBounds.set(getPaddingLeft() + offset, cursorTop, getPaddingLeft() + offset + cursorWidth, cursorBottom);
            }

            // Shift the cursor when the view is scrolled very far
            if (getScrollX() > 500000){
                // The two offsets below add up to initialScrollX + measuredWidth - 2*offset -
                // cursorWidth, so the bar's left edge lands at paddingLeft + initialScrollX +
                // measuredWidth - offset - cursorWidth, counted back from the right edge of the
                // first far-scrolled position.
                if (initialScrollX == 0){
                    initialScrollX = getScrollX();
                }
                cursorBounds.offset(getScrollX() + getMeasuredWidth() - (offset * 2) - cursorWidth, 0);
                cursorBounds.offset(initialScrollX - getScrollX(),0);
            }

            canvas.drawRect(cursorBounds,cursorPaint);
        }
        // Blinking pauses while dragging. Otherwise the phase flips once per interval and
        // postInvalidateDelayed schedules the redraw that continues the loop, so the timer only
        // advances when onDraw runs.
        if (!dragging) {
            long blink = SystemClock.uptimeMillis();
            if (blink - lastBlinkTime >= blinkInterval) {
                cursorVisible = !cursorVisible;
                postInvalidateDelayed(blinkInterval);
                lastBlinkTime = blink;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Forces the cursor on and records scrollX so that a scroll can be told apart from
                // a tap.
                dragging = true;
                cursorVisible = true;
                downScrollX = getScrollX();
                scrolledDuringTouch = false;
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // A hidden cursor is shown again on release, and an InputConnectionEvent with
                // argument 1 is posted on the InnerEventBus.
                if (!cursorShown) {
                    cursorShown = true;
                    InnerEventBus.getInstance().post(new InputConnectionEvent(1));
                }
                // Only a tap without scrolling moves the cursor. The touch point becomes a
                // character index, and the old selection start is passed as the global offset with
                // silent set, so the listener gets onCursorUpdated.
                if (!scrolledDuringTouch) {
                    int off = getOffsetForPosition(event.getX(), event.getY());
                    updateCursor(getSelectionStart(), off, true);
                    cursorVisible = true;
                }
                scrolledDuringTouch = false;
                if (searchListener != null)
                    searchListener.onTouchReleased();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downScrollX != getScrollX())
                    scrolledDuringTouch = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            default:
                dragging = false;
                break;
        }
        // Redraws on every event so the forced-visible cursor appears at once; TextView still
        // handles the event afterwards.
        invalidate();
        return super.onTouchEvent(event);
    }

    public SpannableStringBuilder getOwnText() {
        // Creates the buffer on first use if it is still null, with the same line-break filter
        // that init() installs.
        if (ownText == null) {
            ownText = new SpannableStringBuilder();
            setSelection(0);
            ownText.setFilters(new InputFilter[]{new SpecialFilter()});
        }
        return ownText;
    }

    public boolean updateText(int globalOffset, boolean silent) {
        if (ownText == null) {
            return false;
        }
        // setText hands the buffer to TextView for display; the cursor index is then read back
        // from the buffer's selection.
        setText(getOwnText());
        final int relOffset = getSelectionStart();
        updateCursor(globalOffset, relOffset, silent);
        return true;
    }

    public void updateCursor(int globalOffset, int relOffset, boolean silent) {
        cursorShown = true;
        // The cursor x is the width of the first relOffset characters. When a rectangle exists,
        // half its width is taken off so the bar centers on the character boundary: 30 px of text
        // and a 4 px bar give 28.
        cursorOffset = (int) textPaint.measureText((CharSequence) getText(), 0, relOffset);
        if (cursorOffset > 0 && cursorBounds != null) {
            cursorOffset -= cursorBounds.width() >> 1;
        }
        setSelection(relOffset);
        // Scrolls horizontally so the cursor index is visible; getCursorOffset subtracts this
        // scroll again.
        bringPointIntoView(relOffset);
        cursorVisible = true;
        invalidate();
        // With a listener set, exactly one callback fires per call: onTextCursorMoved with the
        // text before the cursor when not silent, or onCursorUpdated when silent.
        if (searchListener != null) {
            if (!silent) {
                searchListener.onTextCursorMoved(relOffset, getText().subSequence(0, relOffset));
            }
            // The range of the first UnderlineSpan in the buffer, or -1 for both ends when there
            // is none, goes out as the last two arguments.
            int tmpStart = -1, tmpEnd = -1;
            SpannableStringBuilder builder = (SpannableStringBuilder) getText();
            UnderlineSpan[] spans = builder.getSpans(0, builder.length(), UnderlineSpan.class);
            if (spans != null && spans.length > 0) {
                UnderlineSpan span = spans[0];
                tmpStart = builder.getSpanStart(span);
                tmpEnd = builder.getSpanEnd(span);
            }
            if (silent) {
                searchListener.onCursorUpdated(globalOffset, globalOffset, relOffset, relOffset, tmpStart, tmpEnd);
            }
        }
    }

    @Override
    public int getImeOptions() {
        return imeOptions;
    }

    @Override
    public int getInputType() {
        return inputType;
    }


    /**
     * Input filter on ownText; returning null accepts the source unchanged.
     */
    class SpecialFilter implements InputFilter {

        private SpecialFilter() {}

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The scan looks only for a line break. Once one is found, every line break and tab in
            // the range becomes a space, so "a\tb\nc" becomes "a b c", while "a\tb" stays as it
            // is.
            for (int i = start; i < end; i++) {
                if (source.charAt(i) == '\n') {  // replace line breaks and tabs with spaces
                    char[] v = new char[end - start];
                    TextUtils.getChars(source, start, end, v, 0);
                    String s = new String(v).replaceAll("[\n\t]", " ");
                    // The replacement has the same length, so the source spans are copied onto it
                    // at the same positions.
                    if (source instanceof Spanned) {
                        SpannableString sp = new SpannableString(s);
                        TextUtils.copySpansFrom((Spanned) source, start, end, null, sp, 0);
                        return sp;
                    }
                    else
                        return s;
                }
            }
            return null;
        }

    }

    public void performSearch() {
        if (searchListener != null) {
            // Hands the live buffer itself to the listener.
            searchListener.onSearch(getOwnText());
        }
    }

    public void hideCursor() {
        // Stays hidden until showCursor, a touch release or the next updateCursor.
        cursorShown = false;
    }

    public void showCursor() {
        cursorShown = true;
    }

    public void setSearchEditorCursorListener(SearchEditorCursorListener listener) {
        // A null listener is ignored, so this method cannot clear a listener once one is set.
        if (listener != null)
            searchListener = listener;
    }

    public void setCursorWidth(int width){
        // The argument is taken in dp and stored in pixels.
        cursorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width ,getResources().getDisplayMetrics());
    }

    public int getCursorOffset(){
        // Cursor x relative to the visible area, after the horizontal scroll set by
        // bringPointIntoView.
        return cursorOffset - getScrollX();
    }

    public interface SearchEditorCursorListener {

        void onSearch(CharSequence s);

        void onCursorUpdated(int world, int candidate, int offset, int fixedOffset, int start, int end);

        void onTextCursorMoved(int offset, CharSequence s);

        void onTouchReleased();
    }

    @Override
    public void setInputType(int inputType) {
        // Only stored for getInputType; the TextView's own input type is left unchanged.
        this.inputType = inputType;
    }

    @Override
    public void setImeOptions(int imeOptions) {
        this.imeOptions = imeOptions;
    }
}
