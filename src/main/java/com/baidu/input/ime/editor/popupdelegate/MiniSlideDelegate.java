/*
 * Draws a dimmed panel over the keyboard area where the user traces a shape with one finger to
 * choose the bounds of a smaller keyboard, then turns that shape into a layout for MiniMapManager.
 * The int field mode steps through a first-run guide, a second guide, shape input, an animated
 * scan bar and a confirm view. Touch callbacks change mode, and drawContent renders whichever mode
 * is current. While a stroke is drawn its bounding box is kept in minX..maxY, and computeSelection
 * widens and clamps that box to the size limits set in initSizes2. A tap on confirm passes the
 * result to MiniMapManager, sends key 112 and dismisses the popup; initPaints must run before
 * initSizes because initRects reads the bitmaps it decodes.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.pub.Global;

public final class MiniSlideDelegate extends AbsPopupDelegate {
    private RectF guideRect;
    private Rect confirmRect;
    private Rect closeRect;
    private Rect scanRect;
    private Bitmap closeBitmap;
    private Bitmap scanBitmap;
    private Bitmap tiledScanBitmap;
    private Path path;
    private Paint paint;
    private int maxHeight;
    private int maxWidth;
    private int minWidth;
    private int minHeight;
    private int edgeMargin;
    private long pressTime;
    /**
     * Index returned by hitTest for the pressed target: 0 is close, 1 the guide button, 2 the
     * confirm button, and -1 none or the panel body. onTouchUpAt branches on it.
     */
    private int touchTarget = -1;
    /**
     * Current screen state, one of the MODE_ constants; initSizes overwrites it with phase 1 or
     * phase 2.
     */
    private int mode = 1;
    private static final int MODE_GUIDE_PHASE1 = 1;
    private static final int MODE_GUIDE_PHASE2 = 2;
    private static final int MODE_INPUT_SHAPE = 3;
    private static final int MODE_SCANNING = 4;
    private static final int MODE_CONFIRM = 5;
    /**
     * Style code for drawButton: 1 draws the boxed confirm button, 0 draws a rounded pill hint.
     */
    private static final int BT_CONFIRM = 1;
    /**
     * Length in pixels of each corner mark drawn in confirm mode (18dp). A box narrower or shorter
     * than twice this is widened so opposite marks do not overlap.
     */
    private int handleSize = (int) (18 * Global.density);
    /**
     * Bounding box of the traced stroke in screen pixels. initRects sets each min to the far
     * extreme and each max to 0, and each new stroke in onTouchMoveAt restarts them at its first
     * point.
     */
    private int minX, minY, maxX, maxY;

    public MiniSlideDelegate(KeymapPopupView popupView) {
        super(popupView);
    }

    @Override
    protected final void initSizes() {
        if (null == path) {
            path = new Path();
        }
        // Flag 2508 marks that the first guide has been shown: the first call shows phase 1 and
        // sets the flag, and later calls start at phase 2.
        if (!Global.option.getFlag(2508)) {
            Global.option.setFlag(2508, true);
            mode = MODE_GUIDE_PHASE1;
        } else {
            mode = MODE_GUIDE_PHASE2;
        }
        if (null == paint) {
            paint = new ImeBasePaint();
            paint.setAntiAlias(true);
        }
        initSizes2();
        initRects();
    }

    /**
     * Derives the size limits used by computeSelection from the default keyboard width and
     * MiniMapManager's maximum height. For a 1080-pixel width, maxWidth = 961, minWidth = 702 and
     * edgeMargin = 119, so a box held to the margin on one side is at most maxWidth wide.
     * minHeight is 65% of maxHeight, which is 520 for a maxHeight of 800.
     */
    private void initSizes2() {
        maxHeight = MiniMapManager.getMaxHeight();
        maxWidth = (Global.keyboardWidthDefault * 89) / 100;
        minWidth = (Global.keyboardWidthDefault * 65) / 100;
        minHeight = (maxHeight * 65) / 100;
        edgeMargin = Global.keyboardWidthDefault - maxWidth;
    }

    /**
     * guideRect and confirmRect share one 72dp by 30dp box, centered horizontally and 17-47dp
     * above the screen bottom; hitTest tells them apart by mode. closeBitmap and scanBitmap must
     * already be decoded by initPaints, or the size reads below fail.
     */
    private void initRects() {
        guideRect = new RectF();
        guideRect.left = (int) (Global.keyboardWidthDefault / 2 - 36 * Global.density);
        guideRect.right = (int) (Global.keyboardWidthDefault / 2 + 36 * Global.density);
        guideRect.bottom = (int) (Global.screenHeight - 17 * Global.density);
        guideRect.top = (int) (Global.screenHeight - 47 * Global.density);
        confirmRect = new Rect();
        confirmRect.left = (int) (Global.keyboardWidthDefault / 2 - 36 * Global.density);
        confirmRect.right = (int) (Global.keyboardWidthDefault / 2 + 36 * Global.density);
        confirmRect.bottom = (int) (Global.screenHeight - 17 * Global.density);
        confirmRect.top = (int) (Global.screenHeight - 47 * Global.density);
        minX = Global.keyboardWidthDefault;
        maxX = 0;
        minY = Global.screenHeight;
        maxY = 0;
        // Half the bitmap size, so closeRect is centered on the close circle drawn 32dp from the
        // right edge and 31dp below the panel top.
        int w = closeBitmap.getWidth() / 2;
        int h = closeBitmap.getHeight() / 2;
        closeRect = new Rect(
            (int) (Global.keyboardWidthDefault - 32 * Global.density - w),
            (int) (Global.screenHeight - maxHeight + 31 * Global.density - h),
            (int) (Global.keyboardWidthDefault - 32 * Global.density + w),
            (int) (Global.screenHeight - maxHeight + 31 * Global.density + h));
        // The scan bar spans the full width and has the bar bitmap's height; onTouchUpAt moves it
        // above the panel before each scan.
        scanRect = new Rect(0, Global.screenHeight - maxHeight, Global.keyboardWidthDefault,
                Global.screenHeight - maxHeight + scanBitmap.getHeight());
        // Pixels the scan bar moves per message. The next line keeps this at least 1 so the scan
        // always reaches the bottom; for example, a density of 0.1 gives 0, which becomes 1.
        scrollStep = (int) (8 * Global.density);
        scrollStep = (scrollStep > 1) ? scrollStep * 1 : 1;
    }

    private int scrollStep;

    /**
     * Each message 0 moves the scan bar down one step and requests a redraw. drawContent posts the
     * next message while scanning, so drawing and this handler alternate to animate the bar. The
     * null check covers messages that arrive after releaseResources has cleared scanRect.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (scanRect != null) {
                        scanRect.top += scrollStep;
                        scanRect.bottom += scrollStep;
                        popupView.invalidate();
                    }
                    break;
            }
        }
    };

    @Override
    protected final void initPaints() {
        if (closeBitmap == null) {
            closeBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.mini_slide_close);
        }
        if (scanBitmap == null) {
            scanBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.mini_slide_scan);
            if (HwTheme.isHwTheme()) {
                scanBitmap = HwTheme.tintBitmap(scanBitmap);
            }
            // Tiled once to the keyboard width here; drawContent retiles it to the scan
            // rectangle's width in each scanning frame.
            tiledScanBitmap = tileBitmap(Global.keyboardWidthDefault, scanBitmap);
        }
    }

    @Override
    protected void updateLayout() {
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public final void drawContent(Canvas canvas) {
        canvas.save();
        // All drawing is clipped to the panel, which spans the keyboard width and reaches
        // maxHeight pixels up from the screen bottom.
        canvas.clipRect(0, Global.screenHeight - maxHeight, Global.keyboardWidthDefault, Global.screenHeight);
        canvas.drawColor(0xb2000000);
        if (mode == MODE_GUIDE_PHASE1) {
            Bitmap guideBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.mini_slide_guide1);
            // The first guide image is scaled to 56% of the keyboard width with its aspect ratio
            // kept, and sits slightly above the panel's vertical center. The caption is drawn
            // below it.
            int width = (int) (Global.keyboardWidthDefault * 0.56f);
            int height = width * guideBitmap.getHeight() / guideBitmap.getWidth();
            int left = (int) (75 * Global.density);
            canvas.drawBitmap(guideBitmap, null, new Rect(
                                  left, Global.screenHeight - maxHeight / 2 - height / 2 - (int) (37 * Global.density),
                                  left + width, Global.screenHeight - maxHeight / 2 + height / 2 - (int) (47 * Global.density)),
                              paint);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(16 * Global.density);
            paint.setColor(0xFFFFFFFF);
            canvas.drawText(
                imeService.getResources().getString(R.string.mini_map_slide_your_keyboard),
                Global.keyboardWidthDefault / 2, Global.screenHeight - maxHeight / 2 + height / 2 - 28 * Global.density,
                paint);
            drawButton(R.string.mini_map_i_know, canvas, BT_CONFIRM);
        } else if (mode == MODE_GUIDE_PHASE2) {
            Bitmap guideBitmap = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.mini_slide_guide2);
            // The second guide image fills the width between an 18.4% left inset and a 3.5% right
            // inset, scaled to keep its aspect ratio and centered vertically in the panel.
            int left = (int) (Global.keyboardWidthDefault * 0.184f);
            int right = (int) (Global.keyboardWidthDefault * 0.035f);
            int width = Global.keyboardWidthDefault - left - right;
            int height = width * guideBitmap.getHeight() / guideBitmap.getWidth();
            canvas.drawBitmap(guideBitmap, null,
                              new Rect(left, Global.screenHeight - maxHeight / 2 - height / 2,
                                       Global.keyboardWidthDefault - right,
                                       Global.screenHeight - maxHeight / 2 + height / 2),
                              null);
            drawButton(R.string.mini_map_start_slide, canvas, 0);
        } else if (mode == MODE_INPUT_SHAPE) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(3 * Global.density);
            canvas.drawPath(path, paint);
        } else if (mode == MODE_SCANNING) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            paint.setStrokeWidth(3 * Global.density);
            canvas.drawPath(path, paint);
            drawButton(R.string.mini_map_recognizing, canvas, 0);
            // While the bar's bottom is still on screen, the bar is drawn and message 0 is posted
            // so the handler moves it and requests the next frame. Once it passes the bottom, the
            // mode switches to confirm and one more message is posted, whose redraw shows the
            // confirm view. With maxHeight 800 and a 24-pixel step, the bar starts at the panel
            // top and is drawn in 34 frames before it passes the bottom.
            if (scanRect.bottom <= Global.screenHeight) {
                tiledScanBitmap = tileBitmap(scanRect.width(), scanBitmap);
                canvas.drawBitmap(tiledScanBitmap, null, scanRect, paint);
                handler.sendEmptyMessage(0);
            } else {
                mode = MODE_CONFIRM;
                handler.sendEmptyMessage(0);
            }
        } else if (mode == MODE_CONFIRM) {
            // The squared diagonal of the traced box is compared with 80dp taken as a plain
            // number. A shorter stroke returns to the second guide without drawing a selection;
            // for example, a 5 by 6 pixel box gives 61, which is under 80 at density 1.
            int d2 = (maxY - minY) * (maxY - minY) + (maxX - minX) * (maxX - minX);
            if (d2 < 80 * Global.density) {
                mode = MODE_GUIDE_PHASE2;
                popupView.postInvalidate();
                canvas.restore();
                return;
            }
            int[] hRet = new int[4];
            boolean res = computeSelection(minX, minY, maxX, maxY, hRet);
            paint.setStyle(Paint.Style.STROKE);
            if (res) {
                if (HwTheme.isHwTheme()) {
                    paint.setColor(ThemeColors.getFgColor());
                } else {
                    paint.setColor(0xff4392db);
                }
                // The widened values are written back to the fields. The box shown here, clamped
                // to the panel, is therefore also the one computeSelection sees when confirm is
                // tapped.
                if (maxX - minX < (handleSize << 1)) {
                    minX -= handleSize;
                    maxX += handleSize;
                }
                if (maxY - minY < (handleSize << 1)) {
                    minY -= handleSize;
                    maxY += handleSize;
                }
                minX = minX < 0 ? 0 : minX;
                minY = minY < Global.screenHeight - maxHeight ? Global.screenHeight - maxHeight : minY;
                maxX = (maxX > Global.keyboardWidthDefault) ? Global.keyboardWidthDefault : maxX;
                maxY = maxY > Global.screenHeight ? Global.screenHeight : maxY;
            }
            paint.setStrokeWidth(3 * Global.density);
            canvas.drawPath(path, paint);
            paint.setStrokeWidth(2 * Global.density);
            if (res) {
                paint.setColor(0xFFFFFFFF);
            } else {
                paint.setColor(0xffd68f90);
            }
            // Eight strokes draw an L-shaped mark at each corner of the box, each leg handleSize
            // long. Some legs start one density unit past the corner so the two legs of a mark
            // meet without a gap.
            canvas.drawLine(minX, minY, minX, minY + handleSize, paint);
            canvas.drawLine(minX - Global.density, minY, minX + handleSize, minY, paint);
            canvas.drawLine(minX, maxY + Global.density, minX, maxY - handleSize, paint);
            canvas.drawLine(minX, maxY, minX + handleSize, maxY, paint);
            canvas.drawLine(maxX, maxY, maxX, maxY - handleSize, paint);
            canvas.drawLine(maxX + Global.density, maxY, maxX - handleSize, maxY, paint);
            canvas.drawLine(maxX, minY, maxX, minY + handleSize, paint);
            canvas.drawLine(maxX + Global.density, minY, maxX - handleSize, minY, paint);

            if (res) {
                // Counters 476 and 478 are incremented each time this view is drawn with the
                // matching result.
                if (Global.option != null) {
                    Global.option.addCount((short) 476);
                }
                drawButton(R.string.bt_confirm, canvas, 1);
            } else {
                if (Global.option != null) {
                    Global.option.addCount((short) 478);
                }
                if (maxX - minX < minWidth && maxY - minY < minHeight) {
                    drawButton(R.string.mini_map_too_small, canvas, 0);
                } else if (maxX - minX < minWidth) {
                    drawButton(R.string.mini_map_too_narrow, canvas, 0);
                } else if (maxY - minY < minHeight) {
                    drawButton(R.string.mini_map_too_flat, canvas, 0);
                }
            }
            if (!res) {
                mode = MODE_GUIDE_PHASE2;
            }
        }
        // The close button is a filled circle of radius 13dp with a grey outline and the close
        // bitmap on top, and it is drawn in every mode. A faint line along the panel's top edge
        // follows.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xcc404042);
        canvas.drawCircle(Global.keyboardWidthDefault - 32 * Global.density,
                          Global.screenHeight - maxHeight + 31 * Global.density, 13 * Global.density, paint);
        paint.setColor(0xFF666666);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(Global.keyboardWidthDefault - 32 * Global.density,
                          Global.screenHeight - maxHeight + 31 * Global.density, 13 * Global.density, paint);
        canvas.drawBitmap(closeBitmap, null, closeRect, paint);
        paint.setColor(0x4effffff);
        paint.setStrokeWidth(1);
        canvas.drawLine(0, Global.screenHeight - maxHeight, Global.keyboardWidthDefault,
                        Global.screenHeight - maxHeight, paint);

        canvas.restore();
    }

    /**
     * Draws a hint or button near the screen bottom with its own paint, so the shared paint's
     * style and color are left untouched. Style 1 (BT_CONFIRM) is a fixed 80dp by 26dp box. Style
     * 0 is a pill whose width grows by 16dp for each character of the string. Any other style
     * draws nothing.
     */
    private void drawButton(int textType, Canvas canvas, int bt) {
        Paint paint = new ImeBasePaint();
        paint.setAntiAlias(true);
        RectF rect = new RectF();
        String btn1String = imeService.getResources().getString(textType);

        switch (bt) {
            case BT_CONFIRM: {
                RectF buttonRect = new RectF();
                buttonRect.left = (int) (Global.keyboardWidthDefault / 2 - 40 * Global.density);
                buttonRect.right = (int) (Global.keyboardWidthDefault / 2 + 40 * Global.density);
                buttonRect.bottom = (int) (Global.screenHeight - 17 * Global.density);
                buttonRect.top = (int) (Global.screenHeight - 43 * Global.density);
                paint.setColor(0xff303131);
                canvas.drawRoundRect(buttonRect, 2 * Global.density, 2 * Global.density, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFF666666);
                paint.setStrokeWidth(1 * Global.density);
                canvas.drawRoundRect(buttonRect, 2 * Global.density, 2 * Global.density, paint);
                paint.setColor(0xffffffff);
                paint.setStrokeWidth(2);
                paint.setTextSize(12 * Global.density);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setStyle(Paint.Style.FILL);
                Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
                // Centers the text vertically. For a 66-pixel box with font top -40 and bottom 10,
                // the text block is 50 high, so the baseline is top + 8 + 40 = top + 48.
                int baseline = (int) (buttonRect.top + ((buttonRect.bottom - buttonRect.top) - fmi.bottom + fmi.top)
                                      / 2.0f - fmi.top);
                canvas.drawText(btn1String, buttonRect.centerX(), baseline, paint);
            }
            break;
            case 0: {
                int len = btn1String.length();
                rect.left = (int) (Global.keyboardWidthDefault / 2 - 8 * len * Global.density);
                rect.right = (int) (Global.keyboardWidthDefault / 2 + 8 * len * Global.density);
                rect.bottom = (int) (Global.screenHeight - 25 * Global.density);
                rect.top = (int) (Global.screenHeight - 47 * Global.density);
                paint.setColor(0xcc212121);
                canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint);

                paint.setColor(0xffffffff);
                // Size warnings use a reddish text color; all other hints are white.
                if (textType == R.string.mini_map_too_small
                        || textType == R.string.mini_map_too_narrow
                        || textType == R.string.mini_map_too_flat) {
                    paint.setColor(0xffdf9393);
                }
                paint.setStrokeWidth(2);
                paint.setTextSize(12 * Global.density);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setStyle(Paint.Style.FILL);
                Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
                int baseline = (int) (rect.top + ((rect.bottom - rect.top) - fmi.bottom + fmi.top)
                                      / 2.0f - fmi.top);
                canvas.drawText(btn1String, rect.centerX(), baseline, paint);
            }
            break;
        }

    }

    @Override
    protected int computeArrowTop(int arrowHeight) {
        return 0;
    }

    @Override
    protected void onPointerDown(MotionEvent motionEvent) {

    }

    @Override
    public final void onTouchDownAt(int x, int y) {
        // The press time gates onTouchMoveAt, which ignores moves in the first 50 ms so that a tap
        // does not start a stroke.
        pressTime = System.currentTimeMillis();
        touchTarget = hitTest(x, y);
    }

    /**
     * Each target accepts touches up to 20dp outside its rectangle. The close button is checked
     * first and wins any overlap. The guide button answers only in phase 1 and the confirm button
     * only in confirm mode, even though both share the same rectangle.
     */
    private int hitTest(int x, int y) {
        int ts = (int) (20 * Global.density);
        if (x >= closeRect.left - ts && x < closeRect.right + ts
                && y >= closeRect.top - ts && y < closeRect.bottom + ts) {
            return 0;
        }

        if (x >= guideRect.left - ts && x < guideRect.right + ts
                && y >= guideRect.top - ts && y < guideRect.bottom + ts
                && mode == MODE_GUIDE_PHASE1) {
            return 1;
        }

        if (x >= confirmRect.left - ts && x < confirmRect.right + ts
                && y >= confirmRect.top - ts && y < confirmRect.bottom + ts
                && mode == MODE_CONFIRM) {
            return 2;
        }
        return -1;
    }

    @Override
    public void onTouchMoveAt(int x, int y) {
        if (System.currentTimeMillis() - pressTime > 50) {
            // A new stroke starts when the second guide is showing, or in confirm mode when the
            // press was not on close or confirm, so drawing again replaces the previous selection.
            // The path is rebuilt, y is clamped into the panel and the box collapses to the first
            // point.
            if (mode == MODE_GUIDE_PHASE2
                    || (touchTarget != 2
                        && touchTarget != 0 && mode == MODE_CONFIRM)) {
                path = new Path();
                y = y < Global.screenHeight - maxHeight ? Global.screenHeight - maxHeight : y;
                y = y > Global.screenHeight ? Global.screenHeight : y;
                path.moveTo(x, y);
                mode = MODE_INPUT_SHAPE;
                minX = maxX = x;
                minY = maxY = y;
            }
            // Each move extends the path and grows the bounding box. y is held at or below the
            // panel top so the box cannot extend above it.
            if (mode == MODE_INPUT_SHAPE) {
                y = y < Global.screenHeight - maxHeight ? Global.screenHeight - maxHeight : y;
                path.lineTo(x, y);
                if (x < minX) {
                    minX = x;
                }
                if (x > maxX) {
                    maxX = x;
                }
                if (y > maxY) {
                    maxY = y;
                }
                if (y < minY) {
                    minY = y;
                }
                popupView.invalidate();
            }
            // Sliding off the close button, beyond its tolerance, cancels it so that lifting the
            // finger does not close the popup.
            if (touchTarget == 0 && hitTest(x, y) != 0) {
                touchTarget = -1;
            }
        }
    }

    @Override
    public void onTouchUpAt(int x, int y) {
        switch (touchTarget) {
            case 0: {
                // Close dismisses this popup, clears flag 2515, and shows the popup again with
                // handler type 16 over the current keymap view.
                Global.keymapPopupView.dismiss();
                Global.option.setFlag(2515, false);
                Global.keymapPopupView.setPopupHandler((byte) 16);
                Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
            }
            break;
            case 1: {
                if (mode == MODE_GUIDE_PHASE1) {
                    mode = MODE_GUIDE_PHASE2;
                    popupView.invalidate();
                }
            }
            break;
            case 2: {
                if (mode == MODE_CONFIRM) {
                    // rate is the selection's height as a fraction of the span from top to bottom,
                    // applied to MiniMapManager's height; the last argument is the selection's
                    // distance from the screen bottom. The side is 2 when the gap left of the
                    // selection is larger than the gap to its right, and 1 otherwise. A selection
                    // from 106 to 808 on a 1080-wide keyboard leaves gaps of 106 and 272, giving
                    // side 1.
                    int top = Global.screenHeight - Global.keyboardHeight - Global.topOffset;
                    int bottom = Global.screenHeight - MiniMapManager.getBottom();
                    int[] hRet = new int[4];
                    if (computeSelection(minX, minY, maxX, maxY, hRet)) {
                        if (Global.option != null) {
                            Global.option.addCount((short) 480);
                        }
                        final float rate = (float) (hRet[3] - hRet[1]) / (bottom - top);
                        MiniMapManager.setLayout(hRet[0], rate * MiniMapManager.getHeight(),
                                                 hRet[2], Global.screenHeight - hRet[3]);
                        if (hRet[0] > Global.keyboardWidthDefault - hRet[2]) {
                            MiniMapManager.setSide(2);
                        } else {
                            MiniMapManager.setSide(1);
                        }

                        // After the layout is stored, key 112 is sent to the input handler and the
                        // popup closes.
                        imeService.inputEventHandler.handleKey(112);
                        Global.keymapPopupView.dismiss();
                    }
                }
            }
            break;
            default: { // BODY
                // A released stroke whose squared diagonal is under 200 square pixels, such as a
                // 10 by 9 box (181), counts as a stray touch and returns to the second guide.
                // Otherwise scanning starts with the bar placed just above the panel, its bottom
                // on the panel's top edge.
                if (mode == MODE_INPUT_SHAPE) {
                    double d2 = Math.pow(maxX - minX, 2) + Math.pow(maxY - minY, 2);
                    if (d2 < 200) {
                        mode = MODE_GUIDE_PHASE2;
                        popupView.invalidate();
                        return;
                    }
                    mode = MODE_SCANNING;
                    scanRect.left = 0;
                    scanRect.right = Global.keyboardWidthDefault;
                    scanRect.bottom = Global.screenHeight - maxHeight;
                    scanRect.top = scanRect.bottom - scanBitmap.getHeight();
                    popupView.invalidate();
                }
            }
        }
    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
    }

    /**
     * Drops the rects and bitmaps but keeps path and paint; initPaints and initSizes rebuild them.
     * The handler's null check tolerates a pending scan message.
     */
    @Override
    protected void releaseResources() {
        guideRect = null;
        closeRect = null;
        scanRect = null;
        confirmRect = null;

        closeBitmap = null;
        scanBitmap = null;
        tiledScanBitmap = null;
    }

    /**
     * Expands the traced box and fits it to the size limits, writing left, top, right and bottom
     * to newLBRT indexes 0 to 3; it returns true in every case. Each edge is scaled by its own
     * coordinate, not by the box size, and then right, top and bottom are clamped to the panel.
     * Example with width 1080 and minWidth 702: left 300 and right 600 become 285 and 630, which
     * is 345 wide. The right gap of 450 is not smaller than 285, so the box is centered on 457 at
     * minWidth, giving 106 to 808.
     */
    public boolean computeSelection(int left, int top, int right, int bottom, int[] newLBRT) {
        int fixLeft = (int) (left * 0.95f);
        int fixRight = (int) (right * 1.05f);
        int fixTop = (int) (top * 0.98f);
        int fixBottom = (int) (bottom * 1.02f);
        fixRight = Math.min(fixRight, Global.keyboardWidthDefault);
        fixTop = Math.max(fixTop, Global.screenHeight - maxHeight);
        fixBottom = Math.min(fixBottom, Global.screenHeight);

        // A box that is too narrow is rebuilt minWidth wide around its midpoint. When it is nearer
        // the right edge it is kept inside the right edge; otherwise it is kept inside the left
        // edge.
        if (fixRight - fixLeft < minWidth) { // 太窄
            if (Global.keyboardWidthDefault - fixRight < fixLeft) {
                newLBRT[2] = Math.min(Global.keyboardWidthDefault,
                                      (fixRight + fixLeft) / 2 + minWidth / 2);
                newLBRT[0] = Math.min(Global.keyboardWidthDefault - minWidth,
                                      (fixLeft + fixRight) / 2 - minWidth / 2);
            } else {
                newLBRT[2] = Math.max(minWidth, (fixRight + fixLeft) / 2 + minWidth / 2);
                newLBRT[0] = Math.max(0, (fixLeft + fixRight) / 2 - minWidth / 2);
            }
        } else if (fixRight - fixLeft > maxWidth) { // 太宽
            // Too wide: the edge on the side with the smaller gap is kept, and the other edge is
            // set edgeMargin from its border. Example: left 20 and right 1040 scale to 19 and
            // 1092, and right is clamped to 1080. The width of 1061 exceeds 961 and the right gap
            // of 0 is smaller, so the result is 119 to 1080.
            if (Global.keyboardWidthDefault - fixRight < fixLeft) {
                newLBRT[0] = edgeMargin;
                newLBRT[2] = fixRight;
            } else {
                newLBRT[0] = fixLeft;
                newLBRT[2] = Global.keyboardWidthDefault - edgeMargin;
            }
        } else if (fixLeft < edgeMargin && fixRight > Global.keyboardWidthDefault - edgeMargin) {
            // 两侧都超出边距
            if (fixLeft > Global.keyboardWidthDefault - fixRight) {
                // When both sides reach past edgeMargin, the side with the larger gap is pulled in
                // to edgeMargin and the other edge is kept.
                newLBRT[0] = edgeMargin;
                newLBRT[2] = fixRight;
            } else {
                newLBRT[0] = fixLeft;
                newLBRT[2] = Global.keyboardWidthDefault - edgeMargin;
            }
        } else {
            // A box already within the limits keeps its scaled edges.
            newLBRT[2] = fixRight;
            newLBRT[0] = fixLeft;
        }
        // Too flat: the box is rebuilt minHeight tall around its vertical midpoint and held inside
        // the panel. Example with screen height 2000 and maxHeight 800: top 1500 and bottom 1700
        // scale to 1470 and 1734. The gap below, 266, is smaller than the 270 above, so the result
        // is 1342 to 1862.
        if (fixBottom - fixTop < minHeight) { // 太扁
            if (Global.screenHeight - fixBottom < fixTop - (Global.screenHeight - maxHeight)) {
                newLBRT[1] = Math.min((fixTop + fixBottom) / 2 - minHeight / 2,
                                      Global.screenHeight - minHeight);
                newLBRT[3] = Math.min((fixTop + fixBottom) / 2 + minHeight / 2, Global.screenHeight);
            } else {
                newLBRT[1] = Math.max((fixTop + fixBottom) / 2 - minHeight / 2,
                                      Global.screenHeight - maxHeight);
                newLBRT[3] = Math.max((fixTop + fixBottom) / 2 + minHeight / 2,
                                      Global.screenHeight - maxHeight + minHeight);
            }
        } else {
            newLBRT[1] = fixTop;
            newLBRT[3] = fixBottom;
        }
        return true;
    }

    /**
     * Repeats srcMap side by side into a new ARGB bitmap that is length pixels wide and as tall as
     * srcMap. The number of copies is length divided by the source width, rounded up, and the last
     * copy is cut off at the edge. A width of 1080 with a 400-pixel source draws 3 copies, at 0,
     * 400 and 800. A length of zero or less becomes 10.
     */
    public static Bitmap tileBitmap(int length, Bitmap srcMap) {
        if (length <= 0) {
            length = 10; // min
        }
        int num = (srcMap.getWidth() + length - 1) / srcMap.getWidth();
        Bitmap destMap = Bitmap.createBitmap(length, srcMap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destMap);
        for (int i = 0; i < num; i++) {
            canvas.drawBitmap(srcMap, srcMap.getWidth() * i, 0, null);
        }
        return destMap;
    }
}
