package com.baidu;

public interface VideoStateCallback extends ExtensionMarker {
}
