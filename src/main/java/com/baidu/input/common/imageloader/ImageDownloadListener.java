package com.baidu.input.common.imageloader;

import java.io.File;

public interface ImageDownloadListener {
    void onDownloaded(File file, ImageType type);

    default void onFailed() {
    }
}
