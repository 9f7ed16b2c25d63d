/*
 * Collects handwriting touch points into two short arrays of interleaved x,y pairs. strokePoints
 * holds everything written since the last clear; batchPoints holds only the current stroke.
 * commitStroke closes a stroke with end markers, hands batchPoints to Global.imeCore, empties the
 * batch and schedules a delayed tick on the view. onDelayTick moves pendingAction from ACTION_SHOW
 * to ACTION_TRANSFER and then to recognizeNow, which refreshes candidates, may ask for cloud
 * suggestions and clears the strokes. In modes 2 and 4, copies of raw MotionEvents are kept so
 * replayEvents can rebuild both arrays and resend each stroke.
 */
package com.baidu.input.ime.handwriting.modified;

import android.view.MotionEvent;

import com.baidu.ActionLogger;
import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.cloudinput.manage.SugStrategy;
import com.baidu.input.ime.handwriting.HandWritingTraceOpt;
import com.baidu.input.ime.handwriting.HandWritingUtils;
import com.baidu.input.ime.handwriting.IHandWritingEventHandler;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class HandWritingEventHandler implements IHandWritingEventHandler {
    private IModifiedHandWritingView view;
    private ImeService imeService;
    private InputEventHandler inputHandler;

    /**
     * Only MODE_CUSTOM_HW and MODE_ONLINE_HW turn on event recording and replay.
     */
    private byte mode;
    /**
     * The step onDelayTick runs next; addPoint resets it to ACTION_NONE, so a tick scheduled
     * earlier does nothing while the user keeps writing.
     */
    private byte pendingAction;
    private int delayMs;
    /**
     * Wall-clock time of the last commitStroke; 0 after a reset, which makes hasPendingInput
     * false.
     */
    private long strokeEndTime;
    public boolean recognizeEnabled;

    /**
     * Number of pairs in strokePoints; pair n occupies slots 2n and 2n+1 of the 512-slot array.
     */
    private int pointCount;
    private int brush;
    private short[] strokePoints;

    private int batchCount;

    private short[] batchPoints;

    private int strokeCount;
    private boolean strokeStart;
    /**
     * Owns copies made with MotionEvent.obtain; they are recycled by recycleEvents or
     * replayEvents.
     */
    private List<MotionEvent> eventList;
    private long lastEventTime;

    public HandWritingEventHandler(IModifiedHandWritingView v, ImeService service,
                                   InputEventHandler handler) {
        recognizeEnabled = true;

        this.view = v;
        this.imeService = service;
        this.inputHandler = handler;

        strokePoints = new short[512];
        batchPoints = new short[512];
    }

    @Override
    public final void reset() {
        resetWithMode(mode);
    }

    public final void resetWithMode(byte m) {
        mode = m;
        pendingAction = ACTION_NONE;
        HandWritingUtils.updateHwRecMode();
        // E.g. key47Level 2 gives 256 + 128 * 2 = 512 ms.
        delayMs = HW_DELAY + HW_DELAY_UNIT * ImePref.key47Level;
        recognizeEnabled = ImePref.hwAutoRecognize;
        strokeCount = 0;
        strokeStart = true;
        lastEventTime = 0;
        strokeEndTime = 0;
        recycleEvents();
    }

    public
    int getRecognizeDelay() {
        return delayMs;
    }

    public
    float getBrushWidth() {
        // The brush level drops one step (not below 0) when bit 4 of hwRecMode is set, and it
        // indexes the enum values, so it must stay in range. The result is (3 + w + (w > 0 ? 1 :
        // 0)) / 10 / 0.6: w 0 gives 0.5 and w 2 gives 1.0.
        brush = ImePref.key49Level;
        if ((HandWritingUtils.hwRecMode & 4) != 0) {
            brush = Math.max(0, brush - 1);
        }
        HandWritingTraceOpt.TRACEWIDTH[] widthList = HandWritingTraceOpt.TRACEWIDTH.values();
        int width = widthList[brush].ordinal();
        return (3.0f + width + (width > 0 ? 1 : 0)) / 10 / 0.6f;
    }

    @Override
    public final boolean hasPendingInput() {
        // Pending while the time since the last stroke end is within delayMs, plus 500 ms when bit
        // 1 of hwRecMode is clear; e.g. delayMs 512 and bit clear allow 1012 ms.
        int extDelay = (HandWritingUtils.hwRecMode & 1) != 0 ? 0 : HW_DELAY_EXTRA;
        return System.currentTimeMillis() - strokeEndTime <= delayMs + extDelay;
    }

    public final void clean() {
        pendingAction = ACTION_NONE;

        strokePoints = null;
        batchPoints = null;

        strokeCount = 0;
        strokeStart = true;
        lastEventTime = 0;
        strokeEndTime = 0;

        recycleEvents();
        eventList = null;
    }

    public final boolean isStrokeStart() {
        return strokeStart;
    }

    public void setStrokeStart(boolean start) {
        strokeStart = start;
    }

    /**
     * Zeroes both arrays and counters and marks the next point as a stroke start; clearUI also
     * makes the view resize.
     */
    public final void clearStrokes(boolean clearUI) {

        strokeCount = 0;
        pointCount = 0;
        if (strokePoints != null) {
            Arrays.fill(strokePoints, (short) 0);
        }

        batchCount = 0;
        if (batchPoints != null) {
            Arrays.fill(batchPoints, (short) 0);
        }

        strokeStart = true;

        if (clearUI) {
            view.resize();
        }
    }

    public final void resetPending() {
        pendingAction = ACTION_NONE;
    }

    @Override
    public void setActive(boolean recognize) {
        // Candidates are refreshed for the current hwRecMode before the input state and output
        // code are set and the handler updates.
        inputHandler.getCandState().refreshCandidates(recognize, HandWritingUtils.hwRecMode, false);

        Global.inputState = 1;
        KeyMap.outputAction.code = 786432;
        inputHandler.update();
    }

    public final void tryRecognize(boolean recognize) {
        // With fewer than three points nothing is sent to the candidates.
        if (pointCount >= 3 && strokePoints != null) {
            setActive(recognize);
        }
    }

    /**
     * The ACTION_SHOW tick, fired 100 ms after the stroke, shows candidates without final
     * recognition and waits delayMs - 100 more, so the final step lands delayMs after the stroke
     * (100 + 412 = 512). The ACTION_TRANSFER tick recognizes, and an ACTION_NONE tick is ignored.
     */
    public final void onDelayTick() {
        switch (pendingAction) {
            case ACTION_SHOW:
                pendingAction = ACTION_TRANSFER;
                tryRecognize(false);
                view.scheduleRecognize(delayMs - HW_TRANSFER_DELAY);
                break;
            case ACTION_TRANSFER:
                recognizeNow();
                break;
            default:
                break;
        }
    }

    public void recognizeNow() {
        if (Global.isSupported()) {
            ActionLogger.getInstance().log(870);
        }
        tryRecognize(true);
        // A cloud suggestion request is made only when a first candidate exists and the cloud
        // requester is available.
        if ((inputHandler.getCandState().getCandString(0) != null) && imeService.cloudRequester.isAvailable()) {
            SugStrategy strategy =
                    new SugStrategy(3,
                            Global.imeService.inputEventHandler, null, null);
            imeService.cloudRequester.request(strategy);
        }
        finishInput(true);
        inputHandler.resetSugBar();
    }

    @Override
    public final boolean isInputEmpty() {
        return (pointCount == 0);
    }

    /**
     * Coordinates are shifted by the keyboard width and height and narrowed to short. A point is
     * stored only while the count plus 2 is below 256, so each array holds at most 254 pairs and
     * later points are dropped.
     */
    public final void addPoint(int keyboardX, int keyboardY) {
        pendingAction = ACTION_NONE;
        short x = (short) (Global.getKeyboardWidth() + keyboardX);
        short y = (short) (Global.getKeyboardHeight() + keyboardY);
        if (pointCount + 2 < 256) {
            int index = pointCount << 1;
            strokePoints[index + 0] = x;
            strokePoints[index + 1] = y;
            pointCount++;
        }

        if (batchCount + 2 < 256) {
            int index = batchCount << 1;
            batchPoints[index + 0] = x;
            batchPoints[index + 1] = y;
            batchCount++;
        }
    }

    /**
     * Appends the marker pairs (-1,0) and (-1,-1); when the count is past the limit, the markers
     * take slots 508 to 511 instead.
     */
    public final void addStrokeEnd() {
        int index;
        if (pointCount + 2 <= 256) {
            index = pointCount << 1;
            pointCount++;
        } else {
            pointCount = 256;
            index = 508;
        }

        strokePoints[index + 0] = -1;
        strokePoints[index + 1] = 0;
        strokePoints[index + 2] = -1;
        strokePoints[index + 3] = -1;

        if (batchCount + 2 <= 256) {
            index = batchCount << 1;
            batchCount += 2;
        } else {
            batchCount = 256;
            index = 508;
        }

        batchPoints[index + 0] = -1;
        batchPoints[index + 1] = 0;
        batchPoints[index + 2] = -1;
        batchPoints[index + 3] = -1;
    }

    private void finishInput(boolean clearUI) {
        pendingAction = ACTION_NONE;
        view.setHasDraw(false);
        clearStrokes(clearUI);
    }

    @Override
    public final void commitInput() {
        view.clearCanvas();
        finishInput(true);
    }

    /**
     * Canvas clear, markers, hand-off to imeCore, then an emptied batch so the next stroke starts
     * fresh; strokePoints keeps accumulating.
     */
    public final void commitStroke() {
        view.clearCanvas();

        strokeCount++;
        addStrokeEnd();

        if (Global.imeCore != null) {
            // Locks on Global.imeCore so this call is serialised with other code holding the same
            // lock.
            synchronized (Global.imeCore) {
                Global.imeCore.PlHandWritingRecognizeAppand(batchPoints, HandWritingUtils.hwRecMode);
            }
        }

        batchCount = 0;
        Arrays.fill(batchPoints, (short) 0);

        // With bit 1 of hwRecMode set, the show step is skipped and final recognition runs after
        // delayMs.
        if ((HandWritingUtils.hwRecMode & 1) != 0) {
            pendingAction = ACTION_TRANSFER;
            view.scheduleRecognize(delayMs);
        } else {
            pendingAction = ACTION_SHOW;
            view.scheduleRecognize(HW_SHOW_DELAY);
        }

        strokeEndTime = System.currentTimeMillis();
    }

    /**
     * Copies are stored because the caller may reuse its event. A down event more than 1000 ms
     * after the last recorded event clears the list and starts a new sequence.
     */
    public final void recordEvent(MotionEvent kbEvent) {
        if (mode == MODE_CUSTOM_HW || mode == MODE_ONLINE_HW) {
            if (eventList == null) {
                eventList = new ArrayList<MotionEvent>();
            }

            if (kbEvent != null) {
                long now = System.currentTimeMillis();
                if (now - lastEventTime > HW_CLEAR_DELAY &&
                        kbEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    eventList.clear();
                }
                lastEventTime = now;
                eventList.add(MotionEvent.obtain(kbEvent));
            }
        }
    }

    public final void recycleEvents() {
        if (eventList != null) {
            for (int i = 0; i < eventList.size(); i++) {
                if (eventList.get(i) != null) {
                    eventList.get(i).recycle();
                }
            }
            eventList.clear();
            lastEventTime = 0;
        }
    }

    /**
     * Rebuilds both arrays from the recorded events. Each event is fed to the view and its point
     * added; an up event closes the stroke and sends the batch the way commitStroke does, but
     * without scheduling recognition. Each event is recycled once its coordinates are read.
     */
    public final void replayEvents() {
        if ((mode == MODE_CUSTOM_HW || mode == MODE_ONLINE_HW)
                && eventList != null && eventList.size() > 0) {
            pointCount = 0;
            Arrays.fill(strokePoints, (short) 0);
            batchCount = 0;
            Arrays.fill(batchPoints, (short) 0);
            strokeCount = 0;

            for (int i = 0; i < eventList.size(); i++) {
                MotionEvent event = eventList.get(i);
                view.feedEvent(event);
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                event.recycle();
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        addPoint(x, y);
                        addStrokeEnd();

                        if (Global.imeCore != null) {
                            synchronized (Global.imeCore) {
                                Global.imeCore.PlHandWritingRecognizeAppand(
                                        batchPoints, HandWritingUtils.hwRecMode);
                            }
                        }

                        batchCount = 0;
                        Arrays.fill(batchPoints, (short) 0);
                        break;
                    default:
                        addPoint(x, y);
                        break;
                }
            }

            eventList.clear();
        }
    }

    private static final byte ACTION_NONE = 0;
    private static final byte ACTION_SHOW = 1;
    private static final byte ACTION_TRANSFER = 2;
    /**
     * Delays are in milliseconds.
     */
    private static final int HW_DELAY = 256;
    private static final int HW_DELAY_UNIT = 128;
    private static final int HW_SHOW_DELAY = 100;
    private static final int HW_TRANSFER_DELAY = 100;
    private static final int HW_DELAY_EXTRA = 500;
    private static final int HW_CLEAR_DELAY = 1000;

    private static final byte MODE_CUSTOM_HW = 2;

    private static final byte MODE_ONLINE_HW = 4;
}
