/*
 * Runs one runtime permission request. It reads the permission names, request code and
 * direct_request flag from the launching Intent, may show a reason dialog first, and then calls
 * Permission.request. The system's answer is merged into grantResults in the order the names were
 * requested, and a bit for the request code is stored in a preference. The PermissionManager
 * singleton is then told the request finished and receives the results, with this activity as its
 * IPermissionCallback. The activity works only while that manager reports a request in progress,
 * and finish, onStop and onDestroy all reset it.
 */
package com.baidu.input.mpermissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.baidu.input.common.permission.Permission;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.manager.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class ImePermissionActivity extends Activity implements IPermissionCallback {
  /**
   * Preference key for a bitmask. saveGrantFlag sets bit 1, 2, 4, 0x10 or 0x20 once a request with
   * the matching code returns, and shouldShowRequestPermissionRationale reads the same bits.
   */
  public static String PERMISSION_FLAG_KEY = "permission_global_flag";

  /**
   * The dialog currently on screen, if any. Each new dialog replaces it, and finish and onDestroy
   * dismiss it.
   */
  private AlertDialog currentDialog;
  private String[] permissions;
  /**
   * Parallel to permissions and the same size. Entries that the system result does not name keep
   * the int default 0.
   */
  private int[] grantResults;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A launch or recreation after the manager has stopped requesting closes at once without
    // asking for anything.
    if (!PermissionManager.getInstance().isRequesting()) {
      this.finish();
      return;
    }
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    requestPermissionsFromIntent();
  }

  @TargetApi(Build.VERSION_CODES.M) private void requestPermissionsFromIntent() {
    Intent intent = this.getIntent();
    ArrayList<String> ps = intent.getStringArrayListExtra("permission");
    boolean directRequest = intent.getBooleanExtra("direct_request", false);
    // With no names to request, the flow ends with onRequestEnd(1, -1) before any onRequestStart.
    if (ps == null || ps.size() == 0) {
      IPermissionEventListener l = PermissionManager.getInstance().getEventListener();
      if (l != null) {
        l.onRequestEnd(1, -1);
      }
      this.finish();
      return;
    }
    int permissionCode = intent.getIntExtra("permission_code", 0);

    // 请求权限前调用，通知flag
    IPermissionEventListener l = PermissionManager.getInstance().getEventListener();
    if (l != null) {
      l.onRequestStart(permissionCode);
    }

    if (PermissionManager.getInstance().isAiMode()) {
      requestPermissions(ps, directRequest, permissionCode);
    } else {
      requestPermissionsWithRationale(ps, directRequest, permissionCode);
    }
  }

  private void requestPermissions(ArrayList<String> ps, boolean directRequest, int permissionCode) {
    int size = ps.size();
    permissions = new String[size];
    grantResults = new int[size];
    ps.toArray(permissions);

    // 需要展示服务说明的权限
    if (permissionCode == 257 || permissionCode == 258) {
      // This dialog cannot be cancelled, so for these codes the system request starts only from
      // its button, after the dialog is dismissed.
      currentDialog = new AIPermissionReasonDialog(ps, this, null,
          dialog -> {
            dialog.dismiss();
            Permission.request(ImePermissionActivity.this, permissions, permissionCode);
          }, permissionCode);
      currentDialog.show();
    } else { // 其他不需要展示服务说明的权限，直接申请
      Permission.request(this, permissions, permissionCode);
    }
  }

  /**
   * 与requestPermissions的区别在于，根据shouldShowRequestPermissionRationale判断是否需要先展示说明
   */
  private void requestPermissionsWithRationale(ArrayList<String> ps, boolean directRequest, int permissionCode) {
    int size = ps.size();
    if (size == 1) {
      permissions = new String[size];
      grantResults = new int[size];

      permissions[0] = ps.get(0);
      // The reason dialog appears only when the overridden check below says so and directRequest
      // is false; otherwise the system prompt appears straight away.
      if (shouldShowRequestPermissionRationale(permissions[0]) && !directRequest) {
        currentDialog = new PermissionReasonDialog(this, null,
            (dialh -> {
              dialh.dismiss();
              Permission.request(ImePermissionActivity.this, permissions, permissionCode);
            }),
            permissionCode);
        currentDialog.show();
      } else {
        Permission.request(this, permissions, permissionCode);
      }
    } else {
      permissions = new String[size];
      grantResults = new int[size];
      ps.toArray(permissions);

      // 根据通讯录判断
      if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) && !directRequest) {
        currentDialog = new PermissionReasonDialog(this, null,
            (dialog -> {
              dialog.dismiss();
              Permission.request(ImePermissionActivity.this, permissions, permissionCode);
            }),
            permissionCode);
        currentDialog.show();
      } else {
        Permission.request(this, permissions, permissionCode);
      }
    }
  }

  @Override public void onRequestPermissionsResult(final int requestCode, String[] perms, int[] results) {
    // An empty result is reported with ret 2 and ends the request without dispatching
    // grantResults.
    if (results.length == 0) {
      IPermissionEventListener l = PermissionManager.getInstance().getEventListener();
      if (l != null) {
        l.onRequestEnd(2, requestCode);
      }
      this.finish();
      return;
    }

    // 添加权限结果到grantResults
    for (int i = 0; i < perms.length; i++) {
      setGrantResult(perms[i], results[i]);
    }

    // 根据permission返回结果保存权限授权状态
    saveGrantFlag(requestCode);

    // 授权结束标志
    PermissionManager.getInstance().finishRequest(requestCode);

    // The arrays passed here are in requested order, not the raw system arrays. By this point the
    // code's bit has been saved, whether the user granted or denied, and finishRequest has already
    // run.
    PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    IPermissionEventListener l = PermissionManager.getInstance().getEventListener();
    if (l != null) {
      l.onRequestResult(requestCode);
    }
  }

  @TargetApi(Build.VERSION_CODES.M) public boolean shouldShowRequestPermissionRationaleSys(String permission) {
    return super.shouldShowRequestPermissionRationale(permission);
  }

  /**
   * 录音权限始终返回 false；系统判断不需要展示说明时，再根据本地保存的授权标志判断。
   *
   * @param permission
   * @return
   */
  @Override public boolean shouldShowRequestPermissionRationale(String permission) {
    if (TextUtils.isEmpty(permission) || Manifest.permission.RECORD_AUDIO.equals(permission)) {
      return false;
    }
    // 普通判断
    if (super.shouldShowRequestPermissionRationale(permission)) {
      return true;
    }
    IPreference pref = PreferenceManager.defaultPreference;
    int andP = pref.getInt(PERMISSION_FLAG_KEY, 0);   // 获取存储的值
    boolean rslt;
    switch (permission) {
      case Manifest.permission.READ_PHONE_STATE:
        rslt = (andP & 1) == 0;
        break;
      case Manifest.permission.WRITE_EXTERNAL_STORAGE:
        rslt = (andP & 2) == 0;
        break;
      case Manifest.permission.ACCESS_COARSE_LOCATION:
        rslt = (andP & 4) == 0;
        break;
      case Manifest.permission.RECORD_AUDIO:
      default:
        return false;
      case Manifest.permission.CAMERA:
        rslt = (andP & 16) == 0;
        break;
      case Manifest.permission.READ_CONTACTS:
        rslt = (andP & 0x20) == 0;
        break;
    }
    pref.apply();
    return rslt;
  }

  private void setGrantResult(String perm, int result) {
    // Every requested slot with that name is set, so duplicate names all get the result; names
    // that were not requested are ignored.
    for (int i = 0; i < permissions.length; i++) {
      if (permissions[i].equals(perm)) {
        grantResults[i] = result;
      }
    }
  }

  @Override public void finish() {
    // The dialog is dismissed before finishing so it does not outlive the activity's window. The
    // reset lets the manager start another request, and the zero transitions remove the exit
    // animation.
    if (currentDialog != null && currentDialog.isShowing()) {
      currentDialog.dismiss();
    }
    PermissionManager.getInstance().reset();
    super.finish();
    overridePendingTransition(0, 0);
  }

  @Override protected void onStop() {
    // Leaving the foreground abandons the request.
    super.onStop();
    PermissionManager.getInstance().reset();
    this.finish();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    PermissionManager.getInstance().reset();
    if (currentDialog != null && currentDialog.isShowing()) {
      currentDialog.dismiss();
    }
  }

  /**
   * 根据permission返回结果保存权限授权状态
   */
  private boolean saveGrantFlag(int requestCode) {
    // Request codes map to bits: 1→1, 2→2, 4→4, 16→0x10 and 64→0x20, each OR-ed into the stored
    // mask. For example, mask 0x01 with code 4 becomes 0x05. Other codes, including combined ones
    // such as 68, store nothing and return false.
    IPreference pref = PreferenceManager.defaultPreference;
    int mockRes = pref.getInt(PERMISSION_FLAG_KEY, 0);
    switch (requestCode) {
      case 1:
        pref.putInt(PERMISSION_FLAG_KEY, mockRes | 1);
        break;
      case 2:
        pref.putInt(PERMISSION_FLAG_KEY, mockRes | 2);
        break;
      case 4:
        pref.putInt(PERMISSION_FLAG_KEY, mockRes | 4);
        break;
      case 16:
        pref.putInt(PERMISSION_FLAG_KEY, mockRes | 0x10);
        break;
      case 64:
        pref.putInt(PERMISSION_FLAG_KEY, mockRes | 0x20);
        break;
      default:
        return false;
    }
    pref.apply();
    return true;
  }

  @Override public void onPermissionsGranted(int requestCode, List<String> perms) {
    this.finish();
  }

  @Override public void onPermissionsDenied(int requestCode, final List<String> perms) {
    // The code is narrowed to what is still missing. A null or empty list, or a narrowed code of 0
    // or below, just finishes; otherwise PermissionResultDialog opens with the narrowed code.
    requestCode = getDeniedFlags(requestCode);
    if (perms == null || perms.size() == 0 || requestCode <= 0) {
      this.finish();
    } else {
      final int mockPermission = requestCode;
      currentDialog = new PermissionResultDialog(this, null, new PermissionResultDialog.OnButtonClickListener() {
        // Both buttons finish; the right one then opens the permission settings.
        @Override public void onLeftButtonClick(AlertDialog dialog) {
          ImePermissionActivity.this.finish();
        }

        @Override public void onRightButtonClick(AlertDialog dialog) {
          ImePermissionActivity.this.finish();
          PermissionUtils.showPermissionSettings();
        }
      }, mockPermission);
      currentDialog.show();
    }
  }

  /**
   * 如果原始权限请求是复合权限请求，判断其中的每一个权限的授权结果
   *
   * @param requestCode
   * @return
   */
  private int getDeniedFlags(int requestCode) {
    // For a combined request, each member permission is checked again. 68 stays 68 if both
    // contacts and location are still missing, becomes 64 or 4 if only one is, and becomes 0 if
    // neither is; for example, contacts granted and location denied gives 4. 64 becomes 0 once
    // contacts is granted. 8 becomes 2 when storage is missing but audio is granted, and otherwise
    // stays 8. 32, 128, 256, 257 and 258 always become 0, so no result dialog follows. Any other
    // code passes through unchanged.
    switch (requestCode) {
      case 68:
        boolean needContact = !PermissionUtils.checkSelfPermission(Manifest.permission.READ_CONTACTS);
        boolean needLoc = !PermissionUtils.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        requestCode = 0;
        if (needContact && needLoc) {
          requestCode = 68;
        } else if (needContact) {
          requestCode = 64;
        } else if (needLoc) {
          requestCode = 4;
        }
        break;
      case 64:
        if (PermissionUtils.checkSelfPermission(Manifest.permission.READ_CONTACTS)) {
          requestCode = 0;
        }
        break;
      case 8:  // 语音复合权限请求，判断每一个权限是否申请成功
        if (!PermissionUtils.checkStoragePermission() && PermissionUtils.checkSelfPermission(Manifest.permission.RECORD_AUDIO)) {
          requestCode = 2;
        }
        break;
      case 32:
      case 128:
      case 256:
      case 257:
      case 258:
        requestCode = 0;
        break;
    }
    return requestCode;
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (!PermissionManager.getInstance().isRequesting()) {
      this.finish();
    }
  }
}
