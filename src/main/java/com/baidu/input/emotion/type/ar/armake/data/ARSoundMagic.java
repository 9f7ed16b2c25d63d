/*
 * Display model for one sound effect: name, id, icon URL and an optional ISoundConfig, plus a
 * checked flag and a placeholder drawable. TransSoundFunction fills the first four from an
 * ARSoundItem, and the last two keep their defaults until a setter changes them.
 */
package com.baidu.input.emotion.type.ar.armake.data;

import com.google.gson.annotations.SerializedName;
import com.baidu.input.emotion.R;

public class ARSoundMagic {
    @SerializedName("name")
    private String name;

    @SerializedName("id")
    private int id;

    @SerializedName("iconUrl")
    private String iconUrl;

    /**
     * e.g. {@link TimePitchSoundConfig}
     */
    @SerializedName("soundConfig")
    private ISoundConfig soundConfig;

    /**
     * A new instance starts unchecked.
     */
    private boolean checked = false;

    /**
     * Defaults to the loading_bg_big drawable until setPlaceholderResId replaces it.
     */
    private int placeholderResId = R.drawable.loading_bg_big;

    //getters and setters

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String url) {
        this.iconUrl = url;
    }

    /**
     * Stays null after TransSoundFunction if the config held no timePitch event or failed to parse
     * before one was reached.
     */
    public ISoundConfig getSoundConfig() {
        return soundConfig;
    }

    public void setSoundConfig(ISoundConfig soundConfig) {
        this.soundConfig = soundConfig;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setPlaceholderResId(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    public int getPlaceholderResId() {
        return placeholderResId;
    }
}
