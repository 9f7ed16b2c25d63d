package com.baidu;

/**
 * One call from a card script to a native module method, carrying its arguments.
 */
public class Callback2<T extends Arguments> {
    private final T arguments;

    public Callback2(T arguments) {
        this.arguments = arguments;
    }

    public Object[] getArgs() {
        return arguments.toArray();
    }
}
