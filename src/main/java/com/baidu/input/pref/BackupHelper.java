/*
 * Keeps only the file entries whose mtime and md5 differ from a remote snapshot stored as JSON in
 * the file named by fileName. Callers pass a JSON tree and a slash-separated path. findJsonEntry
 * walks to the entry, buildFileInfo or recordIfChanged record it in localData, and isChanged
 * compares that record with remoteData, which is read from disk lazily and then reused.
 * saveRemoteData and deleteRemoteData replace or drop the remote snapshot and notify the listener,
 * and encryptData builds a 24-byte summary of a byte array and encrypts it through Global.cipher.
 */
package com.baidu.input.pref;

import android.text.TextUtils;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BackupHelper {

    /**
     * Maps each entry name to its mtime and md5, as filled by recordLocalInfo; it is null until
     * the first record and again after clearLocalData.
     */
    protected JSONObject localData = null;
    /**
     * Parsed contents of the fileName file; loadRemoteData reads it once, and it is then reused
     * until saveRemoteData or deleteRemoteData changes it.
     */
    protected JSONObject remoteData = null;
    private String fileName;
    /**
     * Protected and assigned by subclasses; it is notified after saveRemoteData writes the file or
     * deleteRemoteData removes it.
     */
    protected IDataChangedListener listener;

    public BackupHelper(String fileName) {
        this.fileName = fileName;
    }

    public static interface IDataChangedListener {
        public void onDataChanged();
    }

    /**
     * Adds an entry only when buildFileInfo returns one, meaning the entry exists, is complete and
     * has changed; a null list returns before anything is recorded.
     */
    public void collectFileInfo(JSONObject jsonRoot, String jsonPath, String localPath, ArrayList<FileInfo> fileInfos) {
        if (fileInfos == null) {
            return;
        }

        FileInfo fileInfo = buildFileInfo(jsonRoot, jsonPath, localPath);
        if (fileInfo != null) {
            fileInfos.add(fileInfo);
        }
    }


    /**
     * The entry is recorded in localData before validation, so incomplete or unchanged entries
     * still update the local snapshot. The device file path is resolved from jsonPath, not from
     * localPath.
     */
    public final FileInfo buildFileInfo(JSONObject jsonRoot, String jsonPath, String localPath) {
        JSONObject jsonEntry = findJsonEntry(jsonRoot, jsonPath, localPath);
        if (jsonEntry == null) {
            return null;
        }

        FileInfo fileInfo = new FileInfo();
        fileInfo.url = jsonEntry.optString("durl");
        fileInfo.time = jsonEntry.optInt("mtime");
        fileInfo.name = jsonPath;
        fileInfo.path = FilesManager.getInstance().getFilePath(jsonPath);
        fileInfo.size = jsonEntry.optInt("size");
        fileInfo.md5 = jsonEntry.optString("md5");

        recordLocalInfo(fileInfo);

        if (!fileInfo.isValid() || !isChanged(fileInfo.name)) {
            return null;
        }
        return fileInfo;
    }

    /**
     * Only localPath selects the node, and jsonPath is just checked for null. Splitting
     * "/pub/pub.conf" gives "", "pub" and "pub.conf"; the loop skips index 0 and walks
     * root["pub"]["pub.conf"]. A missing key or a path with no "/" returns null, and "a/b" walks
     * only "b".
     */
    public JSONObject findJsonEntry(JSONObject jsonRoot, String jsonPath, String localPath) {
        if (jsonRoot == null || jsonPath == null || localPath == null) {
            return null;
        }
        String[] keys = localPath.split("/");
        if (keys == null || keys.length <= 1) {
            return null;
        }

        JSONObject jsonNode = jsonRoot;
        for (int i = 1; i < keys.length; i++) {
            String key = keys[i];
            if (key == null) {
                return null;
            }
            jsonNode = jsonNode.optJSONObject(key);
            if (jsonNode == null) {
                break;
            }
        }

        return jsonNode;
    }

    /**
     * Stores mtime and md5 under fileInfo.name, replacing any earlier record with that name; JSON
     * errors are ignored.
     */
    public final void recordLocalInfo(FileInfo fileInfo) {
        if (localData == null) {
            localData = new JSONObject();
        }

        try {
            JSONObject dataNode = new JSONObject();
            dataNode.put("mtime", fileInfo.time);
            dataNode.put("md5", fileInfo.md5);
            localData.put(fileInfo.name, dataNode);
        } catch (JSONException e) {

        }
    }

    /**
     * Checks run in this order: no remote record for the name means changed, a remote record with
     * no local record means unchanged, equal mtime means unchanged, and equal md5 means unchanged.
     * For example, remote mtime 100 with md5 "a" against local mtime 200 with md5 "a" gives false,
     * and a local md5 of "b" gives true.
     */
    public final boolean isChanged(String name) {
        //load remote data
        loadRemoteData();
        if (remoteData == null || localData == null) {
            return true;
        }

        JSONObject remoteNode = null;
        JSONObject localNode = null;
        try {
            remoteNode = remoteData.getJSONObject(name);
        } catch (JSONException e) {
            return true;
        }

        try {
            localNode = localData.getJSONObject(name);
        } catch (JSONException e) {
            return false;
        }
        int remoteMtime = remoteNode.optInt("mtime");
        int localMtime = localNode.optInt("mtime");
        if (localMtime == remoteMtime) {
            return false;
        }

        String remoteMd5 = remoteNode.optString("md5");
        String localMd5 = localNode.optString("md5");
        if (remoteMd5.equals(localMd5)) {
            return false;
        }

        return true;
    }

    /**
     * Reads the disk only while remoteData is null. A missing or unparsable file leaves an empty
     * object, so every name then counts as changed and the file is not read again.
     */
    protected final void loadRemoteData() {
        if (remoteData == null) {
            String jsonStr = readRemoteFile();
            if (jsonStr != null) {
                try {
                    remoteData = new JSONObject(jsonStr);
                } catch (JSONException e) {

                }
            }

            if (remoteData == null) {
                remoteData = new JSONObject();
            }
        }
    }

    private final String readRemoteFile() {
        String filePath = FilesManager.getInstance().getFilePath(fileName);
        if (filePath == null) {
            return null;
        }
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }

            final FileInputStream input = new FileInputStream(file);
            // The buffer is sized by available() and filled by a single read(); an IOException
            // returns null, which loadRemoteData treats as no remote data.
            byte[] fileData = new byte[input.available()];
            input.read(fileData);
            input.close();

            return new String(fileData, "UTF-8");
        } catch (IOException e) {
            // Nothing to do.
        }
        return null;
    }


    public static class FileInfo {
        public String url;
        public int time;
        public String path;
        public String name;
        public int size;
        public String md5;

        /**
         * An entry is complete when name, path, url and md5 are non-empty and size and time are
         * positive.
         */
        public final boolean isValid() {
            return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(url) && size > 0 && time > 0 && !TextUtils.isEmpty(md5);
        }
    }


    /**
     * The next recordLocalInfo then starts a fresh local snapshot.
     */
    public final void clearLocalData() {
        localData = null;
    }

    /**
     * Input shorter than 8 bytes gives null. The 24-byte buffer holds the length in 4 bytes with
     * the low byte first, then the first 8 bytes, the last 8 bytes, and the current Unix time in
     * seconds with the low byte first. For example, length 300 is stored as 0x2C, 0x01, 0, 0, and
     * with exactly 8 bytes both copies hold the same bytes.
     */
    public final static byte[] encryptData(byte[] rawData) {
        if (rawData == null || rawData.length < 8) {
            return null;
        }

        final int len = rawData.length;
        byte[] buff = new byte[24];

        buff[0] = (byte) len;
        buff[1] = (byte) (len >> 8);
        buff[2] = (byte) (len >> 16);
        buff[3] = (byte) (len >> 24);

        System.arraycopy(rawData, 0, buff, 4, 8);
        System.arraycopy(rawData, len - 8, buff, 12, 8);

        final int timeStamp = (int) (System.currentTimeMillis() / 1000);

        buff[20] = (byte) timeStamp;
        buff[21] = (byte) (timeStamp >> 8);
        buff[22] = (byte) (timeStamp >> 16);
        buff[23] = (byte) (timeStamp >> 24);

        // The 24-byte summary, not the raw data, is what goes to Global.cipher.AESB64Encrypt.
        return Global.cipher.AESB64Encrypt(buff);
    }

    public final void saveRemoteData(JSONObject data) {
        if (data != null) {
            // The in-memory snapshot is replaced before the write, and the listener is notified
            // only when UTF-8 encoding succeeds.
            remoteData = data;
            try {
                FileSys.writeFile(FilesManager.getInstance().getFilePath(fileName), data.toString().getBytes("UTF-8"));
                if (listener != null) {
                    listener.onDataChanged();
                }
            } catch (UnsupportedEncodingException e) {
                //Nothing to do.
            }
        }
    }

    /**
     * remoteData is cleared and the listener notified only when the file existed. The next
     * isChanged call finds no file, so every name counts as changed.
     */
    public final void deleteRemoteData() {
        File file = new File(FilesManager.getInstance().getFilePath(fileName));
        if (file.exists()) {
            file.delete();
            remoteData = null;

            if (listener != null) {
                listener.onDataChanged();
            }

        }
    }

    /**
     * Works like buildFileInfo but skips validation, url, size and path: it records only mtime and
     * md5 and returns whether that entry differs from the remote snapshot. Null or empty
     * arguments, or a missing entry, give false without recording anything.
     */
    public final boolean recordIfChanged(JSONObject json, String jsonPath, String localPath) {
        if (json == null) {
            return false;
        }
        if (TextUtils.isEmpty(jsonPath)) {
            return false;
        }
        if (TextUtils.isEmpty(localPath)) {
            return false;
        }
        JSONObject jsonEntry = findJsonEntry(json, jsonPath, localPath);
        if (jsonEntry == null) {
            return false;
        }
        FileInfo fileInfo = new FileInfo();
        fileInfo.time = jsonEntry.optInt("mtime");
        fileInfo.name = jsonPath;
        fileInfo.md5 = jsonEntry.optString("md5");

        recordLocalInfo(fileInfo);

        return isChanged(fileInfo.name);
    }

    /**
     * Fixed paths in the form findJsonEntry expects: the leading "/" yields the empty first
     * segment that it skips.
     */
    public static final class JsonTag {

        public static final String getAndroidConfPath() {
            return "/android/android.conf";
        }

        public static final String getPubConfPath() {
            return "/pub/pub.conf";
        }

        public static final String getPubPhraseResPath() {
            return "/pub/PUB_PHRASE.RES";
        }

        public static String getUsrinfoStatPath() {
            return "/public/core/ini/usrinfo_stat.ini";
        }

        public static String getVkwordPath() {
            return "/public/core/txt/vkword.txt";
        }

        public static String getLazyCorporaPath() {
            return "/public/lazycorpora.conf";
        }
    }

}
