/*
 * Makes sure two asset files exist on external storage before air writing. prepareFiles runs on
 * the IO executor. It copies the licence asset when that file is missing or shorter than 256
 * bytes, and copies lkw.bin when it is missing. It then reports true, or false if any step throws.
 */
package com.baidu.input.skyhandwriting;

import android.content.Context;

import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;

import java.io.File;

/**
 * @Description: 隔空书写控制类
 */
class SkyManager {

    private Context mContext;

    public SkyManager(Context context) {
        mContext = context;
    }

    /*
     ----------------------------  检测本地文件 ------------------------------------------
     */

    public boolean needsLkwCopy() {
        return !FileUtils.fileExists(getLkwPath());
    }

    public String getLkwPath() {
        return FilesManager.getInstance().getSdcardPath("lkw.bin");
    }

    public String getLicencePath() {
        return FilesManager.getInstance().getSdcardPath("licence_ar");
    }

    public void prepareFiles(IResultCallback<Boolean> callback) {
        RxUtils.ioExecutor().execute(() -> {
            try {
                if (isLicenceInvalid()) {
                    FileUtils.copyAssetToFile(mContext, "licence_ar", getLicencePath());
                }
                if (needsLkwCopy()) {
                    FileUtils.copyAssetToFile(mContext, "lkw.bin", getLkwPath());
                }
                // The callback runs on the IO thread, not the main thread.
                callback.onResult(true);
            } catch (Exception e) {
                callback.onResult(false);
            }
        });
    }

    public boolean isLicenceInvalid() {
        File licenceFile = new File(FilesManager.getInstance().getSdcardPath("licence_ar"));
        // A missing file counts as invalid, and so does one of 0 to 255 bytes.
        return !licenceFile.exists() || licenceFile.length() < 256;
    }
}
