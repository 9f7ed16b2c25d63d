/*
 * Draws and drives the handwriting compose panel: either an entrance button alone, or a bordered
 * box with the composed text, a blinking cursor and a confirm button. The composed text is held as
 * three strings, textBefore, composingText and textAfter. Their concatenation mirrors the
 * composing text in the editor, and key, touch and selection callbacks rewrite the pieces and push
 * them back through the InputConnection. Each change calls invalidate(), which reruns
 * updateLayout() to fit the text into at most three lines and posts a redraw; draw() then paints
 * from the cached rectangles and line tables. Global.featureFlags[55] decides whether the panel
 * takes any space and [56] whether compose mode is on. invalidate() does nothing until
 * setDrawHolder has set sizes, colours and the holder.
 */
package com.baidu.input.ime.handwriting;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.inputmethod.InputConnection;

import com.baidu.NinePatchHelper;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

/**
 * 手写组词、组句绘制器
 */
public class HandWritingComposeDrawer implements IHandWritingComposeDrawer {
    
    /**
     * 候选词放大系数，第一个元素为最大，最后一个为正常大小
     */
    private static final float[] SCALE_FACTORS = { 1.5f, 1.2f, 1.0f };
    
    /**
     * 绘制临时变量，所有涉及Rect的对象都定义出来，避免反复alloc
     */
    private Rect bounds = new Rect();
    /**
     * Copy of bounds inset by one pixel on each side, so the stroked border is drawn inside the
     * filled background.
     */
    private Rect innerBounds = new Rect();
    /**
     * Initialised from the entrance rect in setDrawHolder; draw() only moves it, and hitTest and
     * updateHoverState read it for touches.
     */
    private Rect entranceRect = new Rect();
    /**
     * Sized once in setDrawHolder to confirmWidth x confirmHeight; draw() pins it to the right
     * edge, vertically centred.
     */
    private Rect confirmRect = new Rect();
    
    /**
     * Size comes from updateLayout (available text width by text height of all lines); draw() only
     * repositions it.
     */
    private Rect candidateRect = new Rect();
    /**
     * Same as candidateRect but reaching Global.byteI higher, so taps slightly above the text
     * still count as hits.
     */
    private Rect candidateTouchRect = new Rect();
    /**
     * Rectangle of the text cursor, candidateMinWidth wide and one font height tall;
     * drawCandidates places it and its span limits the delayed redraw.
     */
    private Rect cursorRect = new Rect();
    
    /**
     * Paints are created once and reconfigured in the constructor and setDrawHolder, so drawing
     * allocates no paints.
     */
    private Paint fillPaint = new ImeBasePaint();
    private Paint strokePaint = new ImeBasePaint();
    private Paint maskPaint = new ImeBasePaint();
    private Paint entrancePaint = new ImeBasePaint();
    private Paint confirmPaint = new ImeBasePaint();
    private Paint candidatePaint = new ImeBasePaint();
    private Paint cursorPaint = new ImeBasePaint();
    private Paint normalPaint = new ImeBasePaint();
    private Paint pressedPaint = new ImeBasePaint();
    
    /**
     * Entrance size and position, copied from the entrance rect in setDrawHolder; left and top
     * also act as margins in updateLayout.
     */
    private int entranceWidth;
    private int entranceHeight;
    private int entranceLeft;
    private int entranceTop;
    
    private int confirmWidth;
    private int confirmHeight;
    
    /**
     * Gap kept around the confirm button, both to the right edge and to the text area.
     */
    private int confirmOffset;
    
    /**
     * Pressed flags are set by updateHoverState and only change which background or state the
     * buttons are drawn with.
     */
    private boolean confirmPressed = false;
    private boolean entrancePressed = false;
    
    /**
     * Blink phase of the cursor, toggled in drawCandidates and forced visible by invalidate()
     * whenever compose mode is on.
     */
    private boolean cursorBlinkOff = false;
    
    /**
     * Style used to draw the background; left null when a skin is active or a plain pressed colour
     * exists, in which case a filled and stroked rectangle is drawn.
     */
    StyleParam skinStyle;
    /**
     * Touch-down position, compared on ACTION_UP to tell a tap from a slide.
     */
    private int startX = -1;
    private int startY = -1;
    private long lastBlinkTime = System.currentTimeMillis();
    
    /**
     * Receiver of attach, detach and redraw requests; null while the panel is dismissed.
     */
    private DrawHolder drawHolder;
    private InputEventHandler eventHandler;
    
    /**
     * Panel size from the latest updateLayout, compared there to detect size changes and reported
     * by getSize.
     */
    private int layoutWidth;
    private int layoutHeight;
    
    /**
     * 组合文本在输入框中的起点
     */
    private int offset = -1;
    // 等待系统光标回调时需要设置的光标位置
    private int pendingCursor = -1;
    
    /**
     * Hit rectangles of up to three visible lines, filled in drawCandidates and read by
     * selectCandidateAt.
     */
    private Rect[] lineRects;
    /**
     * Visible text of each line, possibly with a leading or trailing ".." when the text is cut
     * off.
     */
    private String[] lineTexts;
    /**
     * Character positions in the composed text where lines start; line i spans lineOffsets[i] to
     * lineOffsets[i + 1], so three lines need four entries.
     */
    private int[] lineOffsets;
    // 基本字体大小
    private float textSize;
    /**
     * Width of the cursor rectangle; the cursor line is drawn at its centre and the text after the
     * cursor starts at its right edge.
     */
    private int candidateMinWidth;
    
    /**
     * 当前使用的字体放大系数索引值
     */
    private int scaleIndex;
    /**
     * Only lines firstLine to lineCount - 1 are shown; a backward layout fills slots from index 2
     * down, so firstLine can be above 0.
     */
    private int firstLine;       //第一行
    private int lineCount = 1;   //行数

    /**
     * 组词状态的相关变量
     */
    private int composeStart = 0;
    /**
     * Window of the composed text currently shown, as character indices; updateLayout clamps and
     * recomputes it so the cursor stays in view.
     */
    private int composeEnd = 0;
    /**
     * Text before the cursor; the cursor position in the composed text is always
     * textBefore.length() + composingText.length().
     */
    private String textBefore = "";
    private String textAfter = "";
    /**
     * Pending text (state 1) or selected text (state 2) that sits between textBefore and
     * textAfter.
     */
    private String composingText = "";
    /**
     * 0 means no middle text, 1 means composingText holds pending input from showComposing, 2
     * means it holds a range chosen through setSelectionRange.
     */
    private int composeState = 0;
    
    /**
     * Nine-patch images for the confirm button; setDrawHolder later gives them tinted paints.
     */
    private NinePatch normalBackground;
    private NinePatch pressedBackground;
    
