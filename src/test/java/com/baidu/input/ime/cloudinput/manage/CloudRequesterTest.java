package com.baidu.input.ime.cloudinput.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.cloudinput.CloudSetting;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.pub.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CloudRequesterTest {

    private int shown;

    @Test
    public void aModeOneReplyIsNotShownWhenANewerRequestStartedDuringItsDelay() {
        Robolectric.buildService(ImeService.class).create();
        CloudRequester requester = new CloudRequester();
        requester.cloudSetting = new CloudSetting();
        requester.cloudSetting.setCloudMode(CloudSetting.NET_TYPE_NORMAL);
        requester.strategy = new AbsCloudStrategy<String>(null, CloudSetting.NET_TYPE_NORMAL, 0) {
            public void prepareRequest() { }
            public boolean shouldSkip() { return false; }
            public String buildText(InputBarState state) { return "a"; }
            public void onInput(String s) { }
            public String[] getResults() { return new String[] {"a"}; }
            public void notifyResult() { shown++; }
            public int getDelayTime() { return 0; }
        };
        requester.setCloudState((byte) 1);
        requester.inputReq.setRequestId(CloudInputReq.getRequestSeq());

        requester.toUI(36, new String[0]);
        // The user types on: a newer request takes the next sequence number before the reply shows.
        CloudInputReq.incrementRequestSeq();
        ShadowLooper.idleMainLooper();

        assertEquals(0, shown);
        assertNotEquals(2, Global.cloudState);
    }
}
