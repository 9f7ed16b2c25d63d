package com.baidu.input;

public final class BuildConfig {
}
