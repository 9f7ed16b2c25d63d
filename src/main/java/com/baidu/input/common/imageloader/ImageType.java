package com.baidu.input.common.imageloader;

public enum ImageType {
    IMAGE,
    GIF
}
