/*
 * Declares an interface that has no members.
 */
package com.baidu.input.pub;

public interface Consts {
}
