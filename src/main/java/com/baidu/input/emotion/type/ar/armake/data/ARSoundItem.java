/*
 * Package-private Gson model of one sound-effect entry: name, icon, id and per-platform config
 * strings, of which only the Android one has a getter. TransSoundFunction reads androidConfig as a
 * JSON array of named events and builds an ARSoundMagic from each entry.
 */
package com.baidu.input.emotion.type.ar.armake.data;

import com.google.gson.annotations.SerializedName;

class ARSoundItem {
    @SerializedName("android_config")
    private String androidConfig;

    @SerializedName("ios_config")
    private String iosConfig;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon ;

    @SerializedName("id")
    private int id;

    /**
     * Holds the JSON array text that TransSoundFunction parses for a timePitch event.
     */
    public String getAndroidConfig() {
        return androidConfig;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return "DataItem{" +
                "android_config = '" + androidConfig + ',' +
                "ios_config = '" + iosConfig + '\'' +
                ",name = '" + name + '\'' +
                ",icon = '" + icon + '\'' +
                ",id = '" + id + '\'' +
                "}";
    }
}
