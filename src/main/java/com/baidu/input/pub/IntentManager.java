/*
 * Turns a one-byte target code, plus an optional data string, into an Android Intent and starts
 * it, and offers helpers that build or launch a few screens directly. startTarget is the
 * dispatcher. It stops sound playback and hides the keyboard, builds an intent in one large
 * switch, and adds NEW_TASK and, for some targets, CLEAR_TASK. It then hands the intent to
 * startIntent, which calls startActivity and, on success, hides the floating input window and
 * dismisses the search float window. The other launchers also end in startIntent, while the
 * create*Intent methods only return intents for callers to start. Shared state is read from
 * Global, CSrcGlobal and InputEventHandler.eventPending.
 */
package com.baidu.input.pub;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.ActionLogger;
import com.baidu.aiboard.ImeService;
import com.baidu.aiboard.ImeUserExperienceActivity;
import com.baidu.input.ImeAREmotionActivity;
import com.baidu.input.ImeAcgFontActivity;
import com.baidu.input.ImeAppMainActivity;
import com.baidu.input.ImeCLipListActivity;
import com.baidu.input.ImeCikuManActivity;
import com.baidu.input.ImeFloatModeActivity;
import com.baidu.input.ImeFrontSettingActivity;
import com.baidu.input.ImeLayoutActivity;
import com.baidu.input.ImeLazyCorpusActivity;
import com.baidu.input.ImeLazyCorpusAddActivity;
import com.baidu.input.ImeMainActivity;
import com.baidu.input.ImeMainConfigActivity;
import com.baidu.input.ImeNotiCenterActivity;
import com.baidu.input.ImeSearchActivity;
import com.baidu.input.ImeSettingsSearchActivity;
import com.baidu.input.ImeSkinRecommendActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.ImeUpdateActivity;
import com.baidu.input.R;
import com.baidu.input.VoiceMemoDisplayActivity;
import com.baidu.input.VoiceMemoEditActivity;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.emotion.type.ar.activity.AREmotionHomeActivity;
import com.baidu.input.emotion.type.ar.armake.view.AREmojiManagerActivity;
import com.baidu.input.ime.FlowDialogHandler;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.front.note.ClipNotificationManager;
import android.support.v4.content.LocalBroadcastManager;
import com.baidu.input.ime.front.pub.SmsUtils;
import com.baidu.input.ime.front.utils.MiuiUtils;
import com.baidu.input.ime.international.view.LanguageAndInputTypeSettingActivity;
import com.baidu.input.ime.searchservice.acs.AcsGuideToast;
import com.baidu.input.ime.toucheffect.SoundUtils;
import com.baidu.input.ime.uchelp.UCSearchRedirectionManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.IPermissionListener;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.search.CSrcGlobal;
import com.baidu.input.search.SearchUtils;
import com.baidu.input.search.SearchboxManager;
import com.baidu.input.searchfloat.SearchFloatWindowManager;
import com.baidu.input.update.ImeUpdateCheckUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Def all intent and start.
 */
public final class IntentManager {

