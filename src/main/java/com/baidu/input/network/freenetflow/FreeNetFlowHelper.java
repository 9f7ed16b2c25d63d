/*
 * Singleton that decides whether the device may use free data flow. requestFreeFlowState checks
 * permission, SIM state and network type, then makes two chained requests, and returns a status
 * code. FreeNetFlowCheckTask calls it while holding lock and writes the outcome into
 * freeFlowAvailable, so readers that take the same lock wait until the network work ends.
 */
package com.baidu.input.network.freenetflow;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import okhttp3.ResponseBody;
import retrofit2.Response;
import com.baidu.input.common.network.NetworkUtil;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.util.Base64Encoder;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对免流量特性的单例辅助类。
 */

public class FreeNetFlowHelper {

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile FreeNetFlowHelper instance;

    /**
     * 一个显示等待联网结束的锁对象。
     */
    final ReentrantLock lock = new ReentrantLock();

    /**
     * Written by FreeNetFlowCheckTask while it holds lock.
     */
    boolean freeFlowAvailable;

    private Gson jsonParser;
    private FreeNetFlowBean flowBean;

    private FreeNetFlowHelper() {
        jsonParser = new Gson();
    }

    public static FreeNetFlowHelper getInstance() {
        if (instance == null) {
            synchronized (FreeNetFlowHelper.class) {
                if (instance == null) {
                    instance = new FreeNetFlowHelper();
                }
            }
        }

        return instance;
    }

    public void invalidate() {

    }

    public boolean isFreeFlowEnabled() {
        return false;
    }

    /**
     * Returns 0 when free flow may be used and 1 when the SIM or network does not qualify. It
     * returns 2 when the first fetch fails, 3 when there is no timestamp, and 4 when the query
     * fails or the decoded status is not 0. IOException and JSONException pass through to the
     * caller.
     */
    final int requestFreeFlowState() throws IOException, JSONException {
        NetworkStateReceiver.requestNetworkState(null);

        TelephonyManager telephonyManager = (TelephonyManager) Global.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

        // 没有读取手机状态权限时默认通过
        boolean isChinaMobile = true;
        // With the permission, the flag stays true only if the SIM is ready and its operator
        // string equals the fixed value exactly.
        if (PermissionUtils.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
            isChinaMobile = ((telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
                && "46001".equals(telephonyManager.getSimOperator()));
        }

        // Any network state other than low-speed or fast returns 1 without a request.
        if ((NetworkStateUtils.isLowSpeedNetwork() || NetworkStateUtils.isFastNetwork()) && isChinaMobile) {
            // The id is the six-character prefix plus the UUID's 32 hex digits (dashes removed)
            // from index 6 to the end, which is 26 digits, so 32 characters in all. The same value
            // is sent in both requests.
            String random = "010013" + UUID.randomUUID().toString().replace("-", "").substring(6, 32);
            if (!APIWrapper.fetchMobileUrl(random).execute().isSuccessful()) {
                return 2;
            }

            String timeStamp = NetworkUtil.getTimeStamp(true);
            if (TextUtils.isEmpty(timeStamp)) {
                return 3;
            }

            Response<ResponseBody> result = APIWrapper.queryFourStrings(
                    random, timeStamp, "21_15", null).execute();
            if (!result.isSuccessful()) {
                return 4;       // 免流量接口请求失败
            }

            // The body is JSON whose data field holds Base64 text; decoded as UTF-8, that text is
            // the JSON Gson maps to FreeNetFlowBean.
            String responseString = result.body().string();
            JSONObject jsonObject = new JSONObject(responseString);
            responseString = Base64Encoder.B64Decode(jsonObject.optString("data"), "UTF-8");

            flowBean = jsonParser.<FreeNetFlowBean>fromJson(responseString, FreeNetFlowBean.class);
            if (flowBean == null || flowBean.status != 0) {
                return 4;       // 免流量接口返回错误结果
            }

            return 0;       // 判断成功允许使用免流量功能

        } else {
            return 1;       // 不可以使用免流量功能
        }
    }
}
