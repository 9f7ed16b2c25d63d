/*
 * Draws an overlay for resizing the keyboard by dragging its top edge, snapping the result to one
 * of nine height levels in heightSteps (index 0 lowest, 8 highest). onTouchDownAt records where
 * the press began and whether it hit the finish button, the restore-default button or neither.
 * onTouchMoveAt feeds the moving y into commitHeight and redraws, and onTouchUpAt fixes the new
 * level and commits it. drawContent paints a dimmed preview whose top follows the finger and moves
 * both buttons with it. On release the level is either stored per orientation and pushed to the
 * input service, or, from the finish button, the popup is dismissed.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.baidu.StatsReporter;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.paneleasteregg.particle.ParticleSystemManager;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

/**
 * The Class AdjustHeightDelegate is used to adjust the height of keyboard.
 */
public final class AdjustHeightDelegate extends AbsPopupDelegate {


    /** 点中完成按钮 */
    private static final int ZONE_UPPER_BUTTON = 1;
    /** 点中恢复默认高度按钮 */
    private static final int ZONE_LOWER_BUTTON = 0;
    /** 点中其他区域 */
    private static final int ZONE_KEYBOARD = -1;

    /** 恢复默认高度按钮上的文字 */
    private String adjustHintText;

    /** 完成按钮字体大小 */
    private static final int UPPER_TEXT_SIZE = (int) (14 * Global.getDensity());
    /** 恢复默认按钮字体大小 */
    private static final int LOWER_TEXT_SIZE = (int) (12 * Global.getDensity());
    /** 完成按钮宽度 */
    private static final int UPPER_BUTTON_WIDTH = (int) (90 * Global.getDensity());
    /** 完成按钮高度 */
    private static final int UPPER_BUTTON_HEIGHT = (int) (30 * Global.getDensity());
    /** 恢复默认按钮宽度 */
    private static final int LOWER_BUTTON_WIDTH = (int) (75 * Global.getDensity());
    /** 恢复默认按钮高度 */
    private static final int LOWER_BUTTON_HEIGHT = (int) (30 * Global.getDensity());
    /** 完成按钮区域 */
    private RectF upperButtonRect;
    /** 恢复默认高度按钮区域 */
    private RectF lowerButtonRect;
    /** 字体画笔 */
    private Paint textPaint;

    private static final int PREVIEW_WIDTH = (int) (122 * Global.getDensity());
    private static final int HANDLE_OFFSET = (int) (25 * Global.getDensity());

    /** 拖动提醒线的画笔 */
    private Paint linePaint;
    /** 拖动提醒线上方拖动bitmap */
    private Bitmap handleBitmap;

    /** 最低高度等级 */
    private static final int HEIGHT_INDEX_N_23P = 0;
    /** 最高高度等级 */
    private static final int HEIGHT_INDEX_N_26P = 8;
    /** 结束高度调整 */
    private static final int HEIGHT_INDEX_DEF = -1;

    /**
     * 不同等级键盘对应的名称 .
     */
    private String[] heightLabels;
    /**
     * 各等级对应的键盘高度
     */
    private int[] heightSteps;
    /** 开始拖动时的键盘等级指向 */
    private int currentIndex;
    /** 默认的键盘等级 */
    private int defaultIndex;

    /**
     * 按下时点中的区域
     */
    private int touchZone = ZONE_KEYBOARD;
    /**
     * touchDownY is where the current drag started and mCurrentY is the latest y, both already
     * shifted by yOffset. Their difference is the drag distance, negative when the finger moves
     * up.
     */
    private int touchDownY;
    private int mCurrentY;
    /**
     * Filled in initPaints from the system's scaled touch slop.
     */
    private int mTouchSlop;

    /**
     * Colour of the line and label at ordinary levels; initSizes replaces it with another value
     * under the Hw theme.
     */
    private int accentColor;

    public AdjustHeightDelegate(KeymapPopupView PopupView) {
        super(PopupView);
        accentColor = 0xff4392db;
        // Created here because initSizes configures it with a dash effect.
        linePaint = new ImeBasePaint();
    }

