/*
 * Declares no members; it only names a type.
 */
package com.baidu.input.ime.keymap;

public interface IKeyMap {
}
