/*
 * Cell footprints in grid columns and rows, where area is columns times rows: TwoXTwo covers 4
 * units, and OneXTwo is two columns by one row.
 */
package com.baidu.input.ime.keymap.emoji;

public enum CellType {
  /** 1x1 */
  OneXOne(1, 1),
  /** 2x1 */
  OneXTwo(2, 1),
  /** 2x2 */
  TwoXTwo(2, 2),
  /** 1x2 */
  TwoXOne(1, 2);

  private final int col, row,  area;

  private CellType(int col, int row) {
    this.col = col;
    this.row = row;
    this.area = this.col * this.row;
  }

  public int getArea() {
    return area;
  }

  public int getCol() {
    return col;
  }

  public int getRow() {
    return row;
  }
}
