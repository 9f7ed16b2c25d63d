/*
 * Gson model pairing a list of THMusicInfo records with an apiInfo string; both fields have
 * setters, but only the list has a getter.
 */
package com.baidu.input.emotion.type.ar.armake.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TaiHeDataBack {
    @SerializedName("musicInfo")
    private List<THMusicInfo> musicInfo;

    @SerializedName("apiInfo")
    private String apiInfo;

    public void setApiInfo(String apiInfo) {
        this.apiInfo = apiInfo;
    }

    public List<THMusicInfo> getMusicInfo() {
        return musicInfo;
    }

    public void setMusicInfo(List<THMusicInfo> musicInfo) {
        this.musicInfo = musicInfo;
    }

    /**
     * Has setters but no getters, so outside code can read musicId, useTime and playTime only by
     * reflection, such as Gson serialization under those keys.
     */
    public static class THMusicInfo {
        @SerializedName("musicId")
        private int id;

        @SerializedName("useTime")
        private long useTime;

        @SerializedName("playTime")
        private int playTime;

        public void setId(int id) {
            this.id = id;
        }

        public void setUseTime(long useTime) {
            this.useTime = useTime;
        }

        public void setPlayTime(int playTime) {
            this.playTime = playTime;
        }
    }


}
