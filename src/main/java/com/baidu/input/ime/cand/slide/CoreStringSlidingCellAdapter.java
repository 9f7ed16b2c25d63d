/*
 * Wraps one candidate string as a sliding cell. layoutCell gets a layout from the cand handler and
 * keeps it. Draw and the start and end getters read that stored layout, so layoutCell must run
 * first. Bit 0 of flag holds the pressed state.
 */
package com.baidu.input.ime.cand.slide;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.emojis.YanLxManager;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cand.DrawCand;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.pub.CoreString;

public class CoreStringSlidingCellAdapter implements ISlidingCell {
    private final CoreString content;
    private final int index;
    private Rect drawRect = new Rect();
    private int flag;
    private CellLayoutParam layoutParam;
    private final CandHandler candHandler;
    /**
     * Starts at 0, changes only in layoutCell, and is passed to the handler on every draw.
     */
    private int cloudCount = 0;

    public CoreStringSlidingCellAdapter(CoreString content, CandHandler candHandler, int index) {
        this.content = content;
        this.candHandler = candHandler;
        this.index = index;
    }


    @Override
    public String toString() {
        return "CoreStringSlidingCellAdapter{" +
                "content=" + content +
                ", index=" + index +
                ", drawRect=" + drawRect +
                ", flag=" + flag +
                '}';
    }

    public boolean isPressed() {
        return (flag & 1) == 1;
    }

    @Override
    public void setPressed(boolean pressed) {
        if (pressed) {
            flag |= 1;
        } else {
            // Clears bit 0 only, leaving any other bits untouched.
            flag &= ~ 1;
        }
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int layoutCell(int start) {
        short lineWidth = 0;
        // Divider width is read only for a DrawCand handler; any other handler gets 0.
        if (candHandler instanceof DrawCand) {
            lineWidth = (short) candHandler.candParam.loader.getStyleParam().dividerWidth;
        }
        layoutParam = candHandler.createCellParam(start, content, 0, lineWidth);
        int endIndex;
        // When the handler gives no layout, a zero layout covering just start is kept and start is
        // returned as the end index.
        if (layoutParam == null) {
            layoutParam = createDefaultLayout(start);
            endIndex = start;
        } else {
            // Advances only while the count equals this cell's index, the format is 15, YanLx is
            // selected and the cloud result type is 6. For the cell at index 0, a match moves it
            // to 1, and later layouts then leave it there.
            if (cloudCount == index && layoutParam.getFormat() == 15 && YanLxManager.getInstance().isYanLxSelected()) {
                CloudOutputService result = CloudDataManager.getInstance().getResult();
                if (result != null && result.type == 6) {
                    cloudCount++;
                }
            }
            endIndex = layoutParam.getEnd();
        }
        return endIndex;
    }

    private CellLayoutParam createDefaultLayout(int index) {
        return new CellLayoutParam(0, index, index, 0, 0);
    }

    @Override
    public void draw(Canvas canvas, final Paint paint, int left, int top) {
        candHandler.drawCandidateCell(canvas, content, layoutParam, left, top, index, cloudCount, isPressed());
    }

    @Override
    public int getStart() {
        return layoutParam.getStart();
    }

    @Override
    public int getEnd() {
        return layoutParam.getEnd();
    }
}
