/*
 * Supplies a fixed item order for the game keyboard menu. The inherited load() copies GAME_ITEMS
 * into the menu list, and the inherited methods keep no position map and do not move items.
 */
package com.baidu.input.ime.reconstruction.data;

import static com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction.*;

public class GameMenuIconCategory extends UnsortableMenuIconCategory {
	
    /**
     * Returned by getDefaultIcons; each id is a function ordinal plus 3865 or a literal. The array
     * is static and non-final, so every instance shares it.
     */
    private static short[] GAME_ITEMS = new short[]{
			(short) (CLICK_INDEX_HARMONY_CORPUS_CLOSE.ordinal() + 3865),
			3848,
			(short) (CLICK_INDEX_GAME_KEYBOARD_CORPUS_CLOSE.ordinal() + 3865),
			(short) (CLICK_INDEX_GAME_KEYBOARD_CLOSE.ordinal() + 3865),
			3846,
			3843,
			(short) (CLICK_INDEX_SOUND.ordinal() + 3865),
			(short) (CLICK_INDEX_TRADITIONAL.ordinal() + 3865),
			(short) (CLICK_INDEX_INPUT_MANAGER_2.ordinal() + 3865),
			(short) (CLICK_INDEX_SETTING.ordinal() + 3865),
    };
    
    /**
     * An alternate order that puts the corpus-open function third and 3843 before 3846.
     */
    private final static short[] GAME_DEFAULT_ITEMS = new short[]{
			(short) (CLICK_INDEX_HARMONY_CORPUS_CLOSE.ordinal() + 3865),
			3848,
			(short) (CLICK_INDEX_GAME_KEYBOARD_CORPUS_OPEN.ordinal() + 3865),
			3843,
			3846,
			(short) (CLICK_INDEX_GAME_KEYBOARD_CLOSE.ordinal() + 3865),
			(short) (CLICK_INDEX_SOUND.ordinal() + 3865),
			(short) (CLICK_INDEX_TRADITIONAL.ordinal() + 3865),
			(short) (CLICK_INDEX_SETTING.ordinal() + 3865),
    };
    @Override
    short[] getDefaultIcons() {
		return GAME_ITEMS;
	}

	
}
