/*
 * Adapts either an online record or a local emoji record to ArBaseBean, with each constructor
 * filling one of the two fields. Getters check onlineBean first, then fall back to emojiInfo and
 * then to empty values. Online records supply id, praise count, favourite state and material
 * config, while a local record answers every URL getter with its single url.
 */
package com.baidu.input.emotion.type.ar.model;

import android.text.TextUtils;

import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.db.greendao.gen.AROnlineBean;
import com.baidu.input.emotion.data.db.greendao.gen.MaterialConfig;
import com.baidu.input.emotion.type.ar.utils.ARAccountManager;

import java.util.Collections;
import java.util.List;

public class ArItemDetailBean extends ArDefaultBaseBean {

    public AROnlineBean onlineBean;
    public AREmojiInfo emojiInfo;

    public ArItemDetailBean(AROnlineBean onlineBean) {
        this.onlineBean = onlineBean;
    }

    public ArItemDetailBean(AREmojiInfo emojiInfo) {
        this.emojiInfo = emojiInfo;
    }

    @Override
    public long getId() {
        return onlineBean != null ? onlineBean.getId() : 0;
    }

    @Override
    public String getImageUrl() {
        return onlineBean != null ? onlineBean.getFileUrl() : (emojiInfo != null ? emojiInfo.url : "");
    }

    @Override
    public String getPreviewUrl() {
        return onlineBean != null ? onlineBean.getFileUrl() : (emojiInfo != null ? emojiInfo.url : "");
    }

    @Override
    public String getVideoUrl() {
        return onlineBean != null ? onlineBean.getCoverUrl() : (emojiInfo != null ? emojiInfo.url : "");
    }

    @Override
    public String getExtraUrl() {
        return onlineBean != null ? onlineBean.getCoverGifUrl() : (emojiInfo != null ? emojiInfo.url : "");
    }

    @Override
    public int getType() {
        // With no onlineBean this reads emojiInfo.type directly, so one of the two records must be
        // set.
        return onlineBean != null ? mapType(onlineBean.getType()) : mapType(emojiInfo.type);
    }

    /**
     * Keeps 258 and 259 and folds every other raw type to 257, the default type of
     * ArDefaultBaseBean; for example, 300 maps to 257.
     */
    private int mapType(int type) {
        int arType = 257;
        switch (type) {
            case 258:
                arType = 258;
                break;
            case 259:
                arType = 259;
                break;
            default:
                break;
        }
        return arType;
    }

    @Override
    public int getCount() {
        return onlineBean != null ? onlineBean.getPraise() : 0;
    }

    @Override
    public String getUserName() {
        // Local records take the current account name from ARAccountManager and use an empty
        // string when that name is empty or no emojiInfo is set.
        String user;
        if (onlineBean != null) {
            user = onlineBean.getUserName();
        } else {
            user = ARAccountManager.getUserName();
            if (emojiInfo == null || TextUtils.isEmpty(user)) {
                user = "";
            }
        }
        return user;
    }

    @Override
    public boolean isFavorite() {
        return onlineBean != null && onlineBean.isChecked();
    }

    @Override
    public void setSelected(boolean checked) {
        if (onlineBean != null) {
            onlineBean.setChecked(checked);
        }
    }

    @Override
    public List<Integer> getMaterialIds() {
        if (onlineBean == null) {
            return Collections.emptyList();
        }

        MaterialConfig mc = onlineBean.getMaterialConfig();
        return mc == null ? Collections.<Integer>emptyList() : mc.getMaterialIds();
    }

    @Override
    public MaterialConfig getMaterialConfig() {
        return onlineBean != null ? onlineBean.getMaterialConfig() : super.getMaterialConfig();
    }

    @Override
    public boolean isVisible() {
        return onlineBean == null || onlineBean.isHidden();
    }

    @Override
    public boolean isEditable() {
        // Local records are always editable; online ones are editable unless getResFrom returns 3,
        // and onlineBean must be set when emojiInfo is null.
        return emojiInfo != null || onlineBean.getResFrom() != 3;
    }

    public long getEmojiId() {
        // A local record keeps its server id here, since getId returns 0 for it; -1 marks a bean
        // without emojiInfo.
        return emojiInfo != null ? emojiInfo.getServerId() : -1L;
    }
}
