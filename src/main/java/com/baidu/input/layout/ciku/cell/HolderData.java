package com.baidu.input.layout.ciku.cell;

/**
 * Data source of a cell store list, shared by the controllers that show it.
 */
public interface HolderData {
    void addController(HolderController controller);

    void removeController(HolderController controller);
}
