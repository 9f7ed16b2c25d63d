/*
 * A class with no members that throws if anything constructs it.
 */
package com.baidu.input.pub;

public class IntentKeys {

    private IntentKeys() {
        throw new AssertionError("do not construct.");
    }
}
