/*
 * A scrollable row of emoji labels, drawn from bitmapCache, that supports long-press drag
 * reordering. Once centerOnTouch is on, drawList picks the focused label out of items and leaves
 * an empty-string gap. onTouchMove moves heldRect, scrolls one cell at the edges, and
 * shiftCellsToHeld slides neighbours so the gap follows the finger. Turning centerOnTouch off
 * writes the label into the gap and selects it. While dragging, a dimmed copy of the cell and a
 * delete zone over the top quarter of the keyboard are drawn above the list. The last item is
 * never touchable and is never shifted into.
 */
package com.baidu.input.ime.keymap.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.ime.SubList;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.pub.Global;

import java.util.HashMap;

public class EmojiList extends SubList {

  /** 当前长按着的按钮的字符串标识 */
  public static String pendingLabel = null;

  private KeyMapEmoji keyMap;

  private NinePatch selectedBackground;
  private NinePatch rowBackground;

  private boolean vibrated;
  private Resources resources;
  /** 按label索引的图片 */
  HashMap<String, Bitmap> bitmapCache;

  /** 长按着的Label */
  String heldLabel;
  /** 长按着的Cell的索引 */
  int heldIndex;
  /** 长按着的Cell的大小 */
  Rect heldRect;
  /** 是否显示delete提示 */
  private boolean deleteHintVisible;

  /** 删除按钮 */
  private Bitmap deleteBitmap;
  private Bitmap deleteBgBitmap;
  private Rect deleteRect;

  private Vibrator vibrator;

  /**
   * Must run before any drawing, because drawCellText and drawHeldCell read bitmapCache directly;
   * calling it again drops all cached bitmaps.
   */
  public final void initBitmaps() {
    bitmapCache = new HashMap<String, Bitmap>();
    // 删除按钮
    deleteBitmap = BitmapFactory.decodeResource(Global.appContext.getResources(),
        R.drawable.emoji_pks_del);
    deleteBgBitmap = BitmapFactory.decodeResource(
        Global.appContext.getResources(),
        R.drawable.emoji_pks_del_bg);
  }

  /**
   * 绘制选中Cell的背景
   */
  @Override
  protected void drawCellBackground(Canvas canvas, boolean selected, Cell cell, int index) {
    // Empty labels, including the gap left by a dragged cell, get no highlight.
    if (cell != null && !TextUtils.isEmpty(cell.label)) {
      if (selected && selectedBackground != null) {
        paint.setAlpha(255);
        selectedBackground.setPaint(paint);
        selectedBackground.draw(canvas, cell.rect);
      }
    }
  }

  /**
   * 绘制Cell的图片
   */
  @Override
  protected void drawCellText(Canvas canvas, Cell cell, int index) {
    String label = cell.label;
    if (label != null && label.length() > 0) {
      Bitmap bm = bitmapCache.get(label);
      if (bm != null) {
        BitmapDrawable body = new BitmapDrawable(resources, bm);
        float ratio = 1.0f;
        // 缩放系数
        float scale = 1.0f;
        int bodyWidth = bm.getWidth();
        int bodyHeight = bm.getHeight();
        float dstW = mCellWidth;
        // 考虑上下间隔0.8f
        float dstH = mCellHeight * 0.8f;
        if (Global.isFullCellHeight()) {
          dstH = mCellHeight;
        }
        // 原始PNG和目标尺寸
        float scaleW = bodyWidth / dstW;
        float scaleH = bodyHeight / dstH;

        scale = Math.max(scaleW, scaleH);

        // Large images shrink to fit, while small ones grow by a step. Example: a 40x40 bitmap in
        // a 100x100 cell gives dstH 80 and scale max(0.4, 0.5) = 0.5, so ratio is 1.2; the result
        // is then multiplied by screenScale / baseScale.
        if (scale > 1.0f) {
          ratio = 1.0f / scale;
        } else {
          if (scale < .7f) {
            ratio = 1.2f;
          } else if (scale < .8f) {
            ratio = 1.1f;
          } else if (scale < .9f) {
            ratio = 1.05f;
          }
        }

        ratio *= (Global.screenScale / Global.baseScale);
        int bmpFinalWidth = (int) (ratio * bodyWidth);
        int bmpFinalHeight = (int) (ratio * bodyHeight);

        // 准备绘制区域
        int left = cell.rect.left + ((int) dstW - bmpFinalWidth >> 1);
        int top = cell.rect.top + ((int) (float) mCellHeight - bmpFinalHeight >> 1);
        Rect drawRect = new Rect(left, top, left + bmpFinalWidth, top + bmpFinalHeight);

        // 启动绘制
        paint.setAlpha(255);
        body.setAlpha(paint.getAlpha());
        body.setBounds(drawRect);
        body.draw(canvas);
      }
    }
  }

