package com.baidu.input.emotion.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import io.reactivex.Observable;

@RunWith(RobolectricTestRunner.class)
public class UploadAndWaitOnSubscribeTest {

    @Test
    public void emitsTheResultOnceTheLatchIsDown() {
        // No emoji to upload and a latch already at zero: the wait ends at once with results[0].
        UploadAndWaitOnSubscribe source = new UploadAndWaitOnSubscribe(RuntimeEnvironment.getApplication(), null, new boolean[]{true}, new CountDownLatch(0));

        assertEquals(true, Observable.create(source).blockingFirst());
    }
}
