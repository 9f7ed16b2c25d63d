/*
 * Holds only an empty nested permission class.
 */
package com.baidu.input;

public final class Manifest {

    public static final class permission {
    }
}
