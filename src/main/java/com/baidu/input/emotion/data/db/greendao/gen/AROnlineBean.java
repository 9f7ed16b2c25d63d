/*
 * Holds one online AR resource record as Gson maps it from JSON, with each field bound to a
 * snake_case key by @SerializedName. Most accessors return the raw values. getType, isAvailable
 * and isHidden turn the integer codes into app-side values or flags, and getMaterialConfig parses
 * the embedded config string into a MaterialConfig on each call. The checked flag is local state
 * only.
 */
package com.baidu.input.emotion.data.db.greendao.gen;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.Macro;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class AROnlineBean {

    @SerializedName("id")
    private long id;
    @SerializedName("file_url")
    private String fileUrl;
    @SerializedName("cover_url")
    private String coverUrl;
    @SerializedName("cover_gif_url")
    private String coverGifUrl;
    @SerializedName("resource_type")
    private int type;
    @SerializedName("username")
    private String userName;
    @SerializedName("create_time")
    private long createTime;
    @SerializedName("is_del")
    private int status;
    @SerializedName("praise")
    private int praise;
    @SerializedName("is_hide")
    private int isHide;
    @SerializedName("res_from")
    private int resFrom;
    @SerializedName("config")
    private String materialConfigJson;
    /**
     * Transient, so Gson skips it in both directions; it keeps its false default after parsing and
     * changes only through setChecked.
     */
    private transient boolean checked = false;

    public long getId() {
        return id;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCoverGifUrl() {
        return coverGifUrl;
    }

    public String getUserName() {
        return userName;
    }

    public MaterialConfig getMaterialConfig() {
        MaterialConfig ret;
        try {
            // Parses materialConfigJson anew with a fresh Gson on every call, so callers that need
            // the result repeatedly should keep it; malformed JSON is caught below and becomes a
            // null return.
            Type type = new TypeToken<MaterialConfig>(){}.getType();
            ret = new Gson().fromJson(materialConfigJson, type);
        } catch (JsonSyntaxException e) {
            if (Macro.DEBUG) {
                BDLog.i(e);
            }
            ret = null;
        }
        return ret;
    }

    public int getPraise() {
        return praise;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * @return 258 for server type 1, 257 for server type 2, otherwise 259
     */
    public int getType() {
        // Any resource_type other than 1 or 2 falls through to 259, including 0 when the key was
        // absent from the JSON.
        int targetType = 259;
        switch (type) {
            case 1:
                targetType = 258;
                break;
            case 2:
                targetType = 257;
                break;
            default:
                break;
        }
        return targetType;
    }

    public boolean isAvailable() {
        // Only an is_del value of 3 marks the record unavailable; the default 0 from a missing key
        // counts as available.
        return status != 3;
    }

    public boolean isHidden() {
        return isHide == 1;
    }

    @Override
    public String toString() {
        return "id: " + id + " type: " + type + " fileUrl: " + fileUrl + " coverUrl: " + coverUrl;
    }

    /**
     * @return the source type of the resource ("res_from")
     */
    public int getResFrom() {
        return resFrom;
    }

}
