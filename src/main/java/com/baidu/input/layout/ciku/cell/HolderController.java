package com.baidu.input.layout.ciku.cell;

/**
 * A view of a cell store list, told by its {@link HolderData} when a page has loaded.
 */
public interface HolderController {
    void onDataLoaded(boolean succ, StoreCellView.CellStoreInfo[] cellInfos,
                      StoreCellView.CellStoreInfo[] cateInfos, StoreCellView.CellStoreInfo cellInfo);
}
