/*
 * Holds one document record as nullable wrapper fields with plain getters and setters, and
 * performs no checks of its own. DocumentBeanManager searches these records by title, type and
 * dateModified.
 */
package com.baidu.input.db.greendao.table;

public class DocumentBean {
    /**
     * The id stays null until the row is stored, and DocumentBeanManager.deleteById takes it as
     * the key.
     */
    private Long id;
    private String title;
    private String data;
    private Long dateAdded;
    /**
     * dateModified is the field that DocumentBeanManager.search range-filters on and sorts by in
     * ascending order.
     */
    private Long dateModified;
    private Long size;
    /**
     * type is the column that search matches dataWords against; data itself is never searched.
     */
    private String type;
    public DocumentBean(Long id, String title, String data, Long dateAdded, Long dateModified, Long size, String type) {
        this.id = id;
        this.title = title;
        this.data = data;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
        this.size = size;
        this.type = type;
    }

    /**
     * Every field starts as null, because none of them has an initializer.
     */
    public DocumentBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public Long getDateModified() {
        return dateModified;
    }

    public void setDateModified(Long dateModified) {
        this.dateModified = dateModified;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // String concatenation prints null fields as null, and the string fields are wrapped in
        // single quotes.
        return "DocumentBean{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", data='" + data + '\'' +
                ", dateAdded=" + dateAdded +
                ", dateModified=" + dateModified +
                ", size=" + size +
                ", type='" + type + '\'' +
                '}';
    }
}
