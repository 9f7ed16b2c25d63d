/*
 * Holds one image record. The no-arg constructor gives tag, path and note an empty string and all
 * four flags false, while the full constructor assigns whatever it is passed, nulls included.
 * ImgBeanManger filters rows on isLocked, isHidden and isDeleted, and matches text with LIKE on
 * path, tag and note.
 */
package com.baidu.input.db.greendao.table;

public class ImgBean {
    private Long id;
    private Long dateAdded;
    private String mimeType;
    private String displayName;
    private Long dateModified;
    private String data;
    /**
     * The "" defaults keep these fields non-null for beans built with the no-arg constructor.
     */
    private String tag = "";
    private String path = "";
    /**
     * The flags are Boolean wrappers, so a bean built with null arguments returns null from its
     * is-getter. Unboxing that null in a condition throws NullPointerException.
     */
    private Boolean isFavorite = false;
    private Boolean isHidden = false;
    private Boolean isLocked = false;
    private Boolean isDeleted = false;
    private String note = "";
    public ImgBean() {
    }

    /**
     * The parameter order follows the field declarations. Values are stored as given, so passing
     * null replaces the defaults.
     */
    public ImgBean(Long id, Long dateAdded, String mimeType, String displayName,
                 Long dateModified, String data, String tag, String path,
                 Boolean isFavorite, Boolean isHidden, Boolean isLocked, Boolean isDeleted,
                 String note) {
        this.id = id;
        this.dateAdded = dateAdded;
        this.mimeType = mimeType;
        this.displayName = displayName;
        this.dateModified = dateModified;
        this.data = data;
        this.tag = tag;
        this.path = path;
        this.isFavorite = isFavorite;
        this.isHidden = isHidden;
        this.isLocked = isLocked;
        this.isDeleted = isDeleted;
        this.note = note;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getDateModified() {
        return dateModified;
    }

    public void setDateModified(Long dateModified) {
        this.dateModified = dateModified;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * These getters follow the isX naming but return Boolean, which can be null, rather than
     * boolean.
     */
    public Boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(Boolean favorite) {
        isFavorite = favorite;
    }

    public Boolean isHidden() {
        return isHidden;
    }

    public void setHidden(Boolean hidden) {
        isHidden = hidden;
    }

    public Boolean isLocked() {
        return isLocked;
    }

    public void setLocked(Boolean locked) {
        isLocked = locked;
    }

    public Boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
