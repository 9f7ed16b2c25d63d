/*
 * Decides which permission group the input panel should ask for next, and records in the default
 * preference store when each group was asked for or found granted. getPriority runs the storage
 * check, then the combined location-contact check, then the location check, then the contact
 * check, and returns the code of the first that fires, or -1. The isSkippable, isBlocking and
 * shouldShowContactImportTip hooks and the static markRequested write the flags and timestamps
 * that those checks read. This lets later checks skip a group that was already asked for, and hold
 * the timed groups back for a day after a related request.
 */
package com.baidu.input.mpermissions;

import android.Manifest;

import com.baidu.ActionLogger;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

import java.util.Collections;
import java.util.List;

public class PanelPermissionPolicy implements IPermissionPolicy {

  /**
   * Package names read lazily from the location scene asset and reloaded while the list is null or
   * empty; an entry matches the current package exactly or as a prefix of it.
   */
  private List<String> locationScenes;
  /**
   * Package names read lazily from the contact scene asset and reloaded while the list is null or
   * empty; an entry matches only exactly.
   */
  private List<String> contactScenes;

  // ========================= permission helpers ===========================//
  private static String[] storageAudioPermissions = new String[]{
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.RECORD_AUDIO
  };

  /**
   * Array that getPermissionsForCode returns for code 257: the storage and audio pair plus phone
   * state, so the request asks for more than needsStoragePermission tests.
   */
  private static String[] storageAudioPhonePermissions = new String[]{
      Manifest.permission.WRITE_EXTERNAL_STORAGE,
      Manifest.permission.RECORD_AUDIO,
      Manifest.permission.READ_PHONE_STATE
  };

  private static String[] locationContactPermissions = new String[]{
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.READ_CONTACTS
  };

  /**
   * Array returned for code 258: the location and contacts pair that is checked, plus phone state.
   */
  private static String[] locationContactPhonePermissions = new String[]{
      Manifest.permission.ACCESS_COARSE_LOCATION,
      Manifest.permission.READ_CONTACTS,
      Manifest.permission.READ_PHONE_STATE
  };

  private IPreference preference;

  @Override
  public int getPriority() {
    // The checks run in order and stop at the first true one, so a storage need hides all others,
    // and the single location and contact checks (which log an action when they fire) run only
    // when neither combined group is due. Example: storage and audio granted, location and
    // contacts not, nothing stored yet: the storage check records key 333 and returns false, and
    // the combined check sees timestamp 0, so the method returns 258.
    if (needsStoragePermission()) {
      return 257;
    } else if (needsLocationContactPermission()) {
      return 258;
    } else if (needsLocationPermission()) {
      return 4;
    } else if (needsContactPermission()) {
      return 64;
    } else {
      return -1;
    }
  }

  /**
   * Returns true while key 333 is unset and storage or audio is still missing. Once both are found
   * granted it sets 333, so later calls skip the permission test; markRequested(257) also sets it
   * after a request, whatever the answer.
   */
  private boolean needsStoragePermission() {
    boolean ret = false;
    ensurePreference();
    boolean hasRequested = preference.getBoolean(333, false);
    if (!hasRequested) {
      if (PermissionUtils.checkSelfPermissions(storageAudioPermissions)) {
        preference.putBoolean(333, true);
      } else {
        ret = true;
      }
    }
    return ret;
  }

  /**
   * Same pattern under key 335, but a missing pair is proposed only once a full day has passed
   * since the time in key 334, which markRequested(257) writes; while 334 is unset the gap is
   * measured from 0 and is always met.
   */
  private boolean needsLocationContactPermission() {
    boolean ret = false;
    ensurePreference();

    boolean hasRequested = preference.getBoolean(335, false);
    if (!hasRequested) {
      if (PermissionUtils.checkSelfPermissions(locationContactPermissions)) {
        preference.putBoolean(335, true);
      } else {
        long upgradeTime = preference.getLong(334, 0L);
        // at least one day since the last request
        if (System.currentTimeMillis() - upgradeTime >= 86400000L) {
          ret = true;
        }
      }
    }

    return ret;
  }

  /**
   * Proposes contacts only when the permission is not granted, key 253 is unset, a day has passed
   * since key 250, and the current app is in the contact scene list. shouldShowContactImportTip
   * sets 253, and isSkippable, shouldShowContactImportTip and markRequested(258) all refresh 250.
   */
  private boolean needsContactPermission() {
    boolean ret = false;

    boolean granted = PermissionUtils.checkSelfPermission(
        Manifest.permission.READ_CONTACTS);
    if (!granted) {
      ensurePreference();
      boolean shouldRequestSA = !preference.getBoolean(253, false);

      if (shouldRequestSA) {
        long upgradeTime = preference.getLong(250, 0L);
        if (System.currentTimeMillis() - upgradeTime >= 86400000L) {
          if (isInContactScene()) {
            ActionLogger.getInstance().logAction(614);
            ret = true;
          }
        }
      }
    }

    return ret;
  }

  /**
   * The binary search needs the asset lines sorted in ascending order and stored in lowercase,
   * because the package name is lowercased before the lookup; a null package name gives false.
   */
  private boolean isInContactScene() {
    boolean ret = false;
    if (contactScenes == null || contactScenes.size() == 0) {
      contactScenes = FileUtils.readLines(
          FileUtils.openAsset(Global.getAppContext(), "permission/contactsscene"));
    }
    if (Global.getCurrentPackageName() != null) {
      int idx = Collections.binarySearch(contactScenes,
          Global.getCurrentPackageName().toLowerCase());
      if (idx >= 0) {
        ret = true;
      }
    }
    return ret;
  }