    /**
     * It returns false when context is null, when no case produced an intent, or when
     * startActivity throws. It returns true when an intent started, and also for paths that finish
     * without starting one here: target 4, the permission request in case 15, the dialog in case
     * 37, and the test-mode deferral. Apart from 4, 15 and 37, data is interpreted per case: a
     * keyword, URL, file path, number or JSON string.
     */
    public static final boolean startTarget(final Context context, final byte target, String data) {
        if (null == context) return false;

        // Sound is stopped first so that playback does not continue behind the activity being
        // opened.
        SoundUtils.stopPlaying();

        // Target 48 keeps the keyboard visible here, and startIntent skips hiding for 48 as well,
        // so the direct-show search never collapses the input view.
        final boolean directShow = 48 == target;
        if (context instanceof ImeService && !directShow) {
            ((ImeService) context).hideSoft(true);
        }

        // intent stays null unless a case assigns it, and a null intent makes the method return
        // false. nativeIntent and fromNotification only choose which branch after the switch calls
        // startIntent. A fromNotification value above -1 sends the launch through the test-mode
        // dialog.
        Intent intent = null;
        boolean nativeIntent = false;
        int fromNotification = -1;
        // Target 4 opens no activity: it sends a search key down/up through the input service,
        // does nothing for other contexts, and still returns true.
        if (4 == target) {
            if (context instanceof ImeService) {
                ((ImeService) context).sendDownUpKeyEvents(KeyEvent.KEYCODE_SEARCH);
            }
        } else {
            // Most cases fill this shared tmpIntent and assign it to intent. A few build their own
            // intent, and several fall back to tmpIntent bare, with no class or action set.
            final Intent tmpIntent = new Intent();
            switch (target) {
                // This opens the app main screen at index 2. The focus 3 extra is added only when
                // no default preference exists or when the stored tab-visibility flag is false.
                // The flag's key is the looked-up preference key with "0" appended, and the flag
                // defaults to true.
                case 1:
                    tmpIntent.setClass(context, ImeAppMainActivity.class);
                    tmpIntent.putExtra("index", 2);
                    IPreference preference = PreferenceManager.defaultPreference;
                    if (preference == null || !preference.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_CIKU_TAB_VISIBLE) + "0", true)) {
                        tmpIntent.putExtra("focus", 3);
                    }
                    tmpIntent.putExtra("launcher", false);
                    intent = tmpIntent;
                    break;

                // Settings main screen. CLEAR_TASK is added here unconditionally, unlike the
                // SDK-gated flag added after the switch, and checkimestate is passed as false.
                case 2:
                    tmpIntent.setClass(context, ImeMainConfigActivity.class);
                    tmpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    tmpIntent.putExtra("checkimestate", false);
                    intent = tmpIntent;
                    break;

                // This is an implicit view intent for the system messaging app, with data
                // prefilled as the message body. It is marked native, so it goes straight to
                // startIntent.
                case 3:
                    tmpIntent.setAction(Intent.ACTION_VIEW);
                    tmpIntent.setType("vnd.android-dir/mms-sms");
                    tmpIntent.putExtra("sms_body", data);
                    intent = tmpIntent;
                    nativeIntent = true;
                    break;

                // System input method settings, started as a native intent.
                case 6:
                    tmpIntent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                    intent = tmpIntent;
                    nativeIntent = true;
                    break;

                // Cases 72, 56, 43, 44, 81, 74 and 73 all open ImeLayoutActivity with orientation
                // 1 and differ in the type extra, and some add the storage flag. The activity
                // reads the type value to decide what it shows.
                case 72:
                    tmpIntent.setClass(context, ImeLayoutActivity.class);
                    tmpIntent.putExtra("type", 5);
                    tmpIntent.putExtra("orientation", 1);
                    tmpIntent.putExtra("key_uid", 48424);
                    intent = tmpIntent;
                    break;

                case 56:
                    tmpIntent.setClass(context, ImeLayoutActivity.class);
                    tmpIntent.putExtra("key_uid", 48424);
                    tmpIntent.putExtra("type", 4);
                    tmpIntent.putExtra("orientation", 1);
                    tmpIntent.putExtra("storage", true);
                    intent = tmpIntent;
                    break;

                case 43:
                    tmpIntent.setClass(context, ImeLayoutActivity.class);
                    tmpIntent.putExtra("key_uid", 48424);
                    tmpIntent.putExtra("type", 2);
                    tmpIntent.putExtra("orientation", 1);
                    intent = tmpIntent;
                    break;

                case 44:
                    tmpIntent.setClass(context, ImeLayoutActivity.class);
                    tmpIntent.putExtra("key_uid", 48424);
                    tmpIntent.putExtra("type", 3);
                    tmpIntent.putExtra("orientation", 1);
                    tmpIntent.putExtra("storage", true);
                    intent = tmpIntent;
                    break;

                // Opens ImeUserExperienceActivity with byte key 13, sent as a byte extra, so the
                // receiver must read it as a byte.
                case 51:
                    tmpIntent.setClass(context, ImeUserExperienceActivity.class);
                    tmpIntent.putExtra("key", (byte) 13);
                    intent = tmpIntent;
                    break;

                // Search by keyword. The insert-text handler is reset for the current field first.
                // When SearchboxManager finds its app installed and the screen is portrait, that
                // app's search intent is used; otherwise the in-app ImeSearchActivity gets the
                // keyword with category 0. fromNotification 31 lets test mode intercept the
                // launch.
                case 53:
                    fromNotification = 31;
                    Global.imeService.insertTextHandler.reset(Global.imeService.fieldId);
                    if (SearchboxManager.matchInstalledApp(context, true)) {
                        if (Global.isPortrait) {
                            intent = SearchboxManager.buildSearchIntent(tmpIntent, data, true);
                            // attachBrowseSource consumes the pending search source, so only this
                            // launch carries it.
                            attachBrowseSource(intent);
                            break;
                        }
                    }
                    tmpIntent.setClass(context, ImeSearchActivity.class);

                    tmpIntent.putExtra("browse_keyword", data);
                    tmpIntent.putExtra("browse_category", 0);
                    attachBrowseSource(tmpIntent);
                    intent = tmpIntent;

                    break;

                // Same flow as case 53, except that data is passed as a URL with browse_category 1
                // in the in-app fallback.
                case 70:
                    fromNotification = 31;
                    Global.imeService.insertTextHandler.reset(Global.imeService.fieldId);
                    if (SearchboxManager.matchInstalledApp(context, true)) {
                        if (Global.isPortrait) {
                            intent = SearchboxManager.buildSearchIntent(tmpIntent, data, true);
                            attachBrowseSource(intent);
                            break;
                        }
                    }
                    tmpIntent.setClass(context, ImeSearchActivity.class);
                    tmpIntent.putExtra("browse_url", data);
                    tmpIntent.putExtra("browse_category", 1);
                    attachBrowseSource(tmpIntent);
                    intent = tmpIntent;

                    break;

                // The Wi-Fi settings action is used from Ice Cream Sandwich on, and older SDKs get
                // the general wireless settings.
                case 27:
                    if (Global.sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        tmpIntent.setAction(Settings.ACTION_WIFI_SETTINGS);
                    } else {
                        tmpIntent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                    }
                    intent = tmpIntent;
                    nativeIntent = true;
                    break;

                // The send action, type and text extras are set first, but setClass then makes the
                // intent explicit. It therefore goes to ImeUserExperienceActivity, which receives
                // the text along with key 9 and action 7 as byte extras.
                case 57:
                    tmpIntent.setAction(Intent.ACTION_SEND);
                    tmpIntent.setType("text/plain");
                    tmpIntent.putExtra("sms_body", data);
                    tmpIntent.putExtra(Intent.EXTRA_TEXT, data);
                    tmpIntent.setClass(context, ImeUserExperienceActivity.class);
                    tmpIntent.putExtra("key", (byte) 9);
                    tmpIntent.putExtra("action", (byte) 7);
                    intent = tmpIntent;
                    break;

                // SmsUtils builds the message intent with an empty recipient and data as the body.
                case 67:
                    intent = SmsUtils.createSmsIntent(context, "", data);
                    break;

                // Dialer opened with data after the tel: prefix. The call is not placed; the
                // number is only shown.
                case 66:
                    tmpIntent.setAction(Intent.ACTION_DIAL);
                    tmpIntent.setData(Uri.parse("tel:" + data));
                    intent = tmpIntent;
                    break;
                // Opens the system insert-or-edit contact screen with data prefilled as the phone
                // number.
                case 68:
                    tmpIntent.setAction(Intent.ACTION_INSERT_OR_EDIT);
                    tmpIntent.setType("vnd.android.cursor.item/contact");
                    tmpIntent.putExtra("phone", data);
                    intent = tmpIntent;
                    break;
                // The email send intent is wrapped in a chooser titled with the share string. The
                // chooser is the intent that later gets NEW_TASK and is started.
                case 65:
                    final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setData(Uri.parse("mailto:"));
                    sendIntent.setType("message/rfc822");
                    sendIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[]{
                                data
                            });
                    intent = Intent.createChooser(sendIntent, context.getString(R.string.bt_share));
                    break;

