package com.baidu.input.ime.front.recognition;

import android.content.Context;

import com.baidu.input.R;

/**
 * Stands for several symbols found in one text: its button opens the list of them, so it has no
 * action of its own.
 */
public class MoreSymbolOpt implements ISymbolOpt {

    @Override
    public boolean performAction(Context context, SymbolData data) {
        return false;
    }

    @Override
    public int getTitleRes(Context context) {
        return R.string.front_shortcut_more;
    }

    @Override
    public int getIconRes(Context context) {
        return R.drawable.front_shortcut_more_selector;
    }

    @Override
    public int getBannerRes(Context context) {
        return R.drawable.front_banner_more;
    }

    @Override
    public IShortcutOpt[] getShortcutOpts() {
        return new IShortcutOpt[0];
    }
}
