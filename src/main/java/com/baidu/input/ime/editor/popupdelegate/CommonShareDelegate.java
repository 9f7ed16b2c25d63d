/*
 * A popup delegate that draws nothing and whose real work is copying shared images into the app's
 * image directory. saveShareImages first checks storage permission. It then copies the static
 * image path and the GIF path of a ShareParam, each if non-empty, to a file named from a cache key
 * of the source path, and asks the media scanner to index each new copy. It returns false on
 * missing permission, when both paths are empty, on a missing source file or on a copy failure.
 * isInteractive fires the dismiss listener and returns false, a touch up dismisses the popup, and
 * ShareClickListener calls saveShareImages for its save action.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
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

public class CommonShareDelegate extends AbsPopupDelegate {
    private OnDismissListener dismissListener;
    @Override
    public boolean isInteractive() {
        // The listener fires on every call to isInteractive, before false is returned.
        if(dismissListener!=null) dismissListener.onDismiss();
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) { }

    @Override
    protected void initSizes() { }

    @Override
    protected void initPaints() { }

    @Override
    protected void updateLayout() { }

    @Override
    protected int computeArrowTop(int arrowHeight) {
        return 0;
    }

    @Override
    protected void releaseResources() { }

    @Override
    protected int getViewHeight() {
        int[] locationContainer = new int[2];
        int[] locationView = new int[2];
        Global.imeService.getKeymapViewManager().getContainerView().getLocationInWindow(locationContainer);
        Global.imeService.getKeymapViewManager().getKeymapView().getLocationInWindow(locationView);
        // heightDiff is how far the keymap view's top lies below the container's top in window
        // coordinates. For example, a container at y 1000, a keymap view at 1080, container height
        // 700 and keymapViewTop 80 give 80 and a result of 700.
        int heightDiff = (locationView[1] - locationContainer[1]);
        return Global.imeService.getKeymapViewManager().getContainerHeight() + Global.imeService.getKeymapViewManager().getKeymapViewTop() - heightDiff;
    }

    /**
     * Returns true only when every non-empty path was copied now or already had a copy at its
     * target name.
     */
    final boolean saveShareImages(ShareParam param) {
        // Without permission it requests WRITE_EXTERNAL_STORAGE with code 2 and returns false, so
        // the caller reports failure and the user has to save again after granting.
        if (PermissionUtils.checkStoragePermission()) {
            if (param != null) {
                String value = param.getImage();
                String dy = param.getGifPath();
                // At least one of the image path and the GIF path must be non-empty.
                if (!TextUtils.isEmpty(value) || !TextUtils.isEmpty(dy)) {
                    if (!TextUtils.isEmpty(value)) {
                        File fileX = new File(value);
                        if (fileX.exists()) {
                            String ext;
                            try {
                                String parent = FilesManager.getInstance().getDirPath("/images/");
                                // The target name is a cache key of the source path plus
                                // SkinPathUtil.exts[4], so saving the same source path again
                                // always maps to the same file.
                                ext = DiskCacheManager.DefaultCacheKeyGenerator.generateKey(value) + SkinPathUtil.exts[4];
                                String path = parent + ext;
                                File file = new File(path);
                                // An existing copy counts as saved and is not copied again; the
                                // media path below is still handled.
                                if (!file.exists()) {
                                    FileUtils.copyFile(value, path);
                                    // The scan lets the media store index the new copy; the null
                                    // arguments mean no MIME types and no completion callback.
                                    MediaScannerConnection.scanFile(Global.imeService, new String[]{path}, null, null);
                                }
                            } catch (StoragePermissionException | IOException e) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    if (!TextUtils.isEmpty(dy)) {
                        File fileY = new File(dy);
                        if (fileY.exists()) {
                            String ext;
                            try {
                                String parent = FilesManager.getInstance().getDirPath("/images/");
                                // Unlike the image name, the GIF name inserts a "." before
                                // SkinPathUtil.exts[22].
                                ext = DiskCacheManager.DefaultCacheKeyGenerator.generateKey(dy) + "." + SkinPathUtil.exts[22];
                                String path = parent + ext;
                                File file = new File(path);
                                // An existing GIF copy returns true at once; any image path has
                                // already been handled by this point.
                                if (file.exists()) {
                                    return true;
                                }
                                FileUtils.copyFile(dy, path);
                                MediaScannerConnection.scanFile(Global.imeService, new String[]{path}, null, null);
                            } catch (StoragePermissionException | IOException e) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            PermissionManager.getInstance().requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 2, null);
            return false;
        }
    }

    @Override
    protected void onTouchUpAt(int x, int y) {
        popupView.dismiss();
    }

    protected CommonShareDelegate() {
        super(null);
    }
    /**
     * Callback fired each time isInteractive is called.
     */
    public interface OnDismissListener{
        void onDismiss();
    }
}
