/*
 * Asks a server for newer lazy corpora, downloads and unpacks them into a cache, and on a later
 * pass moves the cached files into the live corpus directories. startDownload runs DownloadLazyRun
 * on a new thread. That thread waits while option flag 2686 is set, posts the ids and versions
 * from getUpdatedList, downloads each returned file, and unpacks and re-indexes it through
 * DownloadListener. It then saves the catalog file and sets flag 2683. mergeLocalCorpus acts only
 * when 2683 is set, and keeps 2686 true while it moves files so a download thread started
 * meanwhile waits. The static downloadedInfos list collects results across download callbacks.
 */
package com.baidu.input.lazy;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 懒人语料更新类
 */
public class LazyCorpusUpdate {

    /**
     * 将缓存中已下载更新的懒人语料合并到默认语料中
     * @param defaultInfos  默认语料
     */
    public static void mergeLocalCorpus(ArrayList<LazyInfo> defaultInfos) {
        // Nothing is merged unless a download pass has saved a catalog and set flag 2683.
        if (!Global.option.getFlag(2683)) {
            return;
        }
        // Flag 2686 marks a merge in progress. Every early return below clears it, because
        // DownloadLazyRun.run keeps polling while it is set.
        Global.option.setFlag(2686, true);

        File file = new File(LazyCorpusManger.getCacheCatPath());
        if (!file.exists()) {
            Global.option.setFlag(2686, false);
            return;
        }
        ArrayList<LazyInfo> updatedInfos = LazyCorpusParse.loadInfoList(LazyCorpusManger.getCacheCatPath());
        if (updatedInfos == null || updatedInfos.size() == 0) {
            Global.option.setFlag(2686, false);
            return;
        }
        // For each cached entry, the entry is dropped if its cached ini is missing. Otherwise the
        // corpus directory's corpus.ini is replaced, and the old file is kept as corpus.ini.bak
        // until the new one is in place.
        Iterator<LazyInfo> iter = updatedInfos.iterator();
        while (iter.hasNext()) {
            LazyInfo info = iter.next();
            File source = new File(LazyCorpusManger.getCacheIniPath(info.id));
            if (!source.exists()) {
                iter.remove();
                continue;
            }
            File target = new File(LazyCorpusManger.getCorpusDir(info.id));
            // A plain file sitting at the directory path is removed so that mkdir can create the
            // directory.
            if (target.exists() && target.isFile()) {
                target.delete();
            }
            if (!target.exists()) {
                target.mkdir();
            }
            File corpusFile = new File(target, "corpus.ini");
            File backup = new File(target, "corpus.ini.bak");
            if (corpusFile.exists()) {
                backup.delete();
                corpusFile.renameTo(backup);
            }
            // If the rename fails, the content is copied instead. When the copy fails, the partial
            // file is removed, the backup is restored and the entry is dropped, so it is not
            // merged into defaultInfos below.
            if (!source.renameTo(corpusFile)) {
                // 跨文件系统了 copy
                FileInputStream in = null;
                FileOutputStream out = null;
                try {
                    in = new FileInputStream(source);
                    out = new FileOutputStream(corpusFile);
                    FileSys.copy(in, out);
                    // The cached file's parent directory is deleted only after a successful copy
                    // or rename.
                    FileSys.deleteDir(source.getParent());
                } catch (Exception e) {
                    IOUtils.closeQuietly(out);
                    corpusFile.delete();
                    backup.renameTo(corpusFile);
                    iter.remove();
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }
            } else {
                FileSys.deleteDir(source.getParent());
            }
            // Drops the backup once the new corpus.ini is in place. After a failed copy the backup
            // was already renamed back, so there is nothing to delete.
            backup.delete();
        }
        Global.option.setFlag(2686, false);

        // The catalog is removed so the same entries are not moved again on the next merge.
        file.delete();

        // Matching uses LazyInfo.equals, which compares id only. A known id is replaced in place
        // and gets flag 1, and a new id is appended with flag 2. For example, defaults [1,2] with
        // updates [2,7] give [1, 2 (new, flag 1), 7 (flag 2)].
        for (LazyInfo info : updatedInfos) {
            int idx = defaultInfos.indexOf(info);
            if (idx != -1) {
                defaultInfos.set(idx, info);
                info.flag = 1;
            } else {
                info.flag = 2;
                defaultInfos.add(info);
            }
        }
    }

