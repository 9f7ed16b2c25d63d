/*
 * Wraps a user's own AR emoticon, either a local video record or an online record, and fixes its
 * source at construction: local, online draft, or online published depending on isAvailable.
 * Getters branch on that source. getPreviewUrl resolves through MyEmotionVideoCacheManager,
 * storing local paths on a miss and passing remote URLs to cacheRemoteVideo. getCacheKey and
 * getSortTime give the key and time that MyEmotionListCallback uses to match and order entries.
 */
package com.baidu.input.emotion.type.ar.model;

import android.text.TextUtils;

import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.db.greendao.gen.AROnlineBean;
import com.baidu.input.emotion.data.db.greendao.gen.MaterialConfig;
import com.baidu.input.emotion.type.ar.utils.MyEmotionVideoCacheManager;

import java.util.Collections;
import java.util.List;

public class MyAREmotionBean implements ArBaseBean {

    public static final int SOURCE_LOCAL_VIDEO = 0;
    private static final int SOURCE_ONLINE_DRAFT = 1;
    private static final int SOURCE_ONLINE_PUBLISH = 2;

    private AREmojiInfo emojiInfo;
    private AROnlineBean onlineBean;
    private int sourceType; // 数据来源划分
    private boolean checked;

    public MyAREmotionBean(AROnlineBean onlineBean) {
        this.onlineBean = onlineBean;
        // A null onlineBean throws here, and isAvailable decides between published and draft.
        sourceType = this.onlineBean.isAvailable() ? SOURCE_ONLINE_PUBLISH : SOURCE_ONLINE_DRAFT;
    }

    public int getSourceType() {
        return sourceType;
    }

    public MyAREmotionBean(AREmojiInfo emojiInfo) {
        this.emojiInfo = emojiInfo;
        sourceType = SOURCE_LOCAL_VIDEO;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getEmojiType() {
        return emojiInfo != null ? emojiInfo.type : onlineBean.getType();
    }

    @Override
    public int getCount() {
        // Drafts and published items report their praise count; local videos always report 0.
        return sourceType != SOURCE_LOCAL_VIDEO && onlineBean != null ? onlineBean.getPraise() : 0;
    }

    @Override
    public boolean isFavorite() {
        return sourceType != SOURCE_LOCAL_VIDEO && onlineBean != null && onlineBean.isChecked();
    }

    @Override
    public void setSelected(boolean checked) {
        if (onlineBean != null) {
            onlineBean.setChecked(checked);
        }
    }

    @Override
    public String getUserName() {
        // Returns null for local videos, where ArItemDetailBean returns an empty string.
        return onlineBean != null ? onlineBean.getUserName() : null;
    }

    @Override
    public List<Integer> getMaterialIds() {
        final MaterialConfig config = onlineBean == null ? null : onlineBean.getMaterialConfig();
        return config == null ? Collections.<Integer>emptyList() : config.getMaterialIds();
    }

    @Override
    public MaterialConfig getMaterialConfig() {
        // Local videos parse their stored JSON config, online items use their own config, and a
        // bean with neither gets a new empty MaterialConfig.
        return sourceType == SOURCE_LOCAL_VIDEO && emojiInfo != null
                ? MaterialConfig.fromJson(emojiInfo.materialConfigJson)
                : (onlineBean != null ? onlineBean.getMaterialConfig() : new MaterialConfig());
    }

    @Override
    public boolean isSameAs(ArBaseBean newItem) {
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return emojiInfo != null || onlineBean.getResFrom() != 3;
    }

    @Override
    public long getId() {
        return onlineBean != null ? onlineBean.getId() : 0;
    }

    @Override
    public String getImageUrl() {
        // Online items of raw type 333 show their cover URL and all others show their file URL;
        // local videos show their single url.
        return sourceType == SOURCE_LOCAL_VIDEO
                ? emojiInfo.url
                : onlineBean.getType() == 333
                      ? onlineBean.getCoverUrl() : onlineBean.getFileUrl();
    }

    @Override
    public String getVideoUrl() {
        return sourceType == SOURCE_LOCAL_VIDEO ? emojiInfo.url : (onlineBean != null
                ? onlineBean.getCoverUrl()
                : "");

    }

    @Override
    public String getExtraUrl() {
        return "";
    }

    @Override
    public String getPreviewUrl() {
        // 优先使用缓存的地址
        String videoUrl = MyEmotionVideoCacheManager.getCachedPath(getCacheKey());
        // On a cache miss, a local path is stored under the cache key, a remote URL is passed to
        // cacheRemoteVideo, and the uncached URL is returned this time.
        if (TextUtils.isEmpty(videoUrl)) {
            if (sourceType == SOURCE_LOCAL_VIDEO) {
                videoUrl = emojiInfo.url;
                MyEmotionVideoCacheManager.putCachedPath(getCacheKey(), videoUrl);
            } else {
                videoUrl = onlineBean.getFileUrl();
                MyEmotionVideoCacheManager.cacheRemoteVideo(getCacheKey(), videoUrl);
            }
        }
        return videoUrl;

    }

    public String getCacheKey() {
        // Local videos are keyed by emojiInfo.name and online items by their id as a string, so id
        // 42 gives "42".
        return sourceType == SOURCE_LOCAL_VIDEO ? emojiInfo.name : ("" + onlineBean.getId());
    }

    @Override
    public int getType() {
        return 0;
    }

    public Long getSortTime() {
        // Online createTime is multiplied by 1000 as a long, so 1500 gives 1500000; local videos
        // return their timeStamp unchanged.
        return sourceType == SOURCE_LOCAL_VIDEO
                ? emojiInfo.timeStamp
                : (onlineBean.getCreateTime() * 1000L);
    }

    public AREmojiInfo getEmojiInfo() {
        return emojiInfo;
    }
}
