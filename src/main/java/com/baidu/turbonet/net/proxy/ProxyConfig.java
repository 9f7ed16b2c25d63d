/*
 * Process-wide singleton holding which network library type is selected, TURBONET by default;
 * setLibType switches it and isNative reports whether NATIVE is active.
 */
package com.baidu.turbonet.net.proxy;

public class ProxyConfig {
    private LibType libType = LibType.TURBONET;

    public static final ProxyConfig INSTANCE = new ProxyConfig();

    public enum LibType {
        NATIVE,
        TURBONET
    }


    private ProxyConfig() {
    }

    public boolean isNative() {
        return libType == LibType.NATIVE;
    }


    @Override
    public String toString() {
        return libType == LibType.NATIVE ? "NATIVE" : "TURBONET";
    }

    public void setLibType(LibType libType) {
        this.libType = libType;
    }
}
