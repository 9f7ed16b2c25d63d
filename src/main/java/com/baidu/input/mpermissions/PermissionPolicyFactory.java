package com.baidu.input.mpermissions;

import com.baidu.input.common.utils.RomUtil;

public class PermissionPolicyFactory {
  static boolean needContactImportTip = false;

  /**
   * Returns true only once after the contact import tip was found due.
   */
  public static boolean shouldRequest() {
    // Reads and clears the flag in two unsynchronized steps.
    boolean ret = false;
    if (needContactImportTip) {
      needContactImportTip = false;
      ret = true;
    }
    return ret;
  }

  /**
   * API 23 and above get the runtime-permission policy.
   */
  public static IPermissionPolicy createPolicy() {
    return RomUtil.isSdkAtLeast23() ? new PanelPermissionPolicy()
        : new CompatPermissionPolicy();
  }
}
