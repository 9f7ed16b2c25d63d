/*
 * Supplies sound mode 1 and the key_ch and key_func raw sound resources to SoundTouchEffect.
 */
package com.baidu.input.ime.toucheffect;

import com.baidu.input.R;

public class AllegroTouchEffect extends SoundTouchEffect {
    final int[] soundResIds = new int[]{R.raw.key_ch, R.raw.key_func};
    @Override
    public int getSoundMode() {
        return 1;
    }

    @Override
    protected int[] getSoundResIds() {
        return soundResIds;
    }
}
