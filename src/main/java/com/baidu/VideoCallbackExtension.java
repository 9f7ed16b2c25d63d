package com.baidu;

public interface VideoCallbackExtension extends ExtensionMarker {
}
