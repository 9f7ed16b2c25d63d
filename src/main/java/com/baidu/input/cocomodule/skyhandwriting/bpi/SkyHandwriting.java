/*
 * Marker interface that adds no members to ViewProvider.
 */
package com.baidu.input.cocomodule.skyhandwriting.bpi;

import com.baidu.ViewProvider;

public interface SkyHandwriting extends ViewProvider {
}
