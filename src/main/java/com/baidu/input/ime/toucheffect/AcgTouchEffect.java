/*
 * Supplies sound mode 4 and two raw sound resources to SoundTouchEffect.
 */
package com.baidu.input.ime.toucheffect;

import com.baidu.input.R;

public class AcgTouchEffect extends SoundTouchEffect {
    final int[] soundResIds = new int[]{R.raw.acg_general, R.raw.acg_function};

    @Override
    public int getSoundMode() {
        return 4;
    }

    @Override
    protected int[] getSoundResIds() {
        return soundResIds;
    }
}
