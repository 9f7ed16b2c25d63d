/*
 * Downloads an updated theme file, moves it into the theme's own path, and tracks a follow-up
 * install. downloadTheme sets themeToken, pendingTheme and downloadPath. The download callback
 * passes the result to toUI(int, String[]), which places and reloads the file and decides whether
 * the keyboard must restart. startInstall runs a ThemeInstallRunner on pendingTheme, and the
 * runner reports back through toUI(int, int). That call settles the theme's state, clears all
 * pending fields and broadcasts the hide-progress action. So the order is download, then install,
 * then completion.
 */
package com.baidu.input.theme.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.FileUtils;
import android.support.v4.content.LocalBroadcastManager;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.ThemeInstallRunner;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.ThemeInfo;

import java.io.File;
import java.io.IOException;

public class ThemeUpdateManager implements INetListener, IRunListener {

  private static volatile ThemeUpdateManager instance;
  private Downloader downloader;
  private boolean installing;
  private boolean restartNeeded;
  private ThemeInfo pendingTheme;

  private ThemeInstallRunner installRunner;

  private String downloadPath = null;
  private String themeToken;

  private ThemeUpdateManager() {}

  public static ThemeUpdateManager getInstance() {
    if (instance == null) {
      synchronized (ThemeUpdateManager.class) {
        if (instance == null) {
          instance = new ThemeUpdateManager();
        }
      }
    }
    return instance;
  }

  public boolean isInstalling() {
    return installing;
  }

  public boolean isRestartNeeded() {
    return restartNeeded;
  }

  /**
   * Nothing happens without a network connection or storage permission. A file already at the
   * target path is deleted, so each download starts from scratch.
   */
  public void downloadTheme(String token) {
    com.baidu.input.network.util.NetworkStateUtils.updateNetworkState(Global.getAppContext());
    if (com.baidu.input.network.util.NetworkStateUtils.isNetworkConnected()) {
      themeToken = token;
      pendingTheme = ThemeArranger.getInstance().getThemeByName(themeToken);

      try {
        downloadPath = FilesManager.getInstance().getSdcardPath("skin_cache/") + themeToken;
      } catch (StoragePermissionException e) {
        return;
      }

      File file = new File(downloadPath);
      if (file.exists()) {
        file.delete();
      }

      Downloader.Builder builder = new Downloader.Builder();
      builder.setSupportResume(true);
      builder.setUrl(pendingTheme.url)
          .setTargetFile(new File(downloadPath));
      downloader = builder.build();

      downloader.subscribe(new Callback<Downloader.Result>() {
        @Override
        public void onFail(int errorCode, String message) {
          // Both outcomes reuse the message-10 path in toUI, with "false" or "true" as the first
          // argument.
          toUI(10,
              new String[]{"false", downloadPath});
        }

        @Override
        public void onSuc(Downloader.Result result) {
          String status = "false";
          if (result.isSuccess()) status = "true";
          toUI(10,
              new String[]{status, downloadPath});
        }
      });
    }
  }


  public void startInstall() {
    installing = true;
    installRunner = new ThemeInstallRunner(this, pendingTheme, Global.getAppContext());
    installRunner.start();
  }

  /**
   * NEW_TASK is needed because the context may not be an activity, and MULTIPLE_TASK allows a
   * separate task.
   */
  @SuppressLint("InlinedApi")
  public void openUpdateActivity(Context context) {
    Intent intent = new Intent(context, ImeUpdateActivity.class);
    intent.putExtra("type", (byte) 30);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    context.startActivity(intent);
  }

  /**
   * Only message 10 with "true" moves the file. Other messages, or a failed download, just drop
   * the downloader reference.
   */
  @Override
  public void toUI(int message, String[] args) {
    boolean needRuntimeRestart = false;
    if (args != null && args[0].equals("true") &&
        message == 10) {
      boolean error = true;
      File src, dst;

      if (downloadPath != null) {
        src = new File(downloadPath);
        dst = new File(pendingTheme.path);
        if (src.exists()) {
          // Renaming fails across file systems, such as from the sd card to internal storage. In
          // that case it falls back to copying and then deleting the source.
          error = !src.renameTo(dst);
          if (error) {
            try {
              FileUtils.copyFileOrDirectory(src, dst);
              src.delete();
              error = false;
            } catch (IOException e) {
            }
          }
        }
      }
      downloadPath = null;
      // If placing the file fails, it returns before reloading, and restartNeeded is cleared.
      if (error) {
        restartNeeded = false;
        return;
      }

      ThemeInfo curr = ThemeArranger.getInstance().getCurrentTheme();
      boolean isCurr = pendingTheme.token != null && curr != null &&
          pendingTheme.token.equals(curr.token);
      pendingTheme.load(pendingTheme.path, true);
      // A theme whose downloadType is neither 3 nor 4 is deleted after the reload. One of those
      // types that is also the current theme flags a restart.
      if (pendingTheme.downloadType != 3 &&
          pendingTheme.downloadType != 4) {
        ThemeArranger.getInstance().deleteTheme(pendingTheme, true);
      } else if (isCurr) {
        restartNeeded = true;
      }
    }
    downloader = null;
  }

  /**
   * Any message clears every pending field and hides the progress UI. Only message 101 with value
   * 1 from an active runner marks the theme, found by token plus extension, as downloadType 3.
   * Other 101 results delete it.
   */
  @Override
  public void toUI(int message, int intValue) {
    if (message == 101) {
      if (installRunner == null || intValue != 1) {
        ThemeArranger.getInstance().deleteTheme(pendingTheme, true);
      } else {
        String name = pendingTheme.token + (pendingTheme.fileType == 4?
            SkinPathUtil.exts[1] : SkinPathUtil.exts[11]);
        ThemeInfo info = ThemeArranger.getInstance().getThemeByName(name);
        info.downloadType = 3;
      }
    }
    installRunner = null;
    installing = false;
    restartNeeded = false;
    themeToken = null;
    pendingTheme = null;

    Intent intent = new Intent();
    intent.setAction("com.baidu.input.silent.install.ACTION_HIDE_SILENT_PROGRESS");
    LocalBroadcastManager.getInstance(Global.getAppContext()).sendBroadcast(intent);
  }
}
