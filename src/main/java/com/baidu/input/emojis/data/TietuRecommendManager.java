/*
 * Keeps a local set of recommended stickers in sync: a package bundled in the assets is unpacked
 * into the default folder "0", and a newer package fetched from the server is unpacked into a
 * folder named after the millisecond time stamp of its install. The stored time stamp doubles as
 * the name of the active folder, so getTietuInfos reads that folder and falls back to "0" when it
 * is missing. refreshRecommend starts the remote path at most once per three hours, and the
 * downloading flag keeps a fetch from overlapping another fetch or the stale-folder cleanup.
 * getTietuInfos must run before the image path getters, because it sets the folder they resolve
 * against.
 */
package com.baidu.input.emojis.data;

import android.content.Context;

import com.google.gson.Gson;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.ZipUtil;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.SubmitTietuHelper;
import com.baidu.input.emojis.beans.SubmitInfo;
import com.baidu.input.emojis.beans.TietuDownBean;
import com.baidu.input.emojis.beans.TietuInfo;
import com.baidu.input.emojis.beans.TietuPkgInfo;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.StatisticsManager2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴图的推荐项管理。
 */

public class TietuRecommendManager {
    private final String flowAlertKey = "tie_tu_recommend_flow_alert";
    private final String insideVersionKey = "cur_recommend_inside_version";
    private final String versionKey = "cur_recommend_version";

    private final String infoFileName = "info.ini";
    /**
     * Version of the bundled package, read once from the assets in the constructor; 0 when the
     * JSON lacks the key or fails to parse.
     */
    private int insideVersion;
    /**
     * Set when a remote fetch starts and cleared on every failure, no-op and completion path of
     * that fetch.
     */
    private AtomicBoolean downloading = new AtomicBoolean(false);
    private boolean wildEmoji;//野生表情
    /**
     * Name of the folder last chosen by getTietuInfos, either a time stamp or "0"; null until that
     * method runs.
     */
    private String mFileName;

    public TietuRecommendManager() {
        insideVersion = readInsideVersion();
    }

    /**
     * 在SDCARD上部署内置贴图的推荐项。
     */
    public void installInsideRecommend() {
        // Runs when folder "0" is missing or the bundled version is newer than the one recorded at
        // the last deploy.
        if (needsInsideUpdate()) {
            String zipPath = resolveRecommendPath("tietu/tietu_recommend_inside.bde");
            FileUtils.copyAssetToFile(Global.imeService, "tietu/tietu_recommend_inside.bde", zipPath);

            // The old "0" folder is removed first so files from an earlier bundled package do not
            // mix with the new one.
            String saveFolder = resolveRecommendPath("0" + File.separator);
            if (FileUtils.fileExists(saveFolder)) {
                FileUtils.delete(saveFolder);
            }

            if (unzipTo(new File(zipPath), new File(saveFolder))) {
                // Resetting the time stamp to 0 makes "0" the active folder, and isUpdateDue then
                // reports an update as due.
                PreferenceManager.mmkvPreference.putLong("tie_tu_recommend_time_stamp", 0L);
                PreferenceManager.defaultPreference.putInt(insideVersionKey, insideVersion);
                FileUtils.delete(zipPath);
            }

            FileUtils.delete(zipPath);
        }
    }

    /**
     * With a bundled version of 0 and no recorded version, the default 0 is not greater, so only a
     * missing folder "0" triggers a deploy.
     */
    private boolean needsInsideUpdate() {
        boolean deployedNewVersion = insideVersion > PreferenceManager.defaultPreference
                .getInt(insideVersionKey, 0);

        return !FileUtils.fileExists(resolveRecommendPath("0")) || deployedNewVersion;
    }

