/*
 * Shows an edit overlay for moving and resizing the mini keyboard area, and turns touches into new
 * left, top, right and bottom bounds. initSizes reads the current layout from global state and
 * decodes the icons, then calls layoutHandles, which derives every drawing and hit rectangle from
 * the bounds and icon sizes, and then clampSizes, which sets the size limits. onTouchDownAt picks
 * a touch mode through hitTest, onTouchMoveAt changes the bounds within those limits and lays the
 * handles out again, and onTouchUpAt commits through MiniMapManager.setLayout. releaseResources
 * nulls the bitmaps and rectangles, so initSizes must run again before the next draw.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.params.enumtype.MiniMapEditAnimation;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;

public final class MiniEditDelegate extends AbsPopupDelegate {
    /**
     * When true (read from option flag 2515), the left and right handles, the slide button and the
     * control area are neither drawn nor hit-tested, and MOVE drags keep the horizontal position.
     */
    private boolean simpleMode = false;

    /**
     * Touch modes returned by hitTest and kept in touchMode from touch-down to touch-up.
     */
    private static final int TMODE_NO           = 0;
    private static final int TMODE_LEFT         = 1;
    private static final int TMODE_RIGHT        = 2;
    private static final int TMODE_TOP          = 3;
    private static final int TMODE_BOTTOM       = 4;
    private static final int TMODE_CLOSE        = 5;
    private static final int TMODE_SLIDE        = 6;
    private static final int TMODE_MOVE         = 7;
    private static final int TMODE_ADJUST       = 8;

    /**
     * Time of touch-down or of the last commit; moves within 180 ms of it are ignored, and a
     * resize or move commits only when more than 180 ms have passed.
     */
    private long lastActionTime = 0L;
    private long lastReleaseTime = 0L;

    /**
     * Zero means the drag anchor is not set yet; the first MOVE event sets it, and touch-up resets
     * both anchors to zero.
     */
    private int lastTouchY;
    private int dragStartLeft;

    private int touchMode;
    private int left;
    private int right;
    private int top;
    private int bottom;
    private int maxWidth;
    private int minWidth;
    private int maxHeight;
    private int minHeight;
    private int leftLimit;
    /**
     * Snap distance: an edge dragged within this many pixels of the keyboard border jumps to the
     * border (30 px at density 3).
     */
    private int gap = (int) (10 * Global.density);

    private Bitmap rotatedAdjustIcon;
    private Bitmap adjustIcon;
    private Bitmap moveIcon;
    private Bitmap slideIcon;
    private Bitmap ctrlIcon;
    private Bitmap backgroundBitmap;
    private Rect[] edgeRects;
    /**
     * handleRects are only drawn; edgeRects are the matching full-length strips that hitTest uses
     * for edge drags.
     */
    private Rect[] handleRects; // left, right, top, bottom
    private Rect moveIconRect;
    private RectF completeRect;
    private Rect ctrlRect;
    private Rect slideIconRect;
    private MiniMapEditAnimation animation;

    public MiniEditDelegate(KeymapPopupView popupView) {
        super(popupView);
    }

    @Override
    protected int computeArrowTop(int popupHeight) {
        return 0;
    }

    @Override
    protected final void initPaints() {
    }

    @Override
    protected final void initSizes() {
        // Must run after the icons are decoded, because layoutHandles reads their sizes.
        simpleMode = Global.option.getFlag(2515);
        left = Global.keyboardLeft;
        if (!ImePref.skipCandidateOffset && Global.imeService.candidateView != null &&
                Global.imeService.candidateView.candHandler != null) {
            final int offset = Global.imeService.candidateView.heterotypeHandler.getOffsetY(true);
            // The top starts below the keymap height and top offset, moved down by any positive
            // candidate offset; e.g. 900 - 700 - 50 gives 150, or 170 with an offset of 20.
            // lastTop and lastBottom record the committed bounds that resize scaling compares
            // against.
            lastTop = top = offset > 0 ? offset + (Global.keyboardHeightDefault - Global.keymapHeight - Global.topOffset) :
                    Global.keyboardHeightDefault - Global.keymapHeight - Global.topOffset;
        } else {
            lastTop = top = Global.keyboardHeightDefault - Global.keymapHeight - Global.topOffset;
        }

        right = Global.keyboardRight;
        // MiniMapManager keeps the bottom as a distance from the keyboard bottom, so it is turned
        // into a y coordinate here.
        lastBottom = bottom = Global.keyboardHeightDefault - MiniMapManager.getBottom();
        if (rotatedAdjustIcon == null || adjustIcon == null) {
            if (HwTheme.isHwTheme()) {
                adjustIcon = BitmapFactory.decodeResource(imeService.getResources(),
                        HuaweiUtils.getFlagValue(9));
            } else {
                adjustIcon = BitmapFactory.decodeResource(imeService.getResources(),
                        R.drawable.minieditadjust);
            }
            // Makes a copy rotated by 90 degrees, which is drawn for the left and right handles.
            Matrix matrix = new Matrix();
            matrix.postRotate(90.0f);
            rotatedAdjustIcon = Bitmap.createBitmap(adjustIcon, 0, 0, adjustIcon.getHeight(),
                    adjustIcon.getWidth(), matrix, true);
        }
        if (moveIcon == null) {
            moveIcon = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.minieditmove);
        }
        if (slideIcon == null) {
            slideIcon = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.minieditslide);
            if (HwTheme.isHwTheme()) {
                slideIcon = HwTheme.tintBitmap(slideIcon);
            }
        }
        if (ctrlIcon == null) {
            ctrlIcon = BitmapFactory.decodeResource(imeService.getResources(),
                    R.drawable.minictrl);
        }

        if (backgroundBitmap == null) {
            // One translucent black pixel, stretched over the edited bounds in drawContent to dim
            // the area.
            backgroundBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backgroundBitmap);
            canvas.drawColor(0x78000000);
            canvas.save();
        }

        // layoutHandles runs before clampSizes, and clampSizes reads lastTop, which was set above.
        layoutHandles();
        clampSizes();

        // Cleared so that the next committed resize or move counts 472 once and sets the flag
        // again.
        Global.option.setFlag(2513, false);
    }

    @Override
    protected void updateLayout() {
    }

    @Override
    protected void releaseResources() {
        // ctrlIcon and ctrlRect are kept; the other rectangles are rebuilt by layoutHandles.
        backgroundBitmap = null;
        slideIcon = null;
        rotatedAdjustIcon = null;
        adjustIcon = null;
        moveIcon = null;
        if (handleRects != null) {
            for (int i = 0; i < handleRects.length; i++) {
                handleRects[i] = null;
            }
            handleRects = null;
        }
        moveIconRect = null;
        completeRect = null;
        slideIconRect = null;
        if (edgeRects != null) {
            for (int i = 0; i < edgeRects.length; i++) {
                edgeRects[i] = null;
            }
            edgeRects = null;
        }
        if (animation != null) {
            animation.release();
            animation = null;
        }
    }

    @Override
    public final void drawContent(Canvas canvas) {
        canvas.save();
        // Clipping keeps handles that stick out past the bounds inside the keyboard area.
        canvas.clipRect(0, 0, Global.keyboardWidthDefault, Global.keyboardHeightDefault);

        ImeBasePaint paint = new ImeBasePaint();
        paint.setAntiAlias(true);
        if (HwTheme.isHwTheme()) {
            paint.setColor(ThemeColors.getFgColor());
        } else {
            paint.setColor(0xff4392db);
        }
        paint.setStrokeWidth(1 * Global.density);

        canvas.drawBitmap(backgroundBitmap, null, new Rect(left, top, right, bottom), paint);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(right, top, right, bottom, paint);
        canvas.drawLine(left, top, right, top, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        // Indexes 2 and 3 (top and bottom) are always drawn; 0 and 1 are drawn only outside simple
        // mode.
        for (int i = 0; i < handleRects.length; i++) {
            if (i >= 2) {
                canvas.drawBitmap(adjustIcon, null, handleRects[i], paint);
            } else if (!simpleMode) {
                canvas.drawBitmap(rotatedAdjustIcon, null, handleRects[i], paint);
            }
        }

        if (!simpleMode) {
            paint.setColor(0xcc404042);
            // A filled circle with a white outline sits behind the slide icon and shares its
            // centre with slideIconRect (39 dp in from the right, 40 dp down from the top).
            canvas.drawCircle(right - 39 * Global.density, top + 40 * Global.density,
                    15 * Global.density, paint);

            paint.setColor(0xffffffff);
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(right - 39 * Global.density, top + 40 * Global.density,
                    15 * Global.density, paint);

            canvas.drawBitmap(slideIcon, null, slideIconRect, paint);
        }

        final BitmapDrawable moveIconDrawable = new BitmapDrawable(imeService.getResources(),
                moveIcon);
        moveIconDrawable.setBounds(moveIconRect);
        moveIconDrawable.draw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xcc404042);
        canvas.drawRoundRect(completeRect, 3 * Global.density, 3 * Global.density, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        canvas.drawRoundRect(completeRect, 3 * Global.density, 3 * Global.density, paint);
        paint.setColor(0xffffffff);
        paint.setTextSize(12 * Global.density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);

        final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centres the text vertically: with a rect from 100 to 124, fm.top -14 and fm.bottom 4,
        // (24 - 4 - 14) / 2 + 14 = 17 gives baseline 117, and the glyphs span 103 to 121.
        final int baseline = (int) (completeRect.top
                + ((completeRect.bottom - completeRect.top) - fm.bottom + fm.top) / 2.0f - fm.top);
        canvas.drawText(imeService.getResources().getString(R.string.mini_map_complete),
                completeRect.centerX(), baseline, paint);

        canvas.restore();

        // Drawn after restore, so the move animation is not clipped to the keyboard area.
        if (animation != null) {
            animation.draw(canvas, moveIconRect, !simpleMode);
        }
    }

    @Override
    protected void onPointerDown(MotionEvent event) {
    }

    // Buttons and handles accept touches within an enlarged area around them
    private int hitTest(int x, int y) {
        // Checks run in priority order: complete button, slide button, left, right, top and bottom
        // edges, control area, then the interior. The first match wins where areas overlap.
        int handleOffset = (int) (20 * Global.density);

        if (x >= completeRect.left - handleOffset && x < completeRect.right + handleOffset &&
                y >= completeRect.top - handleOffset && y < completeRect.bottom + handleOffset) {
            return TMODE_CLOSE;
        }

        if (x >= slideIconRect.left - handleOffset && x < slideIconRect.right + handleOffset &&
                y >= slideIconRect.top - handleOffset && y < slideIconRect.bottom + handleOffset &&
                !simpleMode) {
            return TMODE_SLIDE;
        }

        if (edgeRects[0].contains(x, y) && !simpleMode) {
            return TMODE_LEFT;
        } else if (edgeRects[1].contains(x, y) && !simpleMode) {
            return TMODE_RIGHT;
        } else if (edgeRects[2].contains(x, y)) {
            return TMODE_TOP;
        } else if (edgeRects[3].contains(x, y)) {
            return TMODE_BOTTOM;
        } else if (x >= ctrlRect.left - handleOffset && x < ctrlRect.right + handleOffset &&
                y >= ctrlRect.top - handleOffset && y < ctrlRect.bottom + handleOffset &&
                !simpleMode) {
            return TMODE_ADJUST;
        } else if (x > left && x < right && y < bottom && y > top) {
            return TMODE_MOVE;
        } else {
            return TMODE_NO;
        }
    }

    @Override
    public final void onTouchDownAt(int x, int y) {
        touchMode = hitTest(x, y);
        lastActionTime = System.currentTimeMillis();
        // Only a MOVE touch starts the animation, which is created on first use; onTouchUpAt stops
        // it.
        if (touchMode == TMODE_MOVE) {
            if (animation == null) {
                animation = new MiniMapEditAnimation(popupView, imeService, moveIconRect, 1);
            }
            animation.start();
        }
    }

    @Override
    public void onTouchMoveAt(int x, int y) {
        // Moves shortly after touch-down or a commit are dropped, so an ordinary tap does not
        // shift an edge.
        if (System.currentTimeMillis() - lastActionTime < 180L) {
            return;
        }
        switch (touchMode) {
        case TMODE_LEFT:
            // The new width (right - x) must lie strictly between minWidth and maxWidth. E.g.
            // keyboard width 1000 gives limits 650 and 890; with right at 1000, x at 200 gives
            // width 800, which is accepted.
            if (minWidth < right - x && right - x < maxWidth) {
                // With side 2 the left edge must stay beyond leftLimit; otherwise it snaps to 0
                // when dragged within gap of the border.
                if (MiniMapManager.getSide() == 2) {
                    if (x > leftLimit) {
                        left = x;
                    }
                } else {
                    if (x < gap) {
                        left = 0;
                    } else {
                        left = x;
                    }
                }
            }
            break;
        case TMODE_RIGHT:
            // Mirrors the left edge: with side 1 the right edge must stay short of the keyboard
            // width minus leftLimit; otherwise it snaps to the full width when within gap.
            if (minWidth < x - left && x - left < maxWidth) {
                if (MiniMapManager.getSide() == 1) {
                    if (x < (Global.keyboardWidthDefault - leftLimit)) {
                        right = x;
                    }
                } else {
                    if (x > Global.keyboardWidthDefault - gap) {
                        right = Global.keyboardWidthDefault;
                    } else {
                        right = x;
                    }
                }
            }
            break;
        case TMODE_TOP:
            // Accepts a new top only if the resulting height is between minHeight and maxHeight
            // and the top stays in the lowest maxHeight pixels of the keyboard.
            if (Global.keyboardHeightDefault - y < maxHeight && bottom - y > minHeight
                    && bottom - y < maxHeight) {
                top = y;
            }
            break;
        case TMODE_BOTTOM:
            if (minHeight < y - top && y - top < maxHeight) {
                bottom = y;
                if (y > Global.keyboardHeightDefault - gap) {
                    bottom = Global.keyboardHeightDefault;
                }
            }
            break;
        case TMODE_MOVE:
            // On the first MOVE event the anchors take the current point, so that event moves
            // nothing.
            if (dragStartLeft == 0) {
                dragStartLeft = x;
            }
            if (lastTouchY == 0) {
                lastTouchY = y;
            }
            int height = bottom - top;
            int width = right - left;

            // Shifts the box vertically by the finger delta; otherwise it pins the box to the
            // keyboard bottom or to the top of the allowed band and keeps its height. E.g.
            // keyboard height 900, box 550 to 850, drag down 80: the bottom would reach 930, so
            // the box becomes 600 to 900.
            if (bottom + y - lastTouchY < Global.keyboardHeightDefault
                    && top + y - lastTouchY > Global.keyboardHeightDefault - maxHeight) {
                top += y - lastTouchY;
                bottom += y - lastTouchY;
            } else if (bottom + y - lastTouchY >= Global.keyboardHeightDefault) {
                top = Global.keyboardHeightDefault - height;
                bottom = Global.keyboardHeightDefault;
            } else {
                bottom = height + Global.keyboardHeightDefault - maxHeight;
                top = Global.keyboardHeightDefault - maxHeight;
            }
            lastTouchY = y;
            if (!simpleMode) {
                // Horizontal drag works the same way, pinning to 0 or to the keyboard width and
                // keeping the width. The anchor is reset to x afterwards, so each event applies
                // only its own delta.
                if (left + x - dragStartLeft > 0
                        && right + x - dragStartLeft < Global.keyboardWidthDefault) {
                    left += x - dragStartLeft;
                    right += x - dragStartLeft;
                } else if (left + x - dragStartLeft <= 0) {
                    right = width;
                    left = 0;
                } else if (right + x - dragStartLeft >= Global.keyboardWidthDefault) {
                    left = Global.keyboardWidthDefault - width;
                    right = Global.keyboardWidthDefault;
                }
                dragStartLeft = x;
            }
            break;
        default:
            break;
        }

        // Rebuilds every rectangle from the new bounds before the redraw.
        layoutHandles();
        popupView.invalidate();
    }

    private int lastTop;
    private int lastBottom;

    @Override
    public void onTouchUpAt(int x, int y) {

        // An adjust touch ends without changing the layout.
        if (touchMode == TMODE_ADJUST) {
            touchMode = TMODE_NO;
        }

        switch (touchMode) {
        case TMODE_CLOSE:
            if (Global.keymapPopupView != null) {
                Global.keymapPopupView.dismiss();
            }
            break;

        case TMODE_SLIDE:
            // Only acts when both the keymap offset and the top offset are nonzero; it counts 474
            // and reopens the popup with handler 17.
            if (Global.keymapOffset != 0 && Global.topOffset != 0) {
                if (Global.option != null) {
                    Global.option.addCount((short) 474);
                }
                Global.keymapPopupView.dismiss();
                Global.keymapPopupView.setPopupHandler((byte) 17);
                Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
            }
            break;

        case TMODE_LEFT:
        case TMODE_RIGHT:
        case TMODE_TOP:
        case TMODE_BOTTOM:
            if (System.currentTimeMillis() - lastActionTime > 180L) {
                if (Global.option != null && !Global.option.getFlag(2513)) {
                    Global.option.addCount((short) 472);
                    Global.option.setFlag(2513, true);
                }
                // Scales the stored height by how much the edited box height changed since the
                // last commit; e.g. 300 growing to 360 gives 1.2, so a stored height of 500
                // becomes 600. The bounds are then recorded as the new baseline.
                final float scale = (bottom - top) / (float)(lastBottom - lastTop);
                lastTop = top;
                lastBottom = bottom;
                final float height = MiniMapManager.getHeight() * scale;
                // The bottom is stored again as a distance from the keyboard bottom, then key code
                // 112 is sent to the input handler.
                MiniMapManager.setLayout(left, height, right, (Global.keyboardHeightDefault - bottom));
                if (Global.isKeymapSwitchable()) {
                    KeymapSwitcherFactory.getInstance().resize(right - left, (int) height);
                }
                imeService.inputEventHandler.handleKey(112);
                lastActionTime = System.currentTimeMillis();
            }
            break;
        case TMODE_MOVE:
            if (System.currentTimeMillis() - lastActionTime > 180L) {
                if (Global.option != null && !Global.option.getFlag(2513)) {
                    Global.option.addCount((short) 472);
                    Global.option.setFlag(2513, true);
                }
                // Reassigns the side from the new position. With side 2, a box past leftLimit on
                // the left but clear on the right switches to side 1. When the box crosses both
                // limits, the side with more margin wins: e.g. width 1000, leftLimit 110, left
                // 100, right 950 gives 100 >= 50, so left becomes 110 and the side stays 2.
                if (MiniMapManager.getSide() == 2) {
                    if (left < leftLimit && right <= Global.keyboardWidthDefault - leftLimit) {
                        MiniMapManager.setSide(1);
                    } else if (left < leftLimit &&
                            right > (Global.keyboardWidthDefault - leftLimit)) {
                        if (left >= Global.keyboardWidthDefault - right) {
                            left = leftLimit;
                        } else {
                            right = Global.keyboardWidthDefault - leftLimit;
                            MiniMapManager.setSide(1);
                        }
                    }
                } else if (MiniMapManager.getSide() == 1) {
                    // The same rule mirrored for side 1.
                    if (left >= leftLimit &&
                            right > Global.keyboardWidthDefault - leftLimit) {
                        MiniMapManager.setSide(2);
                    } else if (left < leftLimit &&
                            right > Global.keyboardWidthDefault - leftLimit) {
                        if (left >= Global.keyboardWidthDefault - right) {
                            left = leftLimit;
                            MiniMapManager.setSide(2);
                        } else {
                            right = Global.keyboardWidthDefault - leftLimit;
                        }
                    }
                }
                // Handles are laid out again because left or right may have been clamped above.
                layoutHandles();
                lastTop = top;
                lastBottom = bottom;
                MiniMapManager.setLayout(left, MiniMapManager.getHeight(), right, (Global.keyboardHeightDefault - bottom));
                Global.keymapChanged = true;
                imeService.inputEventHandler.handleKey(112);
                lastActionTime = System.currentTimeMillis();
            }
            break;
        case TMODE_NO:
            break;
        case TMODE_ADJUST:
            left = Global.keyboardWidthDefault - MiniMapManager.getRight();
            right = Global.keyboardWidthDefault - MiniMapManager.getLeft();
            MiniMapManager.setSide((MiniMapManager.getSide() % 2) + 1);
            MiniMapManager.setLayout(Global.keyboardWidthDefault - MiniMapManager.getRight(),
                    MiniMapManager.getHeight(),
                    Global.keyboardWidthDefault - MiniMapManager.getLeft(),
                    MiniMapManager.getBottom());
            Global.imeService.inputEventHandler.handleKey(112);
            layoutHandles();
            break;
        }

        // Stopped on every touch-up, whatever the mode, and the drag anchors are reset for the
        // next gesture.
        if (animation != null) {
            animation.stop();
        }
        dragStartLeft = 0;
        lastTouchY = 0;
        popupView.invalidate();
    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {
    }

    @Override
    protected void onPointerUp(MotionEvent event) {
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    private void clampSizes() {
        // Width limits are 89% and 65% of the keyboard width, and leftLimit is the remaining 11%;
        // e.g. 1080 gives 961, 702 and 119.
        maxWidth = Global.keyboardWidthDefault * 89 / 100;
        minWidth = Global.keyboardWidthDefault * 65 / 100;
        maxHeight = MiniMapManager.getMaxHeight();
        // The maximum height is raised to at least the height set up in initSizes and saved back
        // to option 2510; minHeight is 65% of the result.
        if (maxHeight < Global.keyboardHeightDefault - lastTop) {
            maxHeight = Global.keyboardHeightDefault - lastTop;
            Global.option.setShort(2510, maxHeight);
        }
        minHeight = maxHeight * 65 / 100;
        leftLimit = Global.keyboardWidthDefault - maxWidth;
    }

    private void layoutHandles() {
        // Handles are centred on each edge midpoint and sized by adjustIcon. Fresh arrays are made
        // on every call, replacing those cleared by releaseResources.
        handleRects = new Rect[4];
        handleRects[0]
                = new Rect(left - adjustIcon.getWidth() / 2,
                (top + bottom) / 2 - adjustIcon.getHeight() / 2,
                left + adjustIcon.getWidth() / 2,
                (top + bottom) / 2 + adjustIcon.getHeight() / 2);

        handleRects[1]
                = new Rect(right - adjustIcon.getWidth() / 2,
                (top + bottom) / 2 - adjustIcon.getHeight() / 2,
                right + adjustIcon.getWidth() / 2,
                (top + bottom) / 2 + adjustIcon.getHeight() / 2);

        handleRects[2]
                = new Rect((left + right) / 2 - adjustIcon.getHeight() / 2,
                top - adjustIcon.getHeight() / 2,
                (left + right) / 2 + adjustIcon.getWidth() / 2,
                top + adjustIcon.getHeight() / 2);

        handleRects[3]
                = new Rect((left + right) / 2 - adjustIcon.getHeight() / 2,
                bottom - adjustIcon.getHeight() / 2,
                (left + right) / 2 + adjustIcon.getWidth() / 2,
                bottom + adjustIcon.getHeight() / 2);

        // Edge hit strips run the full length of each side and are one icon size thick, centred on
        // the border line.
        edgeRects = new Rect[4];
        final int rectWidth = right - left;
        final int rectHeight = bottom - top;

        edgeRects[0]
                = new Rect(left - adjustIcon.getWidth() / 2,
                (top + bottom) / 2 - rectHeight / 2,
                left + adjustIcon.getWidth() / 2,
                (top + bottom) / 2 + rectHeight / 2);

        edgeRects[1]
                = new Rect(right - adjustIcon.getWidth() / 2,
                (top + bottom) / 2 - rectHeight / 2,
                right + adjustIcon.getWidth() / 2,
                (top + bottom) / 2 + rectHeight / 2);

        edgeRects[2]
                = new Rect((left + right) / 2 - rectWidth / 2,
                top - adjustIcon.getHeight() / 2,
                (left + right) / 2 + rectWidth / 2,
                top + adjustIcon.getHeight() / 2);

        edgeRects[3]
                = new Rect((left + right) / 2 - rectWidth / 2,
                bottom - adjustIcon.getHeight() / 2,
                (left + right) / 2 + rectWidth / 2,
                bottom + adjustIcon.getHeight() / 2);

        final int moveIconWith = moveIcon.getWidth() / 2;
        final int moveIconHeight = moveIcon.getHeight() / 2;
        moveIconRect = new Rect(
                (left + right) / 2 - moveIconWith,
                (top + bottom) / 2 - moveIconHeight,
                (left + right) / 2 + moveIconWith,
                (top + bottom) / 2 + moveIconHeight
        );
        // Lifts the move icon by a quarter of its height above the centre; e.g. an 80 px icon has
        // a half-height of 40 and moves up 20.
        moveIconRect.offset(0, -(moveIconHeight >> 1));

        final int slideIconWidth = slideIcon.getWidth() / 2;
        final int slideIconHeight = slideIcon.getHeight() / 2;
        slideIconRect = new Rect(
                (int) (right - 39 * Global.density - slideIconWidth),
                (int) (top + 40 * Global.density - slideIconHeight),
                (int) (right - 39 * Global.density + slideIconWidth),
                (int) (top + 40 * Global.density + slideIconHeight)
        );

        if (ctrlRect == null) {
            ctrlRect = new Rect();
        }
        // Mode 1 puts the control 17 dp from the screen's right, and mode 2 puts it 17 dp from the
        // left; any other value keeps the previous horizontal position.
        switch (Global.miniMapMode) {
            case 1:
                ctrlRect.right = Global.screenWidth - (int)(17 * Global.density);
                ctrlRect.left = ctrlRect.right - ctrlIcon.getWidth();
                break;
            case 2:
                ctrlRect.left = (int)(17 * Global.density);
                ctrlRect.right = ctrlRect.left + ctrlIcon.getWidth();
                break;
        }
        // Vertically the control starts halfway between the keyboard bottom minus the keymap
        // height and the keyboard bottom minus MiniMapManager's bottom distance.
        ctrlRect.top = Global.keyboardHeightDefault - ((Global.keymapHeight + MiniMapManager.getBottom()) >> 1);
        ctrlRect.bottom = ctrlRect.top + ctrlIcon.getHeight();

        if (completeRect == null) {
            completeRect = new RectF();
        }
        final int completeRectWidth = (int) (30 * Global.density);
        final int completeRectHeight = (int) (12 * Global.density);
        // The complete button is 60 by 24 dp, centred horizontally and three quarters of the way
        // down; e.g. top 200 and bottom 600 give a centre y of 500.
        completeRect = new RectF(
                (left + right) / 2 - completeRectWidth,
                (top + bottom * 3) / 4 - completeRectHeight,
                (left + right) / 2 + completeRectWidth,
                (top + bottom * 3) / 4 + completeRectHeight
        );
        // Created here if needed, so that getExtent can be read below.
        if (animation == null) {
            animation = new MiniMapEditAnimation(popupView, imeService, moveIconRect, 1);
        }
        // keep the complete button below the move animation
        final int animeBottom = moveIconRect.bottom + animation.getExtent();
        final int margin = (int) (4 * Global.density);
        // E.g. animation bottom 480 plus a 12 px margin reaches 492, past a button top of 476, so
        // the button moves down 16 to start at 492.
        if (animeBottom + margin > completeRect.top) {
            completeRect.offset(0, animeBottom - completeRect.top + margin);
        }
    }
};
