/*
 * One emoji grid cell: its footprint, position group, layout rect, loaded content and the rect its
 * image is drawn into. updateDrawRect derives drawRect from rect, so rect must be set first. reset
 * clears the loaded data but keeps rect, cellType and positionType. The comparator sorts cells by
 * position index, then by area.
 */
package com.baidu.input.ime.keymap.emoji;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.pub.Global;

import java.util.Comparator;

public class EmojiCell implements ICell {

  /**
   * 先按位置排序，再按面积从大到小排序
   */
  public static Comparator<EmojiCell> ORDER_COMPARATOR = new Comparator<EmojiCell>() {
    public int compare(EmojiCell o1, EmojiCell o2) {
      return compareCells(o1, o2);
    };

    private int compareCells(EmojiCell o1, EmojiCell o2) {
      // Different position indexes decide the order by themselves, with the lower index first.
      if (o1.getPositionType().getIndex() != o2.getPositionType().getIndex()) {
        return o1.getPositionType().getIndex() - o2.getPositionType().getIndex();
      } else {
        // Subtracted in reverse, so within one position a 2x2 cell (area 4) sorts before a 1x1
        // cell (area 1).
        return o2.getCellType().getArea() - o1.getCellType().getArea();
      }
    }
  };

  /** 描述 */
  String desc;

  // 每个Cell对应的数据
  boolean loaded;
  BitmapDrawable drawable;
  Rect drawRect;
  SymPkgInfo.Content content;
  Rect rect;

  /**
   * -1 marks a cell with no data bound; reset and the page's clear both return it to -1.
   */
  int index = -1;

  CellType cellType = CellType.OneXOne;
  PositionType positionType = PositionType.Common;

  public EmojiCell() {
    this(CellType.OneXOne, PositionType.Common);
  }

  public EmojiCell(CellType cellType) {
    this(cellType, PositionType.Common);
  }

  public EmojiCell(CellType cellType, PositionType positionType) {
    this.cellType = cellType;
    this.positionType = positionType;

  }

  public final void reset() {
    index = -1;
    drawable = null;
    content = null;
    drawRect = null;
    desc = null;
    loaded = false;
  }

  /** 计算Cell的绘制矩形 */
  public final void updateDrawRect(Bitmap bitmap, int extraPadding, boolean showDesc,
      EmojiPkgManager.DefaultEmoji de) {
    int left, top, width, height;
    // Falls back to the loaded drawable's bitmap; if both are null, the default branch leaves
    // drawRect unchanged.
    if (bitmap == null && drawable != null) {
      bitmap = drawable.getBitmap();
    }
    // de must not be null, since switching on a null enum throws.
    switch (de) {
      case TIETU_RECOMMEND:
      case TIETU_DOWNLOAD:
        if (showDesc) {
          insetRectLarge();
        } else {
          insetRectSmall();
        }
        break;
      case AR_MYEMOJI:
        insetRectSmall();
        break;
      case AR_RECOMMEND:
        // The recommended AR cell draws over its whole rect, with no inset.
        drawRect = new Rect(rect);
        break;
      default:
        if (bitmap != null) {
          width = bitmap.getWidth();
          height = bitmap.getHeight();

          // Padding only limits the size; centring below uses the full rect. Example: a 120x60
          // bitmap in a 100x100 rect with padding 5 gives a 90x90 limit, maxScale max(1.33, 0.67)
          // = 1.33, scale 0.75, so it draws 90x45 at offsets 5 and 27.
          float rWidth = rect.width() - (extraPadding << 1);
          float rHeight = rect.height() - (extraPadding << 1);

          float bodyWidth = rect.width();
          float bodyHeight = rect.height();

          float scale = 1.0f;
          float maxScale = Math.max(width / rWidth, height / rHeight);
          // Images are only shrunk, never enlarged.
          if (maxScale > 1.0f) {
            scale = 1.0f / maxScale;
          }

          int scaleWidth = (int) (scale * width);
          int scaleHeight = (int) (scale * height);

          left = rect.left + ((int) bodyWidth - scaleWidth >> 1);
          top = rect.top + ((int) bodyHeight - scaleHeight >> 1);

          drawRect = new Rect(left, top, left + scaleWidth, top + scaleHeight);
        }
    }
  }

  @Override
  public CellType getCellType() {
    return cellType;
  }

  public void setPositionType(PositionType pt) {
    this.positionType = pt;
  }

  public PositionType getPositionType() {
    return positionType;
  }

  @Override
  public String toString() {
    return "EmojiCell [cellType=" + cellType + ", positionType=" + positionType + "]";
  }

  private void insetRectLarge() {
    // The inset is cut from every side, so at density 2 it is (int) 2.8 = 2 px here and (int) 1.4
    // = 1 px in insetRectSmall.
    final int INSET = (int) (1.4 * Global.density);
    drawRect = new Rect(rect.left + INSET, rect.top + INSET, rect.right - INSET, rect.bottom
        - INSET);
  }

  private void insetRectSmall() {
    final int INSET = (int) (.7 * Global.density);
    drawRect = new Rect(rect.left + INSET, rect.top + INSET, rect.right - INSET, rect.bottom
        - INSET);
  }
}
