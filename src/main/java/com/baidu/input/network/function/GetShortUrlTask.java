package com.baidu.input.network.function;

import okhttp3.ResponseBody;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.network.NetworkUtil;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.WrapLinkerTask;

import org.json.JSONObject;

/**
 * Asks the short-link service for a short form of a page URL under a request key; the finished
 * task holds {short URL, title} as its values, and fails when the reply carries no ShortUrl.
 */
public class GetShortUrlTask {
    private final String api;
    private final String url;
    private final String title;
    private final int key;
    private final AbsReqTask.TaskListener listener;

    public GetShortUrlTask(String api, String url, String title, int key,
                           AbsReqTask.TaskListener listener) {
        this.api = api;
        this.url = url;
        this.title = title;
        this.key = key;
        this.listener = listener;
    }

    public void start() {
        String request;
        try {
            request = new JSONObject().put("Url", url).toString();
        } catch (Exception e) {
            return;
        }
        WrapLinkerTask task = new WrapLinkerTask();
        task.setCall(APIWrapper.postJson(NetworkUtil.toServerPath(api), request),
                new Function<ResponseBody, String[]>() {
                    @Override
                    public String[] apply(ResponseBody body) throws Exception {
                        String shortUrl = new JSONObject(body.string()).optString("ShortUrl");
                        return shortUrl.isEmpty() ? null : new String[]{shortUrl, title};
                    }
                });
        task.setListener(listener);
        task.startByKey(key);
    }
}
