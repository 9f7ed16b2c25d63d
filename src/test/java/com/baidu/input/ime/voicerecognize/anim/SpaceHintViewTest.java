package com.baidu.input.ime.voicerecognize.anim;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SpaceHintViewTest {

    @Test
    public void breathingEndsTheHintOnlyWhenNotCancelled() {
        SpaceHintView view = new SpaceHintView(RuntimeEnvironment.getApplication());
        AtomicInteger ended = new AtomicInteger();

        view.startBreathAnimation(ended::incrementAndGet);
        assertEquals(0, ended.get());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(1, ended.get());

        view.startBreathAnimation(ended::incrementAndGet);
        view.cancelBreathAnimation();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(1, ended.get());
    }
}
