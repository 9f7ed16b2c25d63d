/*
 * Supplies the game keyboard guide's title, summary and highlight words from app resources. It
 * also gives a fixed 300 by 300 size, which the presenter scales by Global.screenScale, and the
 * ARGB color used to tint the highlight words.
 */
package com.baidu.input.gamekeyboard.guide;

import com.baidu.input.R;
import com.baidu.input.pub.Global;

public class GameKeyboardGuideModel implements IGuideModel {

    @Override
    public String getTitle() {
        return Global.getAppContext().getResources()
                .getString(R.string.gamekeyboard_guide_title);
    }

    @Override
    public String getSummary() {
        return Global.getAppContext().getResources()
                .getString(R.string.gamekeyboard_guide_summary);
    }

    @Override
    public int getWidth() {
        return 300;
    }

    @Override
    public int getHeight() {
        return 300;
    }

    @Override
    public int getHighlightColor() {
        return 0xFF478CFF;
    }

    @Override
    public String[] getHighlightWords() {
        return Global.getAppContext().getResources()
                .getStringArray(R.array.gamekeyboard_guide_highlight);
    }
}
