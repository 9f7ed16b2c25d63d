/*
 * Maps app package names to scene values from a text data file and tracks the id of the data
 * version in use. initScene resets state and reads the stored id from preferences. It parses the
 * file only when an id is stored, and otherwise, or when parsing fails, copies the bundled asset
 * over the file and parses again. applyScene replaces the file with a decrypted copy of another
 * file and stores its id only when the write succeeds. updateScene looks up the current package
 * and sets sceneValue, which getSceneValue returns. sceneMap and currentSceneId are static and
 * shared by all instances, and initState recreates the map.
 */
package com.baidu.input.ime;

import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.SceneData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class SceneHandler {
    protected IPreference preference;
    public String dataPath;
    protected static int currentSceneId;
    /**
     * Keyed by the String hashCode of the package name, not the name, so two packages with the
     * same hash share one entry.
     */
    private static Hashtable<Integer, SceneData> sceneMap;
    protected int sceneValue;
    /**
     * cachedHash and cachedFlag hold the last package hash and featureFlags[21] value, so repeated
     * calls with the same inputs return early.
     */
    protected int cachedHash;
    protected boolean cachedFlag;
    private boolean sceneActive;

    private void initState() {
        // initState must run before parseSceneData or updateScene: it creates the map that
        // parseSceneData locks on.
        sceneMap = new Hashtable<Integer, SceneData>();
        sceneValue = 0;
        cachedHash = 0;
        cachedFlag = false;
        dataPath = FilesManager.getInstance().getFilePath("scene_data");
        preference = PreferenceManager.defaultPreference;
        currentSceneId = loadSceneId();
    }

    private int loadSceneId() {
        int id = 0;
        // Without a preference store the id is 0, which makes initScene copy the asset.
        if (preference != null) {
            id = preference.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SCENE_DATA_VERSION), 0);
        }

        return id;
    }

    public void initScene() {
        initState();
        boolean isOk = false;

        // An id of 0 means no downloaded data has been recorded, so the asset copy is used.
        if (currentSceneId > 0)
            isOk = parseSceneData();

        if (!isOk) {
            copyAssetData();
            isOk = parseSceneData();
        }

    }

    public void applyScene(int sceneId, String url) {
        byte[] data = FileSys.readFile(url, false);
        if (data != null) {
            data = Global.cipher.AESB64Decrypt(data);
            // currentSceneId changes only when the write succeeds. parseSceneData runs in every
            // case and re-reads whatever file is at dataPath.
            boolean isSuccess = FileSys.writeFile(dataPath, data);
            if (isSuccess) {
                currentSceneId = sceneId;
                saveSceneId();
            }
        }
        parseSceneData();
    }

    private void saveSceneId() {
        if (preference != null) {
            preference.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SCENE_DATA_VERSION), currentSceneId).apply();
        }
    }

    private void copyAssetData() {
        byte[] data = AssetsManager.readAsset(Global.imeService, "zh/scene_data");
        if (data != null) {
            FileOutputStream fos = null;
            try {

                File f = new File(dataPath);
                // The old file is deleted before the asset is written. If writing throws, the new
                // file is deleted too, so no partial copy is left behind.
                if (f.exists()) {
                    f.delete();
                }
                f.createNewFile();

                fos = new FileOutputStream(f);
                fos.write(data);

            } catch (Exception e) {
                e.printStackTrace();
                new File(dataPath).delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public boolean parseSceneData() {
        boolean isSuccess = false;
        // Each line is "scene package privilege" separated by single spaces. For example, "3
        // some.app 1" gives scene 3, privilege true, keyed by the hash of "some.app".
        String[] sData = FileSys.readLines(dataPath);
        if (sData != null) {
            synchronized (sceneMap) {
                // The map is cleared and refilled while its lock is held, so lookups in
                // updateScene wait for the whole reload.
                sceneMap.clear();
                for (int i = 0; i < sData.length; i++) {
                    String[] item = sData[i].split(" ");
                    if (item != null && item.length >= 3) {
                        int scene = 0;
                        int getPackageHash = 0;
                        boolean privilege = false;
                        try {
                            // A non-numeric scene or privilege zeroes all three values, so the
                            // line is dropped. Privilege is true only for exactly 1, and tokens
                            // after the third are ignored.
                            scene = (item[0] != null) ? Integer.valueOf(item[0]) : 0;
                            getPackageHash = (item[1] != null) ? item[1].hashCode() : 0;
                            privilege = (item[2] != null) ? (Integer.valueOf(item[2]) == 1) : false;
                        } catch (Exception e) {
                            privilege = false;
                            getPackageHash = 0;
                            scene = 0;
                        }

                        if (scene != 0 && getPackageHash != 0) {
                            SceneData info = new SceneData(scene, privilege);
                            sceneMap.put(getPackageHash, info);
                        }
                    }
                }
                // Counts as success once the file was read, even if no line was valid.
                isSuccess = true;
            }

        }

        return isSuccess;
    }

    public int getSceneValue() {
        return sceneValue;
    }

    public void updateScene(String getPackage) {
        if (getPackage == null) {
            return;
        }

        int getPackageHash = getPackage.hashCode();
        if (sceneMap != null) {
            // cachedHash != 0 means a package whose hash is 0 never takes the early return.
            if (getPackageHash == cachedHash
                    && Global.featureFlags[21] == cachedFlag
                    && cachedHash != 0) {
                return;
            }

            SceneData info = null;
            synchronized (sceneMap) {
                info = sceneMap.get(getPackageHash);
            }

            cachedHash = getPackageHash;
            cachedFlag = Global.featureFlags[21];
            if (info != null) {
                boolean isSupport = false;
                // Entries whose isActive() is true apply only while featureFlags[21] is set. All
                // other entries always apply.
                if (info.isActive()) {
                    isSupport = Global.featureFlags[21];
                } else {
                    isSupport = true;
                }

                if (isSupport) {
                    cachedHash = getPackageHash;
                    sceneValue = info.getSceneType();

                } else {
                    // A package that is unknown or not currently supported gets scene value 0.
                    sceneValue = 0;
                }
            } else {
                sceneValue = 0;
            }

        }
    }

    public int getSceneId() {
        return currentSceneId;
    }

    public void setSceneActive(boolean active) {
        sceneActive = active;
    }

}
