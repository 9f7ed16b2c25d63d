/*
 * Base ArBaseBean that returns neutral values: id 0, empty strings for URLs and user name, type
 * 257, no material ids, a fresh MaterialConfig, visible and not editable. Subclasses override only
 * what their own records supply.
 */
package com.baidu.input.emotion.type.ar.model;

import com.baidu.input.emotion.data.db.greendao.gen.MaterialConfig;

import java.util.Collections;
import java.util.List;

public class ArDefaultBaseBean implements ArBaseBean {

    @Override
    public long getId() {
        return 0L;
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public String getPreviewUrl() {
        return "";
    }

    @Override
    public String getVideoUrl() {
        return "";
    }

    @Override
    public String getExtraUrl() {
        return "";
    }

    @Override
    public int getType() {
        return 257;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public void setSelected(boolean selected) {
        //do nothing
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public String getUserName() {
        return "";
    }

    @Override
    public List<Integer> getMaterialIds() {
        return Collections.emptyList();
    }

    @Override
    public MaterialConfig getMaterialConfig() {
        // Returns a new empty MaterialConfig on each call, so callers never get null here.
        return new MaterialConfig();
    }

    @Override
    public boolean isSameAs(ArBaseBean newItem) {
        // Requires equals to hold first, which this class inherits from Object as instance
        // identity, and then a matching id, type and user name.
        return equals(newItem) && getId() == newItem.getId()
                && getType() == newItem.getType()
                && getUserName().equals(newItem.getUserName())
                ;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