    /**
     * Sets up empty compose state and default white paints, and clears both flags so nothing shows
     * until setDrawHolder runs.
     */
    public HandWritingComposeDrawer(InputEventHandler handler) {
        eventHandler = handler;
        
        // Three slots because updateLayout never lays out more than three lines.
        lineRects = new Rect[3];
        for (int i = 0; i < 3; ++i) {
            lineRects[i] = new Rect();
        }
        
        lineTexts = new String[3];
        lineOffsets = new int[4];
        scaleIndex = 0;
        lineCount = 1;
        
        composeStart = 0;
        composeEnd = 0;
        textBefore = "";
        textAfter = "";
        composingText = "";
        composeState = 0;
        
        // Start hidden and outside compose mode; setDrawHolder and setComposition turn these on.
        Global.featureFlags[55] = false;
        Global.featureFlags[56] = false;

        entrancePaint.setAntiAlias(true);
        entrancePaint.setTextAlign(Paint.Align.CENTER);
        entrancePaint.setColor(0xFFFFFFFF);
        
        confirmPaint.setAntiAlias(true);
        confirmPaint.setTextAlign(Paint.Align.CENTER);
        confirmPaint.setColor(0xFFFFFFFF);
        
        candidatePaint.setAntiAlias(true);
        candidatePaint.setTextAlign(Paint.Align.LEFT);
        candidatePaint.setColor(0xFFFFFFFF);
        
        cursorPaint.setColor(0xFFFFFFFF);
        cursorPaint.setAntiAlias(false);
        
        maskPaint.setColor(0x7f000000);
        maskPaint.setStyle(Paint.Style.FILL);
        
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
        
        // Both images are decoded once here from the service resources and reused for every draw.
        normalBackground = NinePatchHelper.createNinePatchFromChunk(BitmapFactory.decodeResource(eventHandler.imeService.getResources(), R.drawable.btn_normal), true);
        pressedBackground = NinePatchHelper.createNinePatchFromChunk(BitmapFactory.decodeResource(eventHandler.imeService.getResources(), R.drawable.btn_pressed), true);
    }

    /**
     * 需要标记重绘的地方调用本方法
     */
    protected void invalidate() {
        // Without a holder there is nothing to lay out or redraw, so the call is ignored.
        if (drawHolder != null) {
            // Layout runs on every invalidate, so any change to the text also refreshes line
            // breaks and the panel size.
            if (updateLayout()) {
                // 尺寸变化要重新布局
                drawHolder.onAttached(this);
            }
            
            // Resetting the blink keeps the cursor visible right after an edit, instead of
            // possibly hiding it mid-blink.
            if (Global.featureFlags[56]) {
                cursorBlinkOff = false;
                lastBlinkTime = System.currentTimeMillis();
            }
            // 需要重绘
            drawHolder.getView().postInvalidate();
        }
    }

    /**
     * 处理KeyDown事件
     *
     * @param keyCode 按键值
     * @return true 如果消耗掉了该按键事件，否则false
     */
    @Override
    public boolean handleKeyDown(int keyCode) {
        // Returns true only for the four arrow keys; the other listed codes end composition but
        // still let the key through.
        boolean handled = false;
        switch (keyCode) {
            case 1:
            case 7:
            case 8:
            case 15:
            case 16:
            case 31:
            case 72:
            case 73:
            case 107:
                // These keys commit the composed text and leave compose mode.
                updateDraw();
                break;
            case 49: // 上
            case 50: // 下
            case 51: // 左
            case 52: // 右
                // Input state is reset before moving, and moveCursorByKey then always reports the
                // key as consumed.
                notifyInputUpdate();
                handled = moveCursorByKey(keyCode);
                break;
            default:
                break;
        }

        return handled;
    }

    /**
     * 通过方向键移动光标
     *
     * @param keyCode 按键值
     * @return 是否消耗掉了事件
     */
    private boolean moveCursorByKey(int keyCode) {
        // Pending text is merged into textBefore first, so the cursor sits at the end of what was
        // typed before it moves.
        show();
        // Cursor position within the composed text; the field of the same name, the editor start
        // of the composed text, is used later through this.offset.
        int offset = textBefore.length();
        String text = getComposingText();
        // Sized to the whole text and reused for the widths of a single line, which is never
        // longer.
        float[] textWidths = new float[text.length()];
        candidatePaint.getTextWidths(text, textWidths);
        float candidateWidth = 0;
        int newOffset;
        switch (keyCode) {
            case 51:
                // Left and right step one character and stop at either end of the text.
                if (offset > 0) {
                    newOffset = offset - 1;
                    break;
                }
                newOffset = offset;
                break;
            case 52:
                if (offset < text.length()) {
                    newOffset = offset + 1;
                    break;
                }
                newOffset = offset;
                break;
            case 49:
                newOffset = offset;
                // Finds the visible line that holds the cursor, then maps its horizontal position
                // onto the line above.
                for (int line = firstLine; line < lineCount; ++line) {
                    // A line holds the cursor when lineOffsets[line] < offset <= lineOffsets[line
                    // + 1]; the first visible line also takes offset equal to its start. With
                    // lines [0,3) and [3,6), cursor 3 belongs to the end of the first line.
                    if (!(lineOffsets[line] < offset
                            || (lineOffsets[line] == offset && line == firstLine))
                            || !(offset <= lineOffsets[line + 1])) {
                        continue;
                    }
                    // A leading ".." means hidden text above, so moving up jumps to the very start
                    // of the text.
                    if (lineTexts[line].startsWith("..")) { // 第一行字符串
                        newOffset = 0;
                        break;
                    }

                    // The top visible line has no line above it, so the cursor stays put.
                    if (line == firstLine) {
                        break;
                    }

                    // Pixel distance of the cursor from the start of its own line, the target x
                    // for the line above.
                    float textWidth = candidatePaint.measureText(lineTexts[line]
                            .substring(0, offset - lineOffsets[line]));
                    candidatePaint.getTextWidths(lineTexts[line - 1], textWidths);

                    // Walk bounds for the line above. The ".." prefix is counted back so that
                    // newOffset - lineOffset indexes the displayed string, dots included.
                    int lineOffset = lineOffsets[line - 1];
                    int nextOffset = lineOffsets[line];

                    if (lineTexts[line - 1].startsWith("..")) {
                        lineOffset -= "..".length();
                    }

                    if (lineTexts[line - 1].endsWith("..")) {
                        nextOffset += "..".length();
                    }

                    // Adds character widths until the running width passes the target x. With
                    // widths of 20 and target 35, the sum reaches 40 at the second character; 20 >
                    // (40 - 35) * 2, so the cursor moves past it, to the nearer edge.
                    for (newOffset = lineOffset; newOffset < nextOffset; ++newOffset) {
                        candidateWidth += textWidths[newOffset - lineOffset];
                        if (candidateWidth > textWidth) {
                            if (textWidths[newOffset - lineOffset] > (candidateWidth - textWidth) * 2) {
                                ++newOffset;
                            }
                            break;
                        }
                    }
                }

                break;
            case 50:
                newOffset = offset;
                // Mirror of the up case: maps the cursor x onto the line below.
                for (int line = firstLine; line < lineCount; ++line) {
                    if (!(lineOffsets[line] < offset
                            || (lineOffsets[line] == offset && line == firstLine))
                            || !(offset <= lineOffsets[line + 1])) {
                        continue;
                    }
                    // A trailing ".." means hidden text below, so moving down jumps to the end of
                    // the text.
                    if (lineTexts[line].endsWith("..")) { // 最后一行字符串
                        newOffset = text.length();
                        break;
                    }

                    // The bottom visible line has nothing below, so the cursor stays put.
                    if (line == lineCount - 1) {
                        break;
                    }

                    // The local offset is shifted by the two dots so the substring below measures
                    // the cursor x within the displayed string, dots included.
                    if (lineTexts[line].startsWith("..")) {
                        offset += "..".length();
                    }

                    float textWidth = candidatePaint.measureText(lineTexts[line]
                            .substring(0, offset - lineOffsets[line]));
                    candidatePaint.getTextWidths(lineTexts[line + 1], textWidths);

                    int lineOffset = lineOffsets[line + 1];
                    int nextOffset = lineOffsets[line + 2];

                    if (lineTexts[line + 1].startsWith("..")) {
                        lineOffset -= "..".length();
                    }

                    if (lineTexts[line + 1].endsWith("..")) {
                        nextOffset += "..".length();
                    }

                    for (newOffset = lineOffset; newOffset < nextOffset; ++newOffset) {
                        candidateWidth += textWidths[newOffset - lineOffset];
                        if (candidateWidth > textWidth) {
                            if (textWidths[newOffset - lineOffset] > (candidateWidth - textWidth) * 2) {
                                ++newOffset;
                            }
                            break;
                        }
                    }
                }
                break;
            default:
                newOffset = offset;
                break;
        }
        // Only a real move splits the text anew and moves the editor cursor. pendingCursor is
        // cleared so onUpdateSelection takes the new selection as is.
        if (newOffset != offset) {
            textBefore = text.substring(0, newOffset);
            textAfter = text.substring(newOffset);
            pendingCursor = -1;
            Global.imeService.getCurrentInputConnection().setSelection(this.offset + newOffset, newOffset
                    + this.offset);
            invalidate();
        }

        // Arrow keys are always consumed while this runs, even when the cursor could not move.
        return true;
    }

