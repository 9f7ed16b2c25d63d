package com.baidu;

public interface VideoEventListener extends PluginMarker {
}