  @Override
  public boolean consumeRedraw() {
    return false;
  }

  @Override
  public boolean hasValidAltItems() {
    // True only while focus is before the last item, so the last slot never counts as an
    // alternative.
    return getFocusIndex() < items.length - 1;
  }

  @Override
  public void drawList(Canvas canvas, int superX, Rect layout) {
    // 尝试捡起要移动的候选项
    pickUpHeldCell();

    // 绘制列表
    super.drawList(canvas, superX, layout);

    // 解绑Canvas
    canvas.restore();

    // 绘制拖动着的Cell与删除区域
    drawHeldCell(canvas);
    drawDeleteZone(canvas);
  }

  @Override
  protected void drawBackground(Canvas canvas, Rect bgPadding) {
    if (canvas != null && bgPadding != null && rowBackground != null) {
      rowBackground.draw(canvas, bgPadding);
    }
  }

  /**
   * 振动
   */
  private final void vibrateOnce() {
    /** 只需要振动一次 */
    if (!vibrated) {
      if (vibrator == null && Global.appContext != null) {
        vibrator = (Vibrator) Global.appContext.getSystemService(Context.VIBRATOR_SERVICE);
      }
      if (vibrator != null) {
        vibrated = true;
        vibrator.vibrate(30);
      }
    }
  }

  /**
   * 绘制长按拖动着的Cell
   *
   * @param canvas
   */
  private final void drawHeldCell(Canvas canvas) {
    // The first drag frame seeds heldRect from the touched cell; later moves offset this copy.
    if (heldRect == null && centerOnTouch) {
      heldRect = new Rect(touchedRect);
    }
    if (heldRect != null) {
      vibrateOnce();
      // 绘制
      paint.setColor(0x8E000000);
      canvas.drawRect(heldRect, paint);
      // 绘制正在拖拽的Cell
      Bitmap bm = bitmapCache.get(heldLabel);

      if (bm != null) {
        BitmapDrawable body = new BitmapDrawable(resources, bm);
        float ratio = 1.0f;
        // 缩放系数
        float scale = 1.0f;
        int bodyWidth = bm.getWidth();
        int bodyHeight = bm.getHeight();
        float dstW = heldRect.width();
        float dstH = heldRect.height();

        // 原始PNG和目标尺寸
        float scaleW = bodyWidth / dstW;
        float scaleH = bodyHeight / dstH;

        scale = Math.max(scaleW, scaleH);

        // Unlike drawCellText, this only shrinks. A 200x100 bitmap in a 100x100 rect gets ratio
        // 0.5 and draws 100x50, 25 px down.
        if (scale > 1.0f) {
          ratio = 1.0f / scale;
        }

        int bmpFinalWidth = (int) (ratio * bodyWidth);
        int bmpFinalHeight = (int) (ratio * bodyHeight);

        // 准备绘制区域
        int left = heldRect.left + ((int) dstW - bmpFinalWidth >> 1);
        int top = heldRect.top + ((int) dstH - bmpFinalHeight >> 1);
        Rect drawRect = new Rect(left, top, left + bmpFinalWidth, top + bmpFinalHeight);

        // 启动绘制
        body.setBounds(drawRect);
        body.draw(canvas);
      }
    }
  }

  /**
   * 捡起长按着的Cell
   */
  private final void pickUpHeldCell() {
    // Runs once per drag, since a non-empty heldLabel means a cell is already held. A focus of -1
    // or one out of range only clears focus.
    if (centerOnTouch && TextUtils.isEmpty(heldLabel)) {
      int currFocusIndex = getFocusIndex();
      if (currFocusIndex > -1 && currFocusIndex < items.length) {
        heldIndex = currFocusIndex;
        heldLabel = items[heldIndex];
        resetDeleteHint(heldLabel);
        pendingLabel = heldLabel;
        // 把Index位替换成空使布局能移动
        items[heldIndex] = "";
      }
      clearFocus();
    }
  }

