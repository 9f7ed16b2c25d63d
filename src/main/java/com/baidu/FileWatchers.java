package com.baidu;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keyed by absolute path. A second start for the same file keeps the existing observer and ignores
 * the new target.
 */
public final class FileWatchers {
    private static Map<String, FileSyncObserver> watchers = new HashMap<>();

    public static void startWatching(File watchFile, File targetFile) {
        try {
            // Both files must be non-null and pass FileHelper.isValidFile; otherwise the method
            // returns without watching.
            if(watchFile == null || !FileHelper.isValidFile(watchFile) || targetFile == null || !FileHelper.isValidFile(targetFile)) {
                return;
            }

            String e = "f=" + watchFile + ", b=" + targetFile;
            DebugTrace.initDebug();
            if(!watchers.containsKey(watchFile.getAbsolutePath())) {
                FileSyncObserver watcher = new FileSyncObserver(watchFile.getAbsolutePath(), targetFile.getAbsolutePath());
                watcher.startWatching();
                watchers.put(watchFile.getAbsolutePath(), watcher);
            }
        } catch (Throwable error) {
            // Errors go to FileHelper.handleError and never reach the caller.
            FileHelper.handleError(error);
        }

    }

    public static void stopWatching(File watchFile) {
        if(watchFile != null) {
            try {
                String e = "f=" + watchFile.getAbsolutePath();
                DebugTrace.initDebug();
                FileSyncObserver watcher = watchers.get(watchFile.getAbsolutePath());
                if(watcher != null) {
                    watcher.stopWatching();
                    watchers.remove(watchFile.getAbsolutePath());
                    // Stopping also deletes the target file.
                    watcher.deleteTarget();
                }
            } catch (Throwable error) {
                FileHelper.handleError(error);
            }

        }
    }
}
