/*
 * Copies a share's image and video into external storage and registers each copy with the media
 * scanner. saveToGallery is the single entry point. It returns true when the set paths are copied
 * or an existing image or video copy is found. It returns false for a missing permission, a null
 * param, both paths empty, a missing source file or a copy failure.
 */
package com.baidu.input.cocomodule.share;

import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.manager.DiskCacheManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.IOException;

public class ShareUtils {

    public static boolean saveToGallery(ShareParam param) {
        boolean result = false;
        // Without storage permission it only requests write access with code 2, so nothing is
        // saved on this call and the result is false.
        if (!PermissionUtils.checkStoragePermission()) {
            PermissionManager.getInstance().requestPermission(
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    2, null);
        } else if (param != null) {
            String imagePath = param.getImage();
            String videoPath = param.getVideoPath();
            // With both paths empty the result stays false.
            if (!TextUtils.isEmpty(imagePath) || !TextUtils.isEmpty(videoPath)) {
                if (!TextUtils.isEmpty(imagePath)) {
                    File src = new File(imagePath);
                    if (!src.exists()) {
                        return result;
                    }
                    try {
                        // Images are copied under the external "/images/" path. The file name is
                        // the cache key of the source path, so saving the same source twice maps
                        // to the same file.
                        String dstImageDir = FilesManager.getInstance().getSdcardPath(
                                "/images/");
                        String imageName = DiskCacheManager.DefaultCacheKeyGenerator
                                .generateKey(imagePath) + SkinPathUtil.exts[4];
                        String dstImageName = dstImageDir + imageName;
                        File dstImage = new File(dstImageName);
                        // An existing image copy returns true at once, before the video path is
                        // looked at.
                        if(dstImage.exists()) {
                            return true;
                        }
                        FileUtils.copyFile(imagePath, dstImageName);
                        // The scan lets the media store index the new file; with no callback
                        // passed, the method does not wait for it to finish.
                        MediaScannerConnection.scanFile(Global.imeService,
                                new String[]{dstImageName}, null, null);
                    } catch (StoragePermissionException | IOException ignored) {
                        return result;
                    }
                }
                // When both paths are set, the image is handled first and the video only if the
                // image step did not return early.
                if (!TextUtils.isEmpty(videoPath)) {
                    File src = new File(videoPath);
                    if (!src.exists()) {
                        return result;
                    }
                    try {
                        // Videos are copied under the external "/images/" path, like images.
                        String dstVideoDir = FilesManager.getInstance().getSdcardPath(
                                "/images/");
                        String videoName = DiskCacheManager
                                .DefaultCacheKeyGenerator.generateKey(videoPath)
                                + "." + SkinPathUtil.exts[22];
                        String dstVideoName = dstVideoDir + videoName;
                        File dstVideo = new File(dstVideoName);
                        if(dstVideo.exists()) {
                            return true;
                        }
                        // The copy runs only after the destination was found absent, so an
                        // existing copy is never overwritten.
                        FileUtils.copyFile(videoPath, dstVideoName);
                        MediaScannerConnection.scanFile(Global.imeService,
                                new String[]{dstVideoName}, null, null);
                    } catch (StoragePermissionException | IOException ignored) {
                        return result;
                    }
                }
                // Reached only when every non-empty path was copied without an early return.
                result = true;
            }
        }
        return result;
    }
}