                // data must be a decimal integer string. A NumberFormatException from parseInt is
                // not caught here and reaches the caller.
                case 5:
                    tmpIntent.setClass(context, ImeCikuManActivity.class);
                    final int key = Integer.parseInt(data);
                    tmpIntent.putExtra("key", key);
                    intent = tmpIntent;
                    break;

                // Cases 11, 13, 31, 32, 90, 96 and 86 open ImeSubConfigActivity, and the byte
                // settype extra selects the page. Some also pass a title, self_key or menulogo
                // extra.
                case 11:
                    tmpIntent.setClass(context, ImeSubConfigActivity.class);
                    tmpIntent.putExtra("settype", (byte) 2);
                    intent = tmpIntent;
                    break;

                case 87: // acg font
                    // Without storage permission, a write-storage request is issued with code 2
                    // and no listener. The bare tmpIntent, with no class or action, is then passed
                    // on to startIntent.
                    if (!PermissionUtils.checkStoragePermission()) {
                        PermissionManager.getInstance()
                                          .requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    2, null);
                        intent = tmpIntent;
                        break;
                    }
                    tmpIntent.setClass(context, ImeAcgFontActivity.class);
                    tmpIntent.putExtra("key", 48424);
                    intent = tmpIntent;
                    break;

                case 13:
                    tmpIntent.setClass(context, ImeSubConfigActivity.class);
                    tmpIntent.putExtra("settype", (byte) 11);
                    tmpIntent.putExtra("menulogo", true);
                    intent = tmpIntent;
                    break;

                // The package-installer view for the file at path data is built only when the
                // update token check passes. Otherwise intent stays null and the method returns
                // false.
                case 8:
                    if (ImeUpdateCheckUtil.checkUpdateToken()) {
                        tmpIntent.setAction(Intent.ACTION_VIEW);
                        tmpIntent.setDataAndType(Uri.fromFile(new File(data)), "application/vnd.android.package-archive");
                        intent = tmpIntent;
                        nativeIntent = true;
                    }
                    break;

                case 90: // handwriting settings
                    intent = new Intent(context, ImeSubConfigActivity.class);
                    intent.putExtra("settype", (byte) 1);
                    // The self_key extra is added only when the handwriting preference key
                    // resource is non-empty.
                    String hwKey = context.getString(R.string.pref_key_handwriting);
                    if (!TextUtils.isEmpty(hwKey)) {
                        intent.putExtra("self_key", hwKey);
                    }
                    break;

                case 89: // accessibility settings
                    // A guide toast is shown on the application context before the system
                    // accessibility settings open. CLEAR_TASK is also added for this target on
                    // newer SDKs.
                    if (Global.getAppContext() != null) {
                        new AcsGuideToast(Global.getAppContext()).show();
                    }
                    tmpIntent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    intent = tmpIntent;
                    break;
                case 91: // open url in browser
                    // A view intent for the URL, pinned to the configured browser package when one
                    // is set. Empty data falls back to the bare tmpIntent.
                    if (!TextUtils.isEmpty(data) && context != null) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        if (!TextUtils.isEmpty(Global.getBrowserPackage())) {
                            intent.setPackage(Global.getBrowserPackage());
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(data));
                        attachBrowseSource(intent);
                        break;
                    }
                    intent = tmpIntent;
                    break;
                // The update screen with type 15. CLEAR_TASK is added only from SDK 11 on, because
                // the flag does not exist earlier.
                case 58:
                    tmpIntent.setClass(context, ImeUpdateActivity.class);
                    tmpIntent.putExtra("type", (byte) 15);
                    if (RomUtil.isSdkAtLeast11()) {
                        tmpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    intent = tmpIntent;
                    break;

                // Targets 42, 59, 76 and 77 open the app main screen at index 1. data is parsed as
                // an integer and becomes -1 if it does not parse. Targets 59 and 77 pass that
                // number as details. Targets 76 and 77 set focus 1, and the others set focus 0.
                // For example, target 77 with data "5" gives details 5 and focus 1.
                case 42:
                case 59:
                case 76:
                case 77:
                    fromNotification = 23;
                    tmpIntent.setClass(context, ImeAppMainActivity.class);
                    tmpIntent.putExtra("key_uid", 48424);
                    tmpIntent.putExtra("index", 1);
                    tmpIntent.putExtra("launcher", false);

                    int focus = -1;
                    try {
                        focus = Integer.parseInt(data);
                    } catch (final Exception e) {
                    }
                    if (target == 59 || target == 77) {
                        tmpIntent.putExtra("details", focus);
                    }

                    if (target == 76 || target == 77) {
                        tmpIntent.putExtra("focus", 1);
                    }
                    else {
                        tmpIntent.putExtra("focus", 0);
                    }
                    intent = tmpIntent;
                    break;

                // Cases 12 and 15 open ImeUpdateActivity with byte types 3 and 2 respectively.
                case 12:
                    tmpIntent.setClass(context, ImeUpdateActivity.class);
                    tmpIntent.putExtra("type", (byte) 3);
                    tmpIntent.putExtra("key", 48424);
                    intent = tmpIntent;
                    break;

                case 15:
                    // If READ_CONTACTS is missing, both contact and phone-state permissions are
                    // requested with code 64, and the method returns true without launching
                    // anything. The listener checks only the first result, contacts, and re-enters
                    // startTarget with the application context.
                    if (!PermissionUtils.checkSelfPermission(Manifest.permission.READ_CONTACTS)) {
                        // retry once the contact permission has been granted
                        PermissionManager.getInstance().requestPermissions(new String[]{
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.READ_PHONE_STATE
                        }, 64, new IPermissionListener() {
                            @Override
                            public void onPermissonChecked(boolean[] results, int requestCode) {
                                if (results[0]) {
                                    startTarget(Global.getAppContext(), (byte) 15, null);
                                }
                            }
                        }, true);
                        return true;
                    }
                    tmpIntent.setClass(context, ImeUpdateActivity.class);
                    tmpIntent.putExtra("type", (byte) 2);
                    tmpIntent.putExtra("key", 48424);
                    intent = tmpIntent;
                    break;

                case 30: // explorer
                    // Explorer target. A file: URI is never sent to the search app. Otherwise the
                    // code tries, in order: the search app intent (portrait only), a browser
                    // package at versionCode 19 or higher, a second package above its minimum
                    // versionCode, and finally a plain implicit view intent.
                    boolean isFile = "file".equals(Uri.parse(data).getScheme());
                    if (SearchboxManager.matchInstalledApp(context, true)
                            && Global.isPortrait && !isFile) {
                        if (Global.option != null) {
                            // Counter 656 and action log 36 record this route before the search
                            // intent is built.
                            Global.option.addCount((short) 656);
                        }
                        ActionLogger.getInstance().log(36);
                        intent = SearchboxManager.buildSearchIntent(tmpIntent, data, true);
                        if (30 == target)
                            nativeIntent = true;
                    } else {
                        try {
                            // Exceptions from the package lookup are swallowed, so a failed lookup
                            // simply moves on to the next candidate.
                            PackageInfo packageInfo = Global.getPackageInfo("com.baidu.browser.apps", 0);
                            boolean foundBaiduBrowser = packageInfo != null && packageInfo.versionCode >= 19;

                            if (foundBaiduBrowser) {
                                intent = new Intent();
                                intent.setPackage("com.baidu.browser.apps");
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(data), "text/html");
                                // This break leaves nativeIntent false. That changes nothing here,
                                // because fromNotification is still -1 and the same startIntent
                                // call is reached.
                                break;
                            }

                        } catch (final Exception e) {
                        }

                        try {
                            PackageInfo packageInfo = Global.getPackageInfo("bdmobile.android.app", 0);
                            boolean orionFound = packageInfo != null
                                && packageInfo.versionCode >= 26915240;
                            if (orionFound) {
                                intent = new Intent();
                                intent.setPackage("bdmobile.android.app");
                            } else {
                                intent = null;
                            }
                        } catch (final Exception e) {
                            intent = null;
                        }

                        // If neither package qualified, the intent stays implicit.
                        // SearchUtils.ensureScheme makes sure the URI has a scheme before parsing.
                        if (intent == null) intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(SearchUtils.ensureScheme(data)));

                        nativeIntent = true;
                    }
                    break;

                case 31: // config
                    tmpIntent.setClass(context, ImeSubConfigActivity.class);
                    tmpIntent.putExtra("settype", (byte) 16);
                    if (data != null) {
                        tmpIntent.putExtra("title", data);
                    }
                    intent = tmpIntent;
                    break;

                // Direct-show search, which keeps the keyboard up. With the search app installed
                // in portrait, a search intent is built with true when the float window is open or
                // an input event is pending, and that pending flag is cleared. Otherwise action 32
                // is logged and the intent is built with false.
                case 48:
                    fromNotification = 31;
                    Global.imeService.insertTextHandler.reset(Global.imeService.fieldId);
                    if (SearchboxManager.matchInstalledApp(context, true)) {
                        if (Global.isPortrait) {
                            if (SearchboxManager.isFloatWindowOpen(context)
                                    || InputEventHandler.eventPending) {
                                InputEventHandler.eventPending = false;
                                intent = SearchboxManager.buildSearchIntent(tmpIntent, data, true);
                            } else {
                                ActionLogger.getInstance().log(32);
                                intent = SearchboxManager.buildSearchIntent(tmpIntent, data, false);
                            }
                            attachBrowseSource(intent);
                            break;
                        }
                    }
                    tmpIntent.setClass(context, ImeSearchActivity.class);

                    // When data is empty and the floating window shows content, its current input
                    // text becomes the keyword.
                    if (TextUtils.isEmpty(data)
                            && FloatWindowManager.getInstance(context)
                                    .isContentShown()) {
                        data = FloatWindowManager.getInstance(context)
                                .getInputContent();
                    }
                    tmpIntent.putExtra("browse_keyword", data);
                    tmpIntent.putExtra("browse_from_uc",
                            UCSearchRedirectionManager.isEnabled());
                    tmpIntent.putExtra("browse_category", 0);
                    // The condition reads eventPending before the else branch clears it.
                    // browse_no_search is true only for a non-empty keyword with the float window
                    // closed and no pending event, and in that case counter 658 and action 32 are
                    // recorded.
                    if (!TextUtils.isEmpty(data)
                            && !SearchboxManager.isFloatWindowOpen(context)
                            && !InputEventHandler.eventPending) {
                        if (Global.option != null)
                            Global.option.addCount((short) 658);
                        ActionLogger.getInstance().log(32);
                        tmpIntent.putExtra("browse_no_search", true);
                    } else {
                        tmpIntent.putExtra("browse_no_search", false);
                        InputEventHandler.eventPending = false;
                    }
                    attachBrowseSource(tmpIntent);
                    intent = tmpIntent;
                    break;

                // Always uses the in-app search with browse_from_uc set to true. There is no check
                // for the search app.
                case 49:
                    fromNotification = 31;
                    Global.imeService.insertTextHandler.reset(Global.imeService.fieldId);
                    tmpIntent.setClass(context, ImeSearchActivity.class);
                    tmpIntent.putExtra("browse_keyword", data);
                    tmpIntent.putExtra("browse_from_uc", true);
                    tmpIntent.putExtra("browse_category", 0);
                    attachBrowseSource(tmpIntent);
                    intent = tmpIntent;
                    break;

                // Notification center. notiKey is passed only when a report exists and its key is
                // 0 or more. Unlike startNotiCenter, this path gets no CLEAR_TASK, because 33 is
                // not in addClearTaskFlag.
                case 33: // Notification
                    tmpIntent.setClass(context, ImeNotiCenterActivity.class);
                    tmpIntent.putExtra("key", 48424);
                    int notiKey = -1;
                    if (Global.notiReport != null) {
                        notiKey = Global.notiReport.getKey();
                    }
                    if (notiKey >= 0) {
                        tmpIntent.putExtra("notiKey", notiKey);
                    }
                    intent = tmpIntent;
                    break;

                case 34:
                    tmpIntent.setClass(context, LanguageAndInputTypeSettingActivity.class);
                    tmpIntent.putExtra("key_uid", 48424);
                    // The title and isLand extras follow the current orientation, choosing the
                    // portrait or landscape input-type string.
                    if (Global.isPortrait) {
                        tmpIntent.putExtra("title", context.getString(R.string.portinputtype));
                        tmpIntent.putExtra("isLand", false);
                    } else {
                        tmpIntent.putExtra("title", context.getString(R.string.landinputtype));
                        tmpIntent.putExtra("isLand", true);
                    }
                    intent = tmpIntent;
                    break;

                // Cases 35, 36, 41 and 46 open ImeUserExperienceActivity with different byte key
                // and khtype values.
                case 35:
                    tmpIntent.setClass(context, ImeUserExperienceActivity.class);
                    tmpIntent.putExtra("key", (byte) 3);
                    tmpIntent.putExtra("khtype", (byte) 1);
                    intent = tmpIntent;
                    break;

                case 36:
                    tmpIntent.setClass(context, ImeUserExperienceActivity.class);
                    tmpIntent.putExtra("key", (byte) 4);
                    intent = tmpIntent;
                    break;

                // Cases 82 and 75 open the add-corpus screen. data is passed as key only when it
                // is not null.
                case 82:
                    tmpIntent.setClass(context, ImeLazyCorpusAddActivity.class);
                    tmpIntent.putExtra("key_uid", 48424);
                    if (data != null) {
                        tmpIntent.putExtra("key", data);
                    }
                    intent = tmpIntent;
                    break;
                case 80:
                    tmpIntent.setClass(context, ImeLazyCorpusActivity.class);
                    tmpIntent.putExtra("type", 1);
                    tmpIntent.putExtra("orientation", 1);
                    tmpIntent.putExtra("storage", true);
                    tmpIntent.putExtra("key_uid", 48424);
                    if (data != null)
                        tmpIntent.putExtra("tips", data);
                    intent = tmpIntent;
                    break;

                case 81:
                    tmpIntent.setClass(context, ImeLayoutActivity.class);
                    tmpIntent.putExtra("type", 8);
                    tmpIntent.putExtra("orientation", 1);
                    tmpIntent.putExtra("key_uid", 48424);
                    intent = tmpIntent;
                    break;
                case 62:
                    tmpIntent.setClass(context, ImeMainActivity.class);
                    tmpIntent.putExtra("launcher", false);
                    intent = tmpIntent;
                    break;

                // The dialog handler is created lazily and kept in a static field of
                // ImeUserExperienceActivity so that later calls reuse it. The dialog is shown with
                // data, and no activity is started. The test-mode path below relies on this case.
                case 37:
                    if (ImeUserExperienceActivity.dialogHandler == null) {
                        ImeUserExperienceActivity.dialogHandler = new FlowDialogHandler();
                    }
                    ImeUserExperienceActivity.dialogHandler.showDialog(context, data);
                    return true;
                case 41:
                    tmpIntent.setClass(context, ImeUserExperienceActivity.class);
                    tmpIntent.putExtra("key", (byte) 3);
                    tmpIntent.putExtra("khtype", (byte) 0);
                    intent = tmpIntent;
                    break;

                case 46:
                    tmpIntent.setClass(context, ImeUserExperienceActivity.class);
                    tmpIntent.putExtra("key", (byte) 12);
                    intent = tmpIntent;
                    break;

                case 74:
                    tmpIntent.setClass(context, ImeLayoutActivity.class);
                    tmpIntent.putExtra("key_uid", 48424);
                    tmpIntent.putExtra("type", 7);
                    tmpIntent.putExtra("orientation", 1);
                    tmpIntent.putExtra("storage", true);
                    if (data != null)
                        tmpIntent.putExtra("tips", data);
                    tmpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent = tmpIntent;
                    break;

                case 75:
                    tmpIntent.setClass(context, ImeLazyCorpusAddActivity.class);
                    tmpIntent.putExtra("key_uid", 48424);
                    if (data != null)
                        tmpIntent.putExtra("key", data);
                    intent = tmpIntent;
                    break;
                // With null data, the bare tmpIntent is used. Otherwise data must parse as an
                // integer: Integer.valueOf throws on anything else, and the exception is not
                // caught.
                case 84:
                    if (data != null) {
                        tmpIntent.setClass(context, ImeSkinRecommendActivity.class);
                        tmpIntent.putExtra("applyUserMode", Integer.valueOf(data));
                        tmpIntent.putExtra("key", 48424);
                        if (RomUtil.isSdkAtLeast11()) {
                            tmpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                    }
                    intent = tmpIntent;
                    break;
                case 85:
                    tmpIntent.putExtra("key", 48424);
                    tmpIntent.setClass(context, ImeSettingsSearchActivity.class);
                    intent = tmpIntent;
                    break;
                case 73:
                    tmpIntent.setClass(context, ImeLayoutActivity.class);
                    tmpIntent.putExtra("type", 6);
                    tmpIntent.putExtra("orientation", 1);
                    tmpIntent.putExtra("key_uid", 48424);
                    intent = tmpIntent;
                    break;

                case 32:
                    intent = new Intent(context, ImeSubConfigActivity.class);
                    intent.putExtra("settype", (byte) 12);
                    if (data != null) {
                        intent.putExtra("title", data);
                    }
                    break;

                case 9:
                    tmpIntent.setClass(context, ImeAppMainActivity.class);
                    tmpIntent.putExtra("index", 0);
                    tmpIntent.putExtra("launcher", false);
                    intent = tmpIntent;
                    break;

                case 14:
                case 29:
                    tmpIntent.setClass(context, ImeAppMainActivity.class);
                    tmpIntent.putExtra("index", 2);
                    tmpIntent.putExtra("launcher", false);
                    intent = tmpIntent;
                    break;

                // The clip list opens without an activity animation, and action 176 is logged. The
                // id extra is added only when data parses as a long, and parse failures are
                // ignored.
                case 69:
                    tmpIntent.setClass(context, ImeCLipListActivity.class);
                    tmpIntent.putExtra("entry_play_animation", true);
                    tmpIntent.putExtra("key", 48424);
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            long id = Long.parseLong(data);
                            tmpIntent.putExtra("id", id);
                        } catch (NumberFormatException e) {
                            // ignore
                        }
                    }
                    tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    ActionLogger.getInstance().log(176);
                    intent = tmpIntent;
                    break;

                // When MiuiUtils.isMiui() is true, the new or old permission page intent is
                // chosen. ClipNotificationManager is told only if an intent came back, and a null
                // intent makes the method return false. Other ROMs get the bare tmpIntent.
                case 61:
                    if (MiuiUtils.isMiui()) {
                        if (MiuiUtils.isNewPermissionPage(context)) {
                            intent = MiuiUtils.getNewPermissionIntent(context, context.getPackageName());
                        } else {
                            intent = MiuiUtils.getPermissionIntent(context, context.getPackageName());
                        }
                        if (intent != null) {
                            ClipNotificationManager.onPermissionRequested();
                        }
                        break;
                    }
                    intent = tmpIntent;
                    break;

                case 64:
                    tmpIntent.setClass(context, ImeFrontSettingActivity.class);
                    tmpIntent.putExtra("extra_type", 2);
                    tmpIntent.putExtra("key", 48424);
                    intent = tmpIntent;
                    break;

                case 55:
                    // key_from_noti is set only when data is exactly "1", so null or any other
                    // value leaves it out.
                    if ("1".equals(data)) {
                        tmpIntent.putExtra("key_from_noti", true);
                    }
                    tmpIntent.setClass(context, ImeFrontSettingActivity.class);

                    tmpIntent.putExtra("extra_type", 1);
                    tmpIntent.putExtra("key", 48424);
                    intent = tmpIntent;
                    break;
                case 94:
                    tmpIntent.setClass(context, AREmojiManagerActivity.class);
                    tmpIntent.putExtra("key", 48424);
                    tmpIntent.putExtra("ar_emoji_manager_type", 3);
                    intent = tmpIntent;
                    break;

                case 63:
                    tmpIntent.setClass(context, ImeFloatModeActivity.class);
                    tmpIntent.putExtra("key", 48424);
                    if (data != null)
                        tmpIntent.putExtra("from", data);
                    intent = tmpIntent;
                    break;
                case 97:
                    tmpIntent.setClass(context, VoiceMemoDisplayActivity.class);
                    intent = tmpIntent;
                    break;
                // material_id is added only for non-empty data. A value that is not numeric throws
                // from parseInt, and the exception is not caught.
                case 95:
                    tmpIntent.setClass(context, ImeAREmotionActivity.class);
                    if (!TextUtils.isEmpty(data)) {
                        int emotionPayId = Integer.parseInt(data);
                        tmpIntent.putExtra("material_id", emotionPayId);
                    }
                    intent = tmpIntent;
                    break;
                // data is expected to be a JSON object with a long key_id. Any parse error is
                // printed and the editor opens without the id.
                case 98:
                    tmpIntent.setClass(context, VoiceMemoEditActivity.class);
                    if (data != null) {
                        try {
                            JSONObject jobj = new JSONObject(data);
                            long id = jobj.getLong("key_id");
                            tmpIntent.putExtra("key_id", id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    intent = tmpIntent;
                    break;

                case 96:
                    intent = new Intent(context, ImeSubConfigActivity.class);
                    intent.putExtra("settype", (byte) 1);
                    intent.putExtra("self_key", context.getString(R.string.pref_key_offline_voice_scene));
                    break;

                case 99:
                    tmpIntent.setClass(context, AREmotionHomeActivity.class);
                    intent = tmpIntent;
                    break;
                case 86:
                    intent = new Intent(context, ImeSubConfigActivity.class);
                    intent.putExtra("settype", (byte) 19);
                    break;
                // data is JSON whose index and focus fields default to 0 when absent. startAppMain
                // does the launch itself. intent stays null here, so the method returns false
                // after that launch.
                case 88:
                    try {
                        JSONObject object = new JSONObject(data);
                        startAppMain(context, object.optInt("index"), object.optInt("focus"), null);
                    } catch (JSONException e) {
                    }
                    break;
                // Unlisted targets fall through with the bare tmpIntent, which is still flagged
                // and passed to startIntent.
                default:
                    intent = tmpIntent;
                    break;
            }

            if (null != intent) {
                // NEW_TASK is needed because the context may be the input service rather than an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so the per-target clear is
                // applied only there.
                if(RomUtil.isSdkAtLeast11()){
                    addClearTaskFlag(target, intent);
                }

                if (nativeIntent) {
                    return startIntent(context, intent, target);
                } else if (fromNotification > -1) {
                    // In test mode, the dispatch dialog (target 37) is shown first, with the
                    // fromNotification code as its data. The built intent is kept in a static
                    // result callback, and onResult starts it. onError drops it, and the method
                    // returns true at the end without launching.
                    if (Global.isTestMode()) {
                        // show the dispatch dialog first, the intent is started from its callback
                        startTarget(Global.imeService, (byte) 37,
                                "" + fromNotification);
                        final Intent savedIntent = intent;
                        ImeUserExperienceActivity.callback = new ImeUserExperienceActivity.ResultCallback() {
                            @Override
                            public void onResult(byte keyType) {
                                startIntent(context, savedIntent, target);
                            }

                            @Override
                            public void onError(byte errid) {
                            }
                        };
                    } else {
                        return startIntent(context, intent, target);
                    }
                } else {
                    return startIntent(context, intent, target);
                }
            } else {
                return false;
            }
        }
        // Reached only by target 4 and by the deferred test-mode branch.
        return true;
    }

    /**
     * Copies the current search source's subdivision source and input type as strings into the
     * intent, then clears CSrcGlobal's current value so that a source is attached to at most one
     * launch. A null intent or no current source leaves everything unchanged.
     */
    private static void attachBrowseSource(Intent intent) {
        if (intent != null) {
            if (CSrcGlobal.getCurrent() != null) {
                intent.putExtra("browse_subdivision_source", CSrcGlobal.getCurrent().getSubdivisionSource().toString());
                intent.putExtra("browse_input_type", CSrcGlobal.getCurrent().getInputType().toString());
                CSrcGlobal.setCurrent(null);
            }
        }
    }

    /**
     * Targets 1, 9, 14, 29, 42, 47, 59, 76, 77 and 89 get CLEAR_TASK. Combined with NEW_TASK, this
     * empties any existing task of the activity before the new one starts. All other targets keep
     * their task stack.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static final void addClearTaskFlag(byte target, Intent intent) {
        if (intent != null) {
            switch (target) {
                case 1:
                case 9:
                case 14:
                case 29:
                case 42:
                case 47:
                case 59:
                case 76:
                case 77:
                case 89:
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * It hides the keyboard when called from the input service, except for targets 37 and 48,
     * which must stay over it. Any exception from startActivity, such as a missing handler,
     * returns false and skips the window cleanup. On success, ImeSubConfigActivity callers get no
     * transition animation, the floating input content is hidden, and the search float window is
     * dismissed.
     */
    public static boolean startIntent(Context context, Intent intent, byte target) {
        if (context instanceof ImeService && target != 37
                && target != 48) {
            ((ImeService) context).hideSoft(true);
        }
        try {
            context.startActivity(intent);

            if (context instanceof ImeSubConfigActivity) {
                ((ImeSubConfigActivity)context).overridePendingTransition(0, 0);
            }
            FloatWindowManager.getInstance(Global.getAppContext()).hideContent();
            SearchFloatWindowManager.getInstance().dismiss(true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens the app main screen with the given index and focus, adding the bundle under data only
     * when one is given. It launches as target 62, so the keyboard is hidden, and no CLEAR_TASK is
     * added.
     */
    @SuppressLint("InlinedApi")
    public static boolean startAppMain(Context context, int index, int focus, Bundle data) {
        if (context != null) {
            Intent intent = new Intent(context, ImeAppMainActivity.class);
            intent.putExtra("index", index);
            intent.putExtra("focus", focus);
            if (data != null) {
                intent.putExtra("data", data);
            }
            intent.putExtra("launcher", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return startIntent(context, intent, (byte) 62);
        }
        return false;
    }

    /**
     * Routes through startTarget so the usual flags apply. Type 1 maps to target 59, with focus 0
     * and details, and type 2 maps to target 77, with focus 1 and details. Other types return
     * false. For example, type 2 with focus 3 becomes data "3", which is parsed back into details
     * 3.
     */
    @SuppressLint("InlinedApi")
    public static boolean startAppMainForIndex(Context context, int focus, int type) {
        if (context != null) {
            if (type == 1) {
                return startTarget(context, (byte)59, "" + focus);
            } else if (type == 2) {
                return startTarget(context, (byte)77, "" + focus);
            }
        }
        return false;
    }

    /**
     * Builds the same notification center intent as target 33, but takes notiKey from the
     * argument. It adds CLEAR_TASK itself, because startIntent never adds flags.
     */
    @SuppressLint("InlinedApi")
    public static boolean startNotiCenter(Context context, int notiKey) {
        if (context == null) return false;

        Intent intent = new Intent(context, ImeNotiCenterActivity.class);
        intent.putExtra("key", 48424);
        if (notiKey >= 0) {
            intent.putExtra("notiKey", notiKey);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return startIntent(context, intent, (byte) 33);
    }

    /**
     * The browse-opened flag is set on Global.option before launching. BrowseParam writes its own
     * extras. setFlags replaces any flags the param may have set with NEW_TASK, and CLEAR_TOP is
     * then added. Target 71 hides the keyboard.
     */
    public static boolean startBrowse(Context context, BrowseParam param) {
        if (null == context) {
            return false;
        }
        Global.option.setBrowseOpened(true);
        Intent intent = new Intent();
        intent.setClass(context, ImeSearchActivity.class);
        param.putExtras(intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return startIntent(context, intent, (byte) 71);
    }

    /**
     * Only builds the update intent; the caller starts it. NEW_TASK and CLEAR_TOP are set only for
     * a context that is not an Activity, because a non-activity context cannot start an activity
     * without NEW_TASK.
     */
    public static final Intent createUpdateIntent(Context context, int from, final int biVer, boolean showinstall) {
        Intent tmpIntent = new Intent(context, ImeUpdateActivity.class);
        tmpIntent.putExtra("key", 48424);
        tmpIntent.putExtra("type", (byte) 1);
        tmpIntent.putExtra("from", from);
        tmpIntent.putExtra("bi_ver", biVer);
        tmpIntent.putExtra("background", showinstall);
        if (!(context instanceof Activity)) {
            tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return tmpIntent;
    }

    /**
     * Only builds the intent. It carries the link and the caller's task key, and it always gets
     * NEW_TASK and CLEAR_TOP because the caller's context type is not checked.
     */
    public static final Intent createDownloadIntent(Context context, final String url, int from) {
        Intent tmpIntent = new Intent(context, ImeUpdateActivity.class);
        tmpIntent.putExtra("key", 48424);
        tmpIntent.putExtra("type", (byte) 17);
        tmpIntent.putExtra("dlink", url);
        tmpIntent.putExtra("task_key", from);
        tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return tmpIntent;
    }

    /**
     * Same shape as the download intent, with type 19 and no link.
     */
    public static final Intent createTaskIntent(Context context, int from) {
        Intent tmpIntent = new Intent(context, ImeUpdateActivity.class);
        tmpIntent.putExtra("key", 48424);
        tmpIntent.putExtra("type", (byte) 19);
        tmpIntent.putExtra("task_key", from);
        tmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return tmpIntent;
    }

    /**
     * Only action 60 maps to a broadcast, and any other value sends nothing. LocalBroadcastManager
     * delivers it to receivers inside this process only.
     */
    public static final void sendKeyboardHeightBroadcast(Context context, byte action) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        switch (action) {
            case 60:
                intent.setAction("com.baidu.input.action.KEYBORAD_HEIGHT_CHANGED");
                break;
            default:
                intent = null;
                break;
        }
        if (intent != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * 安装apk
     */
    public static void installApk(String path) {
        // This bypasses startIntent and starts directly from the application context. Exceptions
        // from startActivity therefore reach the caller, and no keyboard or float-window handling
        // happens. MULTIPLE_TASK lets the installer open in a task of its own.
        File apkfile = new File(path);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        Global.getAppContext().startActivity(intent);
    }
}
