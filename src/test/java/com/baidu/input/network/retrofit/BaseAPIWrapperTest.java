package com.baidu.input.network.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.input.common.network.retrofit.RetrofitUtils;
import com.baidu.input.common.rx.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseAPIWrapperTest {
    // One server for the class: the wrapper keeps the service it built on its first call.
    private static MockWebServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @Before
    public void pointAtTheServer() {
        RetrofitUtils.init(new RetrofitUtils.Configuration.Builder()
                .baseUrl(server.url("/").toString()).build());
    }

    @AfterClass
    public static void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void postsTheLogAsOneFilePartAndHandsOnTheAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody("done"));
        List<String> results = new ArrayList<>();
        BaseAPIWrapper.postData("bn3", "log", "crash-report".getBytes("UTF-8"))
                .subscribe(collect(results));

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/v4/?c=fb&e=tn", request.getPath());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("name=\"bn3\"; filename=\"log\""));
        assertTrue(body, body.contains("crash-report"));
        assertEquals(List.of("done"), results);
    }

    @Test
    public void aServerErrorReachesOnFailWithItsStatus() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(503));
        List<String> results = new ArrayList<>();
        BaseAPIWrapper.fetchPosition("ap", "1,2").subscribe(collect(results));

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/v5/position/info", request.getPath());
        assertEquals("apinfo=ap&coor=1%2C2", request.getBody().readUtf8());
        assertEquals(List.of("fail 503"), results);
    }

    private static Callback<ResponseBody> collect(final List<String> results) {
        return new Callback<ResponseBody>() {
            @Override
            public void onSuc(ResponseBody body) {
                try {
                    results.add(body.string());
                } catch (Exception e) {
                    results.add("unreadable");
                }
            }

            @Override
            public void onFail(int code, String msg) {
                results.add("fail " + code);
            }
        };
    }
}
