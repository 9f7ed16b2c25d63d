/*
 * Asks a server for a newer inversion resource package and installs it into the input core.
 * fetchUpdate posts a JSON body built from the saved version record. parseResponse reads the first
 * data entry and starts a download to a fixed path, and the download listener calls installPackage
 * once the task has finished and succeeded. Results are recorded as successStat or failStat under
 * option key 2687. The version record is a "cellId;id;versionCode" text file written by
 * saveVersion and read back by loadVersion, with defaults -1, -1 and 0.
 */
package com.baidu.input.emojis;

import android.text.TextUtils;

import okhttp3.ResponseBody;
import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiInvertUpdate {

    /**
     * Carries the package id, version and stat codes from parseResponse to installPackage.
     */
    static class DownloadEmojiInvertListenr implements AbsReqTask.TaskListener {
        public int id;
        public int versionCode;
        public long successStat;
        public long failStat;

        private DownloadEmojiInvertListenr() {}

        @Override
        public void onTaskStateChanged(AbsReqTask task, int state) {
            // State 3 counts as finished: success installs the package and failure records
            // failStat. Other states are ignored.
            if (state == 3 && task.isSucceeded()) {
                installPackage(id, versionCode, successStat, failStat);
            } else if (state == 3 && !task.isSucceeded()) {
                Global.option.record((short) 2687, (int) failStat);
            }
        }
    }

    public static void fetchUpdate(final long successStat, final long failStat) {
        APIWrapper.postFormBytes(buildRequestBody())
                .schedule(RxUtils.ioToMain())
                .subscribe(new Callback<ResponseBody>() {

                    @Override
                    public void onFail(int errNo, String errMsg) {
                        // A request failure goes through parseResponse with null, so the failure
                        // is recorded in one place.
                        parseResponse(null, successStat, failStat);
                    }

                    @Override
                    public void onSuc(ResponseBody response) {
                        String result = null;
                        try {
                            // If reading the body fails, result stays null and is still passed on
                            // inside a one-element array.
                            result = new String(response.bytes(), "UTF-8");
                        } catch (IOException e) {
                            // ignore
                        }
                        parseResponse(new String[]{result}, successStat, failStat);
                    }
                });
    }

    private static byte[] buildRequestBody() {
        String result;
        // Fallback body with an empty cks list, used if building the JSON fails.
        String cks = "{\"cks\":[]}";
        try {
            JSONObject objPara = new JSONObject();
            int[] versionInfo = loadVersion();
            // Only id and version are sent. For a record "5;12;3" the body is
            // {"cks":[{"id":12,"version_code":3}]}.
            objPara.accumulate("id", versionInfo[1]);
            objPara.accumulate("version_code", versionInfo[2]);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(objPara);
            JSONObject objRequest = new JSONObject();
            objRequest.accumulate("cks", jsonArray);
            cks = objRequest.toString();
        } catch (JSONException e) {
            // ignore
        }

        result = cks;
        return result.getBytes();
    }

    private static void parseResponse(String[] result, long successStat, long failStat) {
        // A null or empty result records failStat and stops.
        if (result == null || result.length == 0) {
            Global.option.record((short) 2687, (int) failStat);
            return;
        }

        try {
            JSONObject obj = new JSONObject(result[0]);
            String fileUrl = null;
            JSONArray enumArray = obj.optJSONArray("data");
            // Only the first data entry is used. A missing data array or an empty "file" starts no
            // download and records nothing.
            if (enumArray != null && enumArray.length() > 0) {
                JSONObject pkgObj = enumArray.optJSONObject(0);
                fileUrl = pkgObj.optString("file");
                if (!TextUtils.isEmpty(fileUrl)) {
                    startDownload(fileUrl, pkgObj.optInt("id"), pkgObj.optInt("net_level"),
                            successStat, failStat, pkgObj.optInt("version_code"));
                }
            }
        } catch (Exception e) {
            Global.option.record((short) 2687, (int) failStat);
        }
    }

    public static void installPackage(int id, int versionCode, long successStat, long failStat) {
        // Without a core, nothing is installed or recorded and the downloaded file is kept.
        if (Global.imeCore == null) {
            return;
        }

        int CellId;
        synchronized (Global.imeCore) {
            // Installs from the download path; the file is deleted afterwards whatever the result.
            CellId = Global.imeCore.PlKeywordCellInstall(getDownloadPath(), null, 0);
        }
        FileSys.delete(getDownloadPath());

        // A non-negative cell id means success and stores the new cell id, package id and version.
        if (CellId > -1) {
            saveVersion(CellId, id, versionCode);
            Global.option.record((short) 2687, (int) successStat);
        } else {
            Global.option.record((short) 2687, (int) failStat);

            // On failure, the record is reset to id -1 and version 0. With a service available,
            // the bundled asset at index 5 of INSTALLFILES is installed again and its cell id is
            // kept.
            if (Global.imeService == null) {
                saveVersion(-1, -1, 0);
            } else {
                String[] arrays = Global.imeService.getResources()
                        .getStringArray(R.array.INSTALLFILES);
                if (arrays.length > 5) {

                    String[] fileName = {arrays[5]};
                    FileSys.copyAssetFiles(Global.imeService, fileName);
                    synchronized (Global.imeCore) {
                        CellId = Global.imeCore.PlKeywordCellInstall(
                                FilesManager.getInstance().getFilePath(fileName[0]), null, 0);
                    }
                    saveVersion(CellId, -1, 0);
                } else {
                    saveVersion(-1, -1, 0);
                }
            }
        }
    }

    private static void startDownload(final String fileUrl, final int id, final int netLevel,
                                      final long successStat, final long failStat, int versionCode) {
        if (!TextUtils.isEmpty(fileUrl)) {
            DownloadEmojiInvertListenr listener = new DownloadEmojiInvertListenr();
            listener.id = id;
            listener.successStat = successStat;
            listener.failStat = failStat;
            listener.versionCode = versionCode;
            // Downloads to the same path that installPackage reads, without checksum verification.
            DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(fileUrl,
                    getDownloadPath());
            param.verifyChecksum = false;
            DownloadTaskWrapper task = new DownloadTaskWrapper(Global.getAppContext(), param,
                    (byte) 2, listener);
            task.setVersionRange(netLevel, -1);
            task.setDescriptionVisible(false);
            task.start();
        }
    }

    public static String getDownloadPath() {
        return FilesManager.getInstance().getFilePath("emoji_invert");
    }

    public static String getVersionFilePath() {
        return FilesManager.getInstance().getFilePath("emoji_invert_id");
    }

    public static void saveVersion(int cellId, int id, int versionCode) {
        FileSys.writeFile(getVersionFilePath(), (cellId + ";" + id + ";" + versionCode).getBytes());
    }

    /**
     * Parses the record fields in order and keeps defaults on any problem. A field count other
     * than 3 keeps all defaults. A parse error keeps the fields already read, so "5;x;3" gives {5,
     * -1, 0}.
     */
    public static int[] loadVersion() {
        int cellId = -1;
        int erId = -1;
        int versionCode = 0;
        byte[] data = FileSys.readFile(getVersionFilePath(), false);
        if (data != null && data.length != 0) {
            String content = new String(data);
            String[] records = content.split(";");
            if (records != null && records.length == 3) {
                try {
                    cellId = Integer.parseInt(records[0]);
                    erId = Integer.parseInt(records[1]);
                    versionCode = Integer.parseInt(records[2]);
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return new int[]{cellId, erId, versionCode};
    }
}
