/*
 * Restores two files from storage one after the other and reports how each import went. The
 * constructor shows progress and imports ch3.txt as step 1. onRunnerResult records each runner's
 * type and result and sets state 20, which run then acts on. After step 1, run keeps the result
 * and imports en2.txt as step 2; after step 2, it shows one alert with success or failure for each
 * file, where a result of 0 or more counts as success.
 */
package com.baidu.input.installer;

import android.content.Context;

import com.baidu.input.R;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.runner.ImportRunner;

public class RecoverInstaller extends AbsInstaller {
    private String chImportPath;
    /**
     * The default 0 counts as success in the final alert.
     */
    private int enImportResult = 0;
    private int importResult;
    private int importStep;

    public RecoverInstaller(Context context) {
        super(context);
        title = texts[23];
        buildProgress(title, texts[24] + texts[19]);

        try {
            chImportPath = FilesManager.getInstance().getSdcardPath("ch3.txt");
        } catch (StoragePermissionException e) {
            return;
        }
        new ImportRunner(this, (byte) 1, chImportPath, false).start();
    }

    @Override
    public final void run() {
        if (running) {
            if (state == 20) {
                if (importStep == 1) {
                    enImportResult = importResult;

                    title = texts[23];
                    buildProgress(title, texts[24] + texts[20]);
                    try {
                        new ImportRunner(this, (byte) 2, FilesManager.getInstance().getSdcardPath("en2.txt"), false).start();
                    } catch (Exception e) {
                    }
                } else if (importStep == 2) {
                    int result = importResult;
                    StringBuffer sbMessage = new StringBuffer();
                    sbMessage.append(texts[19]);
                    if (enImportResult >= 0) {
                        sbMessage.append(texts[25]);
                    } else {
                        sbMessage.append(texts[26]);
                    }
                    sbMessage.append('\n');
                    sbMessage.append(texts[20]);
                    if (result >= 0) {
                        sbMessage.append(texts[25]);
                    } else {
                        sbMessage.append(texts[26]);
                    }
                    showAlertDialog(texts[23], sbMessage.toString(),
                            null, 0, 0, R.string.bt_confirm);
                    dismissDialog(false);
                }
            } else {
                super.run();
            }
        }
    }

    @Override
    protected void onRunnerResult(int type, int result) {
        // Only records the outcome; run acts on it, using type as the step number.
        state = 20;
        importStep = type;
        importResult = result;
    }
}
