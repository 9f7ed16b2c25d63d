/*
 * Declares no methods, so implementing it adds no behaviour to a class.
 */
package com.baidu.input.ime.params.anim;

public interface AnimUpdateListener {
}
