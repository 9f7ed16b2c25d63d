/*
 * Keeps the list of apps where search suggestions may appear, held in memory as the hash codes of
 * package names. The list has a version saved under preference key 257 and a copy in a file with
 * one word per line; at construction the file is loaded only if a saved version is above 0.
 * requestUpdate downloads the list when given a newer version, and toUI stores the version, writes
 * the file on a new thread and rebuilds the hashes. isInWhiteList compares the hash of the current
 * package name with that list.
 */
package com.baidu.input.ime.searchservice.intellisearch;

import android.text.TextUtils;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartWhiteListHelper implements INetListener {

    private static volatile SmartWhiteListHelper instance = null;

    /**
     * Version being downloaded, -1 when none; toUI copies it into lastVersion once the words
     * arrive.
     */
    private long pendingVersion;
    /**
     * Version of the list in memory; a download only starts for a larger version.
     */
    private long lastVersion;
    /**
     * String.hashCode of each non-empty word, rebuilt under a lock on the list itself.
     */
    private List<Integer> whiteListHashes;
    private String filePath;
    private IPreference preference;

    private SmartWhiteListHelper() {
        init();
    }

    public static SmartWhiteListHelper getInstance() {
        if (instance == null) {
            synchronized (SmartWhiteListHelper.class) {
                if (instance == null) {
                    instance = new SmartWhiteListHelper();
                }
            }
        }

        return instance;
    }

    private void init() {
        initFields();
        // initFields has just made the list empty, so the file is read whenever a saved version is
        // above 0; loadFromFile leaves the list unchanged on failure, so clear keeps it empty.
        if (lastVersion > 0 && whiteListHashes != null && whiteListHashes.size() == 0) {
            boolean success = loadFromFile();
            if (!success) {
                whiteListHashes.clear();
            }
        }
    }

    private void initFields() {
        whiteListHashes = new ArrayList<>();
        preference = PreferenceManager.defaultPreference;
        filePath = FilesManager.getInstance().getFilePath("smart_search_white_list");
        lastVersion = loadSavedVersion();
        pendingVersion = -1;
    }

    /**
     * 获取已保存的版本
     */
    private long loadSavedVersion() {
        if (preference == null) {
            return 0;
        }

        // Gives 0 when nothing is saved, which skips loading the file at start.
        return preference.getLong(257, 0);
    }

    /**
     * 检查更新版本
     *
     * @param version 新的版本号
     */
    public void requestUpdate(long version) {
        // An equal or smaller version is ignored; with lastVersion 3, requestUpdate(3) does
        // nothing and requestUpdate(4) fetches.
        if (lastVersion < version) {

            this.pendingVersion = version;
            APIWrapper.fetchSmartSearchWhiteList()
                    .transform(RxUtils.applySchedulers())
                    .execute(new Callback<ResponseBody>() {
                        @Override
                        public void onSuc(ResponseBody response) {
                            try {
                                String result = response.string();
                                JSONObject json = new JSONObject(result);
                                // A missing data key throws into the catch, leaving lastVersion
                                // unchanged so a later call with the same version fetches again.
                                JSONArray array = json.getJSONArray("data");

                                // An empty array is not applied, so the old list and version stay.
                                if (array == null || array.length() <= 0) {
                                    return;
                                }
                                String[] wordList = new String[array.length()];
                                for (int index = 0; index < wordList.length; index++)
                                    wordList[index] = array.getString(index);
                                // Flag 126 is the only one toUI acts on.
                                toUI(126,wordList);
                            } catch (Exception e) {
                                //DO NOTHING
                            }
                        }

                        @Override
                        public void onFail(int statusCode, String errMsg) {

                        }
                    });

        }
    }

    @Override
    public void toUI(int flag, final String[] words) {
        if (flag == 126) {
            if (words != null) {

                //更新版本号
                lastVersion = pendingVersion;
                if (preference != null) {
                    // Saving the version under key 257 lets the next start load the file written
                    // below.
                    preference.putLong(257, lastVersion).apply();
                }

                //将白名单词库存储到文件
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The file is written off the calling thread; if writing fails, saveToFile
                        // sets key 257 to 0 while the list in memory stays.
                        saveToFile(words);
                    }
                }).start();

                pendingVersion = -1;

                //更新内存中的白名单词hash记录Set
                synchronized (whiteListHashes) {
                    whiteListHashes.clear();
                    for (String s : words) {
                        // Empty words get no hash; the file still gets an empty line for each,
                        // which loadFromFile skips.
                        if (!TextUtils.isEmpty(s)) {
                            whiteListHashes.add(s.hashCode());
                        }
                    }
                }
            }
        }
    }


    /**
     * 从文件中加载白名单词库
     *
     * @return 是否加载成功
     */
    private boolean loadFromFile() {
        List<String> wordList = new ArrayList<>();

        BufferedReader reader = null;
        try {
            // Reads the file as UTF-8, one word per line, skipping empty lines and trimming the
            // rest.
            FileInputStream fis = new FileInputStream(filePath);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            reader = new BufferedReader(isr);

            String line = reader.readLine();
            while (line != null) {
                if (!TextUtils.isEmpty(line)) {
                    wordList.add(line.trim());
                }
                line = reader.readLine();
            }
        } catch (Exception e) {
            // Any read error returns false before the list is touched.
            return false;
        } finally {
            IOUtils.closeQuietly(reader);
        }

        // The hashes are replaced only after the whole file was read.
        synchronized (whiteListHashes) {
            whiteListHashes.clear();
            for (String s : wordList) {
                whiteListHashes.add(s.hashCode());
            }
        }

        return true;
    }

    /**
     * 存储白名单词库至文件
     */
    private void saveToFile(String[] wordList) {
        BufferedWriter writer = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                FileUtils.delete(file);
            }
            // FileWriter without append replaces any earlier content.
            FileWriter fileWriter = new FileWriter(file);
            writer = new BufferedWriter(fileWriter);
            for (int i = 0; i < wordList.length; i++) {
                //每写入一个词就换一行
                writer.write(wordList[i]);
                writer.newLine();
            }
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            if (preference != null) {
                // Resetting the saved version to 0 stops the next start from loading a file that
                // may be partly written.
                preference.putLong(257, 0).apply();
            }
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {

            }
        }
    }

    /**
     * 当前应用是否在白名单中
     */
    public boolean isInWhiteList() {
        // Compares hash codes one by one; an empty list, as before the first download, makes every
        // app fail the check.
        int hash = Global.getCurrentPackageName().hashCode();
        for (int i : whiteListHashes) {
            if (hash == i) {
                return true;
            }
        }
        return false;
    }
}
