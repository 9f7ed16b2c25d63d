/*
 * Immutable upload result that records whether the upload succeeded and the id it reported.
 */
package com.baidu.input.emotion.type.ar.model;

public class UploadEmojiCallbackBean {
    private boolean success;

    private long id;

    public UploadEmojiCallbackBean(boolean success, long id) {
        this.success = success;
        this.id = id;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getId() {
        return id;
    }
}
