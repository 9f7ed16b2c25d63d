package com.baidu.input.runner;

import com.baidu.input.pub.Global;

/**
 * Imports a word list file into the input core: type 1 holds Chinese words, type 2 English ones.
 * The result under the type is the core's answer, negative when the import failed.
 */
public class ImportRunner extends AbsRunner {

    private final String path;

    public ImportRunner(IRunListener listener, byte type, String path, boolean fromUser) {
        super(listener, type);
        this.path = path;
    }

    @Override
    protected void execute() {
        int result = Global.imeCore != null ? Global.imeCore.importWords(path, code) : -1;
        if (runListener != null) {
            runListener.toUI(code, result);
        }
    }
}
