/*
 * Receives trigger events from the AR camera, turns each JSON payload into an audio play request
 * and passes it, with a chosen play policy, to a registered callback. The constructor registers
 * this object with the camera at once, so events can arrive before setCallback is called; those
 * are parsed and then dropped.
 */
package com.baidu.input.emotion.type.ar.armake.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.baidu.input.aremotion.framework.ARCamera;
import com.baidu.input.aremotion.framework.ITriggerAction;
import com.baidu.input.emotion.type.ar.armake.callbacks.IMusicTriggerCallback;
import com.baidu.input.emotion.type.ar.armake.data.MusicTriggerBean;

/**
 * 音效相关trigger的回调处理
 */
public class MusicTriggerManager implements ITriggerAction {
    private final ARCamera camera;
    private final Gson gson;
    private IMusicTriggerCallback callback;

    public MusicTriggerManager(ARCamera camera) {
        this.camera = camera;
        gson = new Gson();
        init();
    }

    public void init() {
        camera.setTriggerAction(this);
    }


    @Override
    public void onTrigger(int trigger, String map) {
        handleAudioTrigger(trigger, map);
    }


    private void handleAudioTrigger(int trigger, String map) {
        // Trigger values 0 and 3 are ignored outright, and 1 is later mapped to the stop policy.
        if (TextUtils.isEmpty(map) || trigger == 0 || trigger == 3) {
            return;
        }

        try {
            // Every backslash is removed and, if the text then begins with a quote, its first and
            // last characters are dropped. For example, "{\"k\":1}" with its outer quotes becomes
            // {"k":1} before parsing.
            map = map.replace("\\", "");
            if (map.startsWith("\"")) {
                map = map.substring(1, map.length() - 1);
            }
            MusicTriggerBean musicBean = gson.fromJson(map, MusicTriggerBean.class);
            MusicTriggerBean.PlayAudio playAudio = musicBean.getPlayAudio();
            String id = playAudio.getItemId();
            int audioId = playAudio.getAudioId();
            int repeat = playAudio.getRepetitions();
            // A null play value throws here; the catch below logs it and nothing reaches the
            // callback.
            boolean isStop = playAudio.getPlay().equals("stop");
            boolean replay = playAudio.isReplay();
            // An empty item id or an audio id of 0 means there is nothing to play.
            if (TextUtils.isEmpty(id) || audioId == 0) {
                return;
            }
            if (callback != null) {
                // 播放策略: 3 停止, 1 重新播放, 2 其他情况
                int policy = 2;
                // Stop wins over replay: trigger 2 with play "stop" and replay true still gives
                // policy 3.
                if (isStop || (trigger == 1)) {
                    policy = 3;
                } else if (replay) {
                    policy = 1;
                }
                // Looping is true only for repetitions above 1, so 0 and 1 both mean a single
                // play.
                callback.onTrigger(id, audioId, repeat > 1, policy);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setCallback(IMusicTriggerCallback callback) {
        this.callback = callback;
    }

}
