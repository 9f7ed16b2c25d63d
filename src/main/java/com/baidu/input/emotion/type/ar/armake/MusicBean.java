/*
 * Value object pairing an item id with a music id, so that equal pairs match in hash-based
 * collections.
 */
package com.baidu.input.emotion.type.ar.armake;

public class MusicBean {
    private String itemId;
    private int musicId;

    public MusicBean(String itemId, int musicId) {
        this.itemId = itemId;
        this.musicId = musicId;
    }

    /**
     * Equal when musicId matches and itemId is equal or both are null; hashCode mixes the same two
     * fields, which keeps it consistent with equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null || !(obj instanceof MusicBean)) {
            return false;
        }

        MusicBean clazz = (MusicBean) obj;

        return this.musicId == clazz.musicId
                && (this.itemId == null ? clazz.itemId == null
                : this.itemId.equals(clazz.itemId));
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + musicId;
        result = 31 * result + (itemId == null ? 0 : itemId.hashCode());

        return result;
    }

    @Override
    public String toString() {
        return "MusicBean[ItemId - " + itemId + ", MusicId - " + musicId + "]";
    }
}
