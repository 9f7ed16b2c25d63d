/*
 * Empty marker interface that declares no methods.
 */
package com.baidu.input.skyhandwriting;

public interface ISkyView {
}
