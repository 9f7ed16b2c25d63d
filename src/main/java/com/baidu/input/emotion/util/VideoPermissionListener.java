/*
 * Permission callback that forwards the check results, together with its stored listener, URL and
 * id, to VideoLoader.loadVideoAfterPermission, which re-checks storage permission and downloads by
 * id.
 */
package com.baidu.input.emotion.util;

import com.baidu.input.mpermissions.IPermissionListener;

final class VideoPermissionListener implements IPermissionListener {
  private VideoLoader.VideoDownloadListener listener;
  private long videoId;
  private String videoUrl;

  @Override
  public void onPermissonChecked(boolean[] results, int requestCode) {
    VideoLoader.loadVideoAfterPermission(this.listener, this.videoUrl, this.videoId, results, requestCode);
  }
}
