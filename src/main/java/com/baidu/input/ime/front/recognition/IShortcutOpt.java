package com.baidu.input.ime.front.recognition;

import android.content.Context;

/**
 * One action offered for a recognized symbol.
 */
public interface IShortcutOpt {
    /**
     * False when the symbol cannot be acted on, e.g. it has no content.
     */
    boolean performAction(Context context, SymbolData data);

    int getTitleRes(Context context);
}
