/*
 * Builds file paths for skin resources from four string arrays that loadSkinArrays caches;
 * buildBasePath and appendExt index into them, so loadSkinArrays must run first. For skin type 0,
 * the base path comes from density-bucketed built-in entries or a custom directory. Other types
 * use FilesManager's port/ or land/ folder. getSkinFileName maps a file type to an entry of the
 * per-orientation list given by setSkinList.
 */
package com.baidu.input.ime.params.util;

import android.content.res.Resources;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.params.AbsIniLoader;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.skinrender.R;

public class SkinPathUtil {
    private static String[] skinRes = null;

    /**
     * Index 0 holds the portrait list and index 1 the landscape list; setSkinList fills them and
     * getSkinFileName reads them.
     */
    private static String[][] skinLists = new String[2][];
    public static String[] exts = null;

    public static String[] bdSkins;

    public static String[] padSkins;

    /**
     * Each array is loaded only while its field is null, so repeat calls reread nothing until
     * resetSkinArrays clears them.
     */
    public static void loadSkinArrays(Resources res) {
        if (skinRes == null) {
            skinRes = res.getStringArray(R.array.SKINRES);
        }
        if (exts == null) {
            exts = res.getStringArray(R.array.EXTS);
        }
        if (bdSkins == null) {
            bdSkins = res.getStringArray(R.array.BDSKT);
        }
        if (padSkins == null) {
            padSkins = res.getStringArray(R.array.PADSKT);
        }
    }

    /**
     * skinLists is left untouched; only the resource-backed arrays are dropped.
     */
    public static void resetSkinArrays() {
        skinRes = null;
        exts = null;
        bdSkins = null;
        padSkins = null;
    }

    /**
     * Appends relativePath as given to the current skin type's base path.
     */
    public static final String buildSkinPath(String relativePath, boolean resPath) {
        StringBuilder sb = new StringBuilder();
        sb.append(getSkinBasePath(resPath));
        return sb.append(relativePath).toString();
    }

    /**
     * @param resPath For skin resources.
     * @return The base path of the specified type of skin.
     */
    public static final String getSkinBasePath(boolean resPath) {
        // Uses the skin type reported by AbsIniLoader together with the configured density.
        return getSkinBasePathForType(AbsIniLoader.getSkinType(), resPath);
    }

    public static final String getSkinBasePathForType(byte type, boolean resPath) {
        float density = ServiceLocator3.getConfig().getDensity();

        return SkinPathUtil.buildBasePath(type, density, resPath);
    }

    public static final String buildBasePath(byte type, float density, boolean resPath) {
        StringBuilder sb = new StringBuilder();

        if (type == 0) {
            // Each density has three entries: base folder, portrait and landscape subfolders
            int skinIndex;
            // Density picks the first of three entries: below 1.5 uses 0, 1.5 to under 2 uses 3, 2
            // to under 3 uses 6, and 3 or more uses 9; density 2.75 selects entries 6, 7 and 8.
            if (density < 1.5) {
                skinIndex = 0;
            } else if (density < 2.0) {
                skinIndex = 3;
            } else if (density < 3.0) {
                skinIndex = 6;
            } else {
                skinIndex = 9;
            }

            // A custom skin directory replaces only the base folder; the orientation part still
            // comes from skinRes or the literal port/ or land/.
            if (ServiceLocator3.getConfig().hasCustomSkinDir()) {
                sb.append(ServiceLocator3.getConfig().getCustomSkinDir());
            } else {
                sb.append(skinRes[skinIndex]);
            }

            // With resPath, the orientation subfolder comes from skinRes at skinIndex+1 for
            // portrait or skinIndex+2 for landscape; without it, a fixed port/ or land/ is
            // appended.
            if (resPath) {

                if (ServiceLocator3.getConfig().isPortrait()) {
                    sb.append(skinRes[skinIndex + 1]);
                } else {
                    sb.append(skinRes[skinIndex + 2]);
                }
            } else {
                if (ServiceLocator3.getConfig().isPortrait()) {
                    sb.append("port/");
                } else {
                    sb.append("land/");
                }
            }

        } else {
            if (ServiceLocator3.getConfig().isPortrait()) {
                sb.append(FilesManager.getInstance().getSkinPath("port/"));
            } else {
                sb.append(FilesManager.getInstance().getSkinPath("land/"));
            }
            // For non-zero types, resource paths add a res/ subfolder after FilesManager's
            // orientation folder.
            if (resPath) {
                sb.append("res/");
            }
        }

        return sb.toString();
    }

    public static final String appendExt(String base, byte ext) {
        // ext 0 returns base unchanged, so exts[0] is never read; any other ext must be a valid
        // index into exts, loaded beforehand.
        return (ext != 0) ? base + exts[ext] : base;
    }

    public static void setSkinList(boolean portrait, String[] skins) {
        SkinPathUtil.skinLists[portrait ? 0 : 1] = skins;
    }

    public static String getSkinFileName(byte type, boolean resPath) {
        // Picks the list for the current orientation; the result is null when setSkinList has not
        // supplied one.
        String[] skins = skinLists[ServiceLocator3.getConfig().isPortrait() ? 0 : 1];
        if (skins == null) {
            return null;
        }

        // Types without a case keep index -1 and return null. Several types map to a separate
        // entry when resPath is set: type 1 gives entry 17 for resources and entry 1 otherwise.
        int index = -1;
        switch(type) {
            case 1:
                index = resPath ? 17 : 1;
                break;
            case 2:
                index = resPath ? 18 : 2;
                break;
            case 3:
                index = 3;
                break;
            case 4:
                index = resPath ? 20 : 4;
                break;
            case 5:
                index = resPath ? 21 : 5;
                break;
            case 6:
                index = 6;
                break;
            case 7:
                index = 7;
                break;
            case 8:
                index = 10;
                break;
            case 9:
                index = 11;
                break;
            case 10:
                index = resPath ? 19 : 12;
                break;
            case 11:
                index = 13;
                break;
            case 12:
                index = 14;
                break;
            case 13:
                index = 15;
                break;
            case 17:
                index = 8;
                break;
            case 18:
                index = 9;
                break;
            case 29:
                index = 0;
                break;
            case 30:
                index = 22;
                break;
            case 31:
                index = 23;
                break;
        }
        // The bounds check also covers lists shorter than the mapped index, returning null instead
        // of throwing.
        if (index < 0 || index >= skins.length) {
            return null;
        } else {
            return skins[index];
        }
    }

}
