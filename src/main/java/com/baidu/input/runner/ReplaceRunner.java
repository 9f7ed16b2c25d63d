package com.baidu.input.runner;

import android.content.Context;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts a new file in place of one of the core's files, named by its key (7 and 8 the bigram
 * dictionary, 9 the handwriting dictionary), and reloads the core on it. The result under the
 * runner's code is 1 when the file was replaced and the core reloaded, 0 otherwise.
 */
public class ReplaceRunner extends AbsRunner {

    private final int key;
    private final String path;
    private final Context context;

    public ReplaceRunner(IRunListener listener, int code, int key, String path, Context context) {
        super(listener, code);
        this.key = key;
        this.path = path;
        this.context = context;
    }

    private static int fileIndex(int key) {
        switch (key) {
            case 7:
            case 8:
                return 13;
            case 9:
                return 24;
            default:
                return -1;
        }
    }

    @Override
    protected void execute() {
        int result = replace() ? 1 : 0;
        if (runListener != null) {
            runListener.toUI(code, result);
        }
    }

    private boolean replace() {
        int index = fileIndex(key);
        File source = path != null ? new File(path) : null;
        if (index < 0 || source == null || !source.exists()) {
            return false;
        }
        if (StrGroup.iptFiles == null) {
            StrGroup.loadResources(context, false);
        }
        File target = new File(FilesManager.getInstance().getFilePath(StrGroup.iptFiles[index]));
        if (!target.getAbsolutePath().equals(source.getAbsolutePath())) {
            File temp = new File(target.getPath() + ".tmp");
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(temp)) {
                FileSys.copy(in, out);
            } catch (IOException e) {
                temp.delete();
                return false;
            }
            if (!temp.renameTo(target)) {
                temp.delete();
                return false;
            }
        }
        Global.reloadImeFiles(context);
        return true;
    }
}
