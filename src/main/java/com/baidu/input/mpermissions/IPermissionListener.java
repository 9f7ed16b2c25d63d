/*
 * Callback that receives a per-permission boolean result array and a flag.
 */
package com.baidu.input.mpermissions;

public interface IPermissionListener {
  void onPermissonChecked(boolean[] result, int flag);
}
