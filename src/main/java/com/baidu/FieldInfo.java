/*
 * Wraps one reflective Field and rejects null at construction through Gson's precondition check.
 */
package com.baidu;

import com.google.gson.internal.$Gson$Preconditions;

import java.lang.reflect.Field;

public final class FieldInfo {

    private final Field field;

    public FieldInfo(Field field) {
        $Gson$Preconditions.checkNotNull(field);

        this.field = field;
    }
}
