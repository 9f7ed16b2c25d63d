/*
 * Opens a third-party app for a cloud suggestion. handleClick walks the action's package list in
 * array order and checks each installed app's versionCode against the [min, max] pairs in its
 * versions array. It launches the first package that passes. launchApp turns the command JSON's
 * "intent" URI into an Intent and fills "$key$" placeholders in named extras and in the data URI,
 * using values from the data JSON. Any exception during a launch moves on to the next package. The
 * method returns true only when a launch finishes without throwing, and false otherwise so the
 * caller can fall back.
 */
package com.baidu.input.ime.cloudinput.click;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.input.ime.cloudinput.SugAction;
import com.baidu.input.pub.Global;

import java.net.URISyntaxException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SugAction打开第三方App优先的点击事件。步骤如下：<br>
 * 1. 检查手机是否安装了指定的应用，并且判断应用版本是否支持。
 * 2. 符合条件则解析command，生成Intent并打开。
 * 3. 遍历packageInfos，若打开应用失败则继续打开后续应用，直至全部失败。
 * 4. 全部失败则返回false，由调用方处理。
 */
public class OpenAppClick implements IClickListener {

    /**
     * Value used for the "word" placeholder when the data JSON has no non-empty "word" entry.
     */
    private String word;
    /**
     * JSON object text that supplies placeholder values; it is parsed again on every launch
     * attempt, so malformed data makes each attempt throw and handleClick returns false.
     */
    private String data;
    private SugAction action;
    private String command;

    public OpenAppClick(String word, String data, SugAction action,
            String command) {
        this.word = word;
        this.data = data;
        this.action = action;
        this.command = command;
    }

