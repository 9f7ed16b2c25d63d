/*
 * Converts between AR material lists and the config JSON whose record_info array holds one id and
 * live_type pair per material. toJsonFromMaterials writes that JSON from ARMaterial objects, and
 * fromJson reads it back. The instance methods answer questions about the parsed records without
 * returning null collections. AROnlineBean.getMaterialConfig parses the same shape from its config
 * field.
 */
package com.baidu.input.emotion.data.db.greendao.gen;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MaterialConfig {

    @SerializedName("record_info")
    private List<MaterialConfigBean> records;

    public static String toJsonFromMaterials(List<ARMaterial> materials) {
        List<MaterialConfigBean> records = new ArrayList<>();
        // An empty or absent material list still produces a config with an empty record_info
        // array, not a missing key, because records is always a fresh list.
        if (!CollectionUtil.isEmpty(materials)) {
            for (ARMaterial material : materials) {
                records.add(new MaterialConfigBean(material.getId(), material.getLiveType()));
            }
        }
        MaterialConfig config = new MaterialConfig();
        config.records = records;
        return new Gson().toJson(config);
    }

    public static MaterialConfig fromJson(String json) {
        MaterialConfig ret;
        // Empty input returns null without invoking Gson, and malformed JSON also yields null, so
        // callers get null in both cases.
        if (!TextUtils.isEmpty(json)) {
            try {
                Type type = new TypeToken<MaterialConfig>(){}.getType();
                ret = new Gson().fromJson(json, type);
            } catch (JsonSyntaxException e) {
                if (Macro.DEBUG) {
                    BDLog.i(e);
                }
                ret = null;
            }
        } else {
            ret = null;
        }
        return ret;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public boolean hasLiveType() {
        boolean hasLiveType = false;
        if (!CollectionUtil.isEmpty(records)) {
            for (MaterialConfigBean configBean : records) {
                // Only live_type 1 counts, and the loop stops at the first match; for example,
                // types [0, 1, 0] return true after two checks.
                if (configBean.getLiveType() == 1) {
                    hasLiveType = true;
                    break;
                }
            }
        }
        return hasLiveType;
    }

    public List<MaterialConfigBean> getList() {
        // Returns the parsed list itself, not a copy, when it has entries, and an immutable empty
        // list otherwise.
        return CollectionUtil.isEmpty(records) ? Collections.<MaterialConfigBean>emptyList()
                : records;
    }

    public List<Integer> getMaterialIds() {
        List<Integer> ret;
        if (CollectionUtil.isEmpty(records)) {
            ret = Collections.emptyList();
        } else {
            // Sized to the record count, so the id list matches the records one to one and in
            // order.
            ret = new ArrayList<>(records.size());
            for (MaterialConfigBean bean : records) {
                ret.add(bean.getMaterialId());
            }
        }
        return ret;
    }

    public static class MaterialConfigBean {
        @SerializedName("id")
        private int materialId;
        @SerializedName("live_type")
        private int liveType; // 1 live

        /**
         * Package-private, so outside code gets instances only from toJsonFromMaterials or from
         * Gson parsing.
         */
        MaterialConfigBean(int materialId, int liveType) {
            this.materialId = materialId;
            this.liveType = liveType;
        }

        public int getMaterialId() {
            return materialId;
        }

        public int getLiveType() {
            return liveType;
        }
    }

}
