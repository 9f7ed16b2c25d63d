package com.baidu.input.ime.front.clipboard;

import android.content.Context;

/**
 * An action of the more menu of a list entry.
 */
public interface IDataMoreOpt<T> {
    void performOpt(Context context, T item);
}
