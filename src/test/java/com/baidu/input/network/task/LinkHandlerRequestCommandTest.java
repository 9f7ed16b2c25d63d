package com.baidu.input.network.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.INetListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkHandlerRequestCommandTest {

    @Test
    public void startRunsTheHandlersRequest() throws Exception {
        final MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"status\":\"0\",\"msg\":\"ok\"}"));
        server.start();
        AbsLinkHandler.setContext(RuntimeEnvironment.getApplication());
        final String[][] answer = new String[1][];
        final CountDownLatch done = new CountDownLatch(1);
        AbsLinkHandler handler = new AbsLinkHandler(new INetListener() {
            @Override
            public void toUI(int type, String[] result) {
                answer[0] = result;
                done.countDown();
            }
        }) {
            {
                url = server.url("/ask").toString();
                firstAttempt = false;
            }
        };

        IRequestCommand command = new LinkHandlerRequestCommand(handler);
        command.start();

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(new String[] {"T", "ok"}, answer[0]);
        assertEquals(0, command.getFailCode());
        server.shutdown();
    }
}
