/*
 * Permission policy with priority 0 that neither blocks nor can be skipped, and that decides
 * whether to offer a contact import tip.
 */
package com.baidu.input.mpermissions;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.voicerecognize.VoiceAddressWLManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.ContactHelper;

import java.util.concurrent.TimeUnit;

public class CompatPermissionPolicy implements IPermissionPolicy {
  private static final String PREF_IMPORT_CONTACT_TIMES = "import_contact_noti_times";
  private static final String PREF_CLOCK_IMPORT_CONTACT = "import_contact_clock";

  @Override public int getPriority() {
    return 0;
  }

  @Override public boolean isBlocking() {
    return false;
  }

  @Override public boolean isSkippable() {
    return false;
  }

  @Override public boolean shouldShowContactImportTip() {
    boolean result;
    // True only when all of these hold: the API level is below 23, contacts are not loaded, and
    // VoiceAddressWLManager reports isInWhiteList. In addition, fewer than 3 tips have been
    // counted (2 passes, 3 fails), and more than a day has passed since the stored time. A missing
    // time reads as 0, so the first check passes. A true result also sets the factory's static
    // flag, but neither preference is written here.
    if (!RomUtil.isSdkAtLeast23()
        && !ContactHelper.loaded
        && VoiceAddressWLManager.getInstance().isInWhiteList()

        && PreferenceManager.mmkvPreference.getInt(PREF_IMPORT_CONTACT_TIMES, 0) < 3

        // 要求距离上次联系人通知的时间超过一天
        && (System.currentTimeMillis() - PreferenceManager.mmkvPreference.getLong(PREF_CLOCK_IMPORT_CONTACT, 0)) > TimeUnit.DAYS.toMillis(1)) {
      result = true;
      PermissionPolicyFactory.needContactImportTip = true;
    } else {
      result = false;
    }

    return result;
  }
}
