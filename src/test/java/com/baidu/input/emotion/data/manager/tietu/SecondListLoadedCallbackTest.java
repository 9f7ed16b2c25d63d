package com.baidu.input.emotion.data.manager.tietu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecondListLoadedCallbackTest {

    @Test
    public void theResultIsDeliveredOnceBothListsHaveLoaded() {
        TieTuQueryResult result = new TieTuQueryResult();
        AtomicInteger pending = new AtomicInteger(2);
        List<Object> delivered = new ArrayList<>();

        new FirstListLoadedCallback(result, pending, delivered::add).onResult(new ArrayList<>());
        new SecondListLoadedCallback(result, pending, delivered::add).onResult(new ArrayList<>());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, delivered.size());
        assertSame(result, delivered.get(0));
    }
}
