package com.baidu.input.emotion.type.ar.armake.data;

import com.baidu.bia;

import java.util.List;

/**
 * apiInfo is write-only here; musicInfo can be both set and read.
 */
public class TaiHeDataBack {
    @bia("musicInfo")
    private List<THMusicInfo> musicInfo;

    @bia("apiInfo")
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
     * Fields have setters only; nothing in this class reads them back.
     */
    public static class THMusicInfo {
        @bia("musicId")
        private int id;

        @bia("useTime")
        private long useTime;

        @bia("playTime")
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