    /**
     * 启动语料更新检查
     */
    public static void startDownload(int count, int tagLaFlag) {
        //生成异步线程，进行检查是否有语料更新
        Thread t = new Thread(new DownloadLazyRun(count, tagLaFlag));
        // Returns at once; the check and all downloads run on this separate thread.
        t.setName("download-lazyCorpush-thread");
        t.start();
    }

    /**
     * category and subtype are sent with the request, and category is stored in short option 2684
     * once the request finally fails. latch counts the downloads still outstanding.
     */
    static class DownloadLazyRun implements Runnable {

        private int category;
        private int subtype;
        private CountDownLatch latch;
        private int retryCount = 0;

        /**
         * Static and replaced by every constructor, so DownloadListener callbacks add to the list
         * created by the most recent run.
         */
        private static ArrayList<LazyInfo> downloadedInfos;

        public DownloadLazyRun(int count, int flag) {
            category = count;
            subtype = flag;
            downloadedInfos = new ArrayList<>();
        }

        @Override
        public void run() {
            // 等待本地语料合并结束
            while (Global.option.getFlag(2686)) {
                // wait(1000) needs the monitor of this, so the poll runs once a second inside this
                // block while merge flag 2686 is set.
                synchronized (this) {
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
            }
            requestUpdate();
        }

        private void requestUpdate() {
            // A failed call or an unreadable body both reach handleResponse with null, which
            // drives the retry.
            APIWrapper.checkLazyCorpusUpdate(category, subtype, buildRequestBody())
                    .compose(RxUtils.transformer())
                    .subscribe(new Callback<ResponseBody>() {
                        @Override
                        public void onFail(int errorNo, String errorMsg) {
                            handleResponse(null);
                        }

                        @Override
                        public void onSuc(ResponseBody result) {
                            String[] results = null;
                            try {
                                results = new String[]{
                                        result.string()
                                };
                            } catch (IOException e) {
                                // do nothing
                            }
                            handleResponse(results);
                        }
                    });
        }

        /**
         * Builds {"cks":[{"id":..,"version_code":..},...]} as UTF-8 from the manager's updated
         * list, and falls back to an empty "cks" array on error.
         */
        private byte[] buildRequestBody() {
            ArrayList<LazyInfo> curLocals = LazyCorpusManger.getInstance().getUpdatedList();
            JSONArray params = new JSONArray();
            for (LazyInfo info : curLocals) {
                params.put(LazyCorpusUpdate.buildVersionJson(info));
            }
            JSONObject json = new JSONObject();
            try {
                json.accumulate("cks", params);
                return json.toString().getBytes("UTF-8");
            } catch (JSONException | UnsupportedEncodingException e) {
                return "{\"cks\":[]}".getBytes();
            }
        }

        /**
         * A null or empty response is retried up to three times with a 5-second pause each, so at
         * most four requests are made; after that the category goes to option 2684.
         */
        private void handleResponse(String[] strings) {
            try {
                if (strings == null || strings.length == 0) {
                    if (retryCount < 3) {
                        retryCount++;
                        try {
                            synchronized (this) {
                                wait(5000);
                            }
                        } catch (InterruptedException e) {
                            // do nothing
                        }
                        requestUpdate();
                    } else {
                        Global.option.setShort(2684, category);
                    }
                    return;
                }
                JSONObject json = new JSONObject(strings[0]);
                JSONArray arr = json.optJSONArray("data");
                if (arr != null && arr.length() > 0) {
                    // The latch is sized to the number of "data" entries before any download
                    // starts, so each download's single countDown has a latch to hit.
                    latch = new CountDownLatch(arr.length());
                    int len = arr.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject data = arr.optJSONObject(i);
                        downloadCorpus(data.optString("file"), data.optInt("id"), data.optInt("version_code"));
                    }
                }
                // The "switch" value is handled independently of "data": 0, 1 and 2 set int option
                // 2897, 1 and 2 also set flags 2814 and 2876, and any other value is ignored.
                if (json.has("switch")) {
                    switch (json.optInt("switch")) {
                        case 0:
                            Global.option.setInt(2897, 0);
                            break;
                        case 1:
                            Global.option.setInt(2897, 1);
                            Global.option.setFlag(2814, false);
                            Global.option.setFlag(2876, true);
                            break;
                        case 2:
                            Global.option.setInt(2897, 2);
                            Global.option.setFlag(2814, true);
                            Global.option.setFlag(2876, true);
                            break;
                        default:
                            break;
                    }
                }
                if (latch != null) {
                    try {
                        // Blocks until every download callback has counted down, so
                        // downloadedInfos is complete before it is saved.
                        latch.await();
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
                int size = downloadedInfos.size();
                // The catalog is written and flag 2683 set only when at least one corpus unpacked
                // with content, which is what lets mergeLocalCorpus run.
                if (size > 0) {
                    LazyCorpusParse.saveInfoList(downloadedInfos, LazyCorpusManger.getCacheCatPath());
                    Global.option.setFlag(2683, true);
                }
            } catch (JSONException e) {
                // Malformed JSON is recorded the same way as a final request failure.
                Global.option.setShort(2684, category);
            } finally {
                // The latch is cleared so a later call does not await one left over from a
                // previous response.
                latch = null;
            }
        }

        private void downloadCorpus(String url, int id, int version) {
            final DownloadListener listener = new DownloadListener();
            listener.id = id;
            listener.version = version;
            // The archive goes to the cache directory plus id plus the extension, and any file or
            // directory already at that path is removed first.
            listener.path = LazyCorpusManger.getCacheDir() + id + SkinPathUtil.exts[17];
            listener.unzipDir = LazyCorpusManger.getCacheDirForId(id);
            File file = new File(listener.path);
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else {
                    FileSys.deleteDir(listener.path);//如是目录，将文件夹删除
                }
            }
            new Downloader.Builder()
                    .setUrl(url)
                    .setTargetFile(new File(listener.path))
                    .build()
                    .subscribe(new Callback<Downloader.Result>() {
                        @Override
                        public void onFail(int errorNo, String errorMsg) {
                            // toUI ignores a one-element array, so a failed download adds nothing.
                            // It only counts down the latch.
                            listener.toUI(92, new String[]{"false"});
                            latch.countDown();
                        }

                        @Override
                        public void onSuc(Downloader.Result result) {
                            if (result.isSuccess()) {
                                // toUI runs fully, including the unzip and the index save, before
                                // countDown, so the awaiting thread sees the finished result.
                                listener.toUI(92, new String[]{"true", listener.path});
                            } else {
                                listener.toUI(92, new String[]{"false"});
                            }
                            latch.countDown();
                        }
                    });
        }

        /**
         * toUI acts only on {"true", path}. It clears unzipDir, unzips the archive, deletes the
         * archive, and loads the cached index with its contents; an index with no content entries
         * is skipped.
         */
        static class DownloadListener implements INetListener {
            public String path;
            public String unzipDir;
            public int id;
            public int version;

            private DownloadListener() {
            }

            @Override
            public void toUI(int wParam, String[] lParam) {
                if (lParam == null || lParam.length == 0 || lParam.length != 2) {
                    return;
                }
                if (lParam[0].equals("true") && lParam.length == 2) {
                    // Clearing first keeps files from an earlier unpack out of the new one.
                    FileSys.deleteDir(unzipDir);
                    boolean succ = ZipLoader.unzipPackage(path, unzipDir);
                    if (!succ) {
                        FileSys.deleteDir(unzipDir);
                    }
                    FileSys.delete(path);

                    String indexPath = LazyCorpusManger.getCacheIniPath(id);
                    LazyInfo resultInfo = LazyCorpusParse.loadInfo(indexPath, true);
                    if (resultInfo == null) {
                        return;
                    }
                    if (resultInfo.contents == null || resultInfo.contents.size() == 0) {
                        return;
                    }
                    File indexFile = new File(indexPath);
                    // The id and version from the server replace those inside the unpacked index
                    // and are written back, so the merged corpus.ini carries them.
                    resultInfo.id = id;
                    resultInfo.version = version;
                    LazyCorpusParse.saveInfo(indexFile.getPath(), resultInfo);
                    // Contents are dropped after saving, because the catalog stores metadata only.
                    resultInfo.contents.clear();
                    resultInfo.contents = null;
                    downloadedInfos.add(resultInfo);
                }
            }
        }
    }

    /**
     * Returns null if building the object throws.
     */
    public static JSONObject buildVersionJson(LazyInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("id", info.id);
            json.accumulate("version_code", info.version);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }
}
