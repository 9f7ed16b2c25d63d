package com.baidu.input.installer;

import android.content.Context;

import com.baidu.input.R;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.Global;

/**
 * 系统备份: writes the Chinese and the English user words to the sdcard files that
 * RecoverInstaller reads back, then tells how each went.
 */
public class BackUpInstaller extends AbsInstaller {

    public BackUpInstaller(Context context) {
        super(context);
        title = texts[21];
        int chResult;
        int enResult;
        try {
            chResult = Global.imeCore.exportWords(FilesManager.getInstance().getSdcardPath("ch3.txt"), (byte) 1);
            enResult = Global.imeCore.exportWords(FilesManager.getInstance().getSdcardPath("en2.txt"), (byte) 2);
        } catch (StoragePermissionException e) {
            chResult = -1;
            enResult = -1;
        }
        String message = texts[19] + (chResult >= 0 ? texts[25] : texts[26]) + '\n'
                + texts[20] + (enResult >= 0 ? texts[25] : texts[26]);
        showAlertDialog(title, message, null, 0, 0, R.string.bt_confirm);
    }
}
