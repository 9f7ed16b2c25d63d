/*
 * Starts a batch of file downloads together and reports once, when every one has finished. The
 * constructor turns each DownloadParam into a DownloadTask under a fresh ReqManager key. It points
 * the task at a temporary file in the shared download directory and remembers the caller's path.
 * start launches all the tasks. As each task reaches state 3, onTaskStateChanged moves the
 * temporary file to the remembered path and records a DownloadResult; when the request map becomes
 * empty it hands the result list and the combined success flag to the listener. The requests map
 * is also the lock that start and the callbacks share.
 */
package com.baidu.input.network.task;

import android.util.SparseArray;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 支持下载一组文件。适用于文件间依赖较小的情况
 */
public class MultiDownloadTaskWrapper implements AbsReqTask.TaskListener {

    /**
     * Shared by all instances, so every wrapper draws distinct sequence numbers; makeKey keeps
     * only the counter's low 24 bits, so keys repeat after 16,777,216 increments.
     */
    private static final AtomicInteger keyCounter = new AtomicInteger();

    private String downloadDir;

    private MultiDownloadListener listener;

    /**
     * Starts true and is cleared by the first result that is not a success.
     */
    private boolean allSucceeded;

    private int version;

    private int level;

    /**
     * 所有下载任务
     */
    private SparseArray<DownloadRequest> requests;

    /**
     * 所有下载结果
     */
    private List<DownloadResult> results;

    public MultiDownloadTaskWrapper(byte reqType, List<DownloadTask.DownloadParam> downloadParams, MultiDownloadListener listener) {
        allSucceeded = true;
        version = -1;
        level = -1;
        this.requests = new SparseArray<>();
        this.results = new ArrayList<>();
        this.listener = listener;
        downloadDir = FilesManager.getInstance().getSdcardPath("/.download/");
        for (DownloadTask.DownloadParam param : downloadParams) {
            int key = ReqManager.makeKey(reqType, keyCounter.incrementAndGet());
            // A key that is already active in ReqManager is skipped, so that param gets no request
            // and no result, and the listener's list can be shorter than downloadParams.
            if (!ReqManager.hasTask(key)) {
                DownloadRequest request = new DownloadRequest();
                request.originalPath = param.path;
                // The caller's DownloadParam is changed in place: its path now names a temporary
                // file under the download directory, named from the MD5 of the URL, while
                // originalPath keeps the target until the download ends.
                param.path = downloadDir + new String(SysInfo.md5(param.url));
                DownloadTask task = new DownloadTask();
                task.withParam(param);
                task.setListener(this);
                request.task = task;
                requests.put(key, request);
            }
        }
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    /**
     * 启动任务
     */
    public void start() {
        // Holding the same lock as onTaskStateChanged means no completion can remove an entry
        // while this loop indexes the map by position.
        synchronized (requests) {
            final int size = requests.size();
            for (int i = 0; i < size; i++) {
                int key = requests.keyAt(i);
                DownloadTask task = requests.get(key).task;
                // With a version set, the version-checked start is used, and the variant that also
                // queues if a level is set too; with neither, the task starts directly under its
                // key. setVersion and setLevel must run before start to take effect.
                if (version > -1) {
                    if (level > -1) {
                        task.startIfVersionOrQueue(key, version, level, Global.getContext());
                    } else {
                        task.startIfVersion(key, version, Global.getContext());
                    }
                } else {
                    task.startByKey(key);
                }
            }
        }
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int state) {
        // Only state 3, where the task has ended whether or not it succeeded, is handled; other
        // states are ignored.
        if (state == 3) {
            DownloadRequest request;
            boolean all;
            // Removal, the emptiness check and the result handling share the lock, so exactly one
            // finishing callback sees the map empty and reports, after every result is added.
            synchronized (requests) {
                final int key = task.getKey();
                request = requests.get(key);
                requests.remove(key);
                all = requests.size() == 0;
                if (request != null && request.task != null) {
                    DownloadTask downloadTask = request.task;
                    DownloadTask.DownloadParam param = downloadTask.getParam();
                    if (param != null) {
                        boolean succeeded;
                        DownloadResult result = new DownloadResult();
                        if (task.isSucceeded()) {
                            // On success the temporary file is renamed onto the caller's path,
                            // replacing any file already there; if the temporary file is missing,
                            // result.succeeded stays false.
                            File newFile = new File(param.path);
                            if (newFile.exists()) {
                                File destFile = new File(request.originalPath);
                                File parent = destFile.getParentFile();
                                if (parent != null && !parent.exists()) {
                                    parent.mkdirs();
                                }
                                if (destFile.exists()) {
                                    destFile.delete(); // 目标文件已存在，先删除
                                }
                                succeeded = newFile.renameTo(destFile);
                                result.succeeded = succeeded; // 是否重命名成功
                            }
                        } else {
                            // Fail code 2 parks the task in ReqManager's context registry at the
                            // default level 4, so activateLevel can restart it later; here it
                            // still counts as a failure.
                            if (task.getFailCode() == 2) {
                                ReqManager.registerContextTask(Global.getContext(), task);
                            }
                        }
                        // Restored so that the result's param shows the caller's destination
                        // rather than the temporary file.
                        param.path = request.originalPath; // 改回原始路径
                        result.param = param;
                        result.failCode = downloadTask.getFailCode();
                        if (!result.succeeded) {
                            allSucceeded = false;
                        }
                        results.add(result);
                        if (all && listener != null) {
                            listener.onDownloadFinished(results, allSucceeded);
                        }
                    }
                }
            }
        }
    }

    /**
     * 下载请求
     */
    static final class DownloadRequest {

        private String originalPath;

        private DownloadTask task;

        private DownloadRequest() {
        }
    }

    /**
     * 下载结果
     */
    public static final class DownloadResult {

        public boolean succeeded;

        public DownloadTask.DownloadParam param;

        public int failCode;

        /**
         * succeeded starts false, so a result counts as a success only when the rename worked.
         */
        public DownloadResult() {
            failCode = 0;
        }
    }

    public interface MultiDownloadListener {

        void onDownloadFinished(List<DownloadResult> results, boolean allSucceeded);
    }

}
