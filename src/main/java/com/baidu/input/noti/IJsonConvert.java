package com.baidu.input.noti;

/**
 * Marker interface with no methods.
 */
public interface IJsonConvert {

}
