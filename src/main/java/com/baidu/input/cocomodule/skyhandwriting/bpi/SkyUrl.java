/*
 * Empty interface declaring no methods or constants.
 */
package com.baidu.input.cocomodule.skyhandwriting.bpi;

public interface SkyUrl {
}
