package com.baidu.input.runner;

import android.content.Context;

import com.baidu.input.installer.ExportInstaller;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;

import java.io.File;

/**
 * Resets personal files to their first state: type 1 resets all of them, types 2 to 4 the files
 * that export and import of the same type carry (type 2 with the file of type 6). The core opens
 * its files again afterwards; the result is 1 when every file is gone.
 */
public class ResetRunner extends AbsRunner {

    private final Context context;

    public ResetRunner(IRunListener listener, Context context, int type) {
        super(listener, type);
        this.context = context.getApplicationContext();
    }

    @Override
    protected void execute() {
        boolean ok = true;
        if (code == 1) {
            for (int type = 2; type <= 6; type++) {
                ok &= delete(type);
            }
        } else {
            ok = delete(code);
            if (code == 2) {
                ok &= delete(6);
            }
        }
        Global.reloadImeFiles(context);
        if (runListener != null) {
            runListener.toUI(code, ok ? 1 : 0);
        }
    }

    private static boolean delete(int type) {
        String name = ExportInstaller.fileNameOf(type);
        if (name == null) {
            return false;
        }
        File file = new File(FilesManager.getInstance().getFilePath(name));
        return !file.exists() || file.delete();
    }
}
