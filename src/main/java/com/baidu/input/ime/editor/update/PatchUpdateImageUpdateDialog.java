/*
 * Shows an update prompt as a dialog that holds a web page, and acts as that page's
 * IOperatingParser. The page sends URL-encoded JSON commands, which parse() dispatches to load,
 * click or close. Instances come only from getDialog, which stores the readiness and checkbox
 * flags, loads the URL into a WebBrowseView and adds a dismiss listener that destroys the view.
 * load() answers the page with those flags as a callback parameter. click() either installs the
 * downloaded package or hands off to the installer given through setInstaller. The static helpers
 * read fixed notification 16 to find the page and its resources.
 */
package com.baidu.input.ime.editor.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.R;
import com.baidu.input.ime.event.IOperatingParser;
import com.baidu.input.ime.event.WebBrowseView;
import com.baidu.input.installer.PatchUpdateSoftInstaller;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.noti.NotificationInfo;
import com.baidu.input.pub.Global;
import com.baidu.input.update.ImeUpdateCheckUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 差量对话框
 */
public class PatchUpdateImageUpdateDialog extends Dialog implements IOperatingParser {
  public static final boolean DEBUG = true;
  public static final boolean IMAGEUPDATE = true;
  /**
   * Location of the downloaded package that install() passes to the package installer; it is
   * resolved once, when the class loads.
   */
  private static final String PATH = FilesManager.getInstance().getFilePath("ime.apk");

  /**
   * Setting this true through setApkReady also clears mIsShowCheckbox.
   */
  private boolean mIsApkReady;
  private boolean mIsShowCheckbox;
  private boolean mCheckBoxChecked;

  private String mCallbackName;
  private String mCallbackParam;

  private String mUrl;

  private WebBrowseView mWebview;
  private PatchUpdateSoftInstaller mInstaller;
  /**
   * Selects what download() does: 1 starts a download, 2 proceeds with the update and finishes the
   * host, and any other value does nothing.
   */
  private int mInstallerTag;

  /**
   * Kept so that finishToken can finish the hosting activity when it is an ImeUpdateActivity.
   */
  private Context mContext;

  private PatchUpdateImageUpdateDialog(Context context) {
    super(context);
    mContext = context;
  }

