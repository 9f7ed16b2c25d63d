package com.baidu;

import java.lang.reflect.Field;

/**
 * The field is set once at construction, after the Preconditions check.
 */
public final class FieldInfo {

    private final Field field;

    public FieldInfo(Field field) {
        Preconditions.checkNotNull(field);

        this.field = field;
    }
}
