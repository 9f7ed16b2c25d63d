package com.baidu.input.ime.reconstruction.data;

import static com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction.*;

/**
 * Supplies a fixed item order for the international menu, built by the constructor and copied into
 * the menu list by the inherited load().
 */
public class IntlMenuIconCategory extends UnsortableMenuIconCategory {
    private static short[] INTL_ITEMS = null;

    public IntlMenuIconCategory() {
    	// The static array is rebuilt by every constructor call and shared by all instances, so
    	// getDefaultIcons always sees the latest build.
    	INTL_ITEMS = new short[]{
				3846,
				(short) (CLICK_INDEX_LANGUAGE.ordinal() + 3865),
				3845,
				3849,
				(short) (CLICK_INDEX_FEEDBACK.ordinal() + 3865),
				(short) (CLICK_INDEX_FLOAT_MODE.ordinal() + 3865),
				(short) (CLICK_INDEX_SINGLE.ordinal() + 3865),
				(short) (CLICK_INDEX_ADJUSTHEIGHT.ordinal() + 3865),
				(short) (CLICK_INDEX_FONTSIZE.ordinal() + 3865),
				(short) (CLICK_INDEX_SOUND.ordinal() + 3865),
				(short) (CLICK_INDEX_NIGHTMODE.ordinal() + 3865),
				(short) (CLICK_INDEX_SETTING.ordinal() + 3865),
    	};
    }

    @Override
    public short[] getDefaultIcons() {
		return INTL_ITEMS;
	}

}
