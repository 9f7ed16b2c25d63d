/*
 * Resolves per-app storage directories, preferring external storage and falling back to the app's
 * private internal directory when external storage is missing or not writable. The string
 * constants name subdirectories and file names under those roots. The user id is written to two
 * copies, one in the "traffic" files directory and one at the external storage root, and reading
 * tries them in that order. clearData deletes the cache directories and a fixed set of files
 * subdirectories recursively through deleteDir.
 */
package com.baidu.simeji.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExternalStrageUtil {

    public static final String GIF_SEND_DIR = "gif_send";
    public static final String TAG = ExternalStrageUtil.class.getSimpleName();
    public static final String GALLERY_DIR = "gallery";
    public static final String GIF_DIR = "gif";
    public static final String STICKER_DIR = "sticker";
    public static final String STICKER_ZIP_DIR = "sticker_zip";
    public static final String STICKER_DETAIL_ZIP_DIR = "sticker_detail_zip";
    public static final String TMP_DIR = "tmp";
    public static final String EMOJI_DIR = "emoji";
    public static final String EMOJI_ZIP_DIR = "emoji_zip";
    /**
     * Appended to the "traffic" files directory path, while the name below is appended to the
     * external storage root.
     */
    public static final String USER_ID_FILE = "/.user";
    public static final String USER_ID_FILE_NAME = File.separator + "._u_i_d_f_k";

    public static final String MESSAGE_KEYBOARD_DIR = "message_keyboard";
    public static final String TRACK_DIR = "track";
    public static final String TRAFFIC_DIR = "traffic";
    public static final String EFFECT_DIR = "effect";
    public static final String BUTTON_DIR = "button";
    public static final String EFF_PRE_DIR = "eff_pre";
    public static final String BTN_PRE_DIR = "btn_pre";
    public static final String EGG_DIR = "egg";
    public static final String Doge_DIR = "doge";
    public static final String MOTU_DIR = "motu";
    public static final String IMOJI_DIR = "imoji";
    public static final String AA_DIR = "Aa";
    public static final String RED_DIR = "red";
    public static final String OKHTTP_CACHE_DIR = "okhttp_cache";
    public static final String FRESCO_MAIN_CACHE_DIR = "fresco_main";


    public static final String FRESCO_SMALL_IMAGE_CACHE_DIR = "fresco_small";

    /**
     * Order: ask the context first, then build the standard Android/data/<package>/files/<type>
     * path by hand, then create it; any result that is missing or not writable is replaced by the
     * internal directory.
     */
    public static File getExternalFilesDir(Context context, String type) {
        File target = null;
        if (checkSDCardAvailable()) {
            try {
                target = context.getExternalFilesDir(type);
            } catch (Exception e) {
                SimejiLog.uploadException(e);
            }
            if (target == null) {
                target = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files/" + type);
            }
            if (target != null) {
                FileUtils.ensurePathExist(target.getAbsolutePath());
            }
        }

        // Also reached when the card is not mounted, so that case always gets the internal
        // directory.
        if (target == null || !target.exists() || !target.canWrite()) {
            target = getFilesDir(context, type);
        }
        return target;
    }

    /**
     * Has no mounted check; the fallback path sits under Android/data/cache, outside any package
     * directory, and is created when missing.
     */
    public static File getExternalCacheDir(Context context) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + "cache");
            FileUtils.ensurePathExist(cacheDir.getAbsolutePath());
        }
        return cacheDir;
    }

    /**
     * Only MEDIA_MOUNTED counts, so read-only or removed storage returns false.
     */
    public static boolean checkSDCardAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Both writes share one try, so an exception in the first write skips the root copy; the
     * exception is uploaded rather than thrown.
     */
    public static void writeUid(Context context, String uid) {
        try {
            String packageDir = ExternalStrageUtil.getExternalFilesDir(context, TRAFFIC_DIR) + USER_ID_FILE;
            FileUtils.saveTextToStorage(packageDir, uid);
            String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + USER_ID_FILE_NAME;
            FileUtils.saveTextToStorage(filename, uid);
        } catch (Exception e) {
            SimejiLog.uploadException(e);
        }
    }

    /**
     * The root copy is read only when the package copy gives null and the card is mounted; the
     * package path may point to internal storage if external storage was not usable.
     */
    public static String readUid(Context context) {
        String uid = null;
        String packageDir = ExternalStrageUtil.getExternalFilesDir(context, TRAFFIC_DIR) + USER_ID_FILE;
        uid = FileUtils.readFileContent(packageDir);
        if (uid == null && ExternalStrageUtil.checkSDCardAvailable()) {
            String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + USER_ID_FILE_NAME;
            uid = FileUtils.readFileContent(filename);
        }
        return uid;
    }

    /**
     * Each directory is removed itself, not just emptied; getExternalFilesDir creates every listed
     * subdirectory before it is deleted again.
     */
    public static void clearData(Context context) {
        List<String> filesDirs = new ArrayList<>();
        File externalCacheDir = getExternalCacheDir(context);
        deleteDir(externalCacheDir);
        File cacheDir = context.getCacheDir();
        deleteDir(cacheDir);

        filesDirs.add(GIF_DIR);
        filesDirs.add(GIF_SEND_DIR);
        filesDirs.add(TMP_DIR);
        filesDirs.add(FRESCO_MAIN_CACHE_DIR);
        filesDirs.add(OKHTTP_CACHE_DIR);
        for (String dir : filesDirs) {
            File filesDir = getExternalFilesDir(context, dir);
            deleteDir(filesDir);
        }
    }

    /**
     * Context.getDir creates the directory if needed and prefixes its name with "app_" inside the
     * app's private data directory.
     */
    public static File getFilesDir(Context context, String sign) {
        return context.getDir(sign, Context.MODE_PRIVATE);
    }


    /**
     * Deletes files and directory trees bottom-up and returns false for null or for any entry that
     * could not be removed.
     */
    private static boolean deleteDir(File dir) {
        if (null == dir)
            return false;
        // the contents of a "dict" directory are never removed
        if (dir.isDirectory() && !dir.getName().equals("dict")) {
            String[] children = dir.list();
            boolean allDeleted = true;
            // Every child is attempted even after one fails, so as much as possible is removed
            // before the parent is reported as kept.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    allDeleted = false;
                }
            }
            if (!allDeleted) {
                return false;
            }
        }
        // Reached for plain files, for a "dict" directory, and for directories whose children were
        // all deleted.
        return dir.delete();
    }
}
