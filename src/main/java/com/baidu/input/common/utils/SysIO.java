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
     * below 3, and the rest; each folder's pictures are drawn for the density beside it.
     */
    private static final String[] DENSITY_DIRS = {"320/", "480/", "720/", "1080/"};
    private static final float[] DIR_DENSITIES = {1.0f, 1.5f, 2.0f, 3.0f};

    private static int bucket(float density, int steps) {
        int bucket = density < 1.5f ? 0 : density < 2.0f ? 1 : density < 3.0f ? 2 : 3;
        return Math.min(bucket + steps, DENSITY_DIRS.length - 1);
    }

    /**
     * The asset folder for a density, e.g. "720/" for 2 to 2.99.
     */
    public static String getDensityDir(float density) {
        return DENSITY_DIRS[bucket(density, 0)];
    }

    /**
     * With large set, the folder one bucket above the density's own (sharper pictures that
     * densityScale(density, true) scales down).
     */
    public static String getDensityDir(float density, boolean large) {
        return buildPrefix(density, large, false);
    }

    /**
     * The folder stepped up one bucket for each flag set, up to the largest.
     */
    public static String buildPrefix(float density, boolean large, boolean highRes) {
        return DENSITY_DIRS[bucket(density, (large ? 1 : 0) + (highRes ? 1 : 0))];
    }

    /**
     * The factor that brings a picture of getDensityDir(density, large) to the density.
     */
    public static float densityScale(float density, boolean large) {
        return density / DIR_DENSITIES[bucket(density, large ? 1 : 0)];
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
