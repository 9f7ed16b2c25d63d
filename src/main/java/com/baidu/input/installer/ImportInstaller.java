package com.baidu.input.installer;

import android.content.Context;

import com.baidu.input.R;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.File;

/**
 * 导入数据: takes back the data that ExportInstaller wrote to the sdcard, then shows one dialog
 * with the outcome. Symbols and phrases go through the engine; other files replace the app's
 * copy and the engine loads them again.
 */
public class ImportInstaller extends AbsInstaller {

    private static final int RESULT_OK = 1;
    private static final int RESULT_FAILED = 2;
    private static final int RESULT_MISSING = 4;

    public ImportInstaller(Context context, byte type, String title) {
        super(context);
        int result = importFile(type);
        // type 2 also takes back the file of type 6, as the export wrote both
        if (type == 2) {
            importFile(6);
        }
        if (result == RESULT_OK && type != 3 && type != 5) {
            Global.reloadImeFiles(context);
        }
        String content;
        switch (result) {
            case RESULT_OK:
                content = texts[25];
                break;
            case RESULT_MISSING:
                content = infoTexts[9];
                break;
            default:
                content = texts[26];
                break;
        }
        showAlertDialog(title, content, null, 0, 0, R.string.bt_confirm);
    }

    private int importFile(int type) {
        String filename = ExportInstaller.fileNameOf(type);
        if (filename == null) {
            return RESULT_FAILED;
        }
        String sourcePath;
        try {
            sourcePath = FilesManager.getInstance().getSdcardPath(filename);
        } catch (StoragePermissionException e) {
            return RESULT_MISSING;
        }
        if (!new File(sourcePath).exists()) {
            return RESULT_MISSING;
        }
        if (type == 3 || type == 5) {
            int ret;
            synchronized (Global.imeCore) {
                ret = type == 5 ? Global.imeCore.PlPhraseImport(sourcePath, true)
                        : Global.imeCore.PlSymImport(sourcePath, true);
            }
            return ret >= 0 ? RESULT_OK : RESULT_FAILED;
        }
        byte[] data = FileSys.readFile(sourcePath, false);
        return data != null && FileSys.writeFile(FilesManager.getInstance().getFilePath(filename), data)
                ? RESULT_OK : RESULT_FAILED;
    }
}
