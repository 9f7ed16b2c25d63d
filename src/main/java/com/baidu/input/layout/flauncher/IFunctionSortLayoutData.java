/*
 * Loads a sortable list's items and saves their current order.
 */
package com.baidu.input.layout.flauncher;

public interface IFunctionSortLayoutData {
    void saveOrder();

    void loadData();
}
