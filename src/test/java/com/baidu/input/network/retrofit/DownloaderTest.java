package com.baidu.input.network.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aDownloadStartedAfterTheApplicationWritesTheServedFile() throws Exception {
        server.enqueue(new MockResponse().setBody("font-bytes"));
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "font.ttf");
        final boolean[] success = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        new Downloader.Builder().setUrl(server.url("/font.ttf").toString()).setTargetFile(target)
                .build().subscribe(new Callback<Downloader.Result>() {
                    @Override
                    public void onSuc(Downloader.Result result) {
                        success[0] = result.isSuccess();
                        done.countDown();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        done.countDown();
                    }
                });
        for (int i = 0; i < 100 && !done.await(100, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }

        assertEquals("/font.ttf", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        assertTrue(success[0]);
        assertEquals("font-bytes", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }

    @Test
    public void aDownloadTaskSendsTheDeviceLinesAsItsExtraHeader() throws Exception {
        server.enqueue(new MockResponse().setBody("skin-bytes"));
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "skin.bds");
        final CountDownLatch done = new CountDownLatch(1);
        DownloadTask task = new DownloadTask().withParam(
                new DownloadTask.DownloadParam(server.url("/skin.bds").toString(), target.getPath()));
        task.setListener(new AbsReqTask.TaskListener() {
            @Override
            public void onTaskStateChanged(AbsReqTask t, int state) {
                if (state == 3) {
                    done.countDown();
                }
            }
        });
        task.start();
        for (int i = 0; i < 100 && !done.await(100, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/skin.bds", request.getRequestUrl().encodedPath());
        assertEquals(android.os.Build.MODEL, request.getHeader("model"));
        assertNotNull(request.getHeader("cuid"));
        assertNotNull(request.getHeader("version"));
        assertTrue(task.isSucceeded());
        assertEquals("skin-bytes", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }

    @Test
    public void aResumedDownloadAsksForTheMissingBytesAndAppendsThem() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "part.bin");
        Files.write(target.toPath(), "font-".getBytes("UTF-8"));
        server.enqueue(new MockResponse().setResponseCode(206).setBody("bytes"));
        assertEquals(0, download(target, true, false));
        assertEquals("bytes=5-", server.takeRequest(1, TimeUnit.SECONDS).getHeader("Range"));
        assertEquals("font-bytes", new String(Files.readAllBytes(target.toPath()), "UTF-8"));

        target.setLastModified(1000L);
        server.enqueue(new MockResponse().setResponseCode(206).setBody("other")
                .setHeader("Last-Modified", "Wed, 01 Jan 2025 00:00:00 GMT"));
        assertEquals(36609, download(target, true, true));
        assertEquals("bytes=10-", server.takeRequest(1, TimeUnit.SECONDS).getHeader("Range"));
        assertEquals("font-bytes", new String(Files.readAllBytes(target.toPath()), "UTF-8"));

        server.enqueue(new MockResponse().setBody("whole"));
        assertEquals(0, download(target, false, false));
        assertNull(server.takeRequest(1, TimeUnit.SECONDS).getHeader("Range"));
        assertEquals("whole", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }

    @Test
    public void aResumeAnsweredInFullOrAChunkedDownloadLeavesJustTheServedFile() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "part.bin");
        Files.write(target.toPath(), "font-".getBytes("UTF-8"));
        server.enqueue(new MockResponse().setBody("whole"));
        assertEquals(0, download(target, true, false));
        assertEquals("bytes=5-", server.takeRequest(1, TimeUnit.SECONDS).getHeader("Range"));
        assertEquals("whole", new String(Files.readAllBytes(target.toPath()), "UTF-8"));

        server.enqueue(new MockResponse().setChunkedBody("chunked-bytes", 4));
        assertEquals(0, download(target, false, false));
        assertEquals("chunked-bytes", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }

    private int download(File target, boolean resume, boolean checkModified) throws Exception {
        final int[] code = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        new Downloader.Builder().setUrl(server.url("/part.bin").toString()).setTargetFile(target)
                .setSupportResume(resume).setCheckModified(checkModified)
                .build().subscribe(new Callback<Downloader.Result>() {
                    @Override
                    public void onSuc(Downloader.Result result) {
                        code[0] = result.isSuccess() ? 0 : -2;
                        done.countDown();
                    }

                    @Override
                    public void onFail(int failCode, String msg) {
                        code[0] = failCode;
                        done.countDown();
                    }
                });
        for (int i = 0; i < 100 && !done.await(100, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper();
        }
        return code[0];
    }
}