    @Override
    protected final void initSizes() {
        // Every index from 0 to 8 is read below, so this array must hold at least nine heights.
        // Larger indexes are treated as taller keyboards.
        heightSteps = KeymapLoaderWrapper.getKeyPositions(9);

        linePaint.setStyle(Paint.Style.STROKE);
        // Dashes of 8 px on and 8 px off, starting 1 px into the pattern.
        DashPathEffect effect = new DashPathEffect(new float[] {8, 8, 8, 8}, 1);
        linePaint.setPathEffect(effect);
        linePaint.setStrokeWidth(2);

        if (Global.isLandscape) {
            currentIndex = Global.option.getInt(30);
        } else {
            currentIndex = Global.option.getInt(31);
        }
        // A stored level outside 0..8 is clamped, e.g. 12 becomes 8 and -1 becomes 0.
        if (currentIndex < 0) {
            currentIndex = HEIGHT_INDEX_N_23P;
        } else if (currentIndex > HEIGHT_INDEX_N_26P) {
            currentIndex = HEIGHT_INDEX_N_26P;
        }
        // Float division, so the ratio keeps its fraction; the result of computeDefaultIndex
        // becomes defaultIndex.
        float scale = (float) Global.screenHeight / Global.keyboardWidthDefault;
        defaultIndex = Global.option.computeDefaultIndex(scale);
        if (HwTheme.isHwTheme()) {
            accentColor = 0xff00acc1;
        }
    }

    @Override
    protected void updateLayout() {
        popupBounds.left = Global.coolDownShort;
        popupBounds.right = Global.secondShort;
        popupBounds.top = Global.screenHeight - Global.keyboardHeight - Global.topOffset;
        // With the mini map active, the bottom stops above it, leaving that strip uncovered.
        if (Global.miniMapMode > 0) {
            popupBounds.bottom = Global.screenHeight - MiniMapManager.getBottom();
        } else {
            popupBounds.bottom = Global.screenHeight;
        }
        popupRect = new Rect();


        upperButtonRect = new RectF();
        lowerButtonRect = new RectF();

        // Both buttons are centred horizontally. The finish button's top sits 5/8 down the popup
        // and the restore button's top 1/4 down, e.g. 500 and 200 px below the top of an 800 px
        // tall popup. drawHeightPreview later moves these tops with the drag.
        upperButtonRect.left = popupBounds.left + (popupBounds.width() - UPPER_BUTTON_WIDTH) / 2;
        upperButtonRect.top = popupBounds.top + (popupBounds.height() * 5 >> 3);
        upperButtonRect.right = upperButtonRect.left + UPPER_BUTTON_WIDTH;
        upperButtonRect.bottom = upperButtonRect.top + UPPER_BUTTON_HEIGHT;
        lowerButtonRect.left = popupBounds.left + (popupBounds.width() - LOWER_BUTTON_WIDTH) / 2;
        lowerButtonRect.top = popupBounds.top + (popupBounds.height() >> 2);
        lowerButtonRect.right = lowerButtonRect.left + LOWER_BUTTON_WIDTH;
        lowerButtonRect.bottom = lowerButtonRect.top + LOWER_BUTTON_HEIGHT;
    }

    @Override
    protected final void initPaints() {
        // get the modified minimum scroll distance
        mTouchSlop = ViewConfiguration.get(imeService).getScaledTouchSlop();

        // 加载高度拖动条资源
        handleBitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.button_height_adjust_normal);
        // 加载高度调节提示词
        heightLabels = imeService.getResources().getStringArray(R.array.keymapheight);

        // 加载恢复默认高度按钮文字
        adjustHintText = imeService.getResources().getString(R.string.adjust_height_def);