    /**
     * 处理KeyUp事件
     *
     * @param keyCode 按键值
     * @return true 如果消耗掉了该按键事件，否则false
     */
    @Override
    public boolean handleKeyUp(int keyCode) {
        // Defaults to consumed; the default branch and one special case hand the key back.
        boolean handled = true;
        switch (keyCode) {
            case 36:
                notifyInputUpdate();
                // Removes the selection or one character before the cursor, and ends composition
                // if nothing is left.
                deleteBackward();
                break;
            // While candidates show, and the keyboard type is 2 or candidate key navigation is on,
            // the key is left to candidate handling; otherwise it commits.
            case 38:
                // 特殊处理
                if (eventHandler.getCandState().isShowingCandidates()
                        && (Global.keyboardType == 2
                                || ImePref.candidateKeyNavigation)) {
                    handled = false;
                } else {
                    updateDraw();
                }
                break;
            case 39:
                updateDraw();
                break;
            case 40:
                // Clears all composed text and ends composition.
                resetComposition();
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * 根据触摸事件更新绘制样式
     * @param me 触摸事件参数
     */
    private void updateHoverState(MotionEvent me) {
        // Coordinates are truncated to ints to match the Rect hit tests.
        int x = (int)me.getX();
        int y = (int)me.getY();
        int action = me.getAction();

        boolean press = false;
        // A button is pressed while a pointer is over it and the action is anything but ACTION_UP,
        // so lifting always releases it.
        if (confirmRect.contains(x, y) && action != MotionEvent.ACTION_UP) {
            press = true;
        }

        // Redraws only the button's own rectangle, and only when its pressed state changes.
        if (confirmPressed != press) {
            confirmPressed = press;
            drawHolder.getView().postInvalidate(
                    confirmRect.left , confirmRect.top ,
                    confirmRect.right , confirmRect.bottom);
        }

        press = false;
        if (entranceRect.contains(x, y) && action != MotionEvent.ACTION_UP) {
            press = true;
        }

        if (entrancePressed != press) {
            entrancePressed = press;
            drawHolder.getView().postInvalidate(
                    entranceRect.left , entranceRect.top ,
                    entranceRect.right , entranceRect.bottom);
        }
    }
    
    /**
     * 处理Touch事件
     *
     * @param me 触摸事件
     */
    public final void onTouch(MotionEvent me) {
        // 根据按下事件更新绘制状态
        updateHoverState(me);

        // Hover state is updated for every action before the tap logic, so pressed feedback also
        // tracks moves.
        int x = (int) me.getX();
        int y = (int) me.getY();

        // 避免滑动后触发弹起事件
        switch (me.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startX = x;
            startY = y;
            break;
        case MotionEvent.ACTION_UP:
            // A lift that has moved Global.byteI or more from the down point on either axis is a
            // slide, not a tap.
            if (Math.abs(x - startX) >= Global.byteI || Math.abs(y - startY) >= Global.byteI) {
                // 如果弹起时候有明显滑动，不响应弹起
                break;
            }

            handleTap(x, y);
            break;
        default:
            break;
        }
    }
    
    /**
     * tap事件主入口，确定点击位置
     *
     * @param x X坐标
     * @param y Y坐标
     */
    private void handleTap(int x, int y) {
        // Hit codes come from hitTest: 1 entrance, 2 confirm button, 3 text area, 0 nothing.
        int hitType = hitTest(x, y);
        switch (hitType) {
            // The confirm button commits the composed text; the count is recorded with
            // Global.option.
            case 2:
                updateDraw();
                Global.option.addCount((short) 168);
                break;
            // With Global.stringW present, the input bar is cleared and its whole string becomes
            // the composed text with the cursor at its end; otherwise the panel is dismissed.
            case 1:
                if (!(Global.stringW == null)) {
                    eventHandler.getInputBarState().reset();
                    eventHandler.clearInputBar();
                    setComposition(Global.stringW, 0, Global.stringW.length());
                    Global.option.addCount((short) 166);
                } else {
                    dismiss();
                }
                break;
            // Taps on the text move the cursor to the nearest character boundary.
            case 3:
                // 选择候选词
                selectCandidateAt(x, y);
                break;
            default:
                break;
        }
    }
    
    /**
     * 系统光标改变事件
     *
     * @param oldSelStart 旧的游标起始位置
     * @param oldSelEnd 旧的游标结束位置
     * @param newSelStart 新的游标起始位置
     * @param newSelEnd 新的游标结束位置
     * @param candidatesStart 组合文本的起始
     * @param candidatesEnd 组合文本的结束
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
            int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        // 如果目前输入框内有组合文本
        if (candidatesStart != candidatesEnd) {
            // Remembers where the composed text starts in the editor, so later setSelection calls
            // can turn local positions into editor positions.
            offset = candidatesStart;
            int cursor = newSelStart - offset;
            // 非组句状态
            if (!Global.featureFlags[56]) {
                if (Global.stringW != null && cursor != Global.stringW.length()) {
                    notifyInputUpdate();
                }
                return;
            }

            // The connection is fetched before the null check below, which guards only the last
            // branch.
            InputConnection ic = Global.imeService.getCurrentInputConnection();
            // After updateComposingText the editor places the cursor after the whole composing
            // text; the stored local position is applied once and then cleared.
            if (pendingCursor >= 0) {
                // 上次请求的光标位置，这里响应下
                ic.setSelection(offset + pendingCursor, offset + pendingCursor);
                pendingCursor = -1;
            } else {
                // A cursor inside the composed text splits it there; a range is never made, since
                // start and end are both the cursor.
                if (cursor >= 0 && cursor <= getComposingText().length()) {
                    setSelectionRange(cursor, cursor);
                } else {
                    // A cursor outside the composed text ends composition, then the editor cursor
                    // is set back to the position it reported.
                    updateDraw();
                    if (ic != null) {
                        // 光标位置不在组合文本内，自己调整下
                        ic.setSelection(offset + cursor, cursor + offset);
                    }
                }
            }
        }
    }
    
    /**
     * 获得当前组合串
     *
     * @return 当前组合串！不会为null
     */
    public String getComposingText() {
        // Concatenation never yields null, since all three parts are reset to empty strings and
        // never set to null here.
        return textBefore + composingText + textAfter;
    }

    /**
     * 设置绘制处理对象
     *
     * @param holder 绘制处理器
     */
    @Override
    public void setDrawHolder(DrawHolder holder) {
        // Without the entrance view the entrance rect is unknown, so no setup is done and the old
        // holder stays.
        if ((eventHandler == null) || (eventHandler.imeService == null)
                || (eventHandler.imeService.softKeyboardView == null) ||
                (eventHandler.imeService.softKeyboardView.hwEntrance == null)) {

            return;
        }
        
        // Styles are looked up through Global.inputParam, so nothing can be sized without it.
        if (Global.inputParam == null) {
            return;
        }

        // base size在不同分辨率下不同的倍数加大
        textSize = 24 * Global.density;

        // A theme counts as a skin when its type is above 1 and it carries flag 256; skin colours
        // then replace the style colours.
        boolean bHasSkin = (KeymapLoader.themeType > 1 && KeymapLoader.themeLoader.hasFlag(256));

        int normalColor = 0;
        int pressedColor = 0;
        int strokeColor = 0;

        // textSize defaults to 24 times density, but a style found for the secondary entry
        // overrides it; with no style all three colours stay 0.
        StyleParam style = KeymapLoader.rootCss.getStyle(Global.inputParam.secondary);
        if (style != null) {
            textSize = style.textSize;
            // With a skin the input font, background and border colours come from the theme
            // loader, converted for night mode when it is on.
            if (bHasSkin) {
                normalColor = KeymapLoader.themeLoader.inputFontColor;
                pressedColor = KeymapLoader.themeLoader.inputBackColor;
                strokeColor = KeymapLoader.themeLoader.inputBordColor;

                if (ImePref.nightMode) {
                    normalColor = GraphicsLibrary.changeToNightMode(normalColor);
                    pressedColor = GraphicsLibrary.changeToNightMode(pressedColor);
                    strokeColor = GraphicsLibrary.changeToNightMode(strokeColor);
                }
            } else {
                // Without a skin, text colour comes from the secondary style and fill and border
                // from the primary style.
                normalColor = style.normalColor;
                skinStyle = KeymapLoader.rootCss.getStyle(Global.inputParam.primary);
                if (skinStyle != null) {
                    pressedColor = skinStyle.normalColor;
                    strokeColor = skinStyle.strokeColor;

                    // A non-zero background colour means a plain filled rectangle is drawn, so the
                    // style object is dropped and draw() takes the rectangle branch.
                    if (pressedColor != 0) {
                        // 有背景色时用纯色绘制背景
                        skinStyle = null;
                    }
                }
            }
        }

        // Text and cursor share one colour; fill and stroke colour the background box.
        candidatePaint.setColor(normalColor);
        cursorPaint.setColor(normalColor);
        strokePaint.setColor(strokeColor);
        fillPaint.setColor(pressedColor);

        // 候选词最短宽度
        candidateMinWidth = (int)(0 * Global.screenScale);
        
        // A missing entrance rect becomes an empty one, giving the entrance zero size in
        // updateLayout.
        Rect rect = eventHandler.imeService.softKeyboardView.hwEntrance.getEntranceRect();
        if (rect == null) {
            entranceRect.set(0, 0, 0, 0);
        } else {
            entranceRect.set(rect);
        }
        
        entranceWidth = entranceRect.width();
        entranceHeight = entranceRect.height();
        entranceLeft = entranceRect.left;
        entranceTop = entranceRect.top;
        
        // Confirm button size and margin scale with Global.screenScale.
        confirmWidth = (int)(41.8 * Global.screenScale);
        confirmHeight = (int)(30.2 * Global.screenScale);
        confirmOffset = (int)(6 * Global.screenScale);
        
                cursorPaint.setStrokeWidth((int)(2 * Global.screenScale));
        
                entrancePaint.setTextSize(16 * Global.screenScale);
                confirmPaint.setTextSize(16 * Global.screenScale);
                
                // With an input skin active the confirm label uses the computed pressed colour,
                // adjusted for night mode; otherwise it uses the text colour.
                if (SkinStatus.isInputSkinActive() == true) {
                    confirmPaint.setColor(ThemeColors.computePressedColor());
                    if (ImePref.nightMode) {
                        confirmPaint.setColor(GraphicsLibrary.changeToNightMode(
                                ThemeColors.computePressedColor()));
                    }
                } else {
                    confirmPaint.setColor(normalColor);
                }
        
                // Both backgrounds use the text colour: alpha 76 of 255 for pressed and 128 of 255
                // for normal. When pressed both layers are drawn, so the button looks darker.
                pressedPaint.setColor(normalColor);
                pressedPaint.setAlpha(76);
                pressedBackground.setPaint(pressedPaint);
                
                normalPaint.setColor(normalColor);
                normalPaint.setAlpha(128);
                normalBackground.setPaint(normalPaint);
        
        // The size is fixed here at the origin; draw() only moves it.
        confirmRect.set(0, 0, confirmWidth, confirmHeight);
        confirmPressed = false;
        entrancePressed = false;

        // Marks the panel visible before invalidate(), so updateLayout gives it a size.
        Global.featureFlags[55] = true;
        // The previous holder, if any, is detached before being replaced.
        if (drawHolder != null) {
            // 先从旧的绘制处理器上移除
            drawHolder.onDetached(this);
        }

        // invalidate() now sees the new holder, recomputes layout and attaches this drawer if the
        // size changed.
        drawHolder = holder;
        invalidate();
    }
    
    /**
     * 从系统删除Dismiss
     */
    @Override
    public void dismiss() {
        // Clearing the flag first makes updateLayout report a zero size before the holder is
        // dropped.
        Global.featureFlags[55] = false;
        invalidate();

        if (drawHolder != null) {
            drawHolder.onDetached(this);
            drawHolder = null;
        }
    }
    
    /**
     * 设置部分文本组合，一般用于输入框预填内容等情况
     *
     * @param text 组合文本
     * @param start 组合起点
     * @param end 组合终点
     */
    public void setComposition(String text, int start, int end) {
        // Invalid ranges are ignored without change: null text, negative start, end past the text,
        // or start after end.
        if (text == null || start < 0 || end > text.length() || start > end) {
            return;
        }

        // Turns on compose mode; the [start, end) part becomes pending text (state 1), with the
        // cursor after it.
        Global.featureFlags[56] = true;
        textBefore = text.substring(0, start);
        textAfter = text.substring(end);
        composingText = text.substring(start, end);

        // The visible window starts at the whole text; updateLayout narrows it to fit.
        composeStart = 0;
        composeEnd = text.length();
        composeState = 1;

        invalidate();
        // Flag 11 is set here and cleared in updateDraw, and the keyboard view is redrawn so it
        // can react.
        Global.featureFlags[11] = true;
        eventHandler.imeService.softKeyboardView.postInvalidate();
        Global.option.addCount((short) 164);
    }
    
    /**
     * 结束组词，提交组合文本
     */
    @Override
    public void updateDraw() {
        // Hides the panel and leaves compose mode; the composed text stays in the editor as
        // committed text.
        Global.featureFlags[55] = false;
        InputConnection ic = Global.imeService.getCurrentInputConnection();
        if (ic != null) {
            // The editor cursor goes to the end of the composed text before finishComposingText,
            // so it does not stay wherever it was inside.
            int contentLen = getComposingText().length();
            ic.setSelection(offset + contentLen, contentLen + offset);
            ic.finishComposingText();
        }
        
        // Input state is reset while the old text is still in place; the fields are cleared
        // afterwards.
        notifyInputUpdate();

        // All compose fields are emptied and pendingCursor is dropped, so a late selection
        // callback has nothing to apply.
        Global.featureFlags[56] = false;
        textBefore = "";
        textAfter = "";
        composingText = "";
        pendingCursor = -1;
        invalidate();

        // Undoes the flag set in setComposition and redraws the keyboard view.
        Global.featureFlags[11] = false;
        eventHandler.imeService.softKeyboardView.postInvalidate();
    }
    
    /**
     * 更新Composition composing text
     */
    private void updateComposingText() {
        InputConnection ic = Global.imeService.getCurrentInputConnection();
        if (ic != null) {
            // setComposingText with 1 puts the editor cursor after the whole text, textAfter
            // included. The intended position is saved so onUpdateSelection can put the cursor
            // back before textAfter.
            pendingCursor = textBefore.length() + composingText.length();
            ic.setComposingText(getComposingText(), 1);
        }
    }
    
    /**
     * 通知输入事件处理者
     */
    private void notifyInputUpdate() {
        // update() runs only when the current key has code 0.
        eventHandler.resetState();
        if (eventHandler.currentKey.code == 0) {
            eventHandler.update();
        }
    }

    /**
     * 设置组合文本
     *
     * @param text 需要设置的文本串
     * @param immediate true时作为待定文本，false时直接追加到光标前文本
     */
    @Override
    public final void showComposing(String text, boolean immediate) {
        if (text == null) {
            return;
        }

        // Immediate text replaces the pending part and stays replaceable (state 1); otherwise it
        // is appended before the cursor and nothing is pending.
        if (immediate) {
            composingText = text;
            composeState = 1;
        } else {
            composingText = "";
            textBefore += text;
            composeState = 0;
        }
        
        invalidate();
        updateComposingText();
    }

    /**
     * 把待定文本并入光标前文本
     */
    @Override
    public void show() {
        // Only pending text from showComposing (state 1) is merged; a selection (state 2) is left
        // as is.
        if (composeState == 1) {
            textBefore += composingText;
            composingText = "";
            composeState = 0;
        }
    }
    
    /**
     * 向后删除字符
     */
    public final void deleteBackward() {
        // 有选中区间时，删除选中内容
        if (composeState == 2) {
            // A selection is removed as a whole, and the cursor stays where the selection began.
            composingText = "";
            composeState = 0;
            updateComposingText();
        } else { // 其余情况，删除光标前一个字
            // Pending text is merged first, so one step removes its last character rather than the
            // whole pending part.
            show();

            // With the cursor at the start nothing is deleted and the editor is not updated.
            if (textBefore.length() != 0) {
                textBefore = textBefore.substring(0, textBefore.length() - 1);
                updateComposingText();
            }
        }

        // Redraw happens before the empty check, so updateDraw below runs from a laid-out state.
        invalidate();
        
        //如果删除后的内容为0，则结束组词
        if (getComposingText().length() == 0) {
            // Deleting the last character ends composition.
            updateDraw();
        }
    }
    
    /**
     * 清空组合内容并结束组词
     */
    public final void resetComposition() {
        // Everything is cleared before updateComposingText, so the editor's composing text becomes
        // empty before it is finished.
        textBefore = "";
        textAfter = "";
        composingText = "";
        composeState = 0;

        // The editor text is emptied first, then updateDraw leaves compose mode and commits
        // nothing.
        updateComposingText();
        updateDraw();
    }
    
    /***
     * 获取面板尺寸
     *
     * @param size 面板大小输出
     */
    public void getSize(Rect size) {
        // A null argument is ignored.
        if (size != null) {
            size.set(0, 0, layoutWidth, layoutHeight);
        }
    }
    
    /**
     * 更新绘制布局
     *
     * @return 是否更新
     */
    private boolean updateLayout() {
        // Stays 0 by 0 while hidden, which lets the holder collapse the panel.
        int maxWidth = 0;
        int maxHeight = 0;

        // Three cases: hidden when [55] is off, the entrance button alone when [56] is off,
        // otherwise the compose box.
        if (!Global.featureFlags[55]) {
            // 不显示
        } else if (!Global.featureFlags[56]) {
            // 只显示入口按钮
            if (ImePref.showHwEntrance && eventHandler.inputStat.inputType == 36) {
                // The entrance gets its own left and top margins on both sides, and shows only
                // when the entrance setting is on and the input type is 36.
                maxWidth = entranceWidth + entranceLeft * 2;
                maxHeight = entranceHeight + entranceTop * 2;
            }
        } else {
            // 根据字数得到宽度
            maxWidth = Global.secondShort - Global.coolDownShort;
            // Text area width is the panel width less the confirm button and its margins on both
            // sides; padding on each side of the text is taken off below.
            int textWidth = maxWidth - confirmWidth - confirmOffset * 2;
            String text = getComposingText();

            // 可用总宽度
            // 左右各缩进Global.textPadding
            float availableWidth = textWidth - (Global.textPadding << 1);

            // 测算得到当前可以用的字体大小
            for (scaleIndex = 0; scaleIndex < SCALE_FACTORS.length; ++scaleIndex) {
                // Tries 1.5, 1.2 and 1.0 times the base size and keeps the first at which the
                // whole text fits on one line. With base 24 and text that fits at 28.8 but not 36,
                // the 1.2 factor is chosen.
                float scaleTextSize = textSize * SCALE_FACTORS[scaleIndex];
                candidatePaint.setTextSize(scaleTextSize);

                float textLen = candidatePaint.measureText(text);
                if (textLen < availableWidth) {
                    break;
                }
            }

            // When nothing fits, the loop exits past the end with the paint at 1.0 times, so the
            // index is clamped to that last factor.
            if (scaleIndex >= SCALE_FACTORS.length) {
                scaleIndex = SCALE_FACTORS.length - 1;
            }

            // Cursor position in the composed text; the window is adjusted so it stays on screen.
            int offset = textBefore.length() + composingText.length();
            int size = text.length();
            
            // 省略号宽度
            float ellipsisWidth = candidatePaint.measureText("..");

            // Widths are measured with the chosen text size, so line breaks match what
            // drawCandidates draws.
            float[] textWidths = new float[size];
            candidatePaint.getTextWidths(text, textWidths);

            // 计算起点和终点
            composeStart = composeStart < 0 ? 0 : composeStart;
            // Clamps the saved window to the current text, which may have shrunk, and keeps start
            // no greater than end.
            composeEnd = composeEnd < size ? composeEnd : size;
            composeStart = composeStart < composeEnd ? composeStart : composeEnd;

            // 优先限定最后位置
            boolean fromBeginning = true;
            // If the window starts at or after the cursor, it is moved back: to the cursor and
            // laid out backward when the text from there to the end fits on one line, else to one
            // character before the cursor and laid out forward.
            if (composeStart >= offset) {
                if (candidatePaint.measureText(text.substring(offset, composeEnd)) < availableWidth) {
                    composeStart = offset;
                    fromBeginning = false;
                } else {
                    composeStart = offset > 0 ? offset - 1 : 0;
                    fromBeginning = true;
                }
            }

            // Mirror case: a window ending at or before the cursor is moved to the cursor and laid
            // out forward, or one character past it and laid out backward.
            if (composeEnd <= offset) {
                if (candidatePaint.measureText(text.substring(composeStart, offset)) < availableWidth) {
                    composeEnd = offset;
                    fromBeginning = true;
                } else {
                    composeEnd = offset < size ? offset + 1 : size;
                    fromBeginning = false;
                }
            }
            
            // Layout runs again only when the check at the end finds that switching direction
            // fills the first or last line better.
            boolean forceRestart = true;
            while (forceRestart) {
                float candidateWidth = 0;
                forceRestart = false;

                if (fromBeginning) {
                    // A window not starting at 0 shows a leading "..", whose width counts against
                    // the first line.
                    if (composeStart != 0) {
                        candidateWidth += ellipsisWidth;
                    }
                    firstLine = 0;
                    lineCount = 1;
                    int measureEnd;
                    // measureEnd is the start of the current line and i walks forward; a character
                    // that overflows the line starts the next one.
                    int i = measureEnd = composeStart;
                    for (; i < size; ++i) {
                        candidateWidth += textWidths[i];
                        if (candidateWidth > availableWidth) {
                            // With 8 characters of width 30 and 100 available, lines break before
                            // indexes 3 and 6, giving lineOffsets 0, 3, 6, 8 and three lines of 3,
                            // 3 and 2 characters.
                            if (lineCount < 3) {
                                lineOffsets[lineCount - 1] = measureEnd;
                                ++lineCount;
                                measureEnd = i;

                                candidateWidth = textWidths[i];
                                continue;
                            } else { // 已经排满三行，准备退出
                                // On the third line, characters are dropped from the end until a
                                // trailing ".." also fits. With 10 characters of width 30 and dots
                                // of width 20, the line is cut at index 8: 60 + 20 = 80 fits.
                                candidateWidth += ellipsisWidth; // 如果排满，最后一行肯定要补省略号宽度
                                for (int j = i; j > measureEnd; --j) {
                                    candidateWidth -= textWidths[j];
                                    if (candidateWidth <= availableWidth) {
                                        i = j;
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    // Closes the last line; i is where the text shown ends, so it becomes the new
                    // window end.
                    lineOffsets[lineCount - 1] = measureEnd;
                    lineOffsets[lineCount] = i;

                    composeEnd = i;
                } else {
                    // A window ending before the text ends shows a trailing "..", whose width
                    // counts against the last line.
                    if (composeEnd != size) {
                        candidateWidth += ellipsisWidth;
                    }
                    // Backward layout fills slots from the bottom: the last line is slot 2, and
                    // firstLine moves up as lines are added.
                    lineCount = 3;
                    firstLine = 2;
                    int measureEnd;
                    int i = measureEnd = composeEnd;
                    // Walks back from the window end, adding the width of the character before i;
                    // an overflow closes the line and starts one above.
                    for (; i > 0; --i) {
                        candidateWidth += textWidths[i - 1];
                        if (candidateWidth > availableWidth) {
                            if (firstLine > 0) {
                                lineOffsets[firstLine + 1] = measureEnd;
                                --firstLine;
                                candidateWidth = textWidths[i - 1];
                                measureEnd = i;
                                continue;
                            } else {    // 已经排满三行，准备退出
                                // With three lines full, the top line drops characters from its
                                // start until a leading ".." also fits.
                                candidateWidth += ellipsisWidth;    // 如果排满，第一行肯定要补省略号宽度
                                for (int j = i; j < measureEnd; ++j) {
                                    candidateWidth -= textWidths[j - 1];
                                    if (candidateWidth <= availableWidth) {
                                        i = j;
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                    // Closes the top line; i becomes the new window start.
                    lineOffsets[firstLine + 1] = measureEnd;
                    lineOffsets[firstLine] = i;

                    composeStart = i;
                }

                // First pass of line texts, without dots, used only by the refill check below.
                for (int line = firstLine; line < lineCount; ++line) {
                    lineTexts[line] = text.substring(lineOffsets[line], lineOffsets[line + 1]);
                }
                
                // With more than one line, the window touching either end of the text may leave
                // its outer line short. If one more character fits there, layout is redone in the
                // other direction.
                if (lineCount - firstLine > 1) {
                    if (composeStart == 0) {
                        // Window at the text start: the first line plus the next character are
                        // measured, and a fit forces a forward layout.
                        String appendText = lineTexts[firstLine]
                                + text.substring(lineOffsets[firstLine + 1],
                                        lineOffsets[firstLine + 1] + 1);
                        if (candidatePaint.measureText(appendText) < availableWidth) {
                            forceRestart = true;
                            fromBeginning = true;
                        }
                    } else if (composeEnd == size) {
                        // Window at the text end: the character before the last line plus that
                        // line are measured, and a fit forces a backward layout.
                        String appendText = text.substring(lineOffsets[lineCount - 1] - 1,
                                lineOffsets[lineCount - 1]) + lineTexts[lineCount - 1];
                        if (candidatePaint.measureText(appendText) < availableWidth) {
                            forceRestart = true;
                            fromBeginning = false;
                        }
                    }
                }
            }

            // Final line texts, rebuilt after the loop because the check above read the first
            // pass.
            for (int i = firstLine; i < lineCount; ++i) {
                lineTexts[i] = text.substring(lineOffsets[i], lineOffsets[i + 1]);
            }

            // Dots mark hidden text at either end, and lineOffsets still index the text without
            // them. Readers of lineTexts subtract the two characters where a line starts with
            // "..".
            if (composeStart != 0) {
                lineTexts[firstLine] = ".." + lineTexts[firstLine];
            }

            if (composeEnd != size) {
                lineTexts[lineCount - 1] = lineTexts[lineCount - 1] + "..";
            }
            
            // Height is the line height times the line count plus padding between and around
            // lines. With size 24 at scale 1.0, two lines and padding 8: 24 * 2 + 8 * 3 = 72.
            int candidateHeight = ((int)(textSize * SCALE_FACTORS[scaleIndex]) * (lineCount - firstLine))
                    + Global.textPadding * (lineCount - firstLine + 1);

            // The text area keeps the full text width (padding included) and the computed height.
            candidateRect.set(0, 0, textWidth, candidateHeight);
            // The panel is at least as tall as the confirm button with its margins, and taller if
            // the text needs it.
            maxHeight = confirmHeight + confirmOffset * 2;

            // 自适应调整高度
            if (candidateHeight > maxHeight) {
                maxHeight = candidateHeight;
            }
        }

        // Reports a size change so invalidate() can call onAttached again.
        boolean updated = maxWidth != layoutWidth || maxHeight != layoutHeight;
        layoutWidth = maxWidth;
        layoutHeight = maxHeight;

        return updated;
    }
    
    /**
     * 绘制接口函数，在绘制区域上划线绘制
     *
     * @param canvas 绘制区域
     * @param boundsRect 绘制Rect
     */
    public void draw(Canvas canvas, Rect boundsRect) {
        // All rectangles are positioned relative to the bounds passed in on each draw, so the
        // holder can place the panel anywhere.
        bounds.set(boundsRect);
        innerBounds.set(bounds);
        innerBounds.inset(1, 1);
        
        // The entrance sits at its left margin, centred vertically.
        entranceRect.offsetTo(bounds.left + entranceLeft, bounds.top
                + (bounds.height() - entranceRect.height()) / 2);
        
        // The confirm button sits confirmOffset from the right edge, centred vertically.
        confirmRect.offsetTo(bounds.right - confirmRect.width() - confirmOffset, bounds.top
                + (bounds.height() - confirmRect.height()) / 2);
        
        // The text area starts at the left edge, centred vertically.
        candidateRect.offsetTo(bounds.left,
        bounds.top + (bounds.height() - candidateRect.height()) / 2);
        
        // The touch rect is rebuilt on every draw, so it follows the text area; hitTest uses it.
        candidateTouchRect.set(candidateRect);
        candidateTouchRect.top -= Global.byteI;
        
        // Outside compose mode only the entrance is drawn, with no background.
        if (!Global.featureFlags[56]) {
            //没有组句绘制
            drawEntranceButton(canvas);
        } else {
            // skinStyle is left non-null only when no plain background colour was found in
            // setDrawHolder.
            if (null != skinStyle) {
                skinStyle.drawState(canvas, fillPaint, bounds, FacadeState.NORMAL, (byte)0);
            } else {
                //绘制背景
                canvas.drawRect(bounds, fillPaint);
                canvas.drawRect(innerBounds, strokePaint);
            }
            // Button and text are drawn after the background so they sit on top of it.
            drawConfirmButton(canvas);
            drawCandidates(canvas);
        }
    }
    
    /**
     * 绘制手写入口按钮
     *
     * @param canvas 绘制画布
     */
    private void drawEntranceButton(Canvas canvas) {
        // Same guard as setDrawHolder; without the entrance view nothing is drawn.
        if ((eventHandler == null) || (eventHandler.imeService == null)
                || (eventHandler.imeService.softKeyboardView == null) ||
                (eventHandler.imeService.softKeyboardView.hwEntrance == null)) {
            return;
        }
        
        // The entrance view draws the button and returns a colour. The label is drawn only when
        // that colour is non-zero, and in that colour.
        int fillColor = eventHandler.imeService.softKeyboardView.hwEntrance.drawEntrance(canvas, entrancePaint, entranceRect, entrancePressed);
        if (fillColor != 0) {
            entrancePaint.setColor(fillColor);
            String entranceText = eventHandler.imeService.getString(R.string.hw_entrance);
            // Baseline at the centre plus a third of the text size puts the label roughly in the
            // middle vertically.
            canvas.drawText(entranceText, entranceRect.centerX(),
                    entranceRect.centerY() + 1.0f / 3.0f * entrancePaint.getTextSize(),
                    entrancePaint);
        }
    }
    
    /**
     * 绘制确认上屏按钮
     *
     * @param canvas 绘制画布
     */
    private void drawConfirmButton(Canvas canvas) {
        // When pressed, the pressed image is drawn under the normal one, so the two translucent
        // layers look darker.
        if (confirmPressed) {
            pressedBackground.draw(canvas, confirmRect);
            normalBackground.draw(canvas, confirmRect);
        } else {
            normalBackground.draw(canvas, confirmRect);
        }
        
        // The label is centred in the same way as the entrance label.
        String entranceText = eventHandler.imeService.getString(R.string.hw_confirm);
        canvas.drawText(entranceText, confirmRect.centerX(),
                confirmRect.centerY() + 1.0f / 3.0f * confirmPaint.getTextSize(), confirmPaint);
    }
    
    /**
     * 绘制候选词
     *
     * @param canvas 绘制画布
     */
    private void drawCandidates(Canvas canvas) {
        // The cursor toggles once at least 400 ms have passed; the delayed redraw at the end keeps
        // calling this method while the panel shows.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBlinkTime > 400) {
            cursorBlinkOff = !cursorBlinkOff;
            lastBlinkTime = currentTime;
        }

        // Uses the paint's current size, which is the scaled size chosen by updateLayout.
        float fontHeight = candidatePaint.getTextSize();
        float lineHeight = Global.textPadding + fontHeight;
        
        int left = candidateRect.left + Global.textPadding;
        int top = candidateRect.top + Global.textPadding;
        // Baseline at five sixths of the font height below the line top.
        int baseLine = (int)(top + fontHeight * 5 / 6);
        // Cursor position in the composed text, found with the same line rule as moveCursorByKey.
        int offset = textBefore.length() + composingText.length();
        
        // The cursor rect is reset each draw and moved only on the line that holds the cursor.
        cursorRect.set(0, 0, candidateMinWidth, (int)fontHeight);
        for (int line = firstLine; line < lineCount; ++line, baseLine += lineHeight, top += lineHeight) {
            // Stores each line's full-width hit area for selectCandidateAt.
            lineRects[line].set(candidateRect.left, top, candidateRect.right, (int)(top + fontHeight));

            // Lines without the cursor are drawn in one piece.
            if (!(lineOffsets[line] < offset
                            || (lineOffsets[line] == offset && line == firstLine))
                    || !(offset <= lineOffsets[line + 1])) {
                canvas.drawText(lineTexts[line], left, baseLine, candidatePaint);
            } else {
                String textb;
                String texta;
                int startInd = offset;

                // The cursor index is shifted past the leading dots, so the split falls at the
                // right character in the displayed string.
                if (lineTexts[line].startsWith("..")) {
                    startInd += "..".length();
                }

                // The line is split at the cursor; the part before is drawn, the cursor is placed
                // at its measured end, then the part after follows.
                textb = lineTexts[line].substring(0, startInd - lineOffsets[line]);
                texta = lineTexts[line].substring(startInd - lineOffsets[line]);

                canvas.drawText(textb, left, baseLine, candidatePaint);
                // The cursor's x is the pixel width of the text before it.
                cursorRect.offsetTo(left + (int)candidatePaint.measureText(textb), top);
                if (!cursorBlinkOff) {
                    canvas.drawLine(cursorRect.centerX(), cursorRect.top, cursorRect.centerX(),
                            cursorRect.bottom,
                            cursorPaint);
                }

                // The text after the cursor starts at the cursor rect's right edge,
                // candidateMinWidth past the cursor x.
                canvas.drawText(texta, cursorRect.right, baseLine, candidatePaint);
            }
        }

        // 第一行的点击区域向上扩展
        lineRects[firstLine].top -= Global.byteI;

        // Only the cursor area, widened by the stroke width, is redrawn after 100 ms.
        drawHolder.getView().postInvalidateDelayed(100,
                cursorRect.left - (int)cursorPaint.getStrokeWidth(), cursorRect.top,
                cursorRect.right + (int)cursorPaint.getStrokeWidth(), cursorRect.bottom);
    }
    
    /**
     * 碰撞测试
     *
     * @param x 用户点击x坐标
     * @param y 用户点击y坐标
     * @return 碰撞测试结果，如果没有点中任何一个区域，返回0
     */
    private int hitTest(int x, int y) {
        /* 测试各个区域 */
        if (!Global.featureFlags[56]) {
            // The entrance is tested only outside compose mode, and the text and confirm button
            // only inside it.
            if (entranceRect.contains(x, y)) {
                return 1;
            }
        } else {
            // The text area is tested before the confirm button, so where the two overlap the text
            // wins.
            if (candidateTouchRect.contains(x, y)) {
                return 3;
            } else if (confirmRect.contains(x, y)) {
                return 2;
            }
        }

        return 0;
    }
    
    /**
     * 选中某个候选词
     *
     * @param x X坐标
     * @param y Y坐标
     */
    private void selectCandidateAt(int x, int y) {
        // A tap in the text area but outside every visible line, such as the padding below, is
        // ignored.
        int line = -1;
        for (int i = firstLine; i < lineCount; ++i) {
            if (lineRects[i].contains(x, y)) {
                line = i;
                break;
            }
        }

        if (line < 0) {
            return;
        }

        // Widths are measured on the displayed string, dots included, so positions match what was
        // drawn.
        String text = lineTexts[line]; // 本行字符串
        float[] textWidths = new float[text.length()];
        candidatePaint.getTextWidths(text, textWidths);

        // One more position than characters: textPoses[i] is the x of the boundary before
        // character i, from the line's padded left edge.
        int[] textPoses = new int[text.length() + 1];
        // Uses the same left padding as drawCandidates.
        textPoses[0] = lineRects[line].left + Global.textPadding;   // 这一行起点坐标
        // 计算得到每个字符串绘制坐标
        for (int i = 1; i < textPoses.length; ++i) {
            textPoses[i] = textPoses[i - 1] + (int)textWidths[i - 1];
        }

        // 计算点选在那个字符上
        int pos;
        // Stops at the first boundary nearer to x than the next one. With boundaries 10, 30, 50
        // and 70 and x = 45, it stops at 50, so pos = 2.
        for (pos = 0; pos < textPoses.length - 1; ++pos) {
            if (Math.abs(textPoses[pos] - x) < Math.abs(textPoses[pos + 1] - x)) {
                break;
            }
        }

        // 转成整个组合串上的位置需要加上本行文字偏移
        pos += lineOffsets[line];
        // 省略号不属于组合串
        if (text.startsWith("..")) {
            // The dots are not part of the composed text, so the position is shifted back by their
            // length.
            pos -= "..".length();
        }

        // 当前位置跟点选位置一样，不再处理，避免重复刷新，影响操作流畅度
        if (pos != textBefore.length() + composingText.length()) {
            // A tap clears any pending or selected middle text by folding it into the composed
            // text, then splits that text at the tapped position.
            String composeText = getComposingText();
            composingText = "";
            composeState = 0;

            // Input state is reset after the middle text is dropped and before the split.
            notifyInputUpdate();

            // Positions outside this line's range put the cursor at the very start or the very end
            // of the text.
            if (pos < lineOffsets[line]) {
                textBefore = "";
                textAfter = composeText;
            } else if (pos > lineOffsets[line + 1]) {
                textBefore = composeText;
                textAfter = "";
            } else {
                // The usual case: the composed text is split at the tapped position.
                textBefore = composeText.substring(0, pos);
                textAfter = composeText.substring(pos);
            }
            invalidate();

            // The editor cursor moves to the tap; pendingCursor is cleared so onUpdateSelection
            // applies the reported position directly.
            pendingCursor = -1;
            Global.imeService.getCurrentInputConnection().setSelection(offset + pos, pos + offset);
        }
    }

    /**
     * 设置组词区间
     *
     * @param start 起点
     * @param end 终点
     */
    private void setSelectionRange(int start, int end) {
        // Start and end are positions in the full composed text and must satisfy 0 <= start <= end
        // <= its length, or substring throws.
        String text = getComposingText();

        int currentStart = 0;
        int currentEnd = 0;
        
        // The current range is the selection in state 2; otherwise it is empty, at the cursor.
        if (composeState == 2) {
            currentStart = textBefore.length();
            currentEnd = textBefore.length() + composingText.length();
        } else {
            currentEnd = textBefore.length() + composingText.length();
            currentStart = currentEnd;
        }
        
        // When the range is unchanged, nothing is reset or redrawn, so repeated callbacks do not
        // disturb the state.
        if (currentStart != start || currentEnd != end) {
            notifyInputUpdate();

            // The composed text is split anew, and any pending text (state 1) becomes plain text.
            textBefore = text.substring(0, start);
            composingText = text.substring(start, end);
            textAfter = text.substring(end);

            // An empty range leaves no selection; a non-empty one becomes state 2, which
            // deleteBackward removes as a whole.
            if (composingText.length() == 0) {
                composeState = 0;
            } else {
                composeState = 2;
            }

            invalidate();
        }
    }
        /**
         * 计算候选词显示大小
         *
         * @return int 候选词大小
         */
        public static int getBaseTextSize() {
            // 根据DPI调整比例
            return (int)(16 * Global.screenScale);
        }
}
