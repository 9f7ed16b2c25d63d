/*
 * Declares a generic callback that receives an updated list whose elements are T or its subtypes.
 */
package com.baidu;

import java.util.List;

public interface ItemsCallback<T> {

    void onItemsUpdated(List<? extends T> items);
}
