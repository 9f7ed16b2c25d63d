package com.baidu.input.network.function;

import okhttp3.ResponseBody;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.network.NetworkUtil;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.WrapLinkerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks for the search suggestions of a keyword under a request key; the finished task holds them
 * as its values (the "s" array of the reply).
 */
public class GetSuggestTask {
    private final String url;
    private final int key;
    private final AbsReqTask.TaskListener listener;

    public GetSuggestTask(String url, int key, AbsReqTask.TaskListener listener) {
        this.url = url;
        this.key = key;
        this.listener = listener;
    }

    public void start() {
        WrapLinkerTask task = new WrapLinkerTask();
        task.setCall(APIWrapper.fetchByKey(NetworkUtil.toServerPath(url)),
                new Function<ResponseBody, String[]>() {
                    @Override
                    public String[] apply(ResponseBody body) throws Exception {
                        JSONArray words = new JSONObject(body.string()).optJSONArray("s");
                        if (words == null) {
                            return null;
                        }
                        String[] result = new String[words.length()];
                        for (int i = 0; i < result.length; i++) {
                            result[i] = words.optString(i);
                        }
                        return result;
                    }
                });
        task.setListener(listener);
        task.startByKey(key);
    }
}
