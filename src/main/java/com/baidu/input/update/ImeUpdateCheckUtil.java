/*
 * Verifies a downloaded installer against a stored token, which is Base64 text of an RSA-encrypted
 * MD5 string. saveUpdateToken writes the token file. checkUpdateToken decrypts it through
 * decryptToken and compares the result with the MD5 of ime.apk. Whenever the check fails it
 * deletes both files and shows a toast, so the token must be saved before the check runs.
 */
package com.baidu.input.update;

import android.widget.Toast;

import com.baidu.ExceptionReporter2;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;
import com.baidu.util.Base64Encoder;

import java.io.File;

/**
 * 输入法更新工具类
 */

public class ImeUpdateCheckUtil {

    /**
     * 把加密信息写入到文件
     */
    public static boolean saveUpdateToken(String encryMd5) {
        // Null returns false without touching the file; the string is written in the platform
        // default charset.
        if (encryMd5 != null) {
            return FileSys.writeFile(getTokenFilePath(), encryMd5.getBytes());
        }
        return false;
    }

    private static String getTokenFilePath() {
        return FilesManager.getInstance().getFilePath("token");
    }

    /**
     * 检查更新信息是否合法:
     * token文件和安装包都存在,且解密出的MD5与安装包MD5一致才合法;
     * 否则给出提示信息,并删除安装包和token文件.
     */
    public static boolean checkUpdateToken() {
        boolean result = false;
        File encryMd5File = new File(getTokenFilePath());
        File imeApkFile = new File(FilesManager.getInstance().getFilePath("ime.apk"));
        // If either file is missing or any decode step yields null, result stays false and the
        // cleanup below runs.
        if (encryMd5File.exists() && imeApkFile.exists()) {
            byte[] en = FileSys.readFile(encryMd5File.getPath(), false);
            if (en != null) {
                String encryptedMd5 = decryptToken(
                        new String(en));
                if (encryptedMd5 != null) {
                    String md5 = SysInfo.toHex(
                            SysInfo.md5Bytes(imeApkFile));
                    // The comparison is case-insensitive, so upper- or lower-case hex in the token
                    // both match.
                    result =  encryptedMd5.equalsIgnoreCase(md5);
                }
            }

        }
        if (!result) {
            try {
                ExceptionReporter2.logTry(
                        "update token error:"
                                + "encryptMd5File:"
                                + encryMd5File.exists() + " apkFile:" + imeApkFile.exists());
            } catch (Throwable e) {
            }
            imeApkFile.delete();
            encryMd5File.delete();
            ToastUtil.showTextRes(Global.getAppContext(), R.string.ime_apk_invalide, Toast.LENGTH_LONG);
        }
        return result;
    }

    // token解密,得到安装包MD5
    public static String decryptToken(String encrytToken) {
        if (encrytToken == null || Global.cipher == null) {
            return null;
        }
        // Decrypts with the public key held by Global.cipher, then reads the plaintext bytes in
        // the default charset as the expected MD5 string.
        byte[] source = Base64Encoder.B64Decode(encrytToken.getBytes());
        if (source != null) {
            byte[] md5 = Global.cipher.decryptByRSAPublic(source);
            if (md5 != null) {
                String decryptedMd5 = new String(md5);
                return decryptedMd5;
            }
        }
        return null;

    }

}