    public List<TietuInfo> getTietuInfos() {
        List<TietuInfo> tietuInfos = null;
        mFileName = getTimeStampDir();
        // If the stored time stamp names no existing folder, the stored state is reset and reading
        // falls back to the bundled folder, deploying it first if needed.
        if (!FileUtils.fileExists(resolveRecommendPath(mFileName))) {
            mFileName = "0";//默认路径
            resetTimeStamp();
            if (!FileUtils.fileExists(resolveRecommendPath("0"))) {
                installInsideRecommend();
            }
        }
        String path = resolveRecommendPath(mFileName + File.separator + infoFileName);
        // Copied into a local so the background task deletes relative to this call's choice even
        // if mFileName changes later.
        String saveFolder = mFileName;
        runAsync(() -> {
            if (!downloading.get()) {
                // Cleanup is skipped during a download because the download target sits in the
                // same directory under a version name and would be deleted.
                deleteStaleFiles(resolveRecommendPath(""), saveFolder);
            }
        });

        Gson parser = new Gson();
        try (FileReader reader = new FileReader(path)) {
            TietuPkgInfo pkgInfo = parser.fromJson(reader, TietuPkgInfo.class);
            wildEmoji = pkgInfo.isWildEmoji;
            // Ascending by order; items with equal order keep their file order, since the list
            // sort is stable.
            Collections.sort(pkgInfo.mTietuInfos,
                    (o1, o2) -> o1.order > o2.order ? 1 : (o1.order < o2.order ? -1 : 0));
            if (pkgInfo.mTietuInfos.size() == 0) {
                // An empty list wipes both folders, so the next call finds neither and redeploys
                // the bundled package.
                clearCache();
            }
            tietuInfos = pkgInfo.mTietuInfos;
        } catch (FileNotFoundException e) {
            // A missing info file also wipes both folders and yields an empty list; any other read
            // error leaves the result null.
            clearCache();
            tietuInfos = Collections.emptyList();
        } catch (IOException e) {
            // do nothing.
        }

        return tietuInfos;
    }

    public boolean isWildEmoji() {
        return wildEmoji;
    }

    private synchronized void resetTimeStamp() {
        PreferenceManager.mmkvPreference.putLong("tie_tu_recommend_time_stamp", 0L);
        PreferenceManager.mmkvPreference.putString(versionKey, "0");
    }

    private void clearCache() {
        // Deletes the active folder and the default one; when the active folder is "0" both calls
        // target the same path.
        FileUtils.delete(resolveRecommendPath(mFileName));
        FileUtils.delete(resolveRecommendPath("0"));
    }

