/*
 * Launches the QR scanner screen and checks the URL it returns before handing it to a listener.
 * The host Activity must call startScan and later forward its onActivityResult here; only request
 * code 1001 with RESULT_OK is handled.
 */
package com.baidu.input.meeting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.meeting.ui.activity.QrcodeActivity;
import com.baidu.input.pub.Global;

/**
 * 解析二维码地址
 */

public class QrcodeUrlHelper {
    private OnQrCodeUrlResult resultListener;

    public interface OnQrCodeUrlResult {
        void onQrCodeUrlResult(String url);
    }

    public QrcodeUrlHelper(OnQrCodeUrlResult listener) {
        resultListener = listener;
    }

    public void startScan(Activity context) {
        Intent intent = new Intent(context, QrcodeActivity.class);
        // The same 1001 value is sent as an extra and used as the request code that
        // onActivityResult checks.
        intent.putExtra("qrcode_request", 1001);
        intent.putExtra("qrcode_mode", 2000);
        context.startActivityForResult(intent, 1001);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, cancelled scans and a missing listener are all ignored.
        if (resultListener != null && 1001 == requestCode && Activity.RESULT_OK == resultCode) {
            String url = data.getStringExtra("qrcode_result");
            // An empty or absent result string is dropped silently, without the toast.
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                // Only http(s) URLs on this domain or its subdomains are accepted. A URL with no host shows the
                // illegal-code toast. The listener gets the raw string, not the parsed Uri.
                String host = uri.getHost();
                String scheme = uri.getScheme();
                // The scheme comparison ignores case. The host must equal the domain or end with a
                // dot followed by it, so a host that merely ends with the domain's text fails.
                if (host != null && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                        && (host.equals("ime.example") || host.endsWith(".ime.example"))) {
                    resultListener.onQrCodeUrlResult(url);
                } else {
                    ToastUtil.showText(Global.getAppContext(), Global.getAppContext().getString(
                            R.string.meeting_illegal_qrcode), Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
