// Stand-in for the platform registry of the Live2D framework: the bridge that reads model files
// and textures is the app's asset loader.
package com.baidu;

public final class PlatformHolder {
    private static final PlatformBridge PLATFORM = new Live2DResourceLoader();

    private PlatformHolder() {
    }

    public static PlatformBridge getPlatform() {
        return PLATFORM;
    }
}
