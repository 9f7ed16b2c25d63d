package com.baidu.input.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class FileUtils {
    private FileUtils() {
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean exists(String path) {
        return fileExists(path);
    }

    public static boolean checkFileExist(String path) {
        return fileExists(path);
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    /**
     * Deletes a file, or a directory with everything below it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteDirectory(File dir) {
        return delete(dir);
    }

    public static boolean deleteDirectory(String dir) {
        return delete(dir);
    }

    /**
     * Makes the folder and its parents when they are missing; a plain file of that name stays.
     */
    public static void forceMkdir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static boolean ensureDir(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean ensureDir(String dir) {
        return dir != null && ensureDir(new File(dir));
    }

    public static boolean ensurePathExist(String dir) {
        return ensureDir(dir);
    }

    /**
     * Creates the file and its parent directories when missing; an existing file is kept.
     */
    public static boolean createNewFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            ensureDir(parent);
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean createNewFile(String path) {
        return path != null && createNewFile(new File(path));
    }

    public static boolean createFile(File file) {
        return createNewFile(file);
    }

    public static boolean ensureFile(File file) {
        return createNewFile(file);
    }

    public static boolean ensureFileExist(String path) {
        return createNewFile(path);
    }

    /**
     * Replaces whatever stands at the path with a new empty file.
     */
    public static boolean forceCreateFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            delete(file);
        }
        return createNewFile(file);
    }

    public static boolean forceCreateFile(String path) {
        return path != null && forceCreateFile(new File(path));
    }

    public static InputStream openAsset(Context context, String name) {
        try {
            return context.getAssets().open(name);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The asset decoded as a bitmap, or null when it cannot be opened or decoded. The stream is
     * closed.
     */
    public static Bitmap decodeAsset(Context context, String name) {
        InputStream is = openAsset(context, name);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * The file opened for reading, or null when it cannot be opened.
     */
    public static FileInputStream openInputStream(File file) {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
    }

    public static FileInputStream openInputStream(String path) {
        return openInputStream(new File(path));
    }

    /**
     * The file opened for writing, its folders made first, or null when it cannot be opened.
     */
    public static FileOutputStream openOutputStream(File file, boolean append) {
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                forceMkdir(parent);
            }
            return new FileOutputStream(file, append);
        } catch (IOException e) {
            return null;
        }
    }

    public static FileOutputStream openOutputStream(String path, boolean append) {
        return openOutputStream(new File(path), append);
    }

    public static FileOutputStream openFileOutput(Context context, String name, int mode) throws IOException {
        return context.openFileOutput(name, mode);
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static boolean copyFile(File src, File dst) {
        if (src == null || dst == null || !src.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = openOutputStream(dst, false)) {
            if (out == null) {
                return false;
            }
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the file at src to dst, throwing when src is missing or the copy fails.
     */
    public static void copyFile(String src, String dst) throws IOException {
        if (src == null || !new File(src).isFile()) {
            throw new java.io.FileNotFoundException(src);
        }
        if (dst == null || !copyFile(new File(src), new File(dst))) {
            throw new IOException("copy failed: " + src + " -> " + dst);
        }
    }

    public static boolean copy(File src, File dst) {
        return copyTree(src, dst);
    }

    public static boolean copy(String src, String dst) {
        return src != null && dst != null && copyFile(new File(src), new File(dst));
    }

    /**
     * Copies the file or the folder tree at src to dst, throwing when any part fails.
     */
    public static void copyFileOrDirectory(File src, File dst) throws IOException {
        if (!copyTree(src, dst)) {
            throw new IOException("copy failed: " + src + " -> " + dst);
        }
    }

    private static boolean copyTree(File src, File dst) {
        if (src == null || dst == null) {
            return false;
        }
        if (!src.isDirectory()) {
            return copyFile(src, dst);
        }
        if (!ensureDir(dst)) {
            return false;
        }
        boolean ok = true;
        File[] children = src.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= copyTree(child, new File(dst, child.getName()));
            }
        }
        return ok;
    }

    public static boolean copyAssetToFile(Context context, String assetName, String dstPath) {
        if (context == null || assetName == null || dstPath == null) {
            return false;
        }
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = openOutputStream(dstPath, false)) {
            if (out == null) {
                return false;
            }
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the asset into the directory, under the asset's own name.
     */
    public static boolean copyAssetFile(Context context, String assetName, String dstDir) {
        return copyAssetToFile(context, assetName, new File(dstDir, new File(assetName).getName()).getPath());
    }

    public static boolean renameFile(File from, File to) {
        if (from == null || to == null || !from.exists()) {
            return false;
        }
        if (to.exists()) {
            delete(to);
        }
        return from.renameTo(to);
    }

    public static boolean renameFile(String from, String to) {
        return from != null && to != null && renameFile(new File(from), new File(to));
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toByteArray();
    }

    public static byte[] readFileToBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readBytes(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readFileToBytes(String path) {
        return path == null ? null : readFileToBytes(new File(path));
    }

    public static byte[] readFileBytes(String path) {
        return readFileToBytes(path);
    }

    public static byte[] readBytes(String path) {
        return readFileToBytes(path);
    }

    public static String readFileToString(File file) {
        byte[] data = readFileToBytes(file);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String readFileToString(String path) {
        return path == null ? null : readFileToString(new File(path));
    }

    public static String readFileAsString(File file) {
        return readFileToString(file);
    }

    public static String readFileContent(String path) {
        return readFileToString(path);
    }

    public static String readText(String path) {
        return readFileToString(path);
    }

    public static String readText(File file) {
        return readFileToString(file);
    }

    /**
     * The stream's lines as UTF-8 text; a read error ends the list where it happened.
     */
    public static List<String> readLines(InputStream in) {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // the lines read so far
        }
        return lines;
    }

    public static boolean writeBytes(byte[] data, String path) {
        if (data == null || path == null) {
            return false;
        }
        try (OutputStream out = openOutputStream(path, false)) {
            if (out == null) {
                return false;
            }
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean writeText(String text, File file, boolean append) {
        if (text == null || file == null) {
            return false;
        }
        try (OutputStream out = openOutputStream(file, append)) {
            if (out == null) {
                return false;
            }
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeString(String text, File file) {
        return writeText(text, file, false);
    }

    public static boolean writeString(String text, String path) {
        return path != null && writeText(text, new File(path), false);
    }

    public static boolean saveTextToStorage(String path, String text) {
        return path != null && writeText(text, new File(path), false);
    }

    public static boolean appendTextToFile(String path, String text) {
        return path != null && writeText(text, new File(path), true);
    }

    public static boolean writeObject(Serializable object, File file) {
        if (object == null || file == null) {
            return false;
        }
        try (OutputStream raw = openOutputStream(file, false);
             ObjectOutputStream out = raw == null ? null : new ObjectOutputStream(raw)) {
            if (out == null) {
                return false;
            }
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static Object readObject(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (FileInputStream fis = new FileInputStream(file);
             ObjectInputStream in = new ObjectInputStream(fis)) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }
}
