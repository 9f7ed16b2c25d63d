/*
 * Draws a dimmed panel over the candidate bar and keyboard that offers four Chinese input styles
 * as a row of rounded option boxes with a confirm button, and switches the keymap once the user
 * confirms. initSizes creates the paints and computes areaTop and optionSize, initPaints allocates
 * the four-slot arrays, and updateLayout places the option and confirm rectangles from those
 * values, so all three must run in that order before drawContent. A touch-up chooses one option at
 * a time in optionSelected. drawContent reads that array for colours, the hint line and whether
 * confirm is enabled, and confirming maps the chosen index to a keymap option id.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

/**
 * 中文键盘样式按钮面板
 */
public class InputTypeSelectDelegate extends AbsPopupDelegate implements DialogInterface.OnClickListener {
    /**
     * shapePaint fills the backdrop and the boxes; textPaint draws all text, and its size is
     * switched between the title and hint sizes during each draw.
     */
    private Paint shapePaint;
    private Paint textPaint;

    /**
     * Screen y of the panel's top edge; every other vertical position in this class is an offset
     * from it.
     */
    private int areaTop;

    private Rect[] optionRects;
    private int optionSize;
    
    private int titleTextSize;
    private int hintTextSize;
    private int titleBaseline;
    private int hintBaseline;
    
    /**
     * One flag per option index 0 to 3, in the order of the py, hw, wb and bh labels. All are
     * false until the first tap, so confirm starts disabled and no hint is shown.
     */
    private boolean[] optionSelected;
    private Rect confirmRect;

    public InputTypeSelectDelegate(KeymapPopupView popupView) {
        super(popupView);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // The backdrop is translucent black and runs from areaTop to the bottom of the screen at
        // full width.
        Rect areaRect = new Rect();
        areaRect.top = areaTop;
        areaRect.bottom = Global.screenHeight;
        areaRect.left = 0;
        areaRect.right = Global.screenWidth;

        shapePaint.setColor(0xcc000000);
        shapePaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(areaRect, shapePaint);

        textPaint.setTextSize(titleTextSize);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(popupView.getContext().getString(R.string.input_select),
                Global.screenWidth >> 1, areaTop + titleBaseline, textPaint);

        textPaint.setTextSize(hintTextSize);
        // The hint line appears only when exactly one option is chosen. For indexes 0, 2 and 3 the
        // option's label replaces N in a shared template, while index 1 joins two separate strings
        // instead.
        if (countSelected() == 1) {
            String hintText = "";
            switch (getSelectedIndex()) {
                case 0:
                    hintText = popupView.getContext().getString(R.string.input_xx_hint)
                            .replace("N", popupView.getContext().getString(R.string.py));
                    break;
                case 1:
                    hintText = popupView.getContext().getString(R.string.input_hw1_hint)
                            + popupView.getContext().getString(R.string.input_hw2_hint);
                    break;
                case 2:
                    hintText = popupView.getContext().getString(R.string.input_xx_hint)
                            .replace("N", popupView.getContext().getString(R.string.wb));
                    break;
                case 3:
                    hintText = popupView.getContext().getString(R.string.input_xx_hint)
                            .replace("N", popupView.getContext().getString(R.string.bh));
                    break;
                default:
                    break;
            }
            canvas.drawText(hintText, Global.screenWidth >> 1, areaTop + hintBaseline, textPaint);
        }

        // The corner radius is 4 dp, e.g. 8 px at density 2.
        RectF radiusRect = new RectF();
        int radius = (int) (4 * Global.screenDensity);
        // Chosen boxes are filled blue and the others are outlined grey. Labels are drawn with
        // textPaint still at hintTextSize from above. Adding a third of the text size to centerY
        // lowers the baseline so the glyphs sit roughly centred in the box.
        for (int i = 0; i <= 3; i++) {
            if (optionSelected[i]) {
                shapePaint.setStyle(Paint.Style.FILL);
                shapePaint.setColor(0xff4faaff);
            } else {
                shapePaint.setStyle(Paint.Style.STROKE);
                shapePaint.setColor(0xff666666);
            }
            radiusRect.set(optionRects[i]);
            canvas.drawRoundRect(radiusRect, radius, radius, shapePaint);
            int labelRes = 0;
            switch (i) {
                case 0:
                    labelRes = R.string.py;
                    break;
                case 1:
                    labelRes = R.string.hw;
                    break;
                case 2:
                    labelRes = R.string.wb;
                    break;
                case 3:
                    labelRes = R.string.bh;
                    break;
                default:
                    break;
            }
            shapePaint.setStyle(Paint.Style.STROKE);
            canvas.drawText(popupView.getContext().getString(labelRes),
                    optionRects[i].centerX(), optionRects[i].centerY() + textPaint.getTextSize() / 3, textPaint);
        }

        shapePaint.setStyle(Paint.Style.FILL);
        // Confirm turns blue only when exactly one option is chosen, which matches the check in
        // onTouchUpAt.
        shapePaint.setColor(countSelected() == 1 ? 0xff4faaff : 0xff666666);
        radiusRect.set(confirmRect);
        canvas.drawRoundRect(radiusRect, radius, radius, shapePaint);
        shapePaint.setStyle(Paint.Style.STROKE);
        canvas.drawText(popupView.getContext().getString(R.string.bt_confirm), Global.screenWidth >> 1,
                confirmRect.centerY() + textPaint.getTextSize() / 3, textPaint);

    }

