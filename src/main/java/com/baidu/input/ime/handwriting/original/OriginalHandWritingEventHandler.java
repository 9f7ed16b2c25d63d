/*
 * Draws handwriting strokes into an offscreen bitmap and feeds their points to the recognition
 * engine in Global.imeCore. initMode has to run first; it sets the recognition mode bits, the
 * stroke timeout and the brush, and chooses between a Path drawn with Paint and
 * HandWritingTraceOpt. Touch events reach drawEvent for ink and addPoint or submitStroke for data.
 * After each pen-up the view is posted as a Runnable, and advanceState moves from state 1
 * (candidates only) to state 2 and then finishWriting, unless a new point resets state to 0. A
 * DecreaseAlphaRunner on a Handler fades old ink in place, and in writeMode 2 or 4 events are
 * copied so replayEvents can redraw and resubmit them.
 */
package com.baidu.input.ime.handwriting.original;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;

import com.baidu.ServiceLocator3;
import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.cloudinput.manage.SugStrategy;
import com.baidu.input.ime.handwriting.HandWritingTraceOpt;
import com.baidu.input.ime.handwriting.IHandWritingEventHandler;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.PanelParam;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.patch.StyleIndex;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class OriginalHandWritingEventHandler implements IHandWritingEventHandler {

    private OriginalHandWritingView view;
    /**
     * ime service
     */
    private ImeService imeService;
    /**
     * IME input event handler
     */
    private InputEventHandler inputHandler;
    /**
     * Union of every area drawn since the last clear. drawCache copies only this part of the
     * bitmap and fading is clipped to it; initMode and clearAll empty it.
     */
    private Rect dirtyRect;
    /**
     * draw bitmap
     */
    private Bitmap bitmap;
    /**
     * draw canvas
     */
    private Canvas canvas;
    /**
     * draw paint
     */
    private Paint paint;
    /**
     * draw brush
     */
    private int brush;
    /**
     * last x
     */
    private int lastX;
    /**
     * last y
     */
    private int lastY;
    /**
     * state
     */
    private byte state;
    /**
     * 笔画数量
     */
    private int strokeCount;
    /**
     * 笔画点缓冲
     */
    private short[] pointsBuffer;
    /**
     * append 点缓冲
     */
    private short[] appendBuffer;
    /**
     * points number
     */
    private int pointCount;
    /**
     * append number
     */
    private int appendCount;
    /**
     * 是否为空白
     */
    private boolean isBlank;
    /**
     * timeout
     */
    private int timeout;
    /**
     * refresh handler
     */
    private Handler handler;
    /**
     * 定时任务，用来淡化点点
     */
    private DecreaseAlphaRunner decreaseAlphaRunner;
    /** TraceOptimet **/
    private HandWritingTraceOpt traceOpt;

    /**
     * lastRecognizeTime
     */
    private long lastRecognizeTime;

    /** 最后一个event的时间 */
    private long lastEventTime;

    /** 模式 */
    private byte writeMode;

    /**
     * 为true时使用轨迹优化绘图，否则使用Path绘图
     */
    public boolean usePath = true;

    /**
     * 路径，用来绘制点点
     */
    private Path path;

    /**
     * Copies of touch events kept for replay in writeMode 2 or 4. Each entry comes from
     * MotionEvent.obtain and has to be recycled, which clearEvents and replayEvents do.
     */
    private List<MotionEvent> pendingEvents;

    /**
     * Static mode bits set by updateRecMode and shared by all instances. Bit 1 shortens the commit
     * timing and turns fading off; bit 4 slows fading and thins the trace brush; bit 8 is added to
     * every mode other than 1.
     */
    public static int hwRecMode;

    /**
     * 构建HwEventHandler
     *
     * @param v
     *           View
     * @param imeService
     *           imeService
     * @param keyHandler
     *           组建handler
     */
    public OriginalHandWritingEventHandler(OriginalHandWritingView v, ImeService imeService, InputEventHandler keyHandler) {
        this.view = v;
        this.imeService = imeService;
        this.inputHandler = keyHandler;
        traceOpt = new HandWritingTraceOpt(this.imeService);
        decreaseAlphaRunner = new DecreaseAlphaRunner(v);
        // Each buffer holds 512 shorts, that is 256 x,y pairs, the limit that addPoint and
        // addEndMarker work to.
        pointsBuffer = new short[512];
        appendBuffer = new short[512];
        path = new Path();
        paint = new ImeBasePaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setDither(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // Created without a Looper argument, so it posts to the constructing thread's Looper;
        // DecreaseAlphaRunner runs there.
        handler = new Handler();
        canvas = new Canvas();
    }

    /** 根据当前模式重置 */
    @Override
    public final void reset() {
        initMode(writeMode);
    }

    /**
     * 按给定模式初始化画笔与识别状态
     */
    public final void initMode(byte mode) {
        writeMode = mode;
        state = 0;
        updateRecMode();
        
        if (dirtyRect == null) {
            dirtyRect = new Rect();
        }
        dirtyRect.setEmpty();
        // Milliseconds from pen-up to the final commit: key47Level times 128 plus 256, so level 2
        // gives 512 ms.
        timeout = (ImePref.key47Level << 7) + 256;
        int brushColor = getBrushColor();
        usePath = ImePref.deviceOption;
        if (!usePath) {
            // Width in pixels for Path drawing: screenScale 1.5 and key49Level 3 give (int) 9.0 +
            // 2 = 11, and 12 in writeMode 2 or 4.
            brush = (int) (Global.screenScale * ImePref.key49Level * 2.0F) + 2;
            if (writeMode == 2 || writeMode == 4) {
                brush++;
            }
            path.reset();
            paint.setColor(brushColor);
            paint.setStrokeWidth(brush);
        } else {
            // In trace mode brush is an index into TRACEWIDTH, lowered by one but not below 0 when
            // bit 4 is set; level 3 becomes index 2.
            brush = ImePref.key49Level;
            if ((hwRecMode & 4) != 0) {
                brush = Math.max(0, brush - 1);
            }
            int screentype = (writeMode == 2 || writeMode == 4) ? 1 : 0;
            Bitmap config = null;
            // If decoding throws, config stays null and configure receives null.
            try {
                config = BitmapFactory.decodeResource(
                        Global.getAppContext().getResources(), R.drawable.brush);
            } catch (Throwable ignored) {
            }
            traceOpt.configure(HandWritingTraceOpt.TRACEWIDTH.values()[brush], brushColor, config, HandWritingTraceOpt.SCREENTYPE.values()[screentype]);
        }

        strokeCount = 0;
        isBlank = true;
        lastEventTime = 0;
        lastRecognizeTime = 0;
        // Counters and recorded replay events are reset as well, so a mode change starts a fresh
        // session.
        clearEvents();
    }

    public void ensureBitmap(int width, int height) {
        // The ARGB_8888 bitmap is rebuilt only when missing or differently sized, so repeated
        // calls with the same size keep the ink; the canvas is rebound on every call.
        if (bitmap == null
            || (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            release();
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
        }
        canvas.setBitmap(bitmap);
    }

    public static final void updateRecMode() {
        // 根据设置确定手写识别模式
        if (Global.isPortrait) {
            switch (ImePref.key45Mode) {
                case 1:
                    hwRecMode = 1;
                    break;

                case 2:
                    hwRecMode = 2;
                    break;

                default:
                    hwRecMode = 4;
                    break;
            }
        } else {
            switch (ImePref.key46Mode) {
                case 1:
                    hwRecMode = 1;
                    break;

                case 2:
                    hwRecMode = 2;
                    break;

                default:
                    hwRecMode = 4;
                    break;
            }
        }
        // Setting 1 stays 1, setting 2 becomes 2|8 = 10, and any other value becomes 4|8 = 12.
        if (hwRecMode != 1) {
            hwRecMode |= 8;
        }
    }
    
    public static final int getBrushColor() {
        int brushColor = 0xff000000;
        int themeColor;
        // Themes of type above 1 with flag 1 supply midKeyColor, adjusted for night mode.
        if (KeymapLoader.themeType > 1 && KeymapLoader.themeLoader.hasFlag(1)) {
            themeColor = KeymapLoader.themeLoader.midKeyColor;
            if (ImePref.nightMode) {
                themeColor = GraphicsLibrary.changeToNightMode(themeColor);
            }
        } else {
            if (Global.imeService.softKeyboardView.keymap == null) {
                // Returns 0 before any popup colour logic when no keymap is loaded.
                return 0;
            }
            themeColor = 0xff000000;
            try {
                PanelParam p = Global.imeService.softKeyboardView.keymap.panel;
                // Tries the tertiary style's normal colour, then the secondary one, then opaque
                // black; an exception keeps black.
                StyleParam secondary = p.tertiaryStyle==null? null : p.tertiaryStyle.getStyleParam();
                if (secondary != null) {
                    themeColor = secondary.normalColor;
                } else {
                    secondary = p.secondaryStyle==null? null : p.secondaryStyle.getStyleParam();
                    themeColor = secondary != null ? secondary.normalColor : 0xff000000;
                }
            } catch (Exception e) {
            }
        }
        // Index 0 means the theme colour unless useDefaultInkColor is true, which keeps black;
        // other indexes pick from popupColors. An out-of-range index is first reset to 0 and
        // stored back in ImePref. With no popup colours the result is opaque black whatever the
        // theme.
        if (Global.popupColors != null && Global.popupColors.length>0) {
            if (ImePref.hwColorIndex < 0 || ImePref.hwColorIndex >= Global.popupColors.length) {
                ImePref.hwColorIndex = 0;
            }
            if (ImePref.hwColorIndex == 0) {
                boolean randomflag = ServiceLocator3.getState().useDefaultInkColor();
                if (!randomflag) {
                    brushColor = themeColor;
                }
            } else {
                brushColor = Global.popupColors[ImePref.hwColorIndex];
            }
        }
        return brushColor;
    }

    @Override
    public final boolean hasPendingInput() {
        // Input counts as pending for timeout ms after the last submitted stroke, plus 500 ms
        // unless bit 1 is set: with timeout 512 that is 512 or 1012 ms.
        return System.currentTimeMillis() - lastRecognizeTime <= ((hwRecMode & 1) != 0 ? 0 : 500) + timeout;
    }

    /** 释放资源 */
    public final void clean() {
        // The fade callback is removed before handler and runner are nulled. Other methods check
        // handler, runner, dirtyRect and the buffers for null because of this.
        dirtyRect = null;
        if (traceOpt != null) {
            traceOpt.release();
        }
        traceOpt=null;
        if (decreaseAlphaRunner != null && handler != null) {
            handler.removeCallbacks(decreaseAlphaRunner);
        }
        decreaseAlphaRunner = null;
        handler = null;
        state = 0;
        paint = null;
        pointsBuffer = null;
        appendBuffer = null;
        strokeCount = 0;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        canvas = null;
        isBlank = true;

        lastEventTime = 0;
        lastRecognizeTime = 0;

        path = null;
        clearEvents();
        pendingEvents = null;
    }

    public void release() {
        // Frees only the bitmap; ensureBitmap calls this before creating a replacement.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public final void drawCache(Canvas c) {
        // dirtyRect is both source and destination, so only the drawn area is copied, at the same
        // position.
        if (!isBlank && bitmap != null) {
            c.drawBitmap(bitmap, dirtyRect, dirtyRect, paint);
        }
    }

    public final boolean isEmpty() {
        return isBlank;
    }

    /**
     * 让点点包括线迹逐渐淡化
     */
    private void decreaseAlpha() {
        // The first call after a clear wipes instead of fading: it erases the bitmap and marks it
        // no longer blank.
        if (isBlank) {
            isBlank = false;
            if (bitmap != null) {
                bitmap.eraseColor(0);
            }
        } else if ((hwRecMode & 1) == 0 && bitmap != null) {
            int alpha = (hwRecMode & 4) != 0 ? 180 + 27
                    : 180 + 7;
            canvas.save();
            canvas.clipRect(dirtyRect);
            // DST_IN keeps the destination scaled by the colour's alpha, so each tick multiplies
            // pixel alpha by 207/255 or 187/255; at 207 a fully opaque pixel goes 255, 207, about
            // 168.
            canvas.drawColor(alpha << 24, PorterDuff.Mode.DST_IN);
            canvas.restore();
            paint.setAlpha(255);
        }
    }

    /**
     * 绘制触摸事件
     *
     * @param event
     *           touch event
     */
    public final void drawEvent(MotionEvent event) {
        int currentX = (int) event.getX();
        int currentY = (int) event.getY();
        int eventAction = event.getAction();
        if (eventAction == MotionEvent.ACTION_DOWN) {
            //如果是淡化点点情况下重新写,则在下笔时清除缓存数据
            decreaseAlpha();
        }
        Rect eventRect;
        if (!usePath) {
            eventRect = new Rect();
            int oldX = view.lastX;
            int oldY = view.lastY;
            // Half-size of the area one point can touch: brush width plus stroke padding on every
            // side.
            int hw = brush + Global.strokePadding;
            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    path.reset();
                    path.moveTo(currentX, currentY);
                    // A zero-length curve gives the path a starting segment at pen-down.
                    path.quadTo(currentX, currentY, currentX, currentY);
                    lastX = currentX;
                    lastY = currentY;
                    eventRect.set(currentX - hw, currentY - hw, currentX + hw, currentY + hw);
                    break;
                case MotionEvent.ACTION_UP:
                    // view.lastX/lastY hold the previous raw point, while lastX/lastY hold the
                    // last curve end; the two differ after a move.
                    if (currentX == oldX && currentY == oldY) {
                        // Make sure at least one pixel is drawn for a single tap.
                        path.lineTo(currentX + 1, currentY + 1);
                    } else {
                        path.lineTo(currentX, currentY);
                    }
                    eventRect.set(currentX - hw, currentY - hw, currentX + hw, currentY + hw);
                    eventRect.union(lastX - hw, lastY - hw, lastX + hw, lastY + hw);
                    break;
                default:
                    eventRect.set(lastX - hw, lastY - hw, lastX + hw, lastY + hw);
                    // Each move curves through the previous raw point and ends at the midpoint to
                    // the current one, since + binds tighter than >>; old (10,10) and current
                    // (20,30) give end (15,20).
                    final int endX = oldX + currentX >> 1;
                    final int endY = oldY + currentY >> 1;
                    path.quadTo(oldX, oldY, endX, endY);
                    eventRect.union(oldX - hw, oldY - hw, oldX + hw, oldY + hw);
                    eventRect.union(endX - hw, endY - hw, endX + hw, endY + hw);
                    lastX = endX;
                    lastY = endY;
                    break;
            }
            canvas.save();
            // The whole path since pen-down is redrawn, but clipped to this event's area, so only
            // the new piece is painted.
            canvas.clipRect(eventRect);
            canvas.drawPath(path, paint);
            canvas.restore();
        } else {
            // Trace mode: HandWritingTraceOpt draws and returns the changed area, possibly null.
            eventRect = traceOpt.handleEvent(canvas, event);
        }
        if (eventRect != null) {
            // The area is clamped to the canvas; one wholly outside is dropped and repaints
            // nothing.
            if (eventRect.intersect(0, 0, canvas.getWidth(), canvas.getHeight())) {
                dirtyRect.union(eventRect);
            } else {
                eventRect = null;
            }
        }

        view.lastX = currentX;
        view.lastY = currentY;

        /*
         * 刷新区域
         */
        if (eventAction == MotionEvent.ACTION_DOWN) {
            // Pen-down repaints the whole dirty area because decreaseAlpha may have changed all
            // existing ink; other events repaint only their own area, and only while the view is
            // attached.
            view.invalidate(dirtyRect);
        } else if (view.getParent() != null && eventRect != null) {
            view.invalidate(eventRect);
        }
    }

    /** 结束一次识别，清空笔画数据 */
    public final void clearAll(boolean clearDraw) {
        strokeCount = 0;
        pointCount = 0;
        if (pointsBuffer != null) {
            Arrays.fill(pointsBuffer, (short) 0);
        }
        appendCount = 0;
        if (appendBuffer != null) {
            Arrays.fill(appendBuffer, (short) 0);
        }

        view.drawMode = 1;
        if (decreaseAlphaRunner != null && handler != null) {
            handler.removeCallbacks(decreaseAlphaRunner);
        }

        if (dirtyRect != null) {
            dirtyRect.setEmpty();
        }
        isBlank = true;
        if (bitmap != null) {
            bitmap.eraseColor(0);
        }

        // Counters, buffers, the fade timer, the dirty area and the bitmap are always cleared;
        // clearDraw adds a view resize.
        if (clearDraw) {
            view.resize();
        }
    }

    /**
     * 步骤完毕
     */
    public final void resetStep() {
        state = 0;
    }

    @Override
    public void setActive(boolean sendInput) {
        inputHandler.getCandState().refreshCandidates(sendInput, hwRecMode, false);
        Global.keyboardState = 1;
        KeyMap.outputAction.action = 786432;
        inputHandler.update();
    }

    /**
     * 笔画点数足够时调用识别，最终是否提交由submit决定
     *
     * @param submit：将最佳串上屏
     */
    public final void recognizeIfEnough(boolean submit) {
        // pointCount includes one slot per end marker, so a single point plus its marker is 2 and
        // triggers no recognition.
        if (pointCount >= 3 && pointsBuffer != null) {
            setActive(submit);
        }
    }

    /**
     * 进入下一步
     */
    public final void advanceState() {
        // With submitStroke's 100 ms delay plus timeout - 100 here, the commit comes timeout ms
        // after pen-up: 100 then 412 for 512. State 0 falls through and does nothing.
        switch (state) {
            case 1:
                state = 2;
                recognizeIfEnough(false);// 只显示候选
                view.postDelayed(view, timeout - 100);
                break;
            case 2:
                finishWriting();
                break;
        }
    }

    /**
     * 结束一次手写
     */
    public void finishWriting() {
        recognizeIfEnough(true);// 最终结果
        // A cloud suggestion request is sent only when a first candidate exists and the cloud
        // requester is available; strokes are then cleared.
        if (inputHandler.getCandState().getCandString(0) != null
                && imeService.cloudRequester.isAvailable()) {
            SugStrategy sugStrategy = new SugStrategy(3,
                    Global.imeService.inputEventHandler, null, null);
            imeService.cloudRequester.request(sugStrategy);
        }
        finish(true);
        inputHandler.resetSugBar();
    }

    /**
     * 是否无输入
     */
    @Override
    public final boolean isInputEmpty() {
        return pointCount == 0;
    }

    /**
     * 添加一个点，笔画缓冲与append缓冲都添加
     */
    public final void addPoint(int x, int y) {
        // Resetting state makes any still-scheduled advanceState do nothing while the pen is
        // moving.
        state = 0;
        x += Global.getKeyboardWidth();
        y += Global.getKeyboardHeight();
        // Points are stored only while pointCount is below 254, leaving the remaining slots for
        // the end marker; later points are dropped.
        if (pointCount + 2 < 256) {
            pointsBuffer[(pointCount << 1) + 0] = (short) x;
            pointsBuffer[(pointCount << 1) + 1] = (short) y;
            pointCount++;
        }
        if (appendCount + 2 < 256) {
            appendBuffer[(appendCount << 1) + 0] = (short) x;
            appendBuffer[(appendCount << 1) + 1] = (short) y;
            appendCount++;
        }
    }

    /**
     * 添加最末端的标志
     */
    public final void addEndMarker() {
        // The marker is the two pairs (-1,0) and (-1,-1) at the next free position. If it would
        // overflow, it takes the last four shorts, 508 to 511, and the count is pinned at 256.
        // pointCount grows by one and appendCount by two here.
        int pp = (pointCount << 1);
        int np = pointCount + 2;
        int ap = (appendCount << 1);
        int na = appendCount + 2;
        if (np <= 256) {
            pointCount++;
        } else {
            pp = 508;
            pointCount = 256;
        }

        pointsBuffer[pp++] = -1;
        pointsBuffer[pp++] = 0;
        pointsBuffer[pp++] = -1;
        pointsBuffer[pp++] = -1;

        if (na <= 256) {
            appendCount += 2;
        } else {
            ap = 508;
            appendCount = 256;
        }
        appendBuffer[ap++] = -1;
        appendBuffer[ap++] = 0;
        appendBuffer[ap++] = -1;
        appendBuffer[ap++] = -1;
    }

    /**
     * 一次笔迹完结
     *
     * @param clearDraw
     *           if clear draw data
     */
    private final void finish(boolean clearDraw) {
        if (decreaseAlphaRunner != null && handler != null) {
            handler.removeCallbacks(decreaseAlphaRunner);
        }
        state = 0;
        view.drawing = false;
        clearAll(clearDraw);
    }

    @Override
    public final void commitInput() {
        // Cancels the scheduled step before clearing, so no late commit follows.
        view.removeCallbacks(view);
        finish(true);
    }

    /** 一笔抬笔时处理 */
    public final void submitStroke() {
        // Cancelling the pending step restarts the commit timer from this pen-up.
        view.removeCallbacks(view);
        strokeCount++;
        addEndMarker();
        if (Global.imeCore != null) {
            synchronized (Global.imeCore) {
                // Engine calls are serialised on Global.imeCore.
                Global.imeCore.PlHandWritingRecognizeAppand(appendBuffer, hwRecMode);
            }
        }
        // The append buffer carries only the stroke just sent and is cleared after sending, while
        // pointsBuffer keeps the whole character.
        appendCount = 0;
        Arrays.fill(appendBuffer, (short) 0);
        // Bit 1 jumps to state 2, so one timeout tick commits directly; otherwise state 1 after
        // 100 ms shows candidates first.
        if ((hwRecMode & 1) != 0) {
            state = 2;
            view.postDelayed(view, timeout);
        } else {
            state = 1;
            view.postDelayed(view, 100);
        }
        // hasPendingInput measures its window from this time.
        lastRecognizeTime = System.currentTimeMillis();
    }

    /**
     * 停止淡化点点的定时
     */
    public final void stopDecrease() {
        if (decreaseAlphaRunner != null && handler != null) {
            handler.removeCallbacks(decreaseAlphaRunner);
        }
    }

    /**
     * 开始淡化点点的定时
     */
    public final void startDecrease() {
        // The first fade comes after 450 ms with bit 4, otherwise after 300 ms; the runner then
        // repeats on its own.
        if (decreaseAlphaRunner != null && handler != null && hwRecMode != 1) {
            int delay = (hwRecMode & 4) != 0 ? 450 : 300;
            handler.postDelayed(decreaseAlphaRunner, delay);
        }
    }

    /**
     * 在连续手写模式下记录触摸事件
     */
    public final void recordEvent(MotionEvent event) {
        if(writeMode == 2 || writeMode == 4) {
            if (pendingEvents == null) {
                pendingEvents = new ArrayList<>();
            }

            if (event != null) {
                long currTime = System.currentTimeMillis();
                // A pen-down more than 1000 ms after the last recorded event starts a new
                // recording.
                if (currTime - lastEventTime > 1000 && event.getAction() == MotionEvent.ACTION_DOWN) {
                    clearEvents();
                }
                lastEventTime = currTime;

                // Copied with obtain so the record outlives the dispatched event.
                pendingEvents.add(MotionEvent.obtain(event));
            }
        }
    }

    /**
     * 回收并清空记录的事件
     */
    public final void clearEvents() {
        if (pendingEvents != null) {
            for (int i = 0; i < pendingEvents.size(); i++) {
                if (pendingEvents.get(i) != null) {
                    pendingEvents.get(i).recycle();
                }
            }
            pendingEvents.clear();
            lastEventTime = 0;
        }
    }

    /**
     * 重放记录的事件，重新绘制并提交笔画
     */
    public final void replayEvents() {
        if((writeMode == 2 || writeMode == 4)
                && pendingEvents != null && pendingEvents.size() > 0) {
            // Stroke data is rebuilt from scratch, but the bitmap is not cleared, so replayed ink
            // is drawn over what is there.
            pointCount = 0;
            Arrays.fill(pointsBuffer, (short) 0);
            appendCount = 0;
            Arrays.fill(appendBuffer, (short) 0);
            strokeCount = 0;
            for (int i = 0; i < pendingEvents.size(); i++) {
                MotionEvent event = pendingEvents.get(i);
                drawEvent(event);
                int action = event.getAction();
                int currentX = (int) event.getX();
                int currentY = (int) event.getY();
                // Action and coordinates are read before recycling, and the list is cleared
                // afterwards without touching the recycled events again.
                event.recycle();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        addPoint(currentX, currentY);
                        break;
                    // Pen-up closes a stroke the way submitStroke does, but without timers or
                    // strokeCount.
                    case MotionEvent.ACTION_UP:
                        addPoint(currentX, currentY);
                        addEndMarker();
                        if (Global.imeCore != null) {
                            synchronized (Global.imeCore) {
                                Global.imeCore.PlHandWritingRecognizeAppand(appendBuffer, hwRecMode);
                            }
                        }
                        appendCount = 0;
                        Arrays.fill(appendBuffer, (short) 0);
                        break;
                    default:
                        addPoint(currentX, currentY);
                }
            }
            pendingEvents.clear();
        }
    }

    /**
     * Runs on the handler's thread: fades, asks the view to repaint the dirty area through
     * postInvalidate, then reposts itself every 160 ms with bit 4 or 80 ms otherwise. The loop
     * lasts until stopDecrease, clearAll or finish removes it, or clean nulls the handler.
     */
    class DecreaseAlphaRunner implements Runnable {
        private OriginalHandWritingView view;

        public DecreaseAlphaRunner(OriginalHandWritingView view) {
            this.view = view;
        }

        @Override
        public void run() {
            decreaseAlpha();
            if (view != null) {
                if (dirtyRect != null) {
                    view.postInvalidate(
                            dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
                } else {
                    view.postInvalidate();
                }
            }
            if (handler != null && decreaseAlphaRunner != null) {
                int delay = (hwRecMode & 4) != 0 ? 160 : 80;
                handler.postDelayed(decreaseAlphaRunner, delay);
            }
        }
    }
}
