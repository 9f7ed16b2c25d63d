/*
 * Saves a downloaded scene file and promotes its version. onSuc writes the body to the handler's
 * sceneFilePath. Only when the write succeeds does it copy remoteVersion into localVersion, store
 * that in the default preferences and call reloadAppIds to rebuild the app id list from the new
 * file. The handler field must be set before onSuc runs, and onFail changes nothing.
 */
package com.baidu.input.ime.paneleasteregg;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.PreferenceKeys;

import java.io.File;
import java.io.PrintWriter;

class PanelEasterEggSaveCallback implements Callback<ResponseBody> {
    PanelEasterEggHandler handler;

    @Override
    public void onFail(int code, String message) {

    }

    @Override
    public void onSuc(ResponseBody response) {
        if (null != response) {
            File file = new File(
                    handler.sceneFilePath);
            if (!file.exists()) {
                FileUtils.forceCreateFile(file);
            }

            PrintWriter out = null;

            try {
                // Opening by file name truncates any existing content, so the file holds only this
                // response.
                out = new PrintWriter(
                        handler.sceneFilePath);
                out.println(response.string());
                // A write error returns before the version changes, so localVersion and the stored
                // preference keep their old values.
                if (out.checkError()) {
                    return;
                }

            } catch (Exception e) {
                if (out != null) {
                    out.close();
                }
                return;
            } finally {
                if (out != null) {
                    out.close();
                }

            }

            // This must come before reloadAppIds, which does nothing while localVersion is 0.
            handler.localVersion = handler.remoteVersion;

            //更新到本地上
            IPreference pref = PreferenceManager.defaultPreference;
            if (pref != null) {
                pref.putLong(PreferenceKeys.getInstance()
                                .getValue(PreferenceKeys.PREF_KEY_EASTER_EGG_VERSION),
                        handler.localVersion);
                pref.apply();
            }

            //解析JSON
            handler.reloadAppIds();
        }

    }

}
