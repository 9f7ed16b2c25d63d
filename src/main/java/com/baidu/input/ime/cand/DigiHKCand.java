/*
 * Candidate bar whose content area is inset by a quarter of candMargin and ends at the default
 * keyboard width; with candMargin 16 the inset is 4. Its hitTest reports action 4 for any point
 * inside its bounds.
 */
package com.baidu.input.ime.cand;

import android.graphics.Canvas;

import com.baidu.input.pub.Global;

public final class DigiHKCand extends AbsHKCand
{
  @Override
  public final void layoutContent()
  {
    this.sizeFixed = true;
    int i = Global.candMargin >> 2;
    this.contentRect.set(i, this.bounds.top + i, Global.keyboardWidthDefault - i, this.bounds.bottom - i);
    this.hasSideIcon = false;
  }

  @Override
  protected final void drawBackgroundLayer(Canvas canvas)
  {
  }

  @Override
  protected final byte hitTest(int x, int y)
  {
    return this.bounds.contains(x, y) ? (byte)4 : (byte)0;
  }

  public DigiHKCand()
  {
    this.sizeFixed = true;
  }
}
