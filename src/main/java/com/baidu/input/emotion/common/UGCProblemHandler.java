package com.baidu.input.emotion.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.network.retrofit.APIWrapper;
import com.baidu.input.emotion.util.EmotionToastUtil;
import com.baidu.input.emotion.util.Global;
import com.google.gson.JsonObject;

/**
 * 用户上传表情的问题举报：长按时弹出举报选项，选中后把表情 id 报给服务端。
 */
public class UGCProblemHandler {

    /**
     * In the full-screen activity the dialog belongs to the activity; inside the keyboard it is
     * attached to the anchor's window.
     */
    public void handleLongClick(View anchor, long id, boolean fullScreen) {
        Context context = anchor.getContext();
        if (Global.alertDialog != null && Global.alertDialog.isShowing()) {
            Global.alertDialog.dismiss();
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{context.getString(R.string.ar_ugc_report)},
                        (d, which) -> report(id))
                .create();
        dialog.setCanceledOnTouchOutside(true);
        if (!fullScreen) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.token = anchor.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        Global.alertDialog = dialog;
        dialog.show();
    }

    private void report(long id) {
        APIWrapper.reportProblem(id)
                .compose(RxUtils.getNetworkScheduler())
                .subscribe(new Callback<BaseBean<JsonObject>>() {
                    @Override
                    public void onSuc(BaseBean<JsonObject> result) {
                        EmotionToastUtil.showToast(R.string.ar_ugc_report_done, false);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        EmotionToastUtil.showToast(R.string.ar_ugc_report_failed, false);
                    }
                });
    }
}
