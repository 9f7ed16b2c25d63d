package com.baidu;

import com.baidu.android.common.security.MD5Util;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.beans.HotPatchClassicBean;

import java.io.File;

/**
 * The app's hot patch. A downloaded or picked patch becomes the pending patch; it takes the
 * installed place when the screen goes off, and its version then names the running build.
 */
public final class DeviceInfo {
    private static final String PENDING_PATCH = "hotpatch.pending";
    private static final String INSTALLED_PATCH = "hotpatch.patch";
    private static final String DOWNLOADED_PATCH = "hotpatch.download";

    private DeviceInfo() {
    }

    /**
     * The version of the installed patch, or null while none is installed.
     */
    public static String getVersionName() {
        long version = PreferenceManager.mmkvPreference.getLong("hotpatch_version", -1);
        if (version < 0 || !new File(path(INSTALLED_PATCH)).exists()) {
            return null;
        }
        return String.valueOf(version);
    }

    public static void requestHotpatch(final long serverTime, long localVersion, long localId) {
        APIWrapper.fetchPatchClassic(localVersion, localId).enqueue(new Callback<HotPatchClassicBean>() {
            @Override
            public void onSuc(HotPatchClassicBean result) {
                PreferenceManager.mmkvPreference.putLong("hotpatch_timestamp", serverTime).apply();
                if (result != null && !result.getData().isEmpty()) {
                    HotPatchClassicBean.HotPatchItemBean item = result.getData().get(0);
                    installPatch(item.getPatchId(), item.getVersionCode(), item.getMd5(), item.getFile());
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    public static void installPatch(final int id, final int version, final String md5, String url) {
        final String savePath = path(DOWNLOADED_PATCH);
        APIWrapper.verifyDownload(url, savePath).enqueue(new Callback<Boolean>() {
            @Override
            public void onSuc(Boolean downloaded) {
                byte[] data = SysIO.readFile(savePath, false);
                if (Boolean.TRUE.equals(downloaded) && data != null
                        && MD5Util.toMd5(data, false).equalsIgnoreCase(md5)) {
                    installPatchFile(savePath);
                    IPreference pref = PreferenceManager.mmkvPreference;
                    pref.putLong("hotpatch_id", id).putLong("hotpatch_version", version).apply();
                }
                new File(savePath).delete();
            }

            @Override
            public void onFail(int code, String msg) {
                new File(savePath).delete();
            }
        });
    }

    public static void installPatchFile(String path) {
        FileUtils.copy(path, path(PENDING_PATCH));
    }

    public static void onScreenOff() {
        File pending = new File(path(PENDING_PATCH));
        if (pending.exists()) {
            pending.renameTo(new File(path(INSTALLED_PATCH)));
        }
    }

    private static String path(String name) {
        return FilesManager.getInstance().getFilePath(name);
    }
}
