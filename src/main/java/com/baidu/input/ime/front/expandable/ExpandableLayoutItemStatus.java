package com.baidu.input.ime.front.expandable;

/**
 * The state of a row kept by the adapter, so a recycled row view shows its own item's state.
 */
public interface ExpandableLayoutItemStatus {

    boolean isCloseByUserOfData();

    boolean isEnabledOfData();

    boolean isOpenedOfData();

    void setCloseByUserOfData(boolean closedByUser);

    void setEnabledOfData(boolean enabled);

    void setOpenedOfData(boolean opened);
}
