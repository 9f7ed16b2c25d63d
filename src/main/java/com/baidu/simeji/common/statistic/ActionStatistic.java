/*
 * Records statistic events and uploads them in batches. Each event is a JSON object,
 * Base64-encoded and appended with a tab to an active file in the app's files directory; when that
 * file reaches 20 KB or an upload is due, it is moved under a timestamped name into the actions
 * directory. send then runs on the configured executor, and each waiting file is decoded,
 * aggregated by formatData, wrapped in a header, encrypted, posted with gzip and deleted only on
 * success. File moves, appends and deletes share the ActionStatistic.class lock, and settings come
 * from StatisticManager.CONFIG.
 */
package com.baidu.simeji.common.statistic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.common.util.EncryptUtils;
import com.baidu.simeji.common.util.FileUtils;
import com.baidu.simeji.common.util.SimejiLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionStatistic {
    /**
     * The text after ACTION_FILE_NAME_PREFIX, here 2.1.3, is read back from the file name as the
     * version sent with the upload.
     */
    static final String ACTION_FILE_NAME = "das_action_file.data__2.1.3";
    private static final String ACTION_FILE_NAME_PREFIX = "das_action_file.data__";
    static final String ACTION_SAVE_DIR = "actions";
    private static final String DATA_ACTION = "action";
    private static final String HEAD_CHANNEL = "channel";
    private static final String HEAD_PACKETNAME = "packet";
    private static final String HEAD_PRODUCTION = "production";
    private static final String HEAD_TIME = "time";
    private static final String HEAD_UUID = "uuid";
    private static final String HEAD_VERSION = "version";
    private static final String KEY_ID = "i";
    private static final String KEY_IGNORE_TIME = "ignore_time";
    private static final String KEY_TIME = "tm";
    private static final String KEY_VALUE = "v";
    private static final String SEPARATOR = "\t";
    private static final String TAG_STATISTIC = "Statistic";
    /**
     * Set before the upload task is queued and cleared in its finally block; while it is true,
     * send returns without doing anything.
     */
    private static boolean UPLOADING = false;

    public static void onEvent(Context context, int id, String value, boolean ignoreTime) {
        appendJsonData(context, buildStatistic(id, value, ignoreTime));
    }

    /**
     * Produces {tm, i, ignore_time, v}; a JSONException yields null, which appendJsonData drops.
     */
    public static JSONObject buildStatistic(int id, String value, boolean ignoreTime) {
        JSONObject result = new JSONObject();
        try {
            result.put(KEY_TIME, System.currentTimeMillis());
            result.put(KEY_ID, id);
            result.put(KEY_IGNORE_TIME, ignoreTime);
            result.put(KEY_VALUE, value);
        } catch (JSONException e) {
            result = null;
        }

        return result;
    }

    /**
     * Moves active files whose name contains das_action_file.data but ends differently from
     * ACTION_FILE_NAME, such as one left under an older version suffix, into the actions directory
     * so they are uploaded with their own version. listFiles is not recursive, so files already in
     * actions are not touched.
     */
    public static void moveFileWhenUpdate(Context context) {
        synchronized (ActionStatistic.class) {
            File saveDir = context.getFileStreamPath(ACTION_FILE_NAME).getParentFile();
            if (saveDir != null && saveDir.isDirectory()) {
                File[] files = saveDir.listFiles();
                for (File file : files) {
                    if (file.getName() != null && !file.getName().endsWith(ACTION_FILE_NAME) && file.getName().contains("das_action_file.data")) {
                        moveFileToWaitingDir(context, file);
                    }
                }
            }
        }

    }

    private static void appendJsonData(Context context, JSONObject result) {
        if (result == null) {
            return;
        }
        // A tab can separate records because Base64 output never contains one.
        String resultBase64 = Base64.encodeToString(result.toString().getBytes(), Base64.DEFAULT);
        File actionFile = context.getFileStreamPath(ACTION_FILE_NAME);
        File saveDir = context.getFileStreamPath(ACTION_SAVE_DIR);
        // Once the waiting directory passes 10 MB (10,485,760 bytes) it is deleted whole, dropping
        // every queued file, before the new record is written.
        if (FileUtils.getFileSize(saveDir.getAbsolutePath()) > 10 * 1024 * 1024L) {
            synchronized (ActionStatistic.class) {
                FileUtils.delete(saveDir);
            }
        }
        // At 20,480 bytes or more the active file is moved away first, so this record starts a new
        // active file.
        if (FileUtils.getFileSize(actionFile.getAbsolutePath()) >= 20 * 1024L) {
            if (StatisticManager.CONFIG.debug == true) {
                Log.d(TAG_STATISTIC, "more than limit");
            }
            moveFileToWaitingDir(context, actionFile);
        }

        synchronized (ActionStatistic.class) {
            FileUtils.appendTextToFile(actionFile.getAbsolutePath(), resultBase64 + SEPARATOR);
        }
    }

    /**
     * The target name is the current millis, advanced past any existing file, followed by the old name, e.g.
     * <millis>das_action_file.data__2.1.3, so the version suffix survives.
     */
    private static void moveFileToWaitingDir(Context context, File oldFile) {
        long time = System.currentTimeMillis();
        String dirPath = new StringBuilder().append(context.getFilesDir()).append(File.separator)
                .append(ACTION_SAVE_DIR).append(File.separator).toString();
        synchronized (ActionStatistic.class) {
            // Adds one millisecond per clash: if <t>das_action_file.data__2.1.3 exists, <t+1> is
            // tried next.
            while (new File(dirPath + time + oldFile.getName()).exists()) {
                time++;
            }
            StringBuilder filePath = new StringBuilder().append(dirPath).append(time)
                    .append(oldFile.getName());
            // The source is deleted only after a successful copy; if the copy fails it stays where
            // it is and is moved on a later call.
            if (FileUtils.copyFile(oldFile.getAbsolutePath(), filePath.toString())) {
                FileUtils.delete(oldFile);
            }
        }
    }

    /**
     * Expects a JSON array of objects shaped like buildStatistic's output; elements that are not
     * objects come back null from optJSONObject and are skipped. Bad JSON is logged, other
     * exceptions are also reported with the input, and send then runs without force.
     */
    public static void appendBatchData(Context context, String extra) {
        try {
            JSONArray data = new JSONArray(extra);
            int size = data.length();
            for (int i = 0; i < size; ++i) {
                appendJsonData(context, data.optJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            SimejiLog.uploadException("ActionStatistic appendBatchData extra=" + extra);
        }

        send(context, false);
    }

    public static void send(final Context context, final boolean force) {
        if (!UPLOADING) {
            final StatisticConfig config = StatisticManager.CONFIG;
            boolean fsend = force;
            if (!fsend) {
                long lastSend = StatisticManager.getLastUploadTime(context);
                // When not forced, an upload counts as due if the last successful one is older
                // than 60,000 ms in debug or 10,800,000 ms (3 h) otherwise.
                int sendCircle = config.debug ? 1 * 60 * 1000 : 3 * 60 * 60 * 1000;
                if (System.currentTimeMillis() - lastSend > sendCircle) {
                    fsend = true;
                }
            }
            if (fsend) {
                if (config.debug) {
                    Log.d(TAG_STATISTIC, "forceSend");
                }
                // Only a due upload moves the active file; otherwise files already waiting in
                // actions are still sent, but the active file keeps growing.
                File actionFile = context.getFileStreamPath(ACTION_FILE_NAME);
                moveFileToWaitingDir(context, actionFile);
            }
            UPLOADING = true;
            config.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendFileToServer(context);
                    } finally {
                        UPLOADING = false;
                    }
                }
            });
        }
    }

    private static void sendFileToServer(final Context context) {
        StatisticConfig config = StatisticManager.CONFIG;
        // getFileStreamPath resolves to the same files/actions directory that moveFileToWaitingDir
        // writes to.
        File saveDir = context.getFileStreamPath(ACTION_SAVE_DIR);
        if (saveDir == null || !saveDir.exists()) {
            if (config.debug) {
                Log.d(TAG_STATISTIC, "not Exist:" + saveDir);
            }
            return;
        }

        if (!saveDir.isDirectory()) {
            Log.d(TAG_STATISTIC, "not Dir:" + saveDir);
            // A plain file at that path is deleted and nothing is sent this round.
            FileUtils.delete(saveDir);
            return;
        }

        File[] files = saveDir.listFiles();
        if (files == null || files.length == 0) {
            if (config.debug) {
                Log.d(TAG_STATISTIC, "no file:" + saveDir);
            }
            return;
        }

        // Files are sent one at a time; a file that fails stays and is tried again by a later
        // send.
        for (File file : files) {
            sendSingleFileToServer(context, file);
        }

    }

    static void sendSingleFileToServer(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }

        String extra = FileUtils.readFileContent(file.getAbsolutePath());
        String fileName = file.getName();
        String versionCode = null;
        if (fileName != null) {
            // The version is whatever follows the prefix: <millis>das_action_file.data__2.1.3
            // splits into <millis> and 2.1.3. A name with nothing after the prefix yields one
            // part, and such a file is deleted unsent, as is an empty one.
            String[] splits = fileName.split(ACTION_FILE_NAME_PREFIX);
            if (splits.length == 2) {
                versionCode = splits[1];
            }
        }
        if (TextUtils.isEmpty(extra) || versionCode == null) {
            synchronized (ActionStatistic.class) {
                FileUtils.delete(file);
            }
            return;
        }
        StatisticConfig config = StatisticManager.CONFIG;
        JSONArray action = formatData(extra);
        JSONObject head = new JSONObject();
        // The header time uses a fixed time zone and the US locale, so it does not depend on the
        // device settings.
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        simpleDataFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        String out = simpleDataFormat.format(new Date());
        try {
            head.put(HEAD_TIME, out);
            head.put(HEAD_UUID, config.uuid);
            head.put(HEAD_PRODUCTION, config.product);
            head.put(HEAD_PACKETNAME, config.packageName);
            head.put(HEAD_VERSION, versionCode);
            head.put(HEAD_CHANNEL, config.channel);

            head.put(DATA_ACTION, action);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If encryption returns null, nothing is posted and the file is kept for the next attempt.
        byte[] encryContent = EncryptUtils.encryptAes(head.toString());

        if (encryContent != null) {
            if (NetworkUtils.postGzip(config.actionUrl, encryContent)) {
                if (config.debug) {
                    Log.d(TAG_STATISTIC, "send file success:" + file);
                }
                // The saved time feeds the 3 h or 1 min check in send, so a success postpones the
                // next forced move of the active file.
                synchronized (ActionStatistic.class) {
                    FileUtils.delete(file);
                    StatisticManager.saveLastUploadTime(context, System.currentTimeMillis());
                }
            } else {
                if (config.debug) {
                    Log.d(TAG_STATISTIC, "send file failed:" + file);
                }
            }
        }
    }

    /**
     * Decodes the tab-separated records and shapes them for upload. Records with ignore_time false
     * are kept one by one with i, tm and v. Records with ignore_time true are counted: ids below
     * 200000 per id, higher ids per id and value. Example: id 5 three times gives {i:5, v:"3"}; id
     * 200001 with v a twice and b once gives {i:200001, v:"{\"a\":2,\"b\":1}"}. Counted entries
     * get the current time and follow the single ones in the result. Undecodable records are
     * logged and skipped.
     */
    static JSONArray formatData(String extra) {
        String[] splits = extra.split(SEPARATOR);
        SparseIntArray frequencies = new SparseIntArray();
        SparseArray<JSONObject> fcData = new SparseArray<>();
        JSONArray result = new JSONArray();

        for (String split : splits) {
            try {
                byte[] data = Base64.decode(split, Base64.DEFAULT);
                String decodeData = new String(data, "UTF-8");
                if (!TextUtils.isEmpty(decodeData)) {
                    JSONObject json = new JSONObject(decodeData);
                    if (json.optBoolean(KEY_IGNORE_TIME, false)) {
                        int i = json.optInt(KEY_ID);
                        if (i >= 200000) {
                            JSONObject multiple = fcData.get(i);
                            if (multiple == null) {
                                multiple = new JSONObject();
                                fcData.put(i, multiple);
                            }
                            String v = json.optString(KEY_VALUE);
                            // optInt's default of 0 makes the first occurrence of a value store 1.
                            int counter = multiple.optInt(v, 0);
                            multiple.put(v, counter + 1);
                        } else {
                            // SparseIntArray.get returns 0 for a missing key, so the first count
                            // stored is 1.
                            frequencies.put(i, frequencies.get(i) + 1);
                        }
                    } else {
                        JSONObject singed = new JSONObject();
                        singed.put(KEY_ID, json.optInt(KEY_ID));
                        singed.put(KEY_TIME, json.optLong(KEY_TIME));
                        singed.put(KEY_VALUE, json.optString(KEY_VALUE));
                        result.put(singed);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int size = frequencies.size();
        for (int i = 0; i < size; ++i) {
            try {
                JSONObject data = new JSONObject();
                data.put(KEY_ID, frequencies.keyAt(i));
                data.put(KEY_TIME, System.currentTimeMillis());
                data.put(KEY_VALUE, String.valueOf(frequencies.valueAt(i)));
                result.put(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        size = fcData.size();
        for (int i = 0; i < size; ++i) {
            try {
                JSONObject data = new JSONObject();
                data.put(KEY_ID, fcData.keyAt(i));
                data.put(KEY_TIME, System.currentTimeMillis());
                data.put(KEY_VALUE, fcData.valueAt(i).toString());
                result.put(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
