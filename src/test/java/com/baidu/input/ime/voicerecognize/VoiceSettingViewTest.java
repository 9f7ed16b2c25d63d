package com.baidu.input.ime.voicerecognize;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.baidu.input.ImeApplicationLike;
import com.baidu.input.R;
import com.baidu.input.common.network.retrofit.RetrofitUtils;
import com.baidu.input.ime.voicerecognize.common.VoiceConstant;
import com.baidu.input.ime.voicerecognize.easr.ViewSettingOfflineVoiceStatusButton;
import com.baidu.input.ime.voicerecognize.offline.OfflineVoiceManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VoiceSettingViewTest {

    @Test
    public void anInstalledCurrentOfflinePackageShowsAsReadyOnceItsInfoArrives() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The offline package, version 3, is installed; the server names version 3 as current.
        File model = new File(FilesManager.getInstance().getSdcardDir() + VoiceConstant.OFFLINE_MODEL_PATH);
        model.mkdirs();
        File data = new File(model, "model.dat");
        data.createNewFile();
        PreferenceManager.mmkvPreference.putInt("offline_voice_version", 3).apply();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"error\":0,\"data\":{\"versionCode\":3}}")
                .setHeadersDelay(500, TimeUnit.MILLISECONDS));
        server.start();
        RetrofitUtils.init(ImeApplicationLike.getBaseConfiguration(app).baseUrl(server.url("/").toString()).build());
        ReflectionHelpers.setStaticField(APIWrapper.class, "apiService", null);
        ReflectionHelpers.setStaticField(OfflineVoiceManager.class, "instance", null);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            VoiceSettingView view = new VoiceSettingView(host);
            host.setContentView(view);
            ViewSettingOfflineVoiceStatusButton button = view.findViewById(R.id.offline_voice_status_button);
            // Until the info arrives it shows "downloaded, awaiting update".
            assertEquals(4, button.getState());
            for (int i = 0; i < 100 && button.getState() != 3; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(3, button.getState());
        } finally {
            server.shutdown();
            RetrofitUtils.init(ImeApplicationLike.getBaseConfiguration(app).build());
            ReflectionHelpers.setStaticField(APIWrapper.class, "apiService", null);
            ReflectionHelpers.setStaticField(OfflineVoiceManager.class, "instance", null);
            Global.networkType = 0;
            data.delete();
            PreferenceManager.mmkvPreference.remove("offline_voice_version").apply();
        }
    }
}
