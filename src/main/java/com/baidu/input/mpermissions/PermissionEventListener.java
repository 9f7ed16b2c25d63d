/*
 * Reacts to permission request events. It clears the keyboard UI before a request screen appears,
 * logs the start of a code 256 request, reloads themes once storage is granted, and records how a
 * request ended.
 */
package com.baidu.input.mpermissions;

import com.baidu.ActionLogger;
import com.baidu.ThemeStatLogger;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.ThemeArranger;

public class PermissionEventListener implements IPermissionEventListener {
  @Override
  public void onRequestStart(int permissionCode) {
    if (Global.imeService != null) {
      if (Global.currentDialog instanceof InputAlertDialog) {
        if (Global.currentDialog.isShowing()) {
          Global.currentDialog.dismiss();
        }
      }
      // 选词键盘向用户展示权限说明和申请对话框时隐藏整个键盘
      Global.imeService.hideSoft(true);
    }
    handleCode(permissionCode);
  }

  private void handleCode(int permissionCode) {
    switch (permissionCode) {
      case 256:
        ActionLogger.getInstance().logAction(612);
        break;
      default:
        break;
    }
  }

  @Override
  public void onRequestResult(int permissionCode) {
    reloadThemesIfStorage();
  }

  @Override
  public void onRequestEnd(int triggerCause, int permissionCode) {
    // Trigger causes 0 and 2 log code 259 with the permission code as text, cause 1 logs 258 with
    // an empty string, and any other cause logs 0; for example, cause 0 with code 257 logs 259 and
    // "257".
    int logPermissionCode = 259;
    String requestDay = "";
    // {@link ThemeStatLogger} for detail
    switch (triggerCause) {
      case 0:
        requestDay = permissionCode + "";
        break;
      case 1:
        logPermissionCode = 258;
        break;
      case 2:
        requestDay = permissionCode + "";
        break;
      default:
        logPermissionCode = 0;
        break;
    }
    ThemeStatLogger.logPermission(logPermissionCode, requestDay);
  }

  private void reloadThemesIfStorage() {
    // Reload applied theme once we obtained the storage permission.
    if (PermissionUtils.checkStoragePermission()) {
      ThemeArranger.getInstance().loadThemes();
    }
  }
}
