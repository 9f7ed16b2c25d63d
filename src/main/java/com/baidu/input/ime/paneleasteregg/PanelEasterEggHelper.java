/*
 * Fetches the panel egg scene configuration from the server and brings local data in line with it.
 * requestUpdate posts the scene id and version, and the response goes to
 * PanelEasterEggUpdateListener.toUI. toUI parses it and downloads and installs the relation
 * keyword file when the response names one. syncEggs then downloads and unzips the egg folders the
 * response lists and deletes local ones it no longer lists. Folders modified after the time saved
 * by saveUpdateTime are deleted and, if still listed, fetched again. computeSize separately gives
 * the egg size from the panel geometry.
 */
package com.baidu.input.ime.paneleasteregg;

import android.text.TextUtils;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanelEasterEggHelper {
    /**
     * 请求彩蛋的更新
     * @param versionCode 彩蛋资源的versionCode
     * @param mReusltVersion 彩蛋场景的versionCode
     * @param mId 彩蛋场景的Id
     */
    public static void requestUpdate(final long versionCode, final long mReusltVersion, final
                                    long mId) {
        final PanelEasterEggUpdateListener listener = new
                PanelEasterEggUpdateListener(versionCode, mReusltVersion);
        APIWrapper.postFormString(buildUpdateQuery(mId, versionCode)).compose(RxUtils.applySchedulers
                ()).subscribe(new Callback<ResponseBody>() {
            // A failed request passes null, so toUI takes its failure branch and stores
            // versionCode under option 2732.
            @Override
            public void onFail(int code, String message) {
                (listener).toUI(0, null);
            }

            @Override
            public void onSuc(ResponseBody response) {
                // An IOException while reading the body is handled like a failed request.
                try {
                    (listener).toUI(0, new
                            String[]{response.string()});
                } catch (IOException e) {
                    (listener).toUI(0, null);
                }
            }
        });
    }

    /**
     * 构建彩蛋更新查询的参数
     * @param mId 彩蛋场景的Id
     * @param versionCode 彩蛋场景的versionCode
     */
    private static String buildUpdateQuery(long mId, long versionCode) {

        // Example: mId 5 and versionCode 3 give cks=[{"id":5,"version_code":3}]. If a put throws,
        // the array may stay empty and cks=[] is sent.
        JSONArray array = new JSONArray();
        JSONObject reqData = new JSONObject();
        try {
            reqData.put("id", mId);

            reqData.put("version_code", versionCode);

            array.put(reqData);
        } catch (JSONException e) {

        }

        return "cks=" + array.toString();
    }

    /**
     * 获取彩蛋关联词库文件的路径
     */
    private static String getRelationFilePath() {
        return FilesManager.getInstance().getSdcardPath
                ("/panel_easteregg/relation.kwd");
    }

    /**
     *彩蛋资源的路径
     * @param id 彩蛋资源的ID
     */
    private static String getEggDir(int id) {
        // The id is appended directly to the egg directory path, so id 7 names the entry "7";
        // syncEggs relies on these numeric names.
        return PanelEasterEggHandler.easterEggDir + id;
    }

    private static String getDownloadUrl(int id) {
        // Every "*" in the template is replaced by the id.
        return StrGroup.uriList[18].replace("*", "" + id);
    }

    /**
     * 同步彩蛋资源
     * @param result 场景映射的解析文件
     * @param versionCode 下载失败时记录的版本号
     */
    private static void syncEggs(PanelEasterEggUpdateParser result,
                          long versionCode) {
        Set<Integer> toDownload = new HashSet<>();
        Set<Integer> toDelete = new HashSet<>();


        // promise holds the ids the server lists; origin holds the ids already on disk that are
        // not newer than the saved update time.
        Set<Integer> promise = new HashSet<>();
        Set<Integer> origin = new HashSet<>();


        for (Integer pm : result.resourceIds) {
            promise.add(pm);
        }

        //1.删除没用的
        File file = new File
                (PanelEasterEggHandler.easterEggDir);

        // Each entry is judged by its name and age. A name that is not an integer, or a
        // modification time later than the value under option 2748, marks it for deletion, and
        // only the remaining entries join origin. A deleted id that is still listed is therefore
        // downloaded again below.
        if (file.exists()) {
            String[] list = file.list();
            List<String> deleteList = new ArrayList<>();
            if (null != list) {
                for (int i = 0; i < list.length; i++) {
                    try {
                        int id = Integer.parseInt(list[i]);
                        if (new File(file,
                                list[i]).lastModified() > Global.option.getLong
                                ((short) 2748)) {
                            //不能在遍历中删除
                            deleteList.add(list[i]);

                        } else {
                            origin.add(id);
                        }


                    } catch (NumberFormatException e) {
                        deleteList.add(list[i]);

                    }
                }

            }
            // Directories and plain files need different delete calls.
            for (int i = 0; i < deleteList.size(); i++) {
                File fileDeleteTo =
                        new File(file, deleteList.get(i));
                if (fileDeleteTo.isDirectory()) {
                    FileSys.deleteDir(fileDeleteTo.getAbsolutePath());
                } else {
                    FileSys.delete(fileDeleteTo.getAbsolutePath());
                }

            }
        }


        //检查哪些是要删除的，哪些是要重新下载的

        for (Integer id : promise) {
            if (!origin.contains(id)) {
                toDownload.add(id);
            }
        }

        for (Integer id : origin) {
            if (!promise.contains(id)) {
                toDelete.add(id);
            }
        }


        //下载id
        for (Integer id : toDownload) {

            // Each download gets its own listener, which holds the archive path, the folder to
            // unzip into and the versionCode to store on failure.
            String realDir = getEggDir(id);
            String rawPath = realDir + SkinPathUtil.exts[21];
            DownloadTaskListener
                    listener = new
                    PanelEasterEggHelper
                            .DownloadTaskListener
                            (id, rawPath, realDir, versionCode);
            DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(getDownloadUrl
                    (id), rawPath);
            param.verifyChecksum = false;
            DownloadTaskWrapper wrapper = new
                    DownloadTaskWrapper(Global
                    .getAppContext(), param, (byte) 7,
                    listener);

            wrapper.setVersionRange(result.netType, -1);
            wrapper.setDescriptionVisible(false);
            // The listener, not this loop, unzips the archive and saves the update time again once
            // the task reports its state.
            wrapper.start();
        }

        // Ids the server no longer lists are removed, whether they are stored as a folder or as a
        // file.
        for (Integer aToDelete : toDelete) {
            File fileToDelete = new File(file, "" +
                    aToDelete);
            if (fileToDelete.isDirectory()) {

                FileSys.deleteDir
                        (fileToDelete.getAbsolutePath());
            } else {
                FileSys.delete(fileToDelete
                        .getAbsolutePath());
            }
        }

    }

    /**
     * 记录更新彩蛋场景的更新时间
     */
    protected static void saveUpdateTime() {
        // syncEggs compares folder modification times against the time saved here.
        Global.option.setLong
                ((short) 2748, System
                        .currentTimeMillis());
    }


    /**
     * Handles the update response and stores versionCode under option 2732 on each failure path it
     * sees: no response, an unparsable response, a failed relation download or a failed keyword
     * install.
     */
    static class PanelEasterEggUpdateListener implements
            INetListener {
        public long versionCode;
        public long mReusltVersion;


        public PanelEasterEggUpdateListener(long mVersion, long mReusltVersion) {
            this.versionCode = mVersion;
            this.mReusltVersion = mReusltVersion;
        }

        @Override
        public void toUI(int type, String[] result) {
            if (result != null &&
                    result.length > 0) {
                final PanelEasterEggUpdateParser parser =
                        PanelEasterEggUpdateParser.parse(result[0]);
                // parse returns null only when the text is not valid JSON.
                if (parser == null) {
                    Global.option.setLong((short) 2732, versionCode);
                    return;
                }
                //保存映射文件
                if (!TextUtils.isEmpty(parser.fileUrl)) {
                    final String savePath = getRelationFilePath();
                    DownloadTask.DownloadParam param = new
                            DownloadTask.DownloadParam
                            (parser.fileUrl, savePath);
                    param.verifyChecksum = false;
                    DownloadTaskWrapper wrapper = new
                            DownloadTaskWrapper
                            (Global.getAppContext(), param, (byte) 7, new
                                    AbsReqTask.TaskListener() {
                                @Override
                                public void onTaskStateChanged(
                                        AbsReqTask task, int
                                        state) {
                                    // Only state 3 is acted on: success records the scene id under
                                    // option 2740 and installs the file, while failure stores
                                    // versionCode.
                                    if (state == 3
                                            && task.isSucceeded()) {
                                        //记录使用的场景
                                        Global.option.setInt
                                                ((short) 2740,
                                                        parser
                                                                .mId);
                                        // 安装字词
                                        int result;
                                        // The install runs under the imeCore lock, so it does not
                                        // overlap other code that locks the same object.
                                        synchronized (Global
                                                .imeCore) {
                                            result = Global.imeCore
                                                    .PlKeywordCellInstall
                                                            (savePath, null,
                                                                    0);
                                        }
                                        // A negative install result counts as a failure.
                                        if (result < 0) {
                                            Global.option.setLong((short) 2732,
                                                    PanelEasterEggUpdateListener.this.versionCode);
                                        }
                                        // The downloaded file is deleted whether or not the
                                        // install succeeded.
                                        new File(savePath).delete();
                                    } else if (state ==
                                            3
                                            && !task
                                            .isSucceeded()) {

                                        Global.option.setLong((short) 2732,
                                                PanelEasterEggUpdateListener.this.versionCode);
                                    }
                                }
                            });
                    wrapper.setVersionRange(parser.netType,
                            -1);
                    wrapper.setDescriptionVisible(false);
                    wrapper.start();

                }

                // Egg sync runs for any parsed response, even one with no relation file. A
                // response whose "data" array is empty leaves resourceIds empty, so every current
                // local egg is deleted.
                syncEggs(parser, versionCode);
                saveUpdateTime();
            } else {
                Global.option.setLong((short) 2732, versionCode);
            }
        }
    }

    static class PanelEasterEggUpdateParser {
        public int mId;
        public int versionCode;
        public int netType;
        public String fileUrl;
        public List<Integer> resourceIds = new ArrayList<Integer>();

        private PanelEasterEggUpdateParser() {
        }

        /**
         * Only the first element of the "data" array is read. Missing numbers default to 0, a
         * missing "file" to an empty string and a missing "res" to an empty id list.
         */
        public static PanelEasterEggUpdateParser parse(String jsonString) {
            PanelEasterEggUpdateParser parser = new
                    PanelEasterEggUpdateParser();
            JSONObject data = null;
            try {
                data = new JSONObject(jsonString);
                JSONArray array = data.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    JSONObject onType = array.optJSONObject(0);
                    parser.mId =onType.optInt("id");
                    parser.versionCode = onType.optInt
                            ("version_code");
                    parser.fileUrl = onType.optString("file");
                    parser.netType = onType.optInt("res_net");
                    JSONArray res = onType.optJSONArray("res");
                    for (int i = 0; res != null && i < res.length(); i++) {
                        parser.resourceIds.add(res.optInt(i));
                    }
                }

            } catch (JSONException e) {
                return null;
            }

            return parser;
        }


    }


    /**
     * Unzips one downloaded egg archive into its numbered folder.
     */
    static class DownloadTaskListener implements AbsReqTask.TaskListener {
        private int    mId;
        private String unzipDir;
        private String downloadFile;
        private long   versionCode;

        public DownloadTaskListener(int id, String rawPath, String realDir, long
                versionCode) {
            this.mId = id;
            this.downloadFile = rawPath;
            this.unzipDir = realDir;
            this.versionCode = versionCode;
        }

        @Override
        public void onTaskStateChanged(AbsReqTask task, int
                state) {
            if (state == 3 && task
                    .isSucceeded()) {
                //解压缩
                boolean result = ZipLoader.unzipPackage(downloadFile,
                        unzipDir);
                // A failed unzip stores versionCode in the same way as a failed download.
                if (!result) {
                    Global.option.setLong((short) 2732, versionCode);
                } else {
                    // The folder is written after the sync saved its time: saving it again keeps
                    // the next sync from taking the fresh egg as stale.
                    saveUpdateTime();
                }
                // The archive is deleted after either unzip outcome.
                new File(downloadFile).delete();
            } else if (state == 3 && !task.isSucceeded()) {
                Global.option.setLong((short) 2732, versionCode);
            }
        }
    }

    /**
     * 基于面板的彩蛋的大小
     */
    public static void computeSize(int size[]) {
        // The array needs at least two slots: size[0] receives the width and size[1] the height.
        if (size == null || size.length < 2) {
            throw new IllegalArgumentException("size must be an array" +
                    " " +
                    "of two integers");
        }

        // The height always starts as the base height plus the extra height.
        size[1] = Global.baseHeight + Global
                .extraHeight;
        if (!Global.isMiniMapMode()) {
            //全输模式
            size[0] = Global.fullWidth;
        } else {
            size[0] = MiniMapManager.getRight() - MiniMapManager
                    .getLeft();
            // In mini map mode the width is right minus left, and the height is scaled by
            // MiniMapManager.getHeight() as a percentage; for example, 600 with 80 gives 480.
            size[1] = (int) (size[1] * (MiniMapManager.getHeight() / 100f));

        }


    }
}
