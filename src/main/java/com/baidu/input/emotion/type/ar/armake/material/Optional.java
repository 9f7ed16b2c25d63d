/*
 * Minimal value-or-nothing holder. empty() returns one shared instance whose value is null, of
 * requires a non-null value, and ofNullable chooses between the two. get throws
 * NoSuchElementException when no value is present.
 */
package com.baidu.input.emotion.type.ar.armake.material;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>();

    private final T value;


    private Optional() {
        this.value = null;
    }


    private Optional(T value) {
        // Passing null to of throws NullPointerException here, so only EMPTY ever holds null.
        this.value = Objects.requireNonNull(value);
    }


    public static<T> Optional<T> empty() {
        // The cast is unchecked, but EMPTY holds no value, so no element of the wrong type can
        // ever be read from it.
        @SuppressWarnings("unchecked")
        Optional<T> t = (Optional<T>) EMPTY;
        return t;
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? empty() : of(value);
    }


    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }


    public boolean isPresent() {
        return value != null;
    }
}
