/*
 * Common view of an AR emoticon item, implemented by ArDefaultBaseBean and MyAREmotionBean: media
 * URLs, type, count, favourite and selection state, material data, visibility, editability and an
 * identity check.
 */
package com.baidu.input.emotion.type.ar.model;

import com.baidu.input.emotion.data.db.greendao.gen.MaterialConfig;

import java.util.List;

public interface ArBaseBean {

    long getId();

    String getImageUrl();

    String getPreviewUrl();

    String getVideoUrl();

    String getExtraUrl();

    int getType();

    int getCount();

    void setSelected(boolean checked);

    boolean isFavorite();

    String getUserName();

    List<Integer> getMaterialIds();

    MaterialConfig getMaterialConfig();

    /**
     * @return 是否是同一个元素
     */
    boolean isSameAs(ArBaseBean newItem);

    boolean isVisible();

    boolean isEditable();
}
