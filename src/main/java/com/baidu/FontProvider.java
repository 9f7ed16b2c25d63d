/*
 * Font lookup stub: both methods return null for any family.
 */
package com.baidu;

import android.graphics.Typeface;

public class FontProvider {

  public String getFontPath(String fontFamily) {
    return null;
  }

  public Typeface getTypeface(String fontFamily) {
    return null;
  }
}
