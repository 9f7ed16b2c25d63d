package com.baidu.input;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.baidu.input.common.function.Consumer;
import com.baidu.input.common.function.Supplier;
import com.baidu.input.common.network.retrofit.RetrofitUtils;
import com.baidu.input.common.network.retrofit.UploadLoggingInterceptor;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.modular.Initializer;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.DonwloaderGlobal;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.pub.Option;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.voice.common.VoiceConfig;
import com.baidu.input.whitelist.WLConfigure;
import com.baidu.simeji.CommomApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Response;

/**
 * The application of the input method: it makes the application context known, registers the
 * modules that the keyboard and the app screens look up, and sets up the network configuration
 * that the requests share.
 */
public class ImeApplicationLike extends Application {

    private static final String TAG = "ImeApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        ImeBaseGlobal.setContext(this);
        VoiceConfig.getInstance().setContext(this);
        TypefaceUtils.initialize(this);
        StrGroup.loadResources(this, false);
        Global.option = Option.load();
        WLConfigure.getInstance().install();
        CommomApplication.init(this);
        PreferenceManager.init(this);
        NetworkStateReceiver.registerReceiver(this);
        Initializer.ensureRegistries();
        RetrofitUtils.init(getBaseConfiguration(this).build());
        DonwloaderGlobal.setResponseBodySupplier((isGet, url, headers) ->
                APIWrapper.getService().fetchDynamicWithParams(url, headers));
        DonwloaderGlobal.setStringSupplier(ImeApplicationLike::getDeviceHeader);
    }

    /**
     * The server the requests go to, read from the settings each time it is asked.
     */
    public static Supplier<String> getBaseUrl() {
        return new Supplier<String>() {
            @Override
            public String get() {
                return ImeBaseGlobal.getAppContext().getString(R.string.system_url);
            }
        };
    }

    public static RetrofitUtils.Configuration.Builder getBaseConfiguration(Context context) {
        return new RetrofitUtils.Configuration.Builder()
                .baseUrl(getBaseUrl())
                .addInterceptor(new UploadLoggingInterceptor(getResponseConsumer(),
                        getFailureConsumer()));
    }

    public static Consumer<Response> getResponseConsumer() {
        return new Consumer<Response>() {
            @Override
            public void accept(Response response) {
                Log.d(TAG, response.request().url() + " -> " + response.code());
            }
        };
    }

    public static Consumer<Throwable> getFailureConsumer() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Log.w(TAG, "request failed", throwable);
            }
        };
    }

    /**
     * The device parameters appended to a request: the client id, the model and the version.
     */
    public static String getDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        for (String[] param : getDeviceParams()) {
            sb.append(sb.length() > 0 ? "&" : "").append(param[0]).append('=').append(encode(param[1]));
        }
        return sb.toString();
    }

    /**
     * The same device parameters as the extra header lines of a download, one "name: value" a line.
     */
    public static String getDeviceHeader() {
        StringBuilder sb = new StringBuilder();
        for (String[] param : getDeviceParams()) {
            sb.append(param[0]).append(": ").append(param[1] == null ? "" : param[1]).append('\n');
        }
        return sb.toString();
    }

    private static String[][] getDeviceParams() {
        String[] info = SysInfo.deviceInfo;
        String cuid = info != null && info.length > 4 ? info[4] : null;
        String version = info != null && info.length > 2 ? info[2] : null;
        return new String[][]{{"cuid", cuid}, {"model", Build.MODEL}, {"version", version}};
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
