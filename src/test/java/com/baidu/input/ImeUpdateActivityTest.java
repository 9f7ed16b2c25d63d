package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.aiboard.ImeService;
import com.baidu.input.common.network.retrofit.RetrofitUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.ThemeInstallRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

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
        ImeUpdateActivity page = Robolectric.buildActivity(ImeUpdateActivity.class, intent).setup().get();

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
        // the offer's buttons lie under its summary
        int[] text = new int[2];
        int[] no = new int[2];
        summary.getLocationInWindow(text);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_dialog_cancel).getLocationInWindow(no);
        assertTrue(summary.getHeight() > 0 && no[1] >= text[1] + summary.getHeight());
        assertFalse(page.isFinishing());

        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    /** Starts the update screen of the given type while the server answers every request with 500. */
    private ImeUpdateActivity startWhileTheServerFails(Intent intent) throws Exception {
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        new NetworkStateReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ImeUpdateActivity page = Robolectric.buildActivity(ImeUpdateActivity.class, intent).setup().get();
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS) != null);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    @Test
    public void aFailedVersionRequestEndsTheSyncAndTheAppUpdateInTheirAlerts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeUpdateActivity.class);
        startWhileTheServerFails(intent.putExtra("type", (byte) 3));
        AlertDialog sync = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sync.isShowing());
        assertEquals(StrGroup.infoNames[57], shadowOf(sync).getMessage().toString());

        ImeUpdateActivity page = startWhileTheServerFails(intent.putExtra("type", (byte) 7));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update != sync && update.isShowing());
        assertEquals(StrGroup.infoNames[40], shadowOf(update).getMessage().toString());
        assertFalse(page.isFinishing());
        update.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFailedEmojiDownloadIsToldOnTheMainThreadAndEndsTheScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImeUpdateActivity page = startWhileTheServerFails(new Intent(RuntimeEnvironment.getApplication(),
                ImeUpdateActivity.class).putExtra("type", (byte) 27).putExtra("name", "e1")
                .putExtra("dlink", server.url("/e1.zip").toString()));

        String[] tips = page.getResources().getStringArray(R.array.emoji_install_tip);
        assertEquals(tips[2], ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFailedSkinDownloadEndsInItsAlert() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImeUpdateActivity page = startWhileTheServerFails(new Intent(RuntimeEnvironment.getApplication(),
                ImeUpdateActivity.class).putExtra("type", (byte) 4).putExtra("name", "s9")
                .putExtra("dlink", server.url("/s9").toString()));

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(page.getString(R.string.download_fail), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aCellWordLinkOnHttpsIsDownloaded() throws Exception {
        // the https link is served by the mock server, which speaks plain http
        RetrofitUtils.init(ImeApplicationLike.getBaseConfiguration(RuntimeEnvironment.getApplication())
                .baseUrl(server.url("/").toString())
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(chain.request().url().newBuilder().scheme("http")
                                .host(server.getHostName()).port(server.getPort()).build()).build()))
                .build());
        server.enqueue(new MockResponse().setBody("0|no such cell"));
        Robolectric.buildActivity(ImeUpdateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ImeUpdateActivity.class).putExtra("type", (byte) 6).putExtra("name", "c1")
                .putExtra("dlink", "https://cell.example.com/c1.scel")).setup();

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/c1.scel", request == null ? null : request.getPath());
    }

    @Test
    public void aDownloadedCellWordFileIsInstalled() throws Exception {
        // a cell file starts with its magic int, little-endian
        server.enqueue(new MockResponse().setBody(new Buffer().writeIntLe(1953524066).writeUtf8("cell")));
        int cells = Global.imeCore.PlCellCount();
        Robolectric.buildActivity(ImeUpdateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ImeUpdateActivity.class).putExtra("type", (byte) 6).putExtra("name", "c1")
                .putExtra("dlink", server.url("/c1.scel").toString())).setup();

        String installed = StrGroup.infoNames[34] + StrGroup.infoNames[29] + "c1";
        for (long end = System.currentTimeMillis() + 10000; shownAlert(installed) == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shownAlert(installed) != null && shownAlert(installed).isShowing());
        assertEquals(cells + 1, Global.imeCore.PlCellCount());
    }

    /** The alert with this message among those shown, or null. */
    private static AlertDialog shownAlert(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void decliningToDownloadASkinAgainKeepsTheSkinAlreadyThere() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        File skin = new File(FilesManager.getInstance().getSdcardPath("skins/") + "s1"
                + app.getResources().getStringArray(R.array.EXTS)[1]);
        skin.getParentFile().mkdirs();
        Files.write(skin.toPath(), new byte[] {1, 2, 3});
        ImeUpdateActivity page = Robolectric.buildActivity(ImeUpdateActivity.class,
                new Intent(app, ImeUpdateActivity.class).putExtra("type", (byte) 4).putExtra("name", "s1")
                        .putExtra("dlink", server.url("/s1").toString())).setup().get();

        shownAlert(app.getString(R.string.noti_already_downloaded)).getButton(AlertDialog.BUTTON_NEGATIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertTrue(skin.exists());
    }

    @Test
    public void aThemeThatCannotBeAppliedIsNotToldAsApplied() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ImeService.class).create();
        Files.write(new File(app.getFilesDir(), "t1.zip").toPath(), new byte[0]);
        Robolectric.buildActivity(ImeUpdateActivity.class, new Intent(app, ImeUpdateActivity.class)
                .putExtra("type", (byte) 5).putExtra("name", "t1").putExtra("dlink", "/t1.zip")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog apply = shownAlert(StrGroup.infoNames[4] + "\n" + StrGroup.infoNames[49]);
        // another theme is being installed meanwhile, so this one cannot be applied
        ThemeInstallRunner.getInstance().lock();
        try {
            apply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AlertDialog told = null;
            for (long end = System.currentTimeMillis() + 10000; told == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                told = shownAlert("t1" + StrGroup.infoNames[47]);
            }
            assertTrue(told != null && told.isShowing());
            assertEquals(null, ShadowToast.getTextOfLatestToast());
        } finally {
            ThemeInstallRunner.getInstance().unlock();
        }
    }
}
