/*
 * Contract for setting a background drawable and shadow padding, and reporting a radius and
 * compat-padding use.
 */
package com.baidu;

import android.graphics.drawable.Drawable;

public interface ShadowDelegate2
{
  public abstract void setBackgroundDrawable(Drawable drawable);

  public abstract void setShadowPadding(int left, int top, int right, int bottom);

  public abstract float getRadius();

  public abstract boolean usesCompatPadding();
}
