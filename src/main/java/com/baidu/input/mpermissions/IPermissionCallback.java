/*
 * Receives a request code together with the granted or denied permission names.
 */
package com.baidu.input.mpermissions;

import java.util.List;

interface IPermissionCallback {
  void onPermissionsGranted(final int requestCode, final List<String> perms);

  void onPermissionsDenied(final int requestCode, final List<String> perms);
}
