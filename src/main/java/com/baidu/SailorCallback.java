/*
 * Marker interface that adds no members to PluginMarker.
 */
package com.baidu;

public interface SailorCallback extends PluginMarker {
}
