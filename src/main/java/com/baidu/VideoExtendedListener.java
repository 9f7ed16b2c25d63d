package com.baidu;

public interface VideoExtendedListener extends ExtensionMarker {
}