    @Override
    public boolean handleClick() {
        boolean isOpenSuccess = false;
        SugAction.PackageInfo[] packageInfos = action.packageInfos;
        if (packageInfos != null) {
            // Packages are tried in array order, and the break after the first successful launch
            // stops the loop.
            for (int i = 0; i < packageInfos.length; i++) {
                SugAction.PackageInfo pi = packageInfos[i];
                if (pi != null && pi.packageName != null
                        && pi.packageName.length() > 0) {
                    // Packages that are not installed, have a null or empty versions array, or
                    // have a version outside every range are skipped without a launch attempt.
                    if (isVersionSupported(pi.packageName, pi.versions)) {
                        // A JSONException, the IllegalArgumentException wrapping a URI syntax
                        // error, or a failure from startActivity all land in this catch, so the
                        // next package is tried.
                        try {
                            launchApp(action.command, pi.packageName,
                                    pi.versions);
                            isOpenSuccess = true;
                            break;
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return isOpenSuccess;
    }

    /**
     * 根据command启动应用。步骤如下：<br>
     * 1: 构建启动App的Intent，其中command里"p"为Extra参数，"d"为DataUri中的占位符。<br>
     * 2: 设置包名和Flag并启动Activity。<br>
     *
     * @param command 启动Activity的参数。
     * @param packageName 包名。
     * @param versions 支持的应用版本范围
     * @throws JSONException 解析command异常。
     */
    private final void launchApp(String command, String packageName,
            int[] versions) throws JSONException {
        JSONObject json;
        json = new JSONObject(data);
        // 未带占位符列表的Extra沿用上一个Extra的值
        String keysValue = null;

        // An empty command starts nothing and throws nothing, so handleClick still counts this
        // package as opened.
        if (!TextUtils.isEmpty(command)) {
            JSONObject action = new JSONObject(command);
            String intentUri = action.optString("intent");
            Intent intent = null;
            try {
                // URI_INTENT_SCHEME parses an "intent:" URI. A syntax error is rethrown, so the
                // caller moves on to the next package.
                intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException(e);
            }
            if (intent != null) {
                // wildchar has the form {"p": {extraName: [placeholderKeys]}, "d":
                // [placeholderKeys]}, and either part may be absent.
                JSONObject wildchar = action.optJSONObject("wildchar");
                // 处理Intent的Extra参数
                JSONObject p = wildchar != null ? wildchar.optJSONObject("p") : null;
                if (p != null) {
                    Iterator<String> iterator = p.keys();
                    if (iterator != null) {
                        while (iterator.hasNext()) {
                            String k = iterator.next();
                            JSONArray v = p.optJSONArray(k);
                            if (v != null) {
                                // Example: the extra "q" holds "go $word$ $city$", v is
                                // ["word","city"] and data is {"city":"X"}, which gives "go <word>
                                // X".
                                keysValue = intent.getStringExtra(k);
                                if (keysValue != null
                                        && keysValue.length() > 0) {
                                    for (int i = 0; i < v.length(); i++) {
                                        String key = v.getString(i);
                                        keysValue = replacePlaceholder(
                                                keysValue, key, json);
                                    }
                                }
                            }
                            // putExtra runs even when v is null or the extra is empty, and in that
                            // case it writes whatever keysValue holds at that moment.
                            intent.putExtra(k, keysValue);
                        }
                    }
                }
                // 处理DataUri中的占位符
                JSONArray d = wildchar != null ? wildchar.optJSONArray("d") : null;
                if (d != null) {
                    String dataString = intent.getDataString();
                    if (dataString != null && dataString.length() > 0) {
                        for (int i = 0; i < d.length(); i++) {
                            String key = d.getString(i);
                            dataString = replacePlaceholder(dataString, key,
                                    json);
                        }
                        // setDataAndType passes the current type back in, because setData alone
                        // would clear the type parsed from the URI.
                        intent.setDataAndType(Uri.parse(dataString), intent.getType());
                    }
                }
                // setPackage limits intent resolution to the package that passed the version
                // check.
                intent.setPackage(packageName);
                ComponentName component = intent.getComponent();
                // A component from another package is dropped, so the package restriction decides
                // the target.
                if (component != null
                        && !packageName.equals(component.getPackageName())) {
                    intent.setComponent(null);
                }
                // The selector is cleared because a selector parsed from the URI would be resolved
                // in place of this intent.
                intent.setSelector(null);
                // URI grant flags are removed from the parsed flags, so this intent passes no read
                // or write URI permission to the launched app.
                intent.setFlags(intent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                // NEW_TASK is needed because the activity is started from the input method service
                // context rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                Global.imeService.startActivity(intent);
            }
        }
    }

    private String replacePlaceholder(String orig, String k, JSONObject json) {
        // Placeholders take the form $k$; for example, k "city" matches "$city$".
        String key = "$" + k + "$";
        // optString returns an empty string for a missing key, so a missing key falls through to
        // the branches below.
        final String keysValue = json.optString(k);
        if(keysValue != null && keysValue.length() > 0) {
            orig = orig.replace(key, keysValue);
        } else if (k.equals("word")) {
            orig = orig.replace(key, word);
        }
        return orig;
    }

    /**
     * 判断应用版本是否在范围内。
     *
     * @param packageName 包名。
     * @param versions 版本范围，偶数（含0），表示多对范围。
     * @return true, 支持，false不支持。
     */
    private final boolean isVersionSupported(final String packageName,
            int[] versions) {
        final PackageManager pm = Global.imeService.getPackageManager();
        try {
            final PackageInfo pInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            if (pInfo != null) {
                final int currentVersion = pInfo.versionCode;
                if (versions != null) {
                    // The versions array is read as pairs. For example, with [100,200,300,400] and
                    // versionCode 350, the second pair matches (300 ≤ 350 ≤ 400). An unpaired last
                    // element is ignored.
                    for (int i = 0; i < versions.length; i += 2) {
                        if (i + 1 < versions.length) {
                            if (currentVersion >= versions[i]
                                    && currentVersion <= versions[i + 1]) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed is treated as unsupported.
            return false;
        }
        return false;
    }
}
