/*
 * Candidate handler that fills its bounds with content and consumes no touch events. It lays out
 * up to 16 slots with the loader's grid spacing, stopping at the first empty slot or at a negative
 * layoutCandidate result.
 */
package com.baidu.input.ime.cand;

import android.graphics.Canvas;

public final class DrawCand extends CandHandler
{
  @Override
  public final void layoutContent()
  {
    this.contentRect.set(this.bounds);
    this.hasSideIcon = false;
  }

  @Override
  protected final void drawBackgroundLayer(Canvas canvas)
  {
  }

  @Override
  public final boolean onTouchDown(int touchX, int touchY)
  {
    return false;
  }

  @Override
  public final boolean onTouchMove(int touchX, int touchY, int lastX)
  {
    return false;
  }

  @Override
  public final boolean onTouchUp(int touchX, int touchY)
  {
    return false;
  }

  @Override
  public final byte getKeyAction(int keyCode)
  {
    return handleKey(keyCode);
  }

  @Override
  protected final int getTotalCandidates()
  {
    // candParam and its loader must already be set, and the spacing is truncated to a short before
    // use.
    short spacing = (short) this.candParam.loader.getStyleParam().gridSpacing;
    int i = 0;
    int j = 0;
    int k = 0;
    while (k < 16)
    {
      if (this.cand.isSlotEmpty(k))
      {
        this.atFirstPage = true;
        break;
      }
      j = layoutCandidate(i, j, this.cand.getCandString(k), 0, spacing);
      if (j < 0)
        break;
      i += 5;
      ++k;
    }
    return getVisibleCount();
  }
}
