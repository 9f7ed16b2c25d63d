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
     * The asset folders by screen density bucket, as the skins use them: below 1.5, below 2,
     * below 3, and the rest.
     */
    private static final String[] DENSITY_DIRS = {"320/", "480/", "720/", "1080/"};

    /**
     * The asset folder for a density, e.g. "720/" for 2 to 2.99.
     */
    public static String getDensityDir(float density) {
        int bucket = density < 1.5f ? 0 : density < 2.0f ? 1 : density < 3.0f ? 2 : 3;
        return DENSITY_DIRS[bucket];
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