  private final void resetDeleteHint(String label) {
    deleteHintVisible = false;
  }

  @Override
  public void setCenterOnTouch(boolean v) {
    super.setCenterOnTouch(v);

    // Ending a drag nulls heldRect so drawHeldCell stops, puts the label back and re-arms
    // vibration; starting one clears the selection.
    if (v == false) {
      // 归零
      heldRect = null;

      // 把按住的配置还原
      putBackHeldCell();

      vibrated = false;
    } else {
      clearSelected();
    }
  }

  /**
   * 把按住的配置还原
   */
  private final void putBackHeldCell() {
    // The label lands wherever the gap has moved, so a dropped cell keeps its new position and is
    // then selected.
    if (!TextUtils.isEmpty(heldLabel) && heldIndex > -1 && heldIndex < items.length) {
      items[heldIndex] = heldLabel;
      // 设为空表明没有按住
      heldLabel = null;

      onHeldReleased();
      setSelectedIndex(heldIndex);
    }
  }

  @Override
  public void onTouchMove(int dx, int dy, int x, int y) {
    if (centerOnTouch && heldRect != null) {
      // 移动已经扩大的区域
      heldRect.offset(x - dx, y - dy);
      Rect desRect = new Rect(heldRect);
      final Rect ereaRect = new Rect(listRect);
      // The rightmost maxOffset pixels are left out of the drag area.
      ereaRect.right -= maxOffset;

      if (desRect.intersect(ereaRect)) {
        // 拖拽不允许超边
        if (heldRect.left < listRect.left || heldRect.right > ereaRect.right) {
          // maxLeft is the most negative scroll offset allowed. For example, 10 cells of 80 px in
          // a 600 px area give -200, and edge scrolling only happens while scrollOffset is within
          // [maxLeft, 0].
          int maxLeft = -(mCellWidth * items.length - ereaRect.width());
          // 超出限制前不允许拖拽
          if (!(scrollOffset > 0 || scrollOffset < maxLeft)) {

            // Scrolls one cell toward the edge, clamped to the range. At offset -150, a move of
            // -80 would pass -200, so the move becomes -50.
            int move = heldRect.left <= ereaRect.left ? mCellWidth : -mCellWidth;
            if (scrollOffset + move > 0) {
              move = -scrollOffset;
            }

            if (scrollOffset + move < maxLeft) {
              move = maxLeft - scrollOffset;
            }
            // 移动背景
            super.onTouchMove(lastX, lastY, lastX + move, lastY);
            // 避免再次移动当前项
            moved = false;
          }
        }
        // 移动数据
        shiftCellsToHeld();
      }
    } else {
      super.onTouchMove(dx, dy, x, y);
    }
  }

  /**
   * 状态初始化
   *
   * @see com.baidu.input.ime.SubList#reset()
   */
  @Override
  public void reset() {
    // heldIndex and items are left as they are; with heldLabel null, putBackHeldCell does nothing.
    super.reset();
    heldLabel = null;
    heldRect = null;
    deleteRect = null;
    pendingLabel = null;
  }

  /**
   * 移动数据，使heldIndex处为空位
   */
  private final void shiftCellsToHeld() {
    if (centerOnTouch && heldRect != null) {
      Rect desRect = new Rect(listRect);
      if (desRect.intersect(heldRect)) {
        // The target is the cell under the centre of the part of heldRect inside listRect.
        int index = cellIndexAt(desRect.centerX(), desRect.centerY());
        // The upper bound keeps the last slot fixed. Example: held at 2 and target 5, items 3 to 5
        // slide into 2 to 4, and slot 5 becomes the gap.
        if (index >= 0 && index <= items.length - 2) {
          if (index > heldIndex) {
            for (int i = heldIndex; i < index; i++) {
              items[i] = items[i + 1];
            }
          } else {
            for (int i = heldIndex; i > index; i--) {
              items[i] = items[i - 1];
            }
          }
          items[index] = "";
          heldIndex = index;
        }
      }
    }
  }

  private final void onHeldReleased() {

  }

