package com.baidu.input.ime.front.clipboard;

import android.content.Context;

/**
 * An action on a clipboard record handed over untyped, as the panel's menus do.
 */
public interface IRecordMoreOpt {
    void performOptObject(Context context, Object object);
}
