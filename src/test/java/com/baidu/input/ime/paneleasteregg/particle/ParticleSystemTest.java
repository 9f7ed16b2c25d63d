package com.baidu.input.ime.paneleasteregg.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.baidu.ServiceLocator3;

@RunWith(RobolectricTestRunner.class)
public class ParticleSystemTest {

    @Test
    public void aStoppedSystemIsCompletedAndAStopAgainTellsNoListener() {
        // The keyboard service gives the locator its context when it is created.
        ServiceLocator3.init(RuntimeEnvironment.getApplication(), ServiceLocator3.getController(),
                ServiceLocator3.getViews());
        ParticleSystem system = new ParticleSystem();
        AtomicInteger told = new AtomicInteger();
        system.addListener(told::incrementAndGet);

        system.stop();
        assertTrue(system.isCompleted());
        system.stop();
        assertEquals(1, told.get());
    }
}
