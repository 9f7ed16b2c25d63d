/*
 * Immutable value that pairs a numeric id with a resource id and a description, all set once
 * through the constructor.
 */
package com.baidu.input.emotion.data.tab;

public class SubtypeBean {
    private final int resourceId;
    private final int id;
    private final String description;

    /**
     * The parameter order is id, then resourceId, which differs from the field order above, so
     * callers must pass the id first.
     */
    public SubtypeBean(int id, int resourceId, String description) {
        this.id = id;
        this.resourceId = resourceId;
        this.description = description;
    }

    public int getResourceId() {
        return resourceId;
    }

    public int getId() {
        return id;
    }
}
