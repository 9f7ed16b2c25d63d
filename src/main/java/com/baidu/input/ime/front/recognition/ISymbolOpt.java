package com.baidu.input.ime.front.recognition;

import android.content.Context;

/**
 * The main action of a kind of symbol, with its icon, banner text and the further actions shown
 * beside it.
 */
public interface ISymbolOpt extends IShortcutOpt {
    int getIconRes(Context context);

    int getBannerRes(Context context);

    IShortcutOpt[] getShortcutOpts();
}
