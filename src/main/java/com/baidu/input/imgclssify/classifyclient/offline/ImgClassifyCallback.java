/*
 * Receives a call's outcome: an ImgBean map keyed by Long on success, or failure and progress
 * messages.
 */
package com.baidu.input.imgclssify.classifyclient.offline;

import com.baidu.input.db.greendao.table.ImgBean;

import java.util.Map;

public interface ImgClassifyCallback {
    void onSuccess(Map<Long, ImgBean> map);
    void onFailure(String message);
    void onProgress(String message);
}
