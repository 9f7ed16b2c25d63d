package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.input.common.network.retrofit.RetrofitUtils;
import com.baidu.input.network.retrofit.APIWrapper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ImeUpdateActivityTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void pointTheServerAtThisMachine() throws Exception {
        server.start();
        RetrofitUtils.init(ImeApplicationLike.getBaseConfiguration(RuntimeEnvironment.getApplication())
                .baseUrl(server.url("/").toString()).build());
        Field service = APIWrapper.class.getDeclaredField("apiService");
        service.setAccessible(true);
        service.set(null, null);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void checkingForAnUpdateShowsTheNewVersionsSummary() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"update\":\"Y\",\"version\":\"9.1\",\"summary\":\"Faster typing\\\\nFewer crashes\",\"size\":100}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeUpdateActivity.class)
                .putExtra("type", (byte) 7);
        Robolectric.buildActivity(ImeUpdateActivity.class, intent).setup();

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/v5/vu/chkw", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("type=apk"));

        TextView summary = null;
        for (long end = System.currentTimeMillis() + 10000; summary == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            summary = dialog == null ? null : dialog.findViewById(R.id.summary);
            Thread.sleep(20);
        }
        assertEquals("Faster typing\nFewer crashes", summary.getText().toString());
    }
}
