package com.baidu.input.emotion.type.ar.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SendBtnTest {

    @Test
    public void clickWithoutBeanKeepsLaterClicksWorking() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SendBtn sendBtn = new SendBtn(host);
        int[] sends = new int[1];
        sendBtn.setListener((baseBean, target) -> sends[0]++);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        sendBtn.getChildAt(0).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        sendBtn.getChildAt(0).performClick();

        assertEquals(2, sends[0]);
    }
}
