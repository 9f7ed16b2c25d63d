// Stand-in for the image classification SDK; it classifies nothing.
package com.baidu.vis.general;

public class SDKExceptions {

    public static class IlleagleLicense extends Exception {
    }

    public static class NotInit extends Exception {
    }

    public static class loadGeneralLibraryError extends Error {
    }

    public static class loadLicenseLibraryError extends Error {
    }
}
