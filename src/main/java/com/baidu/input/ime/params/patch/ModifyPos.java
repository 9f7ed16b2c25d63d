/*
 * Slot position used by style edits, a mode plus an index. It compares by value so KeyRule can
 * find edits aimed at the same slot.
 */
package com.baidu.input.ime.params.patch;

public class ModifyPos {
  public byte mode = 0; // 0 abs; 1 rel
  public int index;

  public ModifyPos(byte mode, int index) {
    this.mode = mode;
    this.index = index;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ModifyPos modifyPos = (ModifyPos) o;

    if (mode != modifyPos.mode) {
      return false;
    }
    return index == modifyPos.index;

  }

  /**
   * Combines mode and index the same way equals compares them, so equal positions hash alike.
   */
  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + mode;
    result = 31 * result + index;
    return result;
  }
}
