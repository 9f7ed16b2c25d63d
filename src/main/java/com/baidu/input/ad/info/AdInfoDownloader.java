/*
 * Downloads any missing images for one AdInfo and counts completions. startDownloads pairs
 * getImageUrls with getImagePaths by index, builds one task per missing file, and only then starts
 * them. Each task reports back through onTaskStateChanged, which decrements a shared pending count
 * under the object lock and records a label for zone 18 once the count reaches zero.
 */
package com.baidu.input.ad.info;

import android.content.Context;

import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.LabelRecorder;

import java.io.File;
import java.util.ArrayList;

public class AdInfoDownloader implements AbsReqTask.TaskListener {
    private AdInfo adInfo;
    /**
     * Number of started tasks that have not reported state 3; read and written under this object's
     * lock in the callback.
     */
    private int pendingCount = 0;

    public AdInfoDownloader(AdInfo adInfo) {
        this.adInfo = adInfo;
        pendingCount = 0;
    }

    public void startDownloads(Context context) {
        if (null == adInfo) {
            return;
        }

        final ArrayList<String> allUrls = adInfo.getImageUrls();
        final ArrayList<String> allPaths = adInfo.getImagePaths();
        // The lists must line up one to one; a null list or a size mismatch aborts without
        // downloading anything.
        if (null == allUrls || null == allPaths
                || allUrls.size() != allPaths.size()) {
            return;
        }

        final ArrayList<DownloadTaskWrapper> taskList = new ArrayList<DownloadTaskWrapper>();
        for (int i = 0; i < allUrls.size(); i++) {
            final String url = allUrls.get(i);
            final String path = allPaths.get(i);

            if (null != path) {
                // Existing files are skipped, so only missing images are counted and fetched.
                if (new File(path).exists()) {
                    continue;
                }

                if (null != url) {
                    final DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(url, path);
                    param.downloadToTemp = true;
                    // The count is raised while tasks are built and none is started until the loop
                    // finishes, so an early callback cannot drive the count to zero before all
                    // tasks are counted.
                    ++pendingCount;
                    DownloadTaskWrapper task = new DownloadTaskWrapper(context,
                            param, (byte) 5, this);
                    taskList.add(task);
                    task.setDescriptionVisible(false);
                    // Both ends of the range use the ad's mapped network code.
                    task.setVersionRange(adInfo.getRscNetworkType(),
                            adInfo.getRscNetworkType());
                }
            }
        }

        for (int i = 0; i < taskList.size(); i++) {
            taskList.get(i).start();
        }
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int newState) {
        // Only state 3 counts; the decrement and the zero test sit in one synchronized block so
        // two callbacks cannot both observe zero.
        if (newState == 3) {
            final boolean allDone;
            synchronized (this) {
                decrementPending();
                allDone = pendingCount == 0;
            }

            if (allDone) {
                if (adInfo.getZoneId() == 18) {
                    LabelRecorder.getInstance().record(6, 18, 0, adInfo.getAdId(), null);
                }
            }
        }
    }

    synchronized
    private void decrementPending() {
        --pendingCount;
    }
}
