/*
 * Singleton that runs one runtime permission request at a time and supplies the texts, icons and
 * permission lists that the request screens show. requestPermissions marks the manager busy,
 * records which permissions are already granted and, if any are missing, starts
 * ImePermissionActivity with the rest. onRequestPermissionsResult later fills in the answers, and
 * dispatchResult reports them to a callback and to the legacy listener. finishRequest clears the
 * busy flag, and setResultPending gates applyPolicy, which forwards to the configured policy's
 * hooks. configure must run before any request, since the context, the reason names and the code
 * table come from it.
 */
package com.baidu.input.mpermissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;

import com.baidu.input.pub.ImeBaseGlobal;

import android.support.v4.content.ContextCompat;
import com.baidu.input.imebase.R;

import java.util.ArrayList;

public final class PermissionManager {
  private IPermissionPolicy policy;
  private IPermissionEventListener eventListener;
  /**
   * Feature names keyed by the single-bit codes 1 to 64, filled by configure and joined by
   * getReasonNames.
   */
  private SparseArray<String> reasonNames;
  /**
   * One permission per single-bit code; combined codes have no entry.
   */
  private SparseArray<String> permissionByCode;
  private String[] refuseNames;

  private volatile Context mContext;

  /**
   * Code of the running request, or -1 after reset; results that carry another code are not
   * applied.
   */
  private int requestCode;

  /**
   * Permissions of the current request, matched by index with grantedFlags; reset leaves both in
   * place.
   */
  private String[] permissions;

  /**
   * Busy flag, set by requestPermissions and cleared by finishRequest, by reset or on empty input;
   * while it is set, new requests return without doing anything.
   */
  private boolean requesting;

  /**
   * Sent to the activity as direct_request; true when alwaysDirect is configured or the caller
   * asked for a direct request.
   */
  private boolean directRequested;

  private int mErrorCode;

  private IPermissionListener listener;

  private boolean[] grantedFlags;

  private boolean skipReason;

  private boolean skipSettings;

  private boolean alwaysDirect;

  private boolean aiMode = false;

  /**
   * Set only through setResultPending; applyPolicy and the panel policy's hooks act only while it
   * is true.
   */
  private boolean resultPending;

  private PermissionManager() {
    reset();
  }

  /**
   * The first call after the application has its context configures the manager with the
   * default policy for this SDK level, unless configure ran before.
   */
  public static PermissionManager getInstance() {
    // The holder class creates the instance on first use. The second mContext check inside the
    // lock stops two racing threads from both configuring it, and until the app context exists the
    // manager stays unconfigured.
    PermissionManager manager = Holder.INSTANCE;
    if (manager.mContext == null && ImeBaseGlobal.getAppContext() != null) {
      synchronized (manager) {
        if (manager.mContext == null) {
          manager.configure(PermissionConfig.builder()
              .setContext(ImeBaseGlobal.getAppContext())
              .setPolicy(PermissionPolicyFactory.createPolicy())
              .setEventListener(new PermissionEventListener())
              .build());
        }
      }
    }
    return manager;
  }

