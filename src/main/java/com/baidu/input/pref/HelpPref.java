/*
 * Extracts the bundled help.zip asset into the app's files directory the first time the preference
 * is clicked, then opens the extracted index.htm in a browser. onClick does both steps in order,
 * and the extracted flag keeps extraction to once per HelpPref instance.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.ZipLoader;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 帮助入口。首次点击时解压帮助文件，然后在浏览器中打开
 */
public final class HelpPref extends Preference {
    private AlertDialog dialog;

    /**
     * Set after the first extraction attempt whether or not it succeeded, so a failed extraction
     * is not retried by this instance.
     */
    private boolean extracted = false;

    /**
     * @param context
     *            Context 上下文对象
     * @param attrs
     *            AttributeSet
     */
    public HelpPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    // 事件响应
    protected final void onClick() {
        if (dialog == null || !dialog.isShowing()) {
            Context context = getContext();
            // 解压缩一次。以后不再重复动作
            if (!extracted) {
                // 获取输入流
                byte[] bs = AssetsManager.loadBytes(getContext(), "help.zip");

                ZipInputStream zis = new ZipInputStream(
                        new ByteArrayInputStream(bs));// 取得压缩包的数据

                FileOutputStream fos;

                try {
                    // 解压缩
                    byte[] buf = new byte[4096];
                    ZipEntry ze;
                    // Each entry is read fully into memory before its file is written. The entry
                    // name first goes through ZipLoader.zipLoaderRemoveTwoDotsInPath and is then
                    // resolved by FilesManager.
                    while ((ze = zis.getNextEntry()) != null) { // 文件或文件夹
                        String fullName = ZipLoader
                                .zipLoaderRemoveTwoDotsInPath(ze.getName());// 文件名字

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        int readLen;

                        while ((readLen = zis.read(buf)) > 0) {
                            baos.write(buf, 0, readLen);
                        }
                        byte[] data = baos.toByteArray();

                        zis.closeEntry(); // 文件关闭

                        // 写文件
                        FileUtils.delete(FilesManager.getInstance().getFilePath(fullName));
                        fos = new FileOutputStream(FilesManager.getInstance().getFilePath(fullName));
                        try {
                            fos.write(data);
                        } finally {
                            fos.close();
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Any exception ends extraction at that entry. Files already written stay in
                    // place, and the browser is still opened afterwards.
                    IOUtils.closeQuietly(zis);
                }
                extracted = true;
            }

            // 跳转
            try {
                // This is the same files directory the entries were written to, so the archive
                // must contain index.htm at its root. A failure to start the browser is ignored.
                String url = "file://" + FilesManager.getInstance().getFilePath("index.htm");
                IntentManager.startBrowse(context, new BrowseParam.Builder(1).setUrl(url)
                        .setName(Global.appName).build());
            } catch (Exception e) {
            }

        }
    }
}
