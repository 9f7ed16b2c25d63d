/*
 * A class that cannot be instantiated: its private constructor throws AssertionError.
 */
package com.baidu.input.voice.common;

public class JsonKeys {
    private JsonKeys() {
        // Throwing here also stops instances made through reflection.
        throw new AssertionError("do not construct.");
    }

}
