/*
 * Wraps the account SDK's SapiAccountManager as a process-wide IAccountManager singleton. init
 * registers share listeners and then configures the SDK, and after that the query methods read
 * fields of the current session. Each query first passes isInit, which needs the static sdkReady
 * flag to be true and a non-null SDK instance, and any SDK exception becomes false or null. The
 * upload and fetch methods delegate to APIWrapper or BaseAPIWrapper; three of them attach a token
 * built from the encrypted bduss and the uid of the current login. loadUserProfile and
 * validateLogin report results only through SDK callbacks.
 */
package com.baidu.input.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.aiboard.ImeAccountActivity;
import okhttp3.ResponseBody;
import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.layout.widget.CircleImageView;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.BaseAPIWrapper;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.callback.GetUserInfoCallback;
import com.baidu.sapi2.passhost.pluginsdk.service.ISapiAccount;
import com.baidu.sapi2.result.GetUserInfoResult;
import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;
import com.baidu.sapi2.utils.enums.BiometricType;
import com.baidu.sapi2.utils.enums.Domain;
import com.baidu.sapi2.utils.enums.FastLoginFeature;
import com.baidu.util.Base64Encoder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountManager implements IAccountManager {
    /**
     * 判断SapiAccountManager是否被初始化
     */
    public static boolean sdkReady;
    /**
     * Static and overwritten by each logout call with the session that existed at that moment.
     */
    private static SapiAccount session;
    /**
     * Holds the social type of each account logged out through logout, as strings, and skips
     * values already present.
     */
    private static List<String> socialTypes = new ArrayList<>();
    private static volatile AccountManager instance = null;

    /**
     * Double-checked locking; the volatile field lets other threads see the constructed instance.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        // The listeners are registered before the SDK is configured, and the receive-share
        // listener can later run initSdk again.
        registerShareListeners(context);
        initSdk(context);
    }

    /**
     * 初始化SapiAccountManager
     */
    private static void initSdk(final Context context) {

        // Builds the configuration from product-line values, the online domain, liveness biometric
        // support and debug off, then adds the sofire settings before init.
        SapiConfiguration.Builder builder = new SapiConfiguration.Builder(context).setProductLineInfo(
                "YOUR_TPL",
                "YOUR_APP_ID",
                "YOUR_APP_SIGN_KEY")
                .fastLoginSupport(FastLoginFeature.TX_WEIXIN_SSO) // 若要使用微信登录，请配置“FastLoginFeature.TX_WEIXIN_SSO”
                .wxAppID("YOUR_WX_APP_ID") // 微信登录所需配置的wxAppId
                .setRuntimeEnvironment(Domain.DOMAIN_ONLINE)
                .biometricTypeSupport(BiometricType.LIVENESS_RECOG)
                .debug(false);

        int ai = 0;
        String ak = "YOUR_SOFIRE_SECRET_KEY";
        String sofireId = "YOUR_SOFIRE_APP_KEY";
        builder.sofireSdkConfig(sofireId, ak, ai);

        SapiAccountManager.getInstance().init(builder.build());
    }

    /**
     * 注册 分享监听器
     *
     * @param context
     */
    private static void registerShareListeners(final Context context) {
        // One-shot listener: on the first silent share it broadcasts the action and then
        // unregisters itself, so later silent shares send nothing.
        SapiAccountManager.registerSilentShareListener(new SapiAccountManager.SilentShareListener() {

            @Override
            public void onSilentShare() {
                context.sendBroadcast(new Intent("com.baidu.intent.action.SILENT_SHARE"));
                SapiAccountManager.unregisterSilentShareListener();
            }
        });
        SapiAccountManager.registerReceiveShareListener(new SapiAccountManager.ReceiveShareListener() {
            @Override
            public void onReceiveShare() {
                // Rebuilds and re-applies the whole configuration with the context captured at
                // registration.
                initSdk(context);
            }
        });
    }

    /**
     * 判断SapiAccountManager方法调用前是否满足条件<br>
     * 满足SapiAccountManager是否被初始化sdkReady标记为true
     *
     * @return true if both return true
     */
    private boolean isInit() {
        return sdkReady && SapiAccountManager.getInstance() != null;
    }

    @Override
    public boolean isLogin() {
        if (!isInit()) {
            return false;
        }
        // Any Throwable from the SDK is reported as not logged in instead of being thrown.
        try {
            return SapiAccountManager.getInstance().isLogin();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 登出当前账号
     */
    @Override
    public boolean logout() {
        if (!isInit()) {
            return false;
        }
        try {
            // The social type is recorded and the SDK logout runs only when the session uid equals
            // the SDK's stored "uid" value, but the session account is removed whenever a session
            // exists. The method returns true even with no session, and a null uid throws inside
            // the try and gives false.
            session = SapiAccountManager.getInstance().getSession();
            if (session != null) {
                if (session.uid.equals(SapiAccountManager.getInstance().getSession("uid"))) {
                    // 保存当前登录的SocialType
                    if (socialTypes != null && !socialTypes.contains(String.valueOf(session.getSocialType()))) {
                        socialTypes.add(String.valueOf(session.getSocialType()));
                    }
                    SapiAccountManager.getInstance().logout();
                    // 登出当前帐号之后，如果当前还有其他帐号，切换到第一个帐号
                    if (SapiAccountManager.getInstance().getLoginAccounts().size() > 0) {
                        SapiAccountManager.getInstance().validate((ISapiAccount) SapiAccountManager.getInstance().getLoginAccounts().get(0));
                    }
                }
                SapiAccountManager.getInstance().removeLoginAccount(session);
            }
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public String getUsername() {
        // Each session getter returns null before init, when logged out, or when the SDK throws;
        // otherwise it returns the named session field.
        if (!isInit() || !isLogin()) {
            return null;
        }
        try {
            return SapiAccountManager.getInstance().getSession("displayname");
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public String getBduss() {
        if (!isInit() || !isLogin()) {
            return null;
        }
        try {
            return SapiAccountManager.getInstance().getSession("bduss");
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public String getEncryptedBduss() {
        if (!isInit() || !isLogin()) {
            return null;
        }
        String bduss = getBduss();
        if (bduss == null) {
            return null;
        }
        // Passes the raw bduss to Global.cipher.AESB64Encrypt with charset UTF-8, and gives null
        // when no cipher is set.
        return Global.cipher != null
                ? Global.cipher.AESB64Encrypt(bduss, "UTF-8") : null;
    }

    @Override
    public String getEncryptedUid() {
        if (!isInit() || !isLogin()) {
            return null;
        }
        String uid = getUid();
        return (uid != null && Global.cipher != null) ? Global.cipher.AESB64Encrypt(uid, "UTF-8") : null;
    }

    @Override
    public String getUid() {
        if (!isInit() || !isLogin()) {
            return null;
        }
        try {
            return SapiAccountManager.getInstance().getSession("uid");
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public void validateLogin(SapiCallBack<SapiResponse> callback) {
        // Uses the current session's relogin credentials. Without a session it fails at once
        // through callback; in either case the outcome arrives only through callback.
        SapiAccount current = SapiAccountManager.getInstance().getSession();
        if (current == null) {
            // The -1 code reaches the callback without any SDK request.
            callback.onSystemError(-1);
            return;
        }
        SapiAccount.ReloginCredentials credentials = current.getReloginCredentials();
        SapiAccountManager.getInstance().getAccountService().relogin(callback, credentials);
    }

    /**
     * 开启登录注册界面
     *
     * @param activity
     * @param requestCode
     * @param bundle
     */
    public void startLoginActivity(Activity activity, int requestCode, Bundle bundle) {
        // The outcome comes back to the given activity's onActivityResult under requestCode; a
        // non-null bundle is copied into the intent as extras.
        Intent intent = new Intent();
        intent.setClass(activity, ImeAccountActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 删除
     */
    @Override
    public void clearLoginInfo() {
        if (!isInit()) {
            return;
        }
        // The size is taken once, and each pass removes the entry at index 0 of that one list; the
        // first exception ends the loop early.
        List<SapiAccount> accounts = SapiAccountManager.getInstance().getLoginAccounts();
        int size = accounts.size();
        for (int i = 0; i < size; i++) {
            try {
                SapiAccountManager.getInstance().removeLoginAccount(accounts.get(0));
            } catch (Exception e) {
                break;
            }
        }
    }

    /**
     * 加载用户信息
     *
     * @param context
     * @param userPortrait
     */
    public void loadUserProfile(final Context context, final CircleImageView userPortrait, TextView username) {
        // This local session shadows the static field. With no session nothing changes; otherwise
        // the cached display name is shown at once and the portrait loads later from the fetched
        // HTTPS URL.
        final SapiAccount session = SapiAccountManager.getInstance().getSession();
        if (session != null) {
            final ImageOption option = new ImageOption.Builder().placeholder(R.drawable.loading_bg_big)
                    .errorHolder(R.drawable.loading_bg_big)
                    .scaleType(ImageView.ScaleType.FIT_XY)
                    .build();
            username.setText(session.displayname);
            SapiAccountManager.getInstance().getAccountService().getUserInfo(new GetUserInfoCallback() {

                @Override
                public void onSuccess(GetUserInfoResult result) {
                    ImageLoader.with(context)
                            .load(result.portraitHttps)
                            .option(option)
                            .into(userPortrait);
                }

                @Override
                public void onFailure(GetUserInfoResult result) {
                    // Failure and an expired bduss both show the SDK's result message as a short
                    // toast and leave the portrait as it was.
                    ToastUtil.showText(context, result.getResultMsg(), Toast.LENGTH_SHORT);
                }

                @Override
                public void onBdussExpired(GetUserInfoResult result) {
                    ToastUtil.showText(context, result.getResultMsg(), Toast.LENGTH_SHORT);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

            }, session.bduss);
        }
    }

    private String buildEncodedCredentials() {
        // Forms "third_id=...&access_token=<encrypted bduss>&open_id=<uid>"; for example, token T
        // and uid 123 give "...access_token=T&open_id=123". That string is RSA-encrypted with
        // Global.cipher and Base64-encoded. When logged out, both getters return null and the text
        // holds "null".
        String biduss = AccountManagerFactory.getManager().getEncryptedBduss();
        String uid = AccountManagerFactory.getManager().getUid();
        byte[] credentials = ("third_id=baidu&"
                + "access_token=" + biduss + "&open_id=" + uid).getBytes();
        credentials = Global.cipher.RSAEncrypt(credentials);
        byte[] source = Base64Encoder.B64Encode(credentials);
        return new String(source);
    }

    @Override
    public IReactiveCall<ResponseBody> postMultipart(Map<String, String> params, List<String> names,
                                                 List<String> filenames, List<byte[]> bytes) {
        return APIWrapper.uploadMultipart(params, names, filenames, bytes);
    }

    @Override
    public IReactiveCall<ResponseBody> uploadBytes(String mediaType, String url, byte[] bytes) {
        return BaseAPIWrapper.putOctetStream(mediaType, url, bytes);
    }

    @Override
    public IReactiveCall<ResponseBody> postArrays(String[] names, String[] filenames, byte[][] bytes) {
        return APIWrapper.postMultipartArrays(names, filenames, bytes);
    }

    @Override
    public IReactiveCall<ResponseBody> postArraysNamed(String[] name, String[] filename, byte[][] content) {
        return APIWrapper.putMultipartArrays(name, filename, content);
    }

    @Override
    public IReactiveCall<ResponseBody> requestWithKey(String name, String filename, byte[] content) {
        // Wraps the single part in one-element arrays, so the request goes through
        // putMultipartArrays.
        return postArraysNamed(new String[]{name}, new String[]{filename}, new byte[][]{content});
    }

    @Override
    public String toUtf8String(byte[] array) {
        try {
            // Returns null only when the UTF-8 charset is unsupported.
            return new String(array, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public IReactiveCall<ResponseBody> uploadFiles(String type, File image, File voice) {
        // Builds a fresh token from the current login on each call, and so do the two methods
        // below.
        return APIWrapper.uploadTwoFiles(buildEncodedCredentials(), type, image, voice);
    }

    @Override
    public IReactiveCall<ResponseBody> getWithToken(String type) {
        return APIWrapper.fetchTwoStrings(buildEncodedCredentials(), type);
    }

    @Override
    public IReactiveCall<ResponseBody> uploadWithToken(String type, File voice) {
        return APIWrapper.uploadKeyFile(buildEncodedCredentials(), type, voice);
    }
}
