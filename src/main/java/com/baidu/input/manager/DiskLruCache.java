package com.baidu.input.manager;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of files in one directory, bounded by total size and by entry count: each entry holds
 * valueCount files named key.index; the least recently used entries are removed first. An entry
 * is written through an Editor into temporary files, which replace the entry's files on commit.
 * The use order of the entries found when the cache opens is their files' modification order.
 */
public final class DiskLruCache implements Closeable {

    private static final String TMP = ".tmp";

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private final int maxCount;
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>(16, 0.75f, true);
    private final Map<String, Editor> editors = new LinkedHashMap<>();
    private long size;
    private boolean closed;

    private DiskLruCache(File directory, int valueCount, long maxSize, int maxCount) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        this.maxCount = maxCount;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize,
            int maxCount) throws IOException {
        if (maxSize <= 0 || maxCount <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize, maxCount and valueCount must be positive");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize, maxCount);
        cache.readEntries();
        cache.trim();
        return cache;
    }

    private void readEntries() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (name.endsWith(TMP) || dot <= 0) {
                file.delete();
                continue;
            }
            String key = name.substring(0, dot);
            if (!entries.containsKey(key)) {
                long length = entryLength(key);
                if (length < 0) {
                    removeFiles(key);
                } else {
                    entries.put(key, length);
                    size += length;
                }
            }
        }
    }

    /**
     * The total length of the entry's files, or -1 when one of them is missing.
     */
    private long entryLength(String key) {
        long length = 0;
        for (int i = 0; i < valueCount; i++) {
            File file = cleanFile(key, i);
            if (!file.isFile()) {
                return -1;
            }
            length += file.length();
        }
        return length;
    }

    private File cleanFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File dirtyFile(String key, int index) {
        return new File(directory, key + "." + index + TMP);
    }

    private void removeFiles(String key) {
        for (int i = 0; i < valueCount; i++) {
            cleanFile(key, i).delete();
            dirtyFile(key, i).delete();
        }
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /**
     * The entry's files, or null when the key has no complete entry.
     */
    public synchronized Snapshot get(String key) {
        checkNotClosed();
        if (entries.get(key) == null) {
            return null;
        }
        File[] files = new File[valueCount];
        for (int i = 0; i < valueCount; i++) {
            files[i] = cleanFile(key, i);
            if (!files[i].exists()) {
                remove(key);
                return null;
            }
        }
        return new Snapshot(files);
    }

    /**
     * The file of a complete entry, without changing the use order; null when there is none.
     */
    public synchronized File getFile(String key, int index) {
        checkNotClosed();
        if (!entries.containsKey(key)) {
            return null;
        }
        File file = cleanFile(key, index);
        return file.exists() ? file : null;
    }

    /**
     * An editor for the key, or null while another edit of it is in progress.
     */
    public synchronized Editor edit(String key) {
        checkNotClosed();
        if (editors.containsKey(key)) {
            return null;
        }
        Editor editor = new Editor(key);
        editors.put(key, editor);
        return editor;
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        String key = editor.key;
        editors.remove(key);
        if (success) {
            for (int i = 0; i < valueCount; i++) {
                if (!dirtyFile(key, i).exists() && !cleanFile(key, i).exists()) {
                    success = false;
                    break;
                }
            }
        }
        if (!success) {
            for (int i = 0; i < valueCount; i++) {
                dirtyFile(key, i).delete();
            }
            return;
        }
        for (int i = 0; i < valueCount; i++) {
            File dirty = dirtyFile(key, i);
            if (dirty.exists()) {
                File clean = cleanFile(key, i);
                clean.delete();
                if (!dirty.renameTo(clean)) {
                    throw new IOException("cannot rename " + dirty);
                }
            }
        }
        Long old = entries.remove(key);
        if (old != null) {
            size -= old;
        }
        long length = entryLength(key);
        entries.put(key, length);
        size += length;
        trim();
    }

    public synchronized boolean remove(String key) {
        checkNotClosed();
        Long old = entries.remove(key);
        if (old == null) {
            return false;
        }
        size -= old;
        removeFiles(key);
        return true;
    }

    private void trim() {
        Iterator<Map.Entry<String, Long>> it = entries.entrySet().iterator();
        while ((size > maxSize || entries.size() > maxCount) && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            if (editors.containsKey(eldest.getKey())) {
                continue;
            }
            it.remove();
            size -= eldest.getValue();
            removeFiles(eldest.getKey());
        }
    }

    public synchronized long size() {
        return size;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trim();
    }

    @Override
    public synchronized void close() throws IOException {
        if (closed) {
            return;
        }
        List<Editor> pending = new ArrayList<>(editors.values());
        for (Editor editor : pending) {
            editor.abort();
        }
        trim();
        closed = true;
    }

    /**
     * Closes the cache and deletes every file in its directory.
     */
    public void delete() throws IOException {
        close();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        synchronized (this) {
            entries.clear();
            size = 0;
        }
    }

    public final class Snapshot implements Closeable {
        private final File[] files;

        private Snapshot(File[] files) {
            this.files = files;
        }

        public File getFile(int index) {
            return files[index];
        }

        @Override
        public void close() {
        }
    }

    public final class Editor {
        private final String key;
        private boolean done;

        private Editor(String key) {
            this.key = key;
        }

        /**
         * The file to write value index into; it becomes the entry's file on commit.
         */
        public File getFile(int index) {
            return dirtyFile(key, index);
        }

        public OutputStream newOutputStream(int index) throws FileNotFoundException {
            return new FileOutputStream(getFile(index));
        }

        public void commit() throws IOException {
            if (!done) {
                done = true;
                completeEdit(this, true);
            }
        }

        public void abort() throws IOException {
            if (!done) {
                done = true;
                completeEdit(this, false);
            }
        }
    }
}