  /**
   * @see SubList#setTouchPoint(int, int)
   */
  @Override
  public void setTouchPoint(int x, int y) {
    // While dragging, the selection is pinned to the gap slot and the raw point is stored without
    // the base hit test.
    if (centerOnTouch) {
      setSelectedIndex(heldIndex);
      touchX = x;
      touchY = y;
    } else {
      super.setTouchPoint(x, y);
    }
  }

  /**
   * 绘制清空区域
   *
   * @param canvas
   */
  private final void drawDeleteZone(Canvas canvas) {
    // Drawn while dragging a label longer than one character, or when deleteHintVisible is set.
    if (!TextUtils.isEmpty(heldLabel) && (heldLabel.length() > 1 || deleteHintVisible)
        && heldRect != null && centerOnTouch) {
      initDeleteRect();
      // 绘制底色
      if (deleteRect != null) {
        paint.setColor(0xBF000000);
        canvas.drawRect(deleteRect, paint);

        int left = deleteRect.left;
        int right = deleteRect.right;

        if (deleteBgBitmap != null) {
          Rect statusRect = new Rect(deleteRect);
          // intersect changes only the copy. The highlight appears while the dragged cell overlaps
          // the zone and spans the zone width from y 0 down to the bitmap height.
          if (statusRect.intersect(heldRect)) {
            // 状态:当被拖拽到Delete区时状态不同
            BitmapDrawable body;
            Rect drawRect;
            int top = 0 + deleteBgBitmap.getHeight();

            body = new BitmapDrawable(resources, deleteBgBitmap);
            drawRect = new Rect(left, 0, right, top);

            body.setBounds(drawRect);
            body.draw(canvas);
          }
        }

        // The delete icon is only shrunk to fit and is centred in the zone, as in drawHeldCell.
        if (deleteBitmap != null) {
          BitmapDrawable body = new BitmapDrawable(resources, deleteBitmap);
          float ratio = 1.0f;
          float scale = 1.0f;
          int bodyWidth = deleteBitmap.getWidth();
          int bodyHeight = deleteBitmap.getHeight();

          float dstW = deleteRect.width();
          float dstH = deleteRect.height();

          float scaleW = bodyWidth / dstW;
          float scaleH = bodyHeight / dstH;

          scale = Math.max(scaleW, scaleH);
          if (scale > 1.0f) {
            ratio = 1.0f / scale;
          }

          int bmpFinalWidth = (int) (ratio * bodyWidth);
          int bmpFinalHeight = (int) (ratio * bodyHeight);

          // 准备绘制区域
          left = deleteRect.left + ((int) dstW - bmpFinalWidth >> 1);
          int top = deleteRect.top + ((int) dstH - bmpFinalHeight >> 1);
          Rect drawRect = new Rect(left, top, left + bmpFinalWidth, top + bmpFinalHeight);

          // 启动绘制
          body.setBounds(drawRect);
          body.draw(canvas);
        }
      }
    }
  }

  /**
   * 获取清空区域的位置
   */
  private final void initDeleteRect() {
    // Computed once and kept until reset or clean. Its height is a quarter of the keyboard height,
    // minus the mini map bottom when that mode is on; for example, 800 px gives 200.
    if (deleteRect == null) {
      deleteRect = new Rect();
      deleteRect.left = Global.keyboardLeft;
      deleteRect.right = Global.keyboardRight;
      deleteRect.top = 0;
      int height = Global.keyboardHeight;
      if (Global.miniMapEnabled && Global.miniMapMode > 0) {
        height = Global.keyboardHeight - MiniMapManager.getBottom();
      }
      deleteRect.bottom = deleteRect.top + (height >> 2);
    }
  }

  /**
   * After this, bitmapCache is null, so initBitmaps must run again before drawing.
   */
  public final void clean() {
    this.keyMap = null;
    this.selectedBackground = null;
    this.rowBackground = null;
    this.resources = null;
    this.pendingLabel = null;
    this.bitmapCache = null;
    this.heldLabel = null;
    this.heldRect = null;
    this.deleteRect = null;
    this.deleteBitmap = null;
    this.deleteBgBitmap = null;
    this.vibrator = null;
    this.centerOnTouch = false;
    this.vibrated = false;
  }

  @Override
  protected int touchIndexAt(int x, int y) {
    int index = super.touchIndexAt(x, y);
    // A touch on the last item reports no cell, so that item cannot be pressed or dragged.
    return (index == items.length -1) ? -1 : index;
  }
}
