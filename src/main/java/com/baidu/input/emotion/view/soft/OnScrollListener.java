/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.baidu.input.emotion.view.soft;

public interface OnScrollListener {

}