  // ---------------------- Configuration ----------------------//
  public void configure(PermissionConfig config) {
    this.policy = config.policy;
    this.eventListener = config.eventListener;
    this.skipReason = config.skipReason;
    this.skipSettings = config.skipSettings;
    this.alwaysDirect = config.alwaysDirect;
    this.aiMode = config.aiMode;

    reasonNames = new SparseArray<String>();
    String[] reason = config.context.getResources().getStringArray(R.array.permission_reason1);
    // Bits 1, 2, 4 and so on up to 64 take reason entries 0 to 6 in order, so the array needs at
    // least seven items; for example, bit 16 gets reason[4].
    for (int i = 0, bit = 1; bit <= 64; i++, bit <<= 1) {
      reasonNames.put(bit, reason[i]);
    }

    permissionByCode = new SparseArray<String>();
    permissionByCode.put(1, Manifest.permission.READ_PHONE_STATE);
    permissionByCode.put(2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    permissionByCode.put(4, Manifest.permission.ACCESS_COARSE_LOCATION);
    permissionByCode.put(8, Manifest.permission.RECORD_AUDIO);
    permissionByCode.put(16, Manifest.permission.CAMERA);
    permissionByCode.put(64, Manifest.permission.READ_CONTACTS);
    permissionByCode.put(32, Manifest.permission.WRITE_CALENDAR);

    refuseNames = config.context.getResources().getStringArray(R.array.permission_refuse);
    // Published last, so a non-null mContext implies the tables above are ready.
    this.mContext = config.context;
  }

  public boolean isRequesting() {
    return requesting;
  }

  /**
   * Needs a configured manager, because mContext is null before configure.
   */
  boolean isKeyguardLocked() {
    KeyguardManager km = (KeyguardManager) mContext.getSystemService(
        Context.KEYGUARD_SERVICE);
    return km != null && km.inKeyguardRestrictedInputMode();
  }

  /**
   * Requests the given permissions, launching the permission activity for those not yet granted.
   *
   * @param direct true to request with no dialog display.
   */
  public void requestPermissions(String[] permissions, int requestCode,
      IPermissionListener listener, boolean direct) {
    // Both early exits return silently: no listener or event is told about the dropped request.
    if (isKeyguardLocked() || isRequesting()) {
      // no permission request while the keyguard is shown or another request is running.
      return;
    }
    requesting = true;

    // Empty input clears the busy flag and reports an end with cause 0 before throwing.
    if (permissions == null || permissions.length <= 0) {
      requesting = false;
      if (eventListener != null) {
        eventListener.onRequestEnd(0, requestCode);
      }
      throw new RuntimeException("permissions cannot be null or empty!");
    }
    this.listener = listener;

    this.permissions = permissions;
    // Flags start as false; startPermissionRequest marks the entries that are already granted as
    // true.
    this.grantedFlags = new boolean[permissions.length];
    this.directRequested = alwaysDirect || direct;
    startPermissionRequest(requestCode);
  }

  public void requestPermission(
      String permission, int requestCode,
      IPermissionListener listener) {
    requestPermissions(new String[] {permission}, requestCode, listener, false);
  }

  public void requestPermission(
      String permission, int requestCode, IPermissionListener listener, boolean direct) {
    requestPermissions(new String[] {permission}, requestCode, listener, direct);
  }

  /**
   * Answers are applied only when the code matches the running request and the two arrays have the
   * same length; otherwise the flags keep what startPermissionRequest set. dispatchResult runs in
   * every case, so the callback always hears back.
   */
  void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
      IPermissionCallback callback) {
    if (requestCode == this.requestCode) {
      int len = permissions == null ? 0 : permissions.length;
      if (grantResults.length == len) {
        for (int i = 0; i < len; i++) {
          setGranted(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
      }
    }
    dispatchResult(callback);
  }

  /**
   * Clears only the request state, keeping permissions, grantedFlags and listener, so a later
   * dispatchResult still reports the last request.
   */
  public final void reset() {
    requesting = false;
    requestCode = -1;
    directRequested = false;
    resultPending = false;
    mErrorCode = 0;
  }

  /**
   * Splits the request by index into granted and denied lists. onPermissionsGranted fires only
   * when every entry is granted and onPermissionsDenied whenever any entry is denied, so at most
   * one of them runs; for example, storage granted and audio denied gives only onPermissionsDenied
   * with audio. A request with no permissions calls neither, and the legacy listener gets the raw
   * flags even without a callback.
   */
  @TargetApi(Build.VERSION_CODES.M) private void dispatchResult(IPermissionCallback callback) {
    if (callback != null) {
      ArrayList<String> allowed = new ArrayList<String>();
      ArrayList<String> disallowed = new ArrayList<String>();
      if (this.permissions != null) {
        for (int i = 0; i < permissions.length; i++) {
          String permission = permissions[i];
          boolean granted = grantedFlags[i];
          if (granted) {
            allowed.add(permission);
          } else {
            disallowed.add(permission);
          }
        }
      }
      if (!allowed.isEmpty() && disallowed.isEmpty()) {
        callback.onPermissionsGranted(requestCode, allowed);
      }
      if (!disallowed.isEmpty()) {
        callback.onPermissionsDenied(requestCode, disallowed);
      }
    }

    if (listener != null) {
      // Also notify legacy listener if any.
      listener.onPermissonChecked(grantedFlags, mErrorCode);
    }
  }

  /**
   * Updates every position that holds that permission, so a duplicate in the request gets the same
   * answer; an unknown name changes nothing.
   */
  private void setGranted(String permission, boolean granted) {
    if (this.permissions != null) {
      for (int i = 0; i < permissions.length; i++) {
        if (permissions[i] != null && permissions[i].equals(permission)) {
          grantedFlags[i] = granted;
        }
      }
    }
  }

  /**
   * Starts actual permission request.
   */
  @TargetApi(Build.VERSION_CODES.M) private int startPermissionRequest(
      int code) {
    // Permissions that are already granted are marked true and left out of the launch, and null
    // entries count as denied. If any remain, the activity receives only those names, the code and
    // the direct flag, and the request stays busy until finishRequest. If all are granted, it
    // reports at once to the legacy listener, resets, and returns -1.
    this.requestCode = code;
    if (permissions != null && permissions.length > 0) {
      int len = permissions.length;
      ArrayList<String> waitingPermissions = null;
      for (int i = 0; i < len; i++) {
        String permission = permissions[i];
        if (permission != null) {
          if (!PermissionUtils.checkSelfPermission(permission)) {
            if (waitingPermissions == null) {
              waitingPermissions = new ArrayList<String>(len);
            }
            waitingPermissions.add(permission);
          } else {
            grantedFlags[i] = true;
          }
        } else {
          grantedFlags[i] = false;
        }
      }

      if (waitingPermissions != null && waitingPermissions.size() > 0) {
        // Start PermissionActivity
        Intent intent = new Intent(mContext, ImePermissionActivity.class);
        intent.putExtra("permission", waitingPermissions);
        intent.putExtra("permission_code", code);
        intent.putExtra("direct_request", directRequested);
        // Starting an activity from a non-activity context requires NEW_TASK; CLEAR_TASK makes it
        // start in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        return code;
      } else {
        dispatchResult(null);
        reset();
      }
    }

    code = -1;

    // return -1 if no permission request is launched.
    return code;
  }

  /**
   * Returns reason text for certain permission code
   */
  public CharSequence getReasonText(int permissionCode) {
    // Only the single codes 2, 4, 16 and 64 have reason texts; any other code, combined ones
    // included, returns the literal text NULL.
    if (permissionCode == 2) {
      return buildHighlightedText(R.string.permission_reason_sd, R.string.permission_sd_highlight);
    } else if (permissionCode == 4) {
      return buildHighlightedText(R.string.permission_reason_location,
          R.string.permission_location_highlight);
    } else if (permissionCode == 16) {
      return buildHighlightedText(R.string.permission_reason_camera,
          R.string.permission_camera_highlight);
    } else if (permissionCode == 64) {
      return buildHighlightedText(R.string.permission_reason_phone_contact,
          R.string.permission_phone_contact_highlight);
    } else {
      return "NULL";
    }
  }

  /**
   * Colors only the first occurrence of the highlight string inside the reason string; if the
   * highlight is absent, the reason is shown unstyled.
   */
  private SpannableStringBuilder buildHighlightedText(int reasonResId, int highlightResId) {
    SpannableStringBuilder ssb = new SpannableStringBuilder();
    Resources res = mContext.getResources();
    String extra = res.getString(highlightResId);
    String ssIns = res.getString(reasonResId);
    SpannableString ss = new SpannableString(ssIns);
    int i = ssIns.indexOf(extra);
    if (i != -1) {
      ss.setSpan(
          new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.permission_dialog_blue)),
          i,
          i + extra.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    ssb.append(ss);
    return ssb;
  }

  /**
   * Returns the permissions requested for a permission code.
   */
  public String[] getPermissionsForCode(int permissionCode) {
    // 256, 257 and 258 are fixed groups; any other code is looked up as a single bit, so an
    // unknown or combined code such as 68 yields a one-element array holding null, which
    // startPermissionRequest then treats as denied.
    String[] ret = null;
    if (permissionCode == 256) {
      ret = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.READ_CONTACTS,
          Manifest.permission.READ_PHONE_STATE};
    } else if (permissionCode == 257) {
      ret = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.RECORD_AUDIO,
          Manifest.permission.READ_PHONE_STATE};
    } else if (permissionCode == 258) {
      ret = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.READ_CONTACTS,
          Manifest.permission.READ_PHONE_STATE};
    } else {
      ret = new String[] {this.permissionByCode.get(permissionCode)};
    }
    return ret;
  }

  public int getPolicyPriority() {
    // Requires a configured policy.
    return policy.getPriority();
  }

  /**
   * Returns null for codes other than 2, 4, 16 and 64; PermissionReasonDialog then adds no icons.
   */
  public int[] getIconsForCode(int permissionCode) {
    int[] resIds = null;
    switch (permissionCode) {
      case 16:
        resIds = new int[] {R.drawable.permission_camera_icon};
        break;
      case 4:
        resIds = new int[] {R.drawable.permission_location_icon, R.drawable.permission_words_icon};
        break;
      case 2:
        resIds = new int[] {R.drawable.permission_words_icon, R.drawable.permission_skin_icon};
        break;
      case 64:
        resIds = new int[] {R.drawable.permission_contacts_icon};
        break;
    }
    return resIds;
  }

  /**
   * Returns permission text for the indicated permission.
   */
  public CharSequence getRefuseSuffixText(int permissionCode) {
    CharSequence text;
    // Both modes build the feature list with getReasonNames. The AI format receives the list
    // twice, as its two arguments. The normal format has its first $ replaced by the list colored
    // blue, and a format without $ is returned unchanged.
    if (aiMode) {
      String format = mContext.getString(R.string.ai_permission_refuse_suffix);
      String features = getReasonNames(permissionCode);
      text = String.format(format, features, features);
    } else {
      String format = mContext.getString(R.string.permission_refuse_suffix);
      String features = getReasonNames(permissionCode);
      SpannableStringBuilder ssb = new SpannableStringBuilder(format);
      SpannableString ss = new SpannableString(features);
      ss.setSpan(new ForegroundColorSpan(
          ContextCompat.getColor(mContext, R.color.permission_dialog_blue)), 0, features.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      //替换文本
      String s = ssb.toString();
      int j = s.indexOf("$");
      if (j >= 0) {
        ssb.replace(j, j + 1, ss);
      }
      text = ssb;
    }
    return text;
  }

  public boolean applyPolicy(int permissionCode) {
    // Acts only while a request is both running and waiting for a result, so after finishRequest
    // it returns false. Codes 256, 4 and 64 call the matching policy hook, whose own result is
    // dropped; true only means that a hook ran.
    if (!requesting || !resultPending) {
      return false;
    }
    if (permissionCode == 256) {
      policy.isSkippable();
    } else if (permissionCode == 4) {
      policy.isBlocking();
    } else if (permissionCode == 64) {
      policy.shouldShowContactImportTip();
    } else {
      return false;
    }
    return true;
  }

  public String getReasonNames(int permissionCode) {
    StringBuilder sb = new StringBuilder();
    // Walks the bits 1 to 64 upward and joins the names of the set bits with an ideographic comma;
    // for example, 68 (64 + 4) gives the name for 4, then the name for 64. Bits above 64, as in
    // 256, add nothing, so such codes give an empty string.
    for (int i = 1; i <= 64; i <<= 1) {
      if ((i & permissionCode) != 0) {
        if (sb.length() != 0) {
          sb.append("、");
        }
        sb.append(reasonNames.get(i));
      }
    }
    return sb.toString();
  }

  public void triggerContactTip() {
    // Calls the contact hook regardless of request state; the panel policy's hook still does
    // nothing unless a result is pending.
    if (policy != null) {
      policy.shouldShowContactImportTip();
    }
  }

  static class Holder {
    private static final PermissionManager INSTANCE = new PermissionManager();

    private Holder() {}
  }

  /**
   * Creates a dialog that leads the user to the permission settings.
   */
  public AlertDialog createResultDialog(Context context, IBinder token) {
    // The left button only closes the dialog; the right one closes it and then opens the
    // permission settings. The dialog is built for code 64.
    return new PermissionResultDialog(context, token,
        new PermissionResultDialog.OnButtonClickListener() {
          @Override public void onLeftButtonClick(AlertDialog dialog) {
            dialog.dismiss();
          }

          @Override public void onRightButtonClick(AlertDialog dialog) {
            dialog.dismiss();
            PermissionUtils.showPermissionSettings();
          }
        }, 64);
  }

  /**
   * Marks the request as answered; its results are still dispatched afterwards.
   */
  public void finishRequest(int requestCode) {
    // Clears the busy flag whatever code is passed, which also turns applyPolicy off;
    // resultPending and the stored answers stay as they are.
    requesting = false;
  }

  public void setResultPending(boolean resultPending) {
    this.resultPending = resultPending;
  }

  public boolean isResultPending() {
    return resultPending;
  }

  boolean isSkipReason() {
    return skipReason;
  }

  boolean isSkipSettings() {
    return skipSettings;
  }

  Context getContext() {
    return mContext;
  }

  /**
   * From Android 10 on, the app's own storage needs no storage permission.
   */
  boolean shouldSkipStorageCheck() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
  }

  IPermissionEventListener getEventListener() {
    return eventListener;
  }

  public boolean isAiMode() {
    return aiMode;
  }
}
