/*
 * Holds three short values read from decimal fields; each starts from the active keymap's input
 * record, so a field that is never applied keeps that record's value.
 */
package com.baidu.input.ime.params;

public class InputParam extends IniParam
{
  public short primary;
  public short secondary;
  public short current;
  private boolean hasCurrent;

  public InputParam()
  {
    InputParam base;
    if ((KeymapLoader.activeInstance != null) && ((base = KeymapLoader.activeInstance.input) != null)) {
      this.primary = base.primary;
      this.secondary = base.secondary;
      this.current = base.current;
    }
  }

  @Override
  public void applyField(int field, byte[] data, int len)
  {
    switch (field) {
    case 6:
      this.primary = (short)parseDecimal(data, len);
      break;
    case 7:
      this.secondary = (short)parseDecimal(data, len);
      if (this.hasCurrent) break;
      // Field 7 also sets current unless field 92 was applied earlier on this instance, so an
      // explicit current wins in either order.
      this.current = this.secondary; break;
    case 92:
      this.hasCurrent = true;
      this.current = (short)parseDecimal(data, len);
    }
  }
}
