package com.baidu.input.ime.keymap.emoji;

/**
 * emoji 格子接口，emoji格子根据大小分为
 * 1X1 CellType
 * 2X1 CellType
 * 1X2 CellType
 * 2X2 CellType
 *
 */
public interface ICell {
    /**
     * 获取格子大小
     * @return CellType
     */
    CellType getCellType();
}
