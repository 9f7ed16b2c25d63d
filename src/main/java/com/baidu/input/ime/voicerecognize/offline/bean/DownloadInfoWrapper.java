/*
 * Extends the download info type with a string id and a string path.
 */
package com.baidu.input.ime.voicerecognize.offline.bean;

import com.baidu.input.network.bean.DownloadInfo;

public class DownloadInfoWrapper extends DownloadInfo {
    public String id;
    
    public String path;
}
