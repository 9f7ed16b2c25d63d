package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.input.network.util.NetworkStateReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ImeOpcateEmojiActivityTest {

    @Test
    public void bannerListPageLoadsItsUrlAndShowsThePacksUnderTheServersTitle() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new NetworkStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"title\":\"Cats\",\"domain\":\"http://127.0.0.1/\","
                + "\"emojipre\":\"e/\",\"list\":[{\"id\":11,\"name\":\"Cat A\"},{\"id\":12,\"name\":\"Cat B\"}]}"));
        server.start();
        try {
            ImeOpcateEmojiActivity page = Robolectric.buildActivity(ImeOpcateEmojiActivity.class, new Intent()
                    .putExtra("url", server.url("/more?tag=cats&").toString()).putExtra("name", "")
                    .putExtra("type", 0).putExtra("key", 48424)).setup().get();

            assertEquals("/more?tag=cats&sf=0&num=10&dsf=0&size=150",
                    server.takeRequest(5, TimeUnit.SECONDS).getPath());
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 50 && !shown.contains("Cat B"); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                shown.clear();
                ImeOpcateSkinActivityTest.texts(page.getWindow().getDecorView(), shown);
            }

            assertTrue(shown.toString(), shown.contains("Cats"));
            assertTrue(shown.toString(), shown.contains("Cat A") && shown.contains("Cat B"));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void symbolListPageKeepsItsPacksWhenAnAdBelongsToALaterPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new NetworkStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MockWebServer server = new MockWebServer();
        // the ad's slot (25) lies on the third page, not on this first one
        server.enqueue(new MockResponse().setBody("{\"title\":\"Faces\",\"list\":[{\"id\":21,\"name\":\"Sym A\"},"
                + "{\"is_ad\":2,\"ad_id\":5,\"ad_zone\":7,\"ad_pos\":25},{\"id\":22,\"name\":\"Sym B\"}]}"));
        server.start();
        try {
            ImeOpcateEmojiActivity page = Robolectric.buildActivity(ImeOpcateEmojiActivity.class, new Intent()
                    .putExtra("url", server.url("/more?tag=faces&").toString()).putExtra("name", "")
                    .putExtra("type", 1).putExtra("key", 48424)).setup().get();

            server.takeRequest(5, TimeUnit.SECONDS);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 50 && !shown.contains("Sym B"); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                shown.clear();
                ImeOpcateSkinActivityTest.texts(page.getWindow().getDecorView(), shown);
            }

            assertTrue(shown.toString(), shown.contains("Sym A") && shown.contains("Sym B"));
        } finally {
            server.shutdown();
        }
    }
}
