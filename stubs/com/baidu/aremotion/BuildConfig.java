// Stand-in for the AR emotion rendering engine; it renders nothing.
package com.baidu.aremotion;

public final class BuildConfig {

    public static final boolean DEBUG = false;
}