        // 初始化字体画笔
        textPaint = new ImeBasePaint();
        textPaint.setAntiAlias(true);
    }

    @Override
    public final void drawContent(Canvas canvas) {
        // 绘整个调整区域
        drawHeightPreview(canvas);
        drawUpperButton(canvas);
        drawLowerButton(canvas);
    }

    /**
     * 绘制完成按钮.
     *
     * @param canvas 要绘制的画布
     */
    private void drawUpperButton(Canvas canvas) {
        canvas.save();

        // draw button background
        textPaint.setStyle(Paint.Style.FILL);
        // A filled translucent background comes first, then a white (-1) outline over the same
        // rounded rectangle with corners of 3 times screenScale. textPaint is shared with the
        // restore button, so every property used is set again here.
        textPaint.setColor(0xcc404042);
        canvas.drawRoundRect(upperButtonRect, 3 * Global.screenScale, 3 * Global.screenScale, textPaint);

        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(-1);
        canvas.drawRoundRect(upperButtonRect, 3 * Global.screenScale, 3 * Global.screenScale, textPaint);

        textPaint.setColor(-1);
        textPaint.setTextSize(UPPER_TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        // The baseline centres the font's full height in the button. For a 60 px button with
        // metrics top -28 and bottom 8, textHeight is 36, and the baseline lands (60 - 36) / 2 +
        // 28 = 40 px below the button top.
        int textBaseLine = (int) (upperButtonRect.top + (upperButtonRect.bottom - upperButtonRect.top - textHeight) / 2 - fontMetrics.top);

        canvas.drawText(imeService.getResources().getString(R.string.mini_map_complete), upperButtonRect.centerX(), textBaseLine, textPaint);
        canvas.restore();
    }

    /**
     * 绘制恢复默认高度按钮.
     *
     * @param canvas 要绘制的画布
     */
    private void drawLowerButton(Canvas canvas) {
        canvas.save();

        // draw button background
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(0xcc8b969f);
        // A corner radius of half the height gives pill-shaped ends; no outline is drawn for this
        // button.
        canvas.drawRoundRect(lowerButtonRect, lowerButtonRect.height() / 2, lowerButtonRect.height() / 2, textPaint);

        textPaint.setColor(-1);
        textPaint.setTextSize(LOWER_TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStyle(Paint.Style.FILL);

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        int textBaseLine = (int) (lowerButtonRect.top + (lowerButtonRect.bottom - lowerButtonRect.top - textHeight) / 2 - fontMetrics.top);

        canvas.drawText(adjustHintText, lowerButtonRect.centerX(), textBaseLine, textPaint);

        canvas.restore();
    }

    @Override
    protected void onPointerDown(MotionEvent event) {
        // do nothing here
    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {
        // do nothing here
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
        // do nothing here
    }


    @Override
    public final void onTouchDownAt(int x, int y) {
        // Shifted by yOffset, as in every touch handler here, before the button rectangles are
        // tested. Both drag anchors start at this y, so the drag distance begins at 0.
        y += yOffset;
        touchDownY = y;
        mCurrentY = y;
        if (upperButtonRect.contains(x, y)) {
            touchZone = ZONE_UPPER_BUTTON;
        } else if (lowerButtonRect.contains(x, y)) {
            touchZone = ZONE_LOWER_BUTTON;
        } else {
            touchZone = ZONE_KEYBOARD;
        }
    }

    @Override
    public void onTouchMoveAt(int x, int y) {
        // 按钮上的小幅移动不视为拖动
        if (touchZone != ZONE_KEYBOARD && Math.abs(y + yOffset - touchDownY) <= mTouchSlop) {

            return;
        } else {
            // A press on a button survives movement within the touch slop. Once it moves further
            // it becomes a keyboard drag for the rest of the gesture, so releasing it no longer
            // acts as a button press.
            touchZone = ZONE_KEYBOARD;
        }
        commitHeight(MotionEvent.ACTION_MOVE, x, y + yOffset);
        popupView.invalidate();
    }

    @Override
    public void onTouchUpAt(int x, int y) {
        y += yOffset;
        // The level is fixed from the drag before the anchor is reset. Moving touchDownY to the
        // release point makes the drag distance 0, so the computeHeightIndex inside commitHeight
        // returns this same value: the snapped level for a drag, -1 for the finish button, or
        // defaultIndex for the restore button.
        currentIndex = computeHeightIndex();
        touchDownY = y;
        commitHeight(MotionEvent.ACTION_UP, x, y);
    }


    @Override
    protected int computeArrowTop(int anchorKeyTop) {
        return 0;
    }

    @Override
    protected void releaseResources() {
        // drawHeightPreview checks heightSteps for null, so after release it draws nothing.
        handleBitmap = null;
        heightLabels = null;
        heightSteps = null;
    }

    /**
     * 根据按下区域与拖动距离计算键盘高度等级，-1 表示结束调整
     */
    private final int computeHeightIndex() {
        int index;
        int step = mCurrentY - touchDownY;

        // The finish button yields -1, the restore button yields defaultIndex, and any other zone
        // snaps the dragged height to a level.
        switch (touchZone) {
            case ZONE_UPPER_BUTTON:
                index = HEIGHT_INDEX_DEF; // 结束高度调整
                break;
            case ZONE_LOWER_BUTTON:
                index = defaultIndex; // 重置到默认高度
                break;
            default:
                index = currentIndex;

                if (step != 0 && heightSteps != null) {
                    final int preIndex;
                    final int nextIndex;
                    // comp is the height the finger asks for: a drag up by 35 px (step -35) from a
                    // 660 px level wants 695 px.
                    int comp = heightSteps[currentIndex] - step;

                    // Only levels on the side the finger moved toward are searched, so an upward
                    // drag never lowers the level and a downward drag never raises it.
                    if (step < 0) {
                        // 上滑时可选等级范围：当前等级到最高等级
                        preIndex = currentIndex;
                        nextIndex = HEIGHT_INDEX_N_26P;
                    } else {
                        // 下滑时可选等级范围：最低等级到当前等级
                        preIndex = HEIGHT_INDEX_N_23P;
                        nextIndex = currentIndex;
                    }

                    // 比较取整
                    index = preIndex;
                    // Walks upward while the next level is at least as close to comp, so ties go
                    // to the taller level. With levels 600, 620, …, 760, current level 3 (660) and
                    // comp 695, it moves to 680 (35 vs 15), then to 700 (15 vs 5), and stops
                    // because 720 is 25 away, giving level 5.
                    for (int i = preIndex; i <= nextIndex - 1; i++) {
                        if (Math.abs(heightSteps[i] - comp) >= Math.abs(heightSteps[i + 1] - comp)) {
                            index = i + 1;
                            continue;
                        }

                        break;
                    }
                }
        }

        return index;
    }

    /**
     * 绘制预览框与拖动条
     */
    private final void drawHeightPreview(Canvas canvas) {
        if (heightSteps != null) {
            String label = null;
            // Recomputed on every frame, so the label reflects the level the finger would snap to
            // right now.
            int index = computeHeightIndex();
            linePaint.setColor(accentColor);

            Paint labelPaint = new ImeBasePaint();
            labelPaint.setAntiAlias(true);
            labelPaint.setColor(accentColor);
            labelPaint.setTextSize(16 * Global.getDensity());

            // The lowest and highest levels use labels 2 and 1 in red, and the default level uses
            // label 0 in the accent colour. Any other level shows no label.
            if (index == HEIGHT_INDEX_N_23P) {
                label = heightLabels[2];
                linePaint.setColor(0xffff0000);
                labelPaint.setColor(0xffff0000);
            } else if (index == HEIGHT_INDEX_N_26P) {
                label = heightLabels[1];
                linePaint.setColor(0xffff0000);
                labelPaint.setColor(0xffff0000);
            } else if (index == defaultIndex) { // default
                label = heightLabels[0];
            }

            int offset = mCurrentY - touchDownY;
            // Unlike the label, the preview follows the finger without snapping, clamped between
            // the lowest and highest level heights.
            int keyboardHeight = heightSteps[currentIndex] - offset;

            if (keyboardHeight > heightSteps[HEIGHT_INDEX_N_26P])
                keyboardHeight = heightSteps[HEIGHT_INDEX_N_26P];
            if (keyboardHeight < heightSteps[HEIGHT_INDEX_N_23P])
                keyboardHeight = heightSteps[HEIGHT_INDEX_N_23P];

            // Screen y of the preview's top edge, lifted by yOffset and by 2 more px.
            final int top = Global.screenHeight - keyboardHeight - yOffset - 2;
            // 结果预览
            canvas.save();
            canvas.clipRect(0, top, Global.keyboardWidthDefault, Global.screenHeight);
            // Everything from the top edge down to the screen bottom is darkened with translucent
            // black.
            canvas.drawColor(0x78000000);
            canvas.restore();

            // The buttons follow the edge. The bounds top moves, and both button tops are
            // recomputed at 1/4 and 5/8 of the new height, keeping their widths and x positions.
            popupBounds.top = top;
            lowerButtonRect.top = popupBounds.top + (popupBounds.height() >> 2);
            lowerButtonRect.bottom = lowerButtonRect.top + LOWER_BUTTON_HEIGHT;
            upperButtonRect.top = popupBounds.top + (popupBounds.height() * 5 >> 3);
            upperButtonRect.bottom = upperButtonRect.top + UPPER_BUTTON_HEIGHT;



            // 拖动条
            canvas.drawLine(0, top, Global.keyboardWidthDefault, top, linePaint);
            // The handle bitmap is centred horizontally on the line and vertically across it.
            final int hbl = Global.keyboardWidthDefault / 2 - handleBitmap.getWidth() / 2;
            final int hbr = hbl + handleBitmap.getWidth();
            final int hbt = top - handleBitmap.getHeight() / 2;
            final int hbb = hbt + handleBitmap.getHeight();
            canvas.drawBitmap(handleBitmap, hbl, hbt, null);

            // 动态设置popup rect
            final short widthOfRect = (short) Global.keyboardWidthDefault;
            // popupRect becomes a band around the handle that reaches one handle height times
            // (screenScale + 1) above and below it, e.g. 120 px each way for a 40 px handle at
            // scale 2.
            final int topOfRect = (int) (hbt - handleBitmap.getHeight() * (Global.screenScale + 1.0f));
            final int bottomOfRect = (int) (hbb + handleBitmap.getHeight() * (Global.screenScale + 1.0f));
            popupRect.set(0, topOfRect, widthOfRect, bottomOfRect);

            // Drawn from the left edge, 10 px above the line.
            if (null != label)
                canvas.drawText(label, 0, top - 10, labelPaint);

        }
    }

    /**
     * 记录当前触点，抬起时保存高度等级或结束调整
     *
     * @param action 事件类型
     * @param x x坐标
     * @param y y坐标
     */
    private void commitHeight(int action, int x, int y) {
        // Every call stores the latest y, but only a release commits anything.
        this.mCurrentY = y;
        if (action == MotionEvent.ACTION_UP) {
            int index = computeHeightIndex();

            // -1 comes only from the finish button; it closes the popup through the global keymap
            // popup view without saving a level.
            if (index == HEIGHT_INDEX_DEF) {
                // 结束高度调整
                Global.keymapPopupView.dismiss();
            } else {
                // 保存新的等级
                if (Global.isLandscape) {
                    Global.option.setInt(30, index);
                } else {
                    Global.option.setInt(31, index);
                }
                popupView.invalidate();
                imeService.onKeyboardHeightChanged(index);
                StringBuilder sb = new StringBuilder();
                // The stats string joins three parts with '|': the token file's contents (empty
                // when the read returns null), the current time in milliseconds, and
                // Global.keyboardHeight.
                byte[] temp = FileSys.readFile(FilesManager.getInstance().getSdcardPath("skin.token"), false);
                if (temp != null) {
                    sb.append(new String(temp));
                } else {
                    sb.append("");
                }
                sb.append("|").append(System.currentTimeMillis()).append("|").append(Global.keyboardHeight);
                Stats.get(StatsReporter.class).recordString((byte) 24, (byte) 16, sb.toString());
                ParticleSystemManager.stopAll();
                IntentManager.sendKeyboardHeightBroadcast(imeService, (byte) 60);
            }
        }
    }

    @Override
    public boolean isInteractive() {
        return true;
    }
}
