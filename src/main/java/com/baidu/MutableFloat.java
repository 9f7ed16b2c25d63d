/*
 * Wraps a single float in a public field so a value can be changed through a shared reference.
 */
package com.baidu;

public class MutableFloat {
    public float value;
}
