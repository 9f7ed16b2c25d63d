package com.baidu.input.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;

public final class SysIO {
    private SysIO() {
    }

    /**
     * Reads the whole file, or returns null when it is missing or unreadable. With lock set, the
     * read holds a shared lock on the file so that no other process writes it meanwhile.
     */
    public static byte[] readFile(String path, boolean lock) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        if (!lock) {
            try (FileInputStream in = new FileInputStream(path)) {
                return FileUtils.readBytes(in);
            } catch (IOException e) {
                return null;
            }
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r");
             FileLock ignored = file.getChannel().lock(0, Long.MAX_VALUE, true)) {
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readBytes(String path, boolean lock) {
        return readFile(path, lock);
    }

    public static boolean writeFile(String path, byte[] data) {
        return FileUtils.writeBytes(data, path);
    }

    /**
     * The UTF-8 text split into its lines; null data gives an empty array.
     */
    public static String[] splitLines(byte[] data) {
        if (data == null) {
            return new String[0];
        }
        return new String(data, StandardCharsets.UTF_8).split("\r?\n");
    }
}
