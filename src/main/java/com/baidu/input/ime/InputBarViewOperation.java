/*
 * Moves the input bar cursor one step left or right and picks a background color from the theme
 * state. Each move asks the handler's InputBarState whether the cursor can move, then moves it,
 * resends the input through handleKey(4) and update, redraws the given view and records the new
 * cursor position in stats. The constructor captures Global.imeService.inputEventHandler once, so
 * both must already be set when the object is built.
 */
package com.baidu.input.ime;

import com.baidu.ServiceLocator3;
import com.baidu.StatsReporter;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

public class InputBarViewOperation {
    private InputEventHandler inputEventHandler;

    public InputBarViewOperation() {
        inputEventHandler = Global.imeService.inputEventHandler;
    }

    public final void refreshInputBar() {
        if (inputEventHandler.inputStat.hasInput()) {
            inputEventHandler.handleKey(4);
            inputEventHandler.update();
        }
    }

    /**
     * In default mode it returns a fixed color, adjusted by GraphicsLibrary when night mode is on.
     * Otherwise it maps both colors through ColorMatrixManager in mode 2, then in mode 3, and
     * returns the first result where neither mapped color equals -15790321; failing both, it
     * returns gray or black depending on night mode.
     */
    public final int pickBackgroundColor(int color0, int color1) {
        if (ServiceLocator3.getState().isDefaultMode())
            return ImePref.nightMode
                    ? GraphicsLibrary
                    .changeToNightMode(-1017993)
                    : -1017993;
        ColorMatrixManager matrix = ColorMatrixManager.getInstance(
                Global.getContext());
        if (matrix.mapColor(color0, 2) != -15790321
                && matrix.mapColor(color1, 2) != -15790321)
            return -1214601;
        if (matrix.mapColor(color0, 3) != -15790321
                && matrix.mapColor(color1, 3) != -15790321)
            return -14893475;
        return ImePref.nightMode ? 0xff888888 : 0xff000000;
    }

    public boolean handlePrevious(IInputBarView container) {
        InputBarState state = inputEventHandler.getInputBarState();
        // When the commit is empty the left limit is 0; otherwise it is the input key count.
        int len = state.isCommitEmpty() ? 0 : state.getInputKeyCount();
        boolean result = state.isCursorAfter(len);
        if (result) {
            state.moveCursorLeft();
            refreshInputBar();
            container.invalidateContent();
            Stats.get(StatsReporter.class).recordByte((byte) 18, (byte) 12,
                    (byte) state.getCursor());
        }
        return result;
    }

    public boolean handleNext(IInputBarView container) {
        InputBarState state = inputEventHandler.getInputBarState();
        String text = state.buildDisplayText(true);
        // Spaces in the display text are left out of the count before it is converted to keys.
        int len = state.displayToKeyCount(state.countNonSpace(text, text.length()));
        boolean result = state.isCursorBefore(len);
        if (result) {
            state.moveCursorRight();
            refreshInputBar();
            container.invalidateContent();
            Stats.get(StatsReporter.class).recordByte((byte) 18, (byte) 13,
                    (byte) state.getCursor());
        }
        return result;
    }
}
