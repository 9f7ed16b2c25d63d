package com.baidu.input.aremotion.framework.security;

import android.content.Context;

import java.io.File;

/**
 * Holds the AR engine's licence certificate, which the engine checks when it starts.
 */
public class AppKeyVerifier {

    private String certPath;

    /**
     * Takes the certificate file; a missing file leaves no path, and the engine then refuses to
     * start.
     */
    public void load(Context context, String certFile) {
        File cert = new File(certFile);
        certPath = cert.isFile() ? cert.getAbsolutePath() : null;
    }

    public String getCertPath() {
        return certPath;
    }
}
