package com.baidu.input.pub;

import android.content.Context;

import com.baidu.input.ime.reconstruction.ModelBean;
import com.baidu.input.manager.FilesManager;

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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the app: whole-file reads and writes, deleting trees, and installing the files
 * shipped in the assets into the private files dir.
 */
public final class FileSys {

    private static final String MODEL_FILE = "menu_model.dat";

    private static Context context;

    private FileSys() {
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    /**
     * Reads the whole file; null when it is missing or unreadable. With deleteAfterRead the file
     * is removed once read.
     */
    public static byte[] readFile(String path, boolean deleteAfterRead) {
        return path == null ? null : readFile(new File(path), deleteAfterRead);
    }

    public static byte[] readFile(File file, boolean deleteAfterRead) {
        if (file == null || !file.isFile()) {
            return null;
        }
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            data = readStream(in);
        } catch (IOException e) {
            return null;
        }
        if (deleteAfterRead) {
            file.delete();
        }
        return data;
    }

    private static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /**
     * Replaces the file with the data, creating its parent dirs; false when the write failed.
     */
    public static boolean writeFile(String path, byte[] data) {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Deletes the dir with everything in it.
     */
    public static boolean deleteDir(String path) {
        return path != null && deleteTree(new File(path));
    }

    /**
     * Deletes what the dir holds and keeps the dir.
     */
    public static void deleteFiles(String path) {
        File[] children = path != null ? new File(path).listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
    }

    /**
     * Deletes what the dir holds except the excluded paths; an excluded dir is given with a
     * trailing separator and is kept with everything in it.
     */
    public static void deleteDirExcept(String path, String[] excludes) {
        File[] children = path != null ? new File(path).listFiles() : null;
        if (children == null) {
            return;
        }
        for (File child : children) {
            String childPath = child.getAbsolutePath();
            boolean keep = false;
            boolean holdsKept = false;
            for (String exclude : excludes) {
                if (exclude == null) {
                    continue;
                }
                keep |= exclude.equals(childPath) || exclude.equals(childPath + File.separator);
                holdsKept |= exclude.startsWith(childPath + File.separator);
            }
            if (keep) {
                continue;
            }
            if (holdsKept && child.isDirectory()) {
                deleteDirExcept(childPath, excludes);
            } else {
                deleteTree(child);
            }
        }
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }

    /**
     * Creates the dir under the private files dir (where ThemeLoader reads the installed theme) and
     * returns its path; unless keep is set, what it held is deleted (the skin resets).
     */
    public static String prepareDir(boolean keep, String relative) {
        FilesManager fm = FilesManager.getInstance();
        File dir = new File(fm.getFilePath(relative));
        dir.mkdirs();
        if (!keep) {
            deleteFiles(dir.getAbsolutePath());
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static void clearDir(boolean external, String relative) {
        deleteFiles(prepareDir(external, relative));
    }

    /**
     * The non-empty lines of a text asset.
     */
    public static String[] loadStrings(Context ctx, String asset) {
        try (InputStream in = ctx.getAssets().open(asset)) {
            return readLines(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Fills the fields with the lines of an info file, one field a line; fields past the last
     * line stay null. Returns the number of fields filled.
     */
    public static int parseInfo(byte[] data, String[] fields) {
        if (data == null || fields == null) {
            return 0;
        }
        String[] lines = new String(data).split("\r?\n");
        int count = Math.min(lines.length, fields.length);
        for (int i = 0; i < count; i++) {
            fields[i] = lines[i].trim();
        }
        return count;
    }

    /**
     * The non-empty lines of a text file; null when it cannot be read.
     */
    public static String[] readLines(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readLines(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static String[] readLines(InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines.toArray(new String[0]);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Copies the asset into the private files dir under the name; false when the asset is missing.
     */
    public static boolean copyAssetFile(Context ctx, String asset, String name) {
        try (InputStream in = ctx.getAssets().open(asset)) {
            return writeFile(FilesManager.getInstance().getFilePath(name), readStream(in));
        } catch (IOException e) {
            return false;
        }
    }

    public static void copyAssetFiles(Context ctx, String[] names) {
        for (String name : names) {
            copyAssetFile(ctx, name, name);
        }
    }

    /**
     * Copies each shipped file that is not yet in the private files dir.
     */
    public static void installFiles(Context ctx, String[] names) {
        if (names == null) {
            return;
        }
        for (String name : names) {
            if (!new File(FilesManager.getInstance().getFilePath(name)).exists()) {
                copyAssetFile(ctx, name, name);
            }
        }
    }

    /**
     * Fills the paths the input core opens: for each slot, the file in dir (the private files
     * dir when null); a file that exists there may be replaced by the core, so its path also goes
     * to replaceable.
     */
    public static void resolveFiles(Context ctx, String[] names, String dir, String[] fileNames,
            String[] replaceable) {
        installFiles(ctx, names);
        for (int i = 0; i < fileNames.length && i < names.length; i++) {
            String path = dir != null ? new File(dir, names[i]).getAbsolutePath()
                    : FilesManager.getInstance().getFilePath(names[i]);
            fileNames[i] = path;
            replaceable[i] = new File(path).exists() ? path : null;
        }
    }

    private static String dataPath(byte slot, String suffix) {
        return FilesManager.getInstance().getFilePath("data" + slot + suffix);
    }

    /**
     * The saved data of the slot; null when nothing was saved.
     */
    public static byte[] readData(byte slot) {
        return readFile(dataPath(slot, ".dat"), false);
    }

    /**
     * The data restored from a backup into the slot; null when there is none.
     */
    public static byte[] readBackupData(byte slot) {
        return readFile(dataPath(slot, ".bak"), false);
    }

    public static boolean writeData(byte slot, byte[] data) {
        return writeFile(dataPath(slot, ".dat"), data);
    }

    /**
     * The menu model saved by writeModel; null when there is none.
     */
    public static Object readModel() throws IOException, ClassNotFoundException {
        File file = new File(FilesManager.getInstance().getFilePath(MODEL_FILE));
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        }
    }

    public static boolean writeModel(ModelBean model) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(model);
        } catch (IOException e) {
            return false;
        }
        return writeFile(FilesManager.getInstance().getFilePath(MODEL_FILE), bytes.toByteArray());
    }
}