  /**
   * Mirror of the contact check for coarse location. It uses key 252 (set by isBlocking) and
   * timestamp 249 (refreshed by isSkippable, isBlocking and markRequested(258)), and logs action
   * 616.
   */
  private boolean needsLocationPermission() {
    boolean ret = false;

    boolean granted = PermissionUtils.checkSelfPermission(
        Manifest.permission.ACCESS_COARSE_LOCATION);
    if (!granted) {
      ensurePreference();
      boolean shouldRequest = !preference.getBoolean(252, false);

      if (shouldRequest) {
        long upgradeTime = preference.getLong(249, 0L);
        if (System.currentTimeMillis() - upgradeTime >= 86400000L) {
          if (isInLocationScene()) {
            ActionLogger.getInstance().logAction(616);
            ret = true;
          }
        }
      }
    }
    return ret;
  }

  /**
   * Tries an exact binary-search hit first, then a linear prefix scan, so one entry can cover a
   * whole package family; for example, an entry com.example matches com.example.chat.
   */
  private boolean isInLocationScene() {
    if (locationScenes == null || locationScenes.size() == 0) {
      locationScenes = FileUtils.readLines(
          FileUtils.openAsset(Global.getAppContext(),
              "permission/locationscene"));
    }
    if (locationScenes != null) {
      if (Global.getCurrentPackageName() == null) {
        return false;
      }
      int idx = Collections.binarySearch(locationScenes,
          Global.getCurrentPackageName().toLowerCase());
      if (idx >= 0) {
        return true;
      }

      for (String scene : locationScenes) {
        if (Global.getCurrentPackageName().toLowerCase().startsWith(scene)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Acts only while the manager has a result pending. It stamps both the location and contact
   * timestamps with the current time, which holds both single-permission checks back for a day,
   * sets key 251 and returns true; otherwise it writes nothing.
   */
  @Override
  public boolean isSkippable() {
    PermissionManager manager = PermissionManager.getInstance();
    if (manager.isResultPending()) {
      ensurePreference();
      preference.putLong(249, System.currentTimeMillis());
      preference.putLong(250, System.currentTimeMillis());
      preference.putBoolean(251, true);
      preference.apply();
      return true;
    }
    return false;
  }

  /**
   * While a result is pending, returns true only on the first call, because it sets key 253, which
   * also stops needsContactPermission from ever firing again; it restarts the one-day contact
   * wait.
   */
  @Override
  public boolean shouldShowContactImportTip() {
    PermissionManager manager = PermissionManager.getInstance();
    if (manager.isResultPending()) {
      boolean ret = false;

      ensurePreference();
      boolean shouldRequestSA = !preference.getBoolean(253, false);
      if (shouldRequestSA) {
        preference.putLong(250, System.currentTimeMillis());
        preference.putBoolean(253, true);
        preference.apply();
        ret = true;
      }

      return ret;
    }
    return false;
  }

  /**
   * The same one-time pattern for location, using key 252 as the flag and key 249 as the
   * timestamp.
   */
  @Override
  public boolean isBlocking() {
    if (PermissionManager.getInstance().isResultPending()) {
      boolean ret = false;
      ensurePreference();
      boolean shouldRequestSA = !preference.getBoolean(252, false);
      if (shouldRequestSA) {
        preference.putLong(249, System.currentTimeMillis());
        preference.putBoolean(252, true);
        preference.apply();
        ret = true;
      }
      return ret;
    }
    return false;
  }

  /**
   * Takes the shared default preference on first use; every method that reads the preference calls
   * this first.
   */
  private void ensurePreference() {
    if (preference == null) {
      preference = PreferenceManager.defaultPreference;
    }
  }

  /**
   * Code 257 marks the storage group as requested and starts the one-day wait before the combined
   * location-contact group. Code 258 marks that group as requested and restarts both
   * single-permission waits. Any other code only applies the preference.
   */
  public static void markRequested(int requestCode) {
    if (requestCode == 257) {
      PreferenceManager.defaultPreference.putBoolean(333, true);
      PreferenceManager.defaultPreference.putLong(334, System.currentTimeMillis());
    } else if (requestCode == 258) {
      PreferenceManager.defaultPreference.putBoolean(335, true);
      PreferenceManager.defaultPreference.putLong(249, System.currentTimeMillis());
      PreferenceManager.defaultPreference.putLong(250, System.currentTimeMillis());
    }
    PreferenceManager.defaultPreference.apply();
  }

  /**
   * Returns all required permissions for each permission code.
   */
  public static String[] getPermissionsForCode(int permissionCode) {
    String[] ret = null;
    // Codes 257 and 258 return the shared static arrays themselves, so a caller that writes into
    // them changes later results; other codes go to the manager's table.
    if (permissionCode == 257) {
      ret = storageAudioPhonePermissions;
    } else if (permissionCode == 258) {
      ret = locationContactPhonePermissions;
    } else {
      ret = PermissionManager.getInstance().getPermissionsForCode(permissionCode);
    }
    return ret;
  }
}
