package com.baidu.input.ime.reconstruction;

import com.baidu.input.gamekeyboard.GameKeyBoardLogoParam;

/**
 * The logo menu grid of the switchable (international) keymaps: four columns fitted into the
 * keyboard's height, the same way as the game keyboard's grid.
 */
public class IntlLogoParam extends GameKeyBoardLogoParam {
    public IntlLogoParam(int count) {
        super(count);
    }
}
