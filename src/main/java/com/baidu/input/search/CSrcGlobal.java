/*
 * Holds one process-wide CSrc; getCurrent returns null until setCurrent runs.
 */
package com.baidu.input.search;

public class CSrcGlobal
{
  private static CSrc current;

  public static void setCurrent(CSrc src)
  {
    current = src;
  }

  public static CSrc getCurrent() {
    return current;
  }
}