    @Override
    protected void onTouchDownAt(int lastX, int lastY) {

    }

    @Override
    protected void onTouchMoveAt(int lastX, int lastY) {

    }

    @Override
    protected void onTouchUpAt(int x, int y) {
        // A tap inside any option box makes that option the only chosen one and redraws. It
        // returns before the confirm check, so a single tap never both selects and confirms.
        for (int i = 0; i <= 3; i++) {
            if (optionRects[i].contains(x, y)) {
                for (int j = 0; j <= 3; j++) {
                    optionSelected[j] = i == j;
                }

                popupView.postInvalidate();
                return;
            }
        }

        // Confirm counts only with exactly one option chosen. Indexes 0, 2 and 3 map to option ids
        // 0, 3 and 4. Index 1 maps to 2, but only when the handwriting file is ready; otherwise
        // the popup stays open and nothing is switched.
        if (confirmRect.contains(x, y) && countSelected() == 1) {
            if (Global.option != null) {
                Global.option.addValue(2483, 1);
            }

            switch (getSelectedIndex()) {
                case 0:
                    imeService.switchKeymapByOptionId((byte) 0);
                    popupView.dismiss();
                    break;
                case 1:
                    if (Global.isHandWritingFileReady()) {
                        imeService.switchKeymapByOptionId((byte) 2);
                        popupView.dismiss();
                    }
                    break;
                case 2:
                    imeService.switchKeymapByOptionId((byte) 3);
                    popupView.dismiss();
                    break;
                case 3:
                    imeService.switchKeymapByOptionId((byte) 4);
                    popupView.dismiss();
                    break;
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts. With handwritingState 0 it starts an intent target
        // instead of switching, and any other state switches to option id 2. A failed launch is
        // swallowed, so the dismiss below still runs on both paths.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Context context = popupView.getContext();
                switch (Global.handwritingState) {
                    case 0:
                        try {
                            IntentManager.startTarget(context, (byte) 27, null);
                        } catch (Exception e) {
                            // launch failure is ignored
                        }
                        break;
                    default:
                        imeService.switchKeymapByOptionId((byte) 2);
                        break;
                }
                popupView.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Counts the chosen flags: 0 before the first tap and 1 after any tap on an option.
     */
    private int countSelected() {
        int count = 0;
        for (int i = 0; i <= 3; i++) {
            if (optionSelected[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the single chosen index, or -1 when no option or more than one option is chosen.
     */
    private int getSelectedIndex() {
        if (countSelected() == 1) {
            for (int i = 0; i <= 3; i++) {
                if (optionSelected[i]) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void initSizes() {
        // Besides sizes, this creates the two paints, so drawContent cannot work until it has run.
        shapePaint = new ImeBasePaint();
        shapePaint.setAntiAlias(true);
        textPaint = new ImeBasePaint();
        textPaint.setAntiAlias(true);
        // optionSize is 50 scaled units, e.g. 100 px at screenScale 2.
        optionSize = (int) (50 * Global.screenScale);
        // areaTop lies keyboardHeight plus candBarHeight plus yOffset above the screen bottom, so
        // the panel covers both bars.
        areaTop = Global.screenHeight - Global.keyboardHeight - Global.candBarHeight - yOffset;
    }

    @Override
    protected void initPaints() {
        // Four slots, one per option; updateLayout fills optionRects.
        optionRects = new Rect[4];
        optionSelected = new boolean[4];
    }

    @Override
    protected void updateLayout() {
        int selectedHeight;
        int hintHeight;
        int confirmHintHeight;

        // Portrait uses larger text, and tighter vertical offsets when keyboardHeight is under 240
        // scaled units; landscape has one fixed set. All offsets are measured down from areaTop,
        // which initSizes must already have set.
        if (Global.isPortrait) {
            titleTextSize = (int) (23 * Global.screenScale);
            hintTextSize = (int) (14 * Global.screenScale);

            if (Global.keyboardHeight < 240 * Global.screenScale) {
                titleBaseline = (int) (37 * Global.screenScale);
                hintBaseline = (int) (65 * Global.screenScale);
                selectedHeight = (int) (94 * Global.screenScale);
                confirmHintHeight = (int) (175 * Global.screenScale);
            } else {
                titleBaseline = (int) (52 * Global.screenScale);
                hintBaseline = (int) (80 * Global.screenScale);
                selectedHeight = (int) (114 * Global.screenScale);
                confirmHintHeight = (int) (205 * Global.screenScale);
            }
        } else {
            titleTextSize = (int) (20 * Global.screenScale);
            hintTextSize = (int) (10 * Global.screenScale);
            titleBaseline = (int) (36 * Global.screenScale);
            hintBaseline = (int) (54 * Global.screenScale);
            selectedHeight = (int) (68 * Global.screenScale);
            confirmHintHeight = (int) (134 * Global.screenScale);
        }
        int spaceWidth = (int) (20 * Global.screenScale);
        // hintHeight ends up as the left margin that centres the row of four boxes and three gaps.
        // Example: screenWidth 1080 and screenScale 2 give boxes of 100 and gaps of 40, a row
        // width of 520 and a margin of (1080 − 520) / 2 = 280, so the boxes span 280–380, 420–520,
        // 560–660 and 700–800.
        hintHeight = Global.screenWidth - optionSize * 4 - spaceWidth * 3;
        hintHeight >>= 1;
        int top = areaTop + selectedHeight;
        int left = hintHeight;
        for (int j = 0; j <= 3; j++) {
            optionRects[j] = new Rect();
            optionRects[j].left = left;
            optionRects[j].right = left + optionSize;
            left = optionRects[j].right + spaceWidth;
            optionRects[j].top = top;
            optionRects[j].bottom = optionRects[j].top + optionSize;
        }

        // The confirm button is 128 scaled units wide, centred on the screen, and 32 units tall.
        // At scale 2 and width 1080 it spans x 412 to 668.
        confirmRect = new Rect();
        confirmRect.top = confirmHintHeight + areaTop;
        confirmRect.bottom = confirmRect.top + (int) (32 * Global.screenScale);
        confirmRect.left = (Global.screenWidth >> 1) - (int) (64 * Global.screenScale);
        confirmRect.right = (Global.screenWidth >> 1) + (int) (64 * Global.screenScale);
    }

    @Override
    protected int computeArrowTop(int imeHeight) {
        return 0;
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public boolean isInteractive() {
        // Although it answers a query, this also sets functionState to 4 and refreshes the input
        // event handler whenever a skin file and a keymap loader for id 6 both exist, before
        // returning true.
        if (KeymapLoader.hasSkinFile((byte) 6)
                && KeymapLoaderWrapper.getKeymapLoader(6) != null) {
            imeService.inputStat.functionState = 4;
            imeService.inputEventHandler.update();
        }

        return true;
    }

    @Override
    protected void onTouchUp(MotionEvent event) {

    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {

    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }

}
