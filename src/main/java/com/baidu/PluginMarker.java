package com.baidu;

/**
 * 标记接口
 */
public interface PluginMarker {

}
