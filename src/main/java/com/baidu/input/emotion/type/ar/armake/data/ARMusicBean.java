/*
 * Gson model of one music entry with an integer id, a path string and an integer cooperation id,
 * all read through getters.
 */
package com.baidu.input.emotion.type.ar.armake.data;

import com.google.gson.annotations.SerializedName;

public class ARMusicBean {

    @SerializedName("id")
    private int musicId;

    @SerializedName("path")
    private String musicPath;

    @SerializedName("cooperation")
    private int cooperationId;

    public int getMusicId() {
        return musicId;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public int getCooperationId() {
        return cooperationId;
    }

    /**
     * Produces text such as ARMusicBean{musicId=3, musiUrl='a.mp3', cooperationId=0}, where the
     * path appears under the label musiUrl.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ARMusicBean{");
        sb.append("musicId=").append(musicId);
        sb.append(", musiUrl='").append(musicPath).append('\'');
        sb.append(", cooperationId=").append(cooperationId);
        sb.append('}');
        return sb.toString();
    }

}
