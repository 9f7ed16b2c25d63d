package com.baidu.input.ime.voicerecognize.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioAnimTest {

    private static final int COLOR = 0xFF00FF00;

    private int countColored(AudioAnim anim, int frames) {
        Bitmap bitmap = Bitmap.createBitmap(470, 100, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < frames; i++) {
            bitmap.eraseColor(0);
            anim.onDraw(new Canvas(bitmap));
        }
        int colored = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == COLOR) {
                    colored++;
                }
            }
        }
        return colored;
    }

    @Test
    public void loudVoiceDrawsTallerWaveThanSilence() {
        View host = new View(RuntimeEnvironment.getApplication());
        AudioAnim anim = new AudioAnim(RuntimeEnvironment.getApplication(), (byte) 1, host,
                new Rect(0, 0, 470, 100), 1f, COLOR);

        int idle = countColored(anim, 6);

        anim.setState((byte) 1);
        anim.setVolume(100);
        int loud = countColored(anim, 6);

        anim.setState((byte) 0);
        int settled = countColored(anim, 12);

        assertEquals(24 * 10 * 2, idle);
        assertTrue("loud " + loud + " idle " + idle, loud > idle * 10);
        assertTrue("settled " + settled + " loud " + loud, settled < loud / 10);
    }
}
