/*
 * Backup helper for the lazy corpus, stored under the lazycorpus_backup key, that checks server
 * responses for a changed copy and builds the JSON key record.
 */
package com.baidu.input.lazy;

import com.baidu.input.manager.FilesManager;
import com.baidu.input.pref.BackupHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyCorpusBackupHelper extends BackupHelper {
    private static final String FILE_NAME = "lazycorpora.conf";

    public LazyCorpusBackupHelper() {
        super("lazycorpus_backup");
    }

    public boolean prepareDownload(JSONObject response) {
        loadRemoteData();
        // Loads the stored remote record first so the response is compared against it.
        return recordIfChanged(response, FILE_NAME, JsonTag.getLazyCorporaPath());
    }

    public String buildBackupJson() {
        JSONObject object = new JSONObject();
        String result = null;
        try {
            JSONObject g = new JSONObject();
            g.put("name", JsonTag.getLazyCorporaPath());
            // Produces {"0":{"name":path}}; returns null if building the JSON fails.
            object.put(String.valueOf(0), g);
            result = object.toString();
        } catch (JSONException e) {
        }

        return result;
    }

    public boolean isUpdate() {
        File localFile = new File(FilesManager.getInstance().getFilePath("lazycorpus_backup"));
        // True when no local record file exists yet.
        return !localFile.exists();
    }
}
