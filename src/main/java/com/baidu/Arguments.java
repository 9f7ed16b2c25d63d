package com.baidu;

/**
 * The arguments of a call from a card script to a native module, in call order.
 */
public final class Arguments {
    private final Object[] values;

    private Arguments(Object[] values) {
        this.values = values;
    }

    public static Arguments of(Object... values) {
        return new Arguments(values);
    }

    public Object[] toArray() {
        return values;
    }

    /**
     * A script value as text: strings as they are, numbers and booleans in their plain form,
     * null as null.
     */
    public static String asString(Object value) {
        return value == null ? null : String.valueOf(value);
    }
}
