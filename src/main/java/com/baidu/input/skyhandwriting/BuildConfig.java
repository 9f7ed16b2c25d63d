package com.baidu.input.skyhandwriting;

public final class BuildConfig {
}
