package com.baidu.input.emotion.type.tietu.soft;

import com.baidu.input.common.imageloader.ImageDownloadListener;
import com.baidu.input.common.imageloader.ImageType;

import java.io.File;

class SubmitPicImageListener implements ImageDownloadListener {
    SubmitPicHelper.ShareDialog dialog;
    SubmitPicHelper helper;

    @Override
    public void onDownloaded(File file, ImageType imageType) {
        // Shares the downloaded file by absolute path. onFailed does nothing, so a failed download
        // shares nothing.
        helper.shareByApp(file.getAbsolutePath(), dialog);
    }

    @Override
    public void onFailed() {

    }
}
