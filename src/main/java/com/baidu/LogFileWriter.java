/*
 * Keeps one lazily created instance that holds an output stream opened in append mode. Calling
 * setEnable(false) closes that stream and drops the instance, so the next getInstance opens a
 * fresh one.
 */
package com.baidu;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 单例，持有一个以追加方式打开的文件输出流；关闭开关时关闭流并释放实例
 */
public class LogFileWriter {

    private static LogFileWriter instance;
    private FileOutputStream outputStream;
    private boolean enabled = false;

    public LogFileWriter() {
        // The true flag opens the stream in append mode, so existing file content is kept.
        outputStream = FileUtils.openOutputStream(FilesManager.getOutputPath(Global.getOutputTarget()), true);

    }

    /**
     * Creates the instance on the first call, or again after setEnable(false) has cleared it.
     */
    public static final LogFileWriter getInstance() {
        if (instance == null) {
            instance = new LogFileWriter();
        }
        return instance;
    }

    /**
     * Enabling only records the flag, while disabling also closes the stream and clears the
     * singleton.
     */
    public void setEnable(boolean enable) {
        enabled = enable;
        if (!enabled) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }
}
