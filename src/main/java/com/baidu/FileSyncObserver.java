package com.baidu;

import android.os.FileObserver;

import java.io.File;

public class FileSyncObserver extends FileObserver {
    private String watchPath;
    private String targetPath;

    public FileSyncObserver(String watchPath, String targetPath) {
        // onEvent picks the events it acts on.
        super(watchPath, FileObserver.ALL_EVENTS);

        try {
            this.watchPath = watchPath;
            this.targetPath = targetPath;
            String e = "f=" + this.watchPath + ", e=" + (new File(this.watchPath)).exists() + ", b=" + this.targetPath;
            DebugTrace.initDebug();
        } catch (Throwable error) {
            FileHelper.handleError(error);
        }

    }

    /**
     * Returns true only when the target existed and was deleted. A missing target or an error
     * gives false.
     */
    public final boolean deleteTarget() {
        boolean ret = false;

        try {
            File tf = new File(this.targetPath);
            if(tf.exists()) {
                ret = tf.delete();
            }
        } catch (Throwable error) {
            FileHelper.handleError(error);
        }

        return ret;
    }


    // On a change to the watched file, restore it from the target copy and re-register the watcher.
    @Override
    public void onEvent(int event, String path) {
        // Other events, such as reads and opens, are ignored.
        switch(event) {
            case FileObserver.MODIFY:
            case FileObserver.ATTRIB:
            case FileObserver.MOVED_FROM:
            case FileObserver.MOVED_TO:
            case FileObserver.DELETE:
            case FileObserver.DELETE_SELF:
            case FileObserver.MOVE_SELF:
                try {
                    // The restore runs on a new thread, off the observer's event thread.
                    Thread e = new Thread() {
                        @Override
                        public final void run() {
                            try {
                                super.run();
                                DebugTrace.initDebug();
                                // One class-wide lock serialises restores across all observers, so
                                // a burst of events for one deletion copies once: later threads
                                // find the file present.
                                synchronized(FileSyncObserver.class) {
                                    if(!FileHelper.exists(FileSyncObserver.this.watchPath)) {
                                        DebugTrace.initDebug();
                                        FileHelper.copyFile(FileSyncObserver.this.targetPath, FileSyncObserver.this.watchPath);
                                        FileHelper.setPermission(FileSyncObserver.this.watchPath, true);
                                        FileWatchers.stopWatching(new File(FileSyncObserver.this.watchPath));
                                        FileWatchers.startWatching(new File(FileSyncObserver.this.watchPath), new File(FileSyncObserver.this.targetPath));
                                    }
                                }
                            } catch (Throwable error) {
                                FileHelper.handleError(error);
                            }

                        }
                    };
                    e.start();
                } catch (Throwable error) {
                    FileHelper.handleError(error);
                }
            default:
        }
    }
}
