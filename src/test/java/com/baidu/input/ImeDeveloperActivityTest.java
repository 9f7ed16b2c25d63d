package com.baidu.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.aiboard.ImeService;
import com.baidu.aiboard.TextFieldHost;
import com.baidu.input.common.network.retrofit.RetrofitUtils;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeDeveloperActivityTest {
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Before
    public void startOnTheProductionServers() {
        StrGroup.uriList = StrGroup.getUriArray(res);
    }

    @Test
    public void choosingTheSandboxServerSwitchesEveryRequestUrl() {
        ImeDeveloperActivity page = Robolectric.buildActivity(ImeDeveloperActivity.class).setup().get();
        ListView items = (ListView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("更换服务器地址", items.getAdapter().getItem(0));

        items.performItemClick(null, 0, 0);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        chooser.getListView().performItemClick(null, 1, 1);

        assertArrayEquals(StrGroup.getUrlTestArray(res), StrGroup.uriList);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(result != chooser && result.isShowing());
    }

    @Test
    public void serverConfigClogAndSymbolExportOpenTheirPanels() throws Exception {
        Global.initGlobal(RuntimeEnvironment.getApplication());
        // The server configuration panel asks the server: here, one on this machine
        MockWebServer server = new MockWebServer();
        ListView items = openPageServedBy(server);
        AlertDialog shown = null;
        // 5: the server configuration list, 6: the CLog path (the shared builder), 7: the symbol
        // export (the shared progress dialog, then its result)
        for (int item = 5; item <= 7; item++) {
            items.performItemClick(null, item, item);
            AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(panel != shown && panel.isShowing());
            assertEquals(items.getAdapter().getItem(item), shadowOf(panel).getTitle().toString());
            shown = panel;
        }
        server.shutdown();
    }

    @Test
    public void serverConfigListsAnOpenWithBrowserEntryThatHasNoIntent() throws Exception {
        Global.initGlobal(RuntimeEnvironment.getApplication());
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (!request.getPath().contains("noti/info")) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setBody(
                        "{\"search_with_app\":{\"open_with_browser\":[{\"app_name\":\"browser\"}]}}");
            }
        });
        ListView items = openPageServedBy(server);

        items.performItemClick(null, 5, 5);
        ListView config = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        boolean listed = false;
        for (int wait = 0; wait < 50 && !listed; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < config.getAdapter().getCount(); i++) {
                listed |= "app_name: browser".equals(((Map<?, ?>) config.getAdapter().getItem(i)).get("item1"));
            }
        }
        assertTrue(listed);
        server.shutdown();
    }

    @Test
    public void bbmDataIsSentBeforeTheOptionsAreLoaded() throws Exception {
        Global.initGlobal(RuntimeEnvironment.getApplication());
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        ListView items = openPageServedBy(server);
        int item = 0;
        while (!"发送BBM数据文件".equals(items.getAdapter().getItem(item))) {
            item++;
        }
        Global.option = null;

        items.performItemClick(null, item, item);

        assertTrue(server.takeRequest(5, TimeUnit.SECONDS) != null);
        server.shutdown();
    }

    @Test
    public void theSkinPaletteOpensOverTheKeyboardsKeys() {
        Global.initGlobal(RuntimeEnvironment.getApplication());
        new TextFieldHost().startInput(Robolectric.buildService(ImeService.class).create().get());
        ImeDeveloperActivity page = Robolectric.buildActivity(ImeDeveloperActivity.class).setup().get();
        ListView items = (ListView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("皮肤调色板", items.getAdapter().getItem(33));

        items.performItemClick(null, 33, 33);
        AlertDialog palette = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(palette.isShowing());
        assertEquals("皮肤调色板", shadowOf(palette).getTitle().toString());
    }

    @Test
    public void theSugEngineButtonTogglesTheServerEachTap() {
        Global.initGlobal(RuntimeEnvironment.getApplication());
        new TextFieldHost().startInput(Robolectric.buildService(ImeService.class).create().get());
        Global.option.setInt(2697, -1);
        ImeDeveloperActivity page = Robolectric.buildActivity(ImeDeveloperActivity.class).setup().get();
        ListView items = (ListView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        int item = 0;
        while (!"SUG参数".equals(items.getAdapter().getItem(item))) {
            item++;
        }

        items.performItemClick(null, item, item);
        LinearLayout panel = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        Button engine = (Button) panel.getChildAt(2);
        assertEquals("应用场景连接服务器是:百度，点击切换服务器", engine.getText().toString());
        engine.performClick();

        assertEquals(0, Global.option.getInt(2697));
        assertEquals("应用场景连接服务器是:小米，点击切换服务器", engine.getText().toString());
        engine.performClick();
        assertEquals(-1, Global.option.getInt(2697));
    }

    /** Points the app's requests at server, started here, and opens the page's list. */
    private ListView openPageServedBy(MockWebServer server) throws Exception {
        server.start();
        RetrofitUtils.init(ImeApplicationLike.getBaseConfiguration(RuntimeEnvironment.getApplication())
                .baseUrl(server.url("/").toString()).build());
        ReflectionHelpers.setStaticField(APIWrapper.class, "apiService", null);
        ImeDeveloperActivity page = Robolectric.buildActivity(ImeDeveloperActivity.class).setup().get();
        return (ListView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }
}