  /**
   * Returns null when the context is null. setApkReady runs before setShowCheckbox, so the
   * isShowCheckbox argument replaces the checkbox value that setApkReady(true) cleared.
   */
  public static PatchUpdateImageUpdateDialog getDialog(Context context, String url, boolean isApkReady,
      boolean isShowCheckbox, boolean isChecked) {
    PatchUpdateImageUpdateDialog dialog;

    if (context != null) {
      NotificationArranger.getInstance().load();
      dialog = new PatchUpdateImageUpdateDialog(context);
      if (Global.imeService != null) Global.imeService.hideSoft(true);

      dialog.setApkReady(isApkReady);
      dialog.setShowCheckbox(isShowCheckbox);
      dialog.setCheckBoxChecked(isChecked);

      dialog.setUrl(url);
      if (dialog != null) {
        dialog.setupView(context);
        dialog.setSizeAndPos();
        // On every dismiss, destroys the web view and then calls dismissDialog(false). Its
        // dismiss() has no effect on a dialog that is already dismissed, and it still runs
        // handleNotRemind.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialogInterface) {
            PatchUpdateImageUpdateDialog dialog = (PatchUpdateImageUpdateDialog) dialogInterface;
            WebBrowseView mWebview = dialog.mWebview;
            if (mWebview != null) mWebview.onDestroy();

            dialog.dismissDialog(false);
          }
        });
        return dialog;
      } else return null;
    } else return null;
  }

  public static String getUrlFromNoti(Context context, boolean isAddFileFlag) {
    if (context != null) {
      NotificationArranger.getInstance().load();
      NotificationInfo info = NotificationArranger.getInstance().getFixed(16);
      if (info != null && !TextUtils.isEmpty(info.url) && !TextUtils.isEmpty(info.res)) {
        String url;
        if (isAddFileFlag) url = "file://" + info.url;
        else url = info.url;
        return url;
      } else return null;
    } else return null;
  }

  /**
   * Resources count as ready only when the URL names an existing .html or .htm file whose folder
   * holds more than one entry; a folder holding only the page gives false.
   */
  public static boolean checkResReady(Context context) {
    String url = getUrlFromNoti(context, false);
    if (!TextUtils.isEmpty(url) && (url.endsWith(".html") || url.endsWith(".htm"))) {
      File file = new File(url);
      if (file.exists() && file.isFile()) {
        file = file.getParentFile();
        String[] fileList = file == null ? null : file.list();
        int size = fileList == null ? 0 : fileList.length;
        if (size > 1) return true; // more files
        else return false;
      } else return false;
    } else return false;
  }

  /**
   * Unlike getUrlFromNoti, this needs only a non-empty res and has no context check.
   */
  public static boolean checkIsImageUpdate(Context context) {
    NotificationArranger.getInstance().load();
    NotificationInfo info = NotificationArranger.getInstance().getFixed(16);
    if (info != null && !TextUtils.isEmpty(info.res)) return true;
    else return false;
  }

  public final void setInstaller(PatchUpdateSoftInstaller installer, int tag) {
    mInstaller = installer;
    mInstallerTag = tag;
  }

  public final void setApkReady(boolean isReady) {
    mIsApkReady = isReady;
    if (mIsApkReady) mIsShowCheckbox = false;
  }

  public final void setShowCheckbox(boolean isShow) {
    mIsShowCheckbox = isShow;
  }

  public final void setCheckBoxChecked(boolean isChecked) {
    mCheckBoxChecked = isChecked;
  }

  public final void setUrl(String url) {
    // A null or empty URL is ignored and any earlier value is kept; with no URL, initWebview
    // creates no view and setupView sets no content.
    if (!TextUtils.isEmpty(url)) mUrl = url;
  }

  private final void initWebview(Context context) {
    if (mUrl != null) {
      mWebview = new WebBrowseView(context);
      mWebview.loadUrl(mUrl);
    }
  }

  private final void setupView(Context context) {
    initWebview(context);

    if (mWebview != null) {
      // Android requires requestWindowFeature to be called before setContentView.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.setContentView(R.layout.upware_image_dialog_view);

      ScrollView scrollView = (ScrollView) this.findViewById(R.id.image_update_dialog_view_id_container);
      scrollView.addView(mWebview);
    }
  }

  private final void setSizeAndPos() {
    WindowManager.LayoutParams params = this.getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    this.getWindow().setAttributes(params);
  }

  @Override
  public void reset() {
    // Clears the callback state so that a reply from an earlier command is not sent again.
    mCallbackName = null;
    mCallbackParam = null;
  }

  @Override
  public void cancel() {
    // This also overrides Dialog.cancel, so dialog cancellations go through close(false), which
    // dismisses the dialog and finishes the host.
    close(false);
  }

  @Override
  public boolean parse(String param, Context context) {
    try {
      // Decodes the parameter as UTF-8 and reads it as JSON with action, callback and checked
      // keys; missing keys give an empty string or false. Malformed JSON is swallowed and still
      // returns true, while a null decode or an unsupported encoding returns false. For example,
      // action click with checked true calls click(true).
      String strDecOrigin = URLDecoder.decode(param, "UTF-8");
      try {
        if (strDecOrigin == null) return false;
        JSONObject paramObj = new JSONObject(strDecOrigin);
        String action = paramObj.optString("action");
        mCallbackName = paramObj.optString("callback");
        boolean dlg = paramObj.optBoolean("checked");
        if (action != null) {
          if (action.equals(METHOD_LOAD)) load();
          else if (action.equals(METHOD_CLICK)) click(dlg);
          else if (action.equals(METHOD_CLOSE)) close(dlg);
        }
      } catch (JSONException e) {
      }
      return true;
    } catch (UnsupportedEncodingException e) {
    }
    return false;
  }

  @Override
  public boolean needCallback() {
    // True only when the page supplied a non-empty callback name in its last command.
    return !TextUtils.isEmpty(mCallbackName);
  }

  @Override
  public String getCallbackName() {
    return mCallbackName;
  }

  @Override
  public String getCallbackParam() {
    return mCallbackParam;
  }

  private static final String METHOD_CLICK = "click", METHOD_CLOSE = "close", METHOD_LOAD = "load";

  public final void load() {
    // Builds the reply with each value quoted as the string "true" or "false", and
    // canusepatchupdate repeats the checkbox flag. For example, a ready package with the checkbox
    // off and checked on gives download "true", showcheckbox "false", checkboxchecked "true" and
    // canusepatchupdate "false".
    mCallbackParam = "{\"download\":\"" + String.valueOf(mIsApkReady) + "\",\"showcheckbox\":\""
        + String.valueOf(mIsShowCheckbox) + "\",\"checkboxchecked\":\"" + String.valueOf(mCheckBoxChecked)
        + "\",\"canusepatchupdate\":\"" + String.valueOf(mIsShowCheckbox) + "\"}";
  }

  public final void close(boolean update) {
    dismissDialog(update);
    finishToken();
  }

  /**
   * The checked flag is passed to dismissDialog and, when no package is ready, to setUsePatch in
   * download. A ready package finishes the host before install() starts the installer.
   */
  public final void click(boolean checked) {
    dismissDialog(checked);
    if (mIsApkReady) {
      finishToken();

      install();
    } else download(checked);
  }

  protected final void dismissDialog(boolean checked) {
    dismiss();
    handleNotRemind(checked);
  }

  /**
   * Dismisses only if the dialog is still showing. Close, the back key, ready-package clicks and
   * tag-2 downloads end here.
   */
  protected final void finishToken() {
    if (isShowing()) dismiss();
    if (mContext != null && mContext instanceof ImeUpdateActivity) ((ImeUpdateActivity)mContext).finish();
  }

  private final void download(boolean checked) {
    if (mInstaller != null) {
      // Tag 1 only starts the download and leaves the host open.
      mInstaller.setUsePatch(checked);
      switch (mInstallerTag) {
      case 1:
        mInstaller.startDownload();
        break;
      case 2:
        mInstaller.proceedUpdate();
        finishToken();
        break;
      }
    }
  }

  private final void install() {
    // Opens the package installer for the file at PATH in a new task only when
    // ImeUpdateCheckUtil.checkUpdateToken() returns true; otherwise nothing happens.
    if (ImeUpdateCheckUtil.checkUpdateToken()) {
      Intent i = new Intent();
      i.setAction("android.intent.action.VIEW");
      i.setDataAndType(Uri.fromFile(new File(PATH)), "application/vnd.android.package-archive");
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      this.getContext().startActivity(i);
    }
  }

  private final void handleNotRemind(boolean checked) {
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back dismisses the dialog and finishes the host before the key is passed to the default
    // handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      this.dismissDialog(false);
      this.finishToken();
    }

    return super.onKeyDown(keyCode, event);
  }
}
