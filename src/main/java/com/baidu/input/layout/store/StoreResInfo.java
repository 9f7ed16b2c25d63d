/*
 * Holds the details of one downloadable store resource and runs its download through ReqManager,
 * which stores tasks under a key made from a download type byte and the resource id.
 * startDownload, getTask and cancelDownload all build the same key, so a task started for a type
 * can be found and cancelled later with that same type. updateState sets downloadState from the
 * file on disk at path.
 */
package com.baidu.input.layout.store;

import android.text.TextUtils;

import com.baidu.input.layout.ciku.cell.StoreCellView;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.ReqManager;

import java.io.File;

/**
 * 商城资源基本信息
 */
public class StoreResInfo
{
    /**
     * 资源ID, 区分不同的资源
     */
    public int id, size;
    /**
     * 资源名称, 路径, 下载地址, 描述
     */
    public String name, path, url, des;

    /**
     * 下载状态
     */
    public byte downloadState;

    public int download = 0;

    public boolean selected;

    public Object extra;

    public StoreResInfo()
    {
        id = 0;
        size = 0;
        name = null;
        path = null;
        url = null;
        des = null;
        download = 0;
        selected = false;
        extra = null;
    }

    /**
     * 更新状态
     */
    public void updateState()
    {
        if(path != null)
        {
            // File.length() returns 0 for a missing file as well as for an empty one, so both give
            // state 1 and any other size gives 3; a null path leaves downloadState unchanged.
            final int size = (int)(new File(path)).length();
            downloadState = (byte)(size == 0 ? 1 : 3);
        }
    }

    /**
     * 开始下载
     * @param mold 下载类型
     * @return 返回下载的任务对象
     */
    public AbsReqTask startDownload(byte mold, AbsReqTask.TaskListener listener)
    {
        // If a task already exists for the same type and id, it is returned as it is, so repeated
        // calls never start a second download and the new listener is not attached.
        DownloadTask task = (DownloadTask)getTask(mold);
        if(task == null)
        {
            task = new DownloadTask();
            DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(this.url, this.path, null, this.size);
            // Progress display is turned on only for StoreCellView.CellStoreInfo instances whose
            // url contains cketag=1.
            if((this instanceof StoreCellView.CellStoreInfo) && (!TextUtils.isEmpty(this.url))
                    && (this.url.contains("cketag=1")))
            {
                param.showProgress = true;
            }
            task.withParam(param);
            task.setListener(listener);
            task.setTag(this);

            int key = ReqManager.makeKey(mold, this.id);
            task.startByKey(key);
        }
        return task;
    }

    /**
     * 根据类型获取下载任务
     * @param type 下载任务类型
     */
    public AbsReqTask getTask(byte type)
    {
        final int key = ReqManager.makeKey(type, this.id);
        return ReqManager.getTask(key);
    }

    /**
     * 取消下载
     * @param downType 下载任务类型
     */
    public boolean cancelDownload(byte downType)
    {
        int key = ReqManager.makeKey(downType, this.id);
        ReqManager.cancelTask(key);
        // After cancelling, downloadState is recomputed from whatever file is at path, and true is
        // returned in every case.
        updateState();
        return true;
    }
}
