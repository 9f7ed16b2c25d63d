/*
 * Button listener for the device check prompt. On a click it dismisses the prompt, shows the
 * owning ImeiCheck's progress dialog and requests the check with the device IMEI through
 * APIWrapper, with RxUtils schedulers applied. The reply always goes back to ImeiCheck.toUI with
 * request type -1 and a two-element array: "false" with an empty string on failure or an empty
 * body, otherwise "true" with the decrypted body.
 */
package com.baidu.input.pub;

import android.content.DialogInterface;
import android.text.TextUtils;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.network.retrofit.APIWrapper;

import java.io.IOException;

class ImeiCheck$2 implements android.content.DialogInterface.OnClickListener {
    ImeiCheck imeiCheck;

    ImeiCheck$2(ImeiCheck paramImeiCheck) {
        this.imeiCheck = paramImeiCheck;

    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();

        //显示认证提示窗口
        this.imeiCheck.showCheckingDialog();

        //发起网络认证请求

        String param = SysInfo.getImei(Global.getAppContext());

        APIWrapper.fetchByStream(param)
                .compose(RxUtils.applySchedulers()).subscribe(new Callback<ResponseBody>() {
            @Override
            public void onFail(int resultCode, String msg) {
                String[] resultToUI = new String[]{"false", ""};
                imeiCheck.toUI(-1, resultToUI);
            }

            @Override
            public void onSuc(ResponseBody response) {
                String[] resultToUI = new String[]{"true", ""};
                try {

                    // If reading the body throws, the array stays "true" with an empty string;
                    // toUI's JSON parse of that empty string then fails and leads to the failure
                    // dialog.
                    String json = response.string();
                    if (TextUtils.isEmpty(json)) {
                        resultToUI[0] = "false";
                    } else {
                        json = Global.cipher.AESB64Decrypt(json, "UTF-8");
                        resultToUI[1] = json;
                    }
                } catch (IOException exception) {
                    /**/
                }

                imeiCheck.toUI(-1, resultToUI);
            }
        });


    }
}
