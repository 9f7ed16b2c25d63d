package com.baidu.input.ime.voicerecognize;

import okhttp3.ResponseBody;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.network.NetworkUtil;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.util.DownloadUtils;
import com.baidu.input.network.retrofit.APIWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 语音纠错引导中的示例说法，从服务端下发的文件中随机选取
 */
public class VoiceCorrectHintManager {

    private final String hintPath;

    public VoiceCorrectHintManager() {
        hintPath = FilesManager.getInstance().getFilePath("voice_correct_tips");
    }

    /**
     * 下载最新的示例说法，覆盖本地文件
     */
    public void updateHints() {
        NetworkUtil.wrap(APIWrapper.getService().fetchVoiceTips())
                .subscribeOn(RxUtils.ioScheduler())
                .flatMap(new Function<ResponseBody, IReactiveCall<Boolean>>() {
                    @Override
                    public IReactiveCall<Boolean> apply(ResponseBody responseBody) {
                        return DownloadUtils.downloadToFile(responseBody, hintPath);
                    }
                })
                .subscribe(new Callback<Boolean>() {
                    @Override
                    public void onSuc(Boolean result) {
                    }

                    @Override
                    public void onFail(int code, String reason) {
                    }
                });
    }

    /**
     * At most count hints in random order; none when no file was downloaded.
     */
    public String[] getRandomHints(int count) {
        List<String> hints = loadHints();
        Collections.shuffle(hints);
        return hints.subList(0, Math.min(count, hints.size())).toArray(new String[0]);
    }

    private List<String> loadHints() {
        List<String> hints = new ArrayList<>();
        byte[] content = FileUtils.readFileToBytes(hintPath);
        if (content == null) {
            return hints;
        }
        try {
            String text = new String(content, "UTF-8").trim();
            JSONArray array = text.startsWith("[") ? new JSONArray(text)
                    : new JSONObject(text).optJSONArray("data");
            for (int i = 0; array != null && i < array.length(); i++) {
                String hint = array.optString(i);
                if (!hint.isEmpty()) {
                    hints.add(hint);
                }
            }
        } catch (Exception ignored) {
        }
        return hints;
    }
}
