package com.baidu.input.voice;

public final class BuildConfig {
}
