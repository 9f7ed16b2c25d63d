package com.baidu.input.common.stats.cache;

import com.baidu.input.common.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Collects records in memory and moves them to a file in blocks. A record is written between
 * beginTransaction and endTransaction; a record that would pass the memory limit is dropped.
 * Each block in the file is its 4-byte big-endian length followed by the (intercepted) bytes;
 * a block that would pass the file limit is dropped.
 */
public class StatsCache {
    private final StatsCacheConfiguration config;
    private final ByteArrayOutputStream memory = new ByteArrayOutputStream();
    private final ByteArrayOutputStream record = new ByteArrayOutputStream();
    private StatsCacheInterceptor interceptor;

    public StatsCache(StatsCacheConfiguration config) {
        this.config = config;
    }

    public void setInterceptor(StatsCacheInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public synchronized int size() {
        return memory.size();
    }

    public synchronized StatsCache beginTransaction() {
        record.reset();
        return this;
    }

    public synchronized StatsCache writeByte(byte value) {
        record.write(value);
        return this;
    }

    public synchronized StatsCache writeBytes(byte[] values) {
        record.write(values, 0, values.length);
        return this;
    }

    public synchronized void endTransaction() {
        if (memory.size() + record.size() <= config.memoryLimit) {
            byte[] bytes = record.toByteArray();
            memory.write(bytes, 0, bytes.length);
        }
        record.reset();
        if (memory.size() >= config.flushThreshold) {
            flush();
        }
    }

    /**
     * Moves the records in memory to the file.
     */
    public synchronized void flush() {
        if (memory.size() == 0 || config.filePath == null) {
            return;
        }
        byte[] block = memory.toByteArray();
        memory.reset();
        if (interceptor != null) {
            block = interceptor.intercept(block);
        }
        File file = new File(config.filePath);
        if (block == null || file.length() + 4 + block.length > config.fileLimit) {
            return;
        }
        try (OutputStream out = FileUtils.openOutputStream(file, true)) {
            int n = block.length;
            out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
            out.write(block);
        } catch (IOException ignored) {
            // the block is lost; the stats are best effort
        }
    }

    public synchronized byte[] readFile() {
        return config.filePath == null ? null : FileUtils.readFileToBytes(config.filePath);
    }

    public synchronized void clearFile() {
        if (config.filePath != null) {
            FileUtils.delete(config.filePath);
        }
    }
}
