/*
 * Backs up two core files, usrinfo_stat.ini and vkword.txt, under the "core_backup" tag of
 * BackupHelper. backupFiles compares them with the loaded remote record and adds the changed ones
 * to the given JSON. applyBackup later saves the local record as the new remote one.
 */
package com.baidu.input.pref;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreFileBackupHelper extends BackupHelper {

    public CoreFileBackupHelper() {
        super("core_backup");
    }

    public boolean backupFiles(JSONObject backupData) {
        loadRemoteData();
        // Both checks run before the OR, so each changed file is recorded even when the first file
        // has already changed.
        boolean needBackup1 = recordIfChanged(backupData, "usrinfo_stat.ini", BackupHelper.JsonTag.getUsrinfoStatPath());
        boolean needBackup2 = recordIfChanged(backupData, "vkword.txt", BackupHelper.JsonTag.getVkwordPath());
        clearLocalData();
        return needBackup1 || needBackup2;
    }

    public void applyBackup() {
        saveRemoteData(localData);
    }

    /**
     * Only removes the stored remote record, through a fresh helper.
     */
    public static void backupNow(){
        CoreFileBackupHelper helper = new CoreFileBackupHelper();
        helper.deleteRemoteData();
    }

    /**
     * Keys "0" and "1" name the vkword and usrinfo_stat paths; null comes back on a JSON error.
     */
    public String buildTagJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject item1 = new JSONObject();
            item1.put("name", BackupHelper.JsonTag.getVkwordPath());
            json.put(String.valueOf(0), item1);
            JSONObject item2 = new JSONObject();
            item2.put("name", BackupHelper.JsonTag.getUsrinfoStatPath());
            json.put(String.valueOf(1), item2);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

}
