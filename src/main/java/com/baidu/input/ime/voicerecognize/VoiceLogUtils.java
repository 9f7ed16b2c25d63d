/*
 * Appends voice logs to a file under the SD card path, creating that file when the object is built
 * if it does not exist. Each writeLogs call opens the file in append mode, writes one line per log
 * and closes it when done.
 */
package com.baidu.input.ime.voicerecognize;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VoiceLogUtils {

    private String logPath;
    private List<Log> pendingLogs = new ArrayList<>();

    /**
     * Only the log file itself is forced into existence here. Later writes rely on it and append
     * rather than overwrite.
     */
    private VoiceLogUtils() {
        logPath = FilesManager.getInstance().getSdcardPath("/logcat/log");
        File logFile = new File(logPath);
        if (!logFile.exists()) {
            FileUtils.forceCreateFile(logFile);
        }
    }

    final void writeLogs(List<Log> logs) {
        BufferedOutputStream bos = null;
        try {
            // Any failure while opening or writing is swallowed, so a batch can be left partly
            // written.
            bos = new BufferedOutputStream(new FileOutputStream(logPath, true));
            for (int i = 0; i < logs.size(); i++) {
                Log log = logs.get(i);
                // Each line is the log time as fourteen digits (year, month, day, hour, minute,
                // second in the default time zone), then a colon, the text and a newline.
                bos.write(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                        .format(new Date(log.getTime())).getBytes());
                bos.write(':');
                bos.write(log.getText().getBytes());
                bos.write('\n');
            }
            bos.flush();
        } catch (Exception ignored) {
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
