/*
 * Runs the operating activity check as soon as an instance is constructed and hands the server's
 * answer to OperatingManager. CheckUpdateManager.checkHotspot sends the request. On success the
 * body is parsed into beans, the id of each non-null bean is counted under statistic 50072, and
 * the list is passed to updateBeans. The listener gets toUI(0, null) on success, failure or a
 * parse exception alike, so the call only signals that the check ended.
 */
package com.baidu.input.network;

import android.content.Context;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.event.OperatingBean;
import com.baidu.input.ime.event.OperatingBeanParser;
import com.baidu.input.ime.event.OperatingManager;
import com.baidu.input.network.manager.CheckUpdateManager;
import com.baidu.StatisticsManager2;

import java.util.List;

/**
 * 运营活动检查请求
 */
public class OperatingCheckReq {

    private final Context context;
    private INetListener listener;

    public OperatingCheckReq(final Context context,
                             final INetListener listener) {
        this.listener = listener;
        this.context = context;
        // Both fields are assigned before this call, so the callback can use them.
        CheckUpdateManager.checkHotspot(new Callback<ResponseBody>() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (OperatingCheckReq.this.listener != null) {
                    OperatingCheckReq.this.listener.toUI(0, null);
                }
            }

            @Override
            public void onSuc(ResponseBody responseBody) {
                try {
                    byte[] body = responseBody.bytes();
                    handleBytes(body);
                } catch (Exception e) {
                    if (OperatingCheckReq.this.listener != null) {
                        OperatingCheckReq.this.listener.toUI(0, null);
                    }
                }
            }
        });
    }

    /**
     * 处理服务端返回
     */
    protected void handleBytes(byte[] responseBody) throws Exception {
        if (responseBody != null) {
            // Decoded with the platform default charset.
            String json = new String(responseBody);
            handleOperatingList(json);
        }
        if (listener != null) {
            listener.toUI(0, null);
        }
    }

    private final void handleOperatingList(final String json) {

        List list = new OperatingBeanParser().parse(json);

        if (!CollectionUtil.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                OperatingBean bean = (OperatingBean) list.get(i);
                if (bean != null) {//添加活动曝光统计
                    StatisticsManager2.getInstance().addCount(50072, bean.getId());
                }
            }
        }
        // Runs even when the parser returned no beans, passing that result on as it is.
        OperatingManager.getInstance().updateBeans(context, list, false);
    }
}
