/*
 * Preference that opens the app recommendation page. A tap first refreshes the cached network
 * state and shows a network error toast when Global.networkType is 0 or less. Otherwise it builds
 * the page URL from device parameters and passes it to IntentManager.startTarget with target type
 * 30.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.StrGroup;
import com.baidu.util.Base64Encoder;

/**
 * 应用推荐Preference，用于打开推荐页面
 */
public final class AppRecommendPref extends Preference {

    public AppRecommendPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onClick() {
        NetworkStateUtils.updateNetworkStateQuick(getContext());
        // Any value of 0 or below counts as no network here, while AccountLoginPref checks only
        // for 0.
        if (Global.networkType <= 0) {
            ToastUtil.showTextRes(getContext(), R.string.network_err, Toast.LENGTH_SHORT);
            return;
        }

        final String url = buildRecommendUrl();
        IntentManager.startTarget(getContext(), (byte) 30,
                url);
    }

    private final String buildRecommendUrl() {
        // The query parameter names come from the "notiparse" string list, which must hold at
        // least 60 entries because index 59 is read below.
        final String[] notiParse = FileSys.loadStrings(getContext(), "notiparse");

        // 拼接推荐页面地址及设备参数
        StringBuilder urlBuilder = new StringBuilder();
        // The base address is StrGroup.uriList[5]. Model, manufacturer and a fixed "0" are
        // Base64-encoded as UTF-8, enfield lists those three parameter names joined by "|", and
        // Global.commonParams ends the query.
        urlBuilder.append(StrGroup.uriList[5])
                .append(notiParse[37]).append("=").append(Global.versionName)
                .append("&").append(notiParse[38]).append("=")
                .append(Base64Encoder.B64Encode(Build.MODEL, "UTF-8"))
                .append("&")
                .append(notiParse[53]).append("=")
                .append(Base64Encoder.B64Encode(Build.MANUFACTURER, "UTF-8"))
                .append("&")
                .append(notiParse[54]).append("=")
                .append(Base64Encoder.B64Encode(String.valueOf(0), "UTF-8"))
                .append("&")
                .append(notiParse[58]).append("=").append("apk")
                .append("&").append(notiParse[59]).append("=").append("4")
                .append("&sp=").append(Global.spCode)
                .append("&enfield=")
                .append(notiParse[38]).append("|").append(notiParse[53])
                .append("|").append(notiParse[54])
                .append("&")
                .append(Global.commonParams);

        return urlBuilder.toString();
    }
}