    private void deleteStaleFiles(String parentPath, String exceptionfile) {
        File file = new File(parentPath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File sub : files) {
                // Keeps the active folder and the bundled "0" folder; every other entry, folder or
                // file, is deleted.
                if (!sub.getName().equals(exceptionfile) && !sub.getName().equals("0")) {
                    FileUtils.delete(sub);
                }
            }
        } else {
            throw new IllegalArgumentException("Wrong parent path");
        }
    }

    public void refreshRecommend() {
        // Returns without fetching while a download runs or fewer than three hours have passed
        // since the last install.
        if (downloading.get() || !isUpdateDue()) {
            return;
        }

        NetworkStateUtils.updateNetworkState(Global.imeService);
        if (NetworkStateUtils.isSpecialNetwork()) {
            fetchRemoteRecommend();
        }
    }

    public void submitTietu(TietuInfo tietuInfo, SubmitTietuHelper.OnSubmitListener listener) {
        SubmitTietuHelper submitTietuHelper = new SubmitTietuHelper(Global.imeService,
                new SubmitTietuHelper.TietuInfoGetter() {

                    @Override
                    public String getFilePath(TietuInfo tietuInfo) {
                        return EmojiPkgManager.toGifPath(getImagePath(tietuInfo));
                    }

                    @Override
                    public String getDescription(TietuInfo tietuInfo) {
                        return getImagePath(tietuInfo);
                    }

                    @Override
                    public SubmitInfo getSubmitInfo(TietuInfo tietuInfo) {
                        // Prefers the entry whose app matches the current package; otherwise
                        // returns the last entry with an empty app name, or null if there is none.
                        SubmitInfo validInfo = null;
                        SubmitInfo defaultInfo = null;

                        for (SubmitInfo submitInfo : tietuInfo.mSubmitInfos) {
                            if (submitInfo.mApp.equals(Global.getCurrentPackageName())) {
                                validInfo = submitInfo;
                                break;
                            } else if (submitInfo.mApp.equals("")) {
                                defaultInfo = submitInfo;
                            }
                        }

                        return validInfo == null ? defaultInfo : validInfo;
                    }

                    @Override
                    public String getStatTag() {
                        return "";
                    }
                }, listener);


        submitTietuHelper.submit(tietuInfo);

        // 上报发送
        StatisticsManager2.getInstance().logEvent(50200, tietuInfo.Des +
                "_" + tietuInfo.order);
    }

    private void fetchRemoteRecommend() {
        downloading.set(true);
        APIWrapper.getTietuRecommend()
                .map(result -> result.data)
                .subscribe(new Callback<TietuDownBean>() {
                    @Override
                    public void onSuc(TietuDownBean tietuDownBean) {
                        checkVersion(tietuDownBean);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        downloading.set(false);
                    }

                    public void checkVersion(TietuDownBean downBean) {
                        // The stored version defaults to "0"; a server version equal to it means
                        // nothing new, so the flag is cleared and no download starts.
                        if (downBean.version.equals(PreferenceManager.mmkvPreference.getString(versionKey, "0"))) {
                            downloading.set(false);
                        } else {
                            downloadRecommend(downBean);
                        }
                    }
                });
    }

    private void downloadRecommend(TietuDownBean downloadBean) {
        // The archive is saved under the version string inside the recommend directory, then
        // unpacked elsewhere by installZip.
        final String targetPath = resolveRecommendPath(downloadBean.version);
        new Downloader.Builder()
                .setUrl(downloadBean.downloadUrl)
                .setTargetFile(new File(targetPath))
                .build()
                .subscribe(new Callback<Downloader.Result>() {
                    @Override
                    public void onFail(int code, String msg) {
                        downloading.set(false);
                    }

                    @Override
                    public void onSuc(Downloader.Result result) {
                        if (result.isSuccess() && installZip(targetPath)) {
                            // The version is recorded only after a successful unzip, so a failed
                            // install is retried by the next fetch.
                            PreferenceManager.mmkvPreference.putString(versionKey, downloadBean.version);
                        }
                        downloading.set(false);
                    }
                });
    }

    private boolean isUpdateDue() {
        // With no stored value the default is Integer.MAX_VALUE milliseconds, far enough in the
        // past that the gap always exceeds three hours.
        long lastUpdate = PreferenceManager.mmkvPreference.getLong("tie_tu_recommend_time_stamp",
                Integer.MAX_VALUE);
        // Three hours is 10,800,000 ms; a stored 0 also counts as due.
        return System.currentTimeMillis() - lastUpdate > 3 * 60 * 60 * 1000; // 3小时
    }

    public String getImagePath(TietuInfo tietu) {
        // With mFileName "12345", Name "cat" and Cand "gif" the result is the base directory
        // followed by "12345/images/cat.gif".
        StringBuilder builder = new StringBuilder(resolveRecommendPath(mFileName + File
                .separator + "images" + File.separator) + tietu.Name);

        return builder.append("." + tietu.Cand).toString();
    }

    /**
     * Builds the same string as getImagePath.
     */
    public String getImageFilePath(TietuInfo tietu) {
        return resolveRecommendPath(mFileName + File.separator + "images" + File.separator)
                + tietu.Name + "." + tietu.Cand;
    }

    private String getTimeStampDir() {
        return "" + PreferenceManager.mmkvPreference.getLong("tie_tu_recommend_time_stamp", 0);
    }

    private String resolveRecommendPath(String next) {
        // Every path this class uses is this directory from FilesManager with the given relative
        // name appended.
        String emoji = FilesManager.getInstance().getFilePath(".emoji"
                + File.separator + "recommend" + File.separator);
        return emoji + next;
    }

    /**
     * 将压缩文件内容解压到指定文件夹。
     *
     * @param zipFile    待解压文件。
     * @param targetPath 指定文件夹。
     * @return 是否解压成功。
     */
    private boolean unzipTo(File zipFile, File targetPath) {
        // If the folder neither exists nor can be created, whatever occupies that path is deleted
        // and false is returned.
        if (targetPath.isDirectory() || targetPath.mkdirs()) {
            // Success requires the archive to exist and extractZip to return anything other than
            // -1.
            if (zipFile.exists() && ZipUtil.extractZip(zipFile, targetPath) != -1) {
                return true;
            }
        } else {
            FileUtils.delete(targetPath);
        }

        return false;
    }

    private boolean installZip(String targetPath) {
        boolean installed;
        // The same millisecond value names the new folder and is stored as the time stamp, which
        // is how getTietuInfos finds it.
        long timeStamp = System.currentTimeMillis();
        String saveFolder = resolveRecommendPath(timeStamp + File.separator);
        if (unzipTo(new File(targetPath), new File(saveFolder))) {
            PreferenceManager.mmkvPreference.putLong("tie_tu_recommend_time_stamp", timeStamp);
            // The downloaded archive is deleted whether or not the unzip succeeds.
            FileUtils.delete(targetPath);
            installed = true;
        } else {
            FileUtils.delete(targetPath);
            installed = false;
        }

        return installed;
    }

    private int readInsideVersion() {
        int version = 0;
        final Context context = Global.getAppContext();
        byte[] buf = AssetsManager.readBytes(context, "tietu/tietu_recommend_inside_ver_json");
        try {
            version = new JSONObject(new String(buf)).optInt("tietu_recommend_version");
        } catch (JSONException e) {
            // do nothing.
        }

        return version;
    }

    /**
     * Runs the task on the shared executor from RxUtils, off the calling thread.
     */
    private void runAsync(Runnable action) {
        RxUtils.getExecutor().submit(action);
    }
}
