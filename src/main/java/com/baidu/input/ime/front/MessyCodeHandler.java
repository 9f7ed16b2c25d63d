/*
 * Checks reported text for corruption on a background thread and logs mismatches to a file. report
 * wraps its arguments in a Command and queues it on one single-thread executor, so checks run one
 * at a time in submission order and appended entries never interleave. Each Command computes
 * SysInfo.md5 of the source and, when that differs from the supplied md5, appends the source,
 * supplied md5, content and computed digest to messy_code.txt. isEnabled always returns false.
 */
package com.baidu.input.ime.front;

import android.text.TextUtils;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.SysInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessyCodeHandler {
    private static final String CODEFILE = "messy_code.txt";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile MessyCodeHandler instance = null;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static MessyCodeHandler getInstance() {
        if (instance == null) {
            synchronized (MessyCodeHandler.class) {
                if (instance == null)
                    instance = new MessyCodeHandler();
            }
        }
        return instance;
    }

    public static boolean isEnabled(){
        return false;
    }
    /**
     * Holds the arguments of one report call until the executor runs it.
     */
    class Command implements Runnable{
        final String source;
        final String content;
        final String md5;

        public Command(String src, String text, String md) {
            source = src;
            content = text;
            md5 = md;
        }

        @Override
        public void run() {
            // A null or empty source is skipped without writing anything.
            if (!TextUtils.isEmpty(source)) {
                String mdFile = new String(SysInfo.md5(source));
                // TextUtils.equals treats two nulls as equal, so a null md5 counts as matching
                // only if the computed value is also null.
                if (!TextUtils.equals(md5, mdFile)) {
                    // text is messy
                    File mcFile = new File(FilesManager.getInstance().getFilePath(CODEFILE));
                    // The file is made to exist before it is opened for appending.
                    FileUtils.ensureFile(mcFile);
                    StringBuilder text = new StringBuilder();
                    text.append("[source:]").append(source).append('\n')
                            .append("[md5:]").append(md5).append('\n')
                            .append("[content:]").append(content).append('\n')
                            .append("[md5OfSource:]").append(mdFile)
                            .append('\n');

                    BufferedWriter writer = null;
                    try {
                        // Append mode keeps earlier entries, so the file grows with each mismatch.
                        writer = new BufferedWriter(new FileWriter(mcFile
                                .getAbsolutePath(), true));
                        writer.write(text.toString());
                    } catch (IOException e) {
                    } finally {
                        // The writer is closed in finally so the file handle is released even when
                        // the write throws.
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 
     * @param source , the check text
     * @param md5 , the md5 of the check text
     */
    public void report(String source, String text, String md5) {
            // Returns at once; the comparison and any file write happen later on the executor
            // thread.
            executor.execute(new Command(source,text,md5));
    }
}
