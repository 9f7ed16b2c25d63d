/*
 * Singleton that tracks whether two input types, cid 6 and cid 7, are available, and that maps key
 * characters to codes through keyMap. refreshStates creates one InputTypeInfo per type and works
 * out each state from whether its data files exist and from a stored preference value. It then
 * rebuilds the list that isEnabled checks; resetType and setTypeEnabled change one type
 * afterwards. States 3 and 4 count as enabled, and state 2 is a manual setting that updateState
 * leaves alone. setTypeEnabled needs refreshStates to have filled infos first, and until then
 * isEnabled returns false for cid 6 and 7.
 */
package com.baidu.input.ime.inputtype;

import android.util.SparseIntArray;

import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;

import java.io.File;
import java.util.ArrayList;

/**
 * 输入类型管理, 主要是仓颉和注音状态的管理
 *
 */
public class InputTypeManager {
    // 按键到注音符号的映射
    private static final int[][] keyTable = {
            {'1', 12549}, {'q', 12550}, {'a', 12551}, {'z', 12552},
            {'2', 12553}, {'w', 12554}, {'s', 12555}, {'x', 12556},
            {'e', 12557}, {'d', 12558}, {'c', 12559}, {'r', 12560},
            {'f', 12561}, {'v', 12562}, {'5', 12563}, {'t', 12564},
            {'g', 12565}, {'b', 12566}, {'y', 12567}, {'h', 12568},
            {'n', 12569}, {'8', 12570}, {'i', 12571}, {'k', 12572},
            {',', 12573}, {'9', 12574}, {'o', 12575}, {'l', 12576},
            {'.', 12577}, {'0', 12578}, {'p', 12579}, {';', 12580},
            {'/', 12581}, {'-', 12582}, {'u', 12583}, {'j', 12584},
            {'m', 12585}, {'6', 714}, {'3', 711}, {'4', 715}, {'7', 729}
    };
    /**
     * Filled in the constructor from keyTable, one entry per row, with the first column as key and
     * the second as value. It stays null until getInstance first runs.
     */
    public static SparseIntArray keyMap = null;

    private IInputChooserListener chooserListener;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static InputTypeManager instance = null;
    // 输入类型状态
    private InputTypeInfo[] infos;
    // 可用的输入类型
    private ArrayList<Byte> enabledTypes;

    private InputTypeManager() {
        // Slot 1 holds cid 7 and slot 0 holds cid 6; both stay null until refreshStates fills
        // them.
        infos = new InputTypeInfo[2];
        // Holds, as Byte values, the cids whose state was 3 or 4 at the last rebuildEnabledList.
        enabledTypes = new ArrayList<>();

        keyMap = new SparseIntArray(keyTable.length);
        for (int i = 0; i < keyTable.length; ++i) {
            keyMap.put(keyTable[i][0], keyTable[i][1]);
        }
    }

    public static InputTypeManager getInstance() {
        if (instance == null) {
            instance = new InputTypeManager();
        }
        return instance;
    }

    /**
     * 设置输入类型是否可用
     * @param cid 输入类型
     * @param enabled true可用;false不可用
     */
    public void setTypeEnabled(int cid, boolean enabled) {
        // Stores 2 for enabled and 1 for disabled, and state 2 makes updateState skip the type.
        // For any other cid no state changes, but the listener is still notified, always with 1.
        if (cid == 7) {  // 仓颉
            infos[1].setState(enabled ? 2 : 1);
        } else if (cid == 6) {    // 注音
            infos[0].setState(enabled ? 2 : 1);
        }

        if (chooserListener != null) {
            chooserListener.onInputTypeSelected((byte) 1);
        }
    }

    public void saveTypeState(int cid, int state) {
        // Nothing is saved without the IME service. For a cid other than 6 or 7, apply runs with
        // nothing put.
        if (Global.imeService == null) {
            return;
        }
        IPreference pref = PreferenceManager.defaultPreference;
        // Each cid uses the same key here as in getStoredState, so a value saved for a cid is read
        // back for that same cid.
        if (cid == 7) {  // 仓颉
            pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ZHUYIN), state);
        } else if (cid == 6) {    // 注音
            pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CANGJIE), state);
        }
        pref.apply();
    }

    /**
     * 获取存好的输入类型状态
     * @param cid 输入类型
     * @return 状态
     */
    private int getStoredState(int cid) {
        // Stays 0 when the service is missing, when the cid is neither 6 nor 7, or when nothing
        // was stored.
        int state = 0;
        if (Global.imeService != null) {
            IPreference pref = PreferenceManager.defaultPreference;
            if (cid == 7) {  // 仓颉
                state = pref.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ZHUYIN), 0);
            } else if (cid == 6) {    // 注音
                state = pref.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CANGJIE), 0);
            }
        }
        return state;
    }

    /**
     * 刷新输入类型状态
     */
    public void refreshStates() {
        // 刷新当前仓颉/注音的状态
        if (infos[1] == null) {
            // Each info is created only once, with its cid and the matching keymapNames entry, so
            // later refreshes keep a manual state 2.
            infos[1] = new InputTypeInfo(7, StrGroup.keymapNames[7]);
        }
        if (infos[0] == null) {
            infos[0] = new InputTypeInfo(6, StrGroup.keymapNames[6]);
        }

        // Both infos must exist before rebuildEnabledList reads their states.
        updateState(infos[1]);
        updateState(infos[0]);

        rebuildEnabledList();
    }

    /**
     * Drops the kept state of zhuyin (6) or cangjie (7) so it is worked out again from its data.
     */
    public void resetType(byte cid) {
        // Any cid other than 6 or 7, or a call made before refreshStates, finds null here and does
        // nothing.
        InputTypeInfo info = cid == 7 ? infos[1] : (cid == 6 ? infos[0] : null);
        if (info != null) {
            // Resetting to 0 first removes a manual state 2; without it, updateState would return
            // at once and keep that state.
            info.setState(0);
            updateState(info);
            rebuildEnabledList();
        }
    }

    /**
     * 更新输入类型在输入法中可用的列表
     */
    private void rebuildEnabledList() {
        enabledTypes.clear();
        // Only states 3 and 4 count, so 0, 1 and a manual 2 leave a type out. Cid 7 is added
        // before cid 6.
        if (infos[1].getState() == 4
                || infos[1].getState() == 3) {
            enabledTypes.add((byte) 7);
        }
        if (infos[0].getState() == 4
                || infos[0].getState() == 3) {
            enabledTypes.add((byte) 6);
        }
    }

    /**
     * 判断某种输入类型是否可用
     * @param cid 输入类型
     * @return true可用
     */
    public boolean isEnabled(byte cid) {
        // Every cid below 6 counts as enabled. For 6 or 7 the byte autoboxes to Byte, which
        // matches the stored Byte values; with the list [7], cid 7 gives true and cid 6 gives
        // false.
        if (cid < 6 || enabledTypes == null) {
            return true;
        }
        return enabledTypes.contains(cid);
    }

    /**
     * 更新某个id的state的view状态
     * @param info 状态信息
     */
    private void updateState(InputTypeInfo info) {
        // Low four bits equal to 2 mark a manual setting from setTypeEnabled, which is kept
        // unchanged.
        if ((info.getState() & 0xf) == 2) {
            return;
        }

        // With data present, the stored value is compared with the data version: above it gives 4,
        // equal or below gives 3, so a stored 0 yields 3. Without data, a stored value above 0
        // gives 1, otherwise 0.
        int dataVersion = getDataVersion(info.getId());
        if (dataVersion > 0) {
            int chooseVersion = getStoredState(info.getId());
            if (chooseVersion > dataVersion) {
                info.setState(4);
            } else {
                info.setState(3);
            }
        } else {
            if (getStoredState(info.getId()) > 0) {
                info.setState(1);
            } else {
                info.setState(0);
            }
        }
    }

    /**
     * 检查完整的输入方式, 显示词库版本
     * @param cid 输入类型
     * @return 词库版本号, 如果0读取失败
     */
    public int getDataVersion(int cid) {
        int version = 0;
        // Cid 6 needs two files to exist and any other cid needs one; if a file is missing, 0 is
        // returned.
        if (cid == 6) {    // 注音输入法版本
            boolean zhuyinEnable = new File(FilesManager.getInstance()
                    .getFilePath(StrGroup.iptFiles[21]))
                    .exists();
            zhuyinEnable = zhuyinEnable && new File(FilesManager.getInstance()
                    .getFilePath(StrGroup.iptFiles[20]))
                    .exists();
            if (!zhuyinEnable) {
                return version;
            }
            // Whether or not the core exists, a type whose files are present reaches the same
            // return below.
            if (Global.imeCore != null) {
                Global.imeCore.PlGetZhuyinCzVer();
                Global.imeCore.PlGetZhuyinHzVer();
            }
        } else {
            if (!new File(FilesManager.getInstance()
                    .getFilePath(StrGroup.iptFiles[19]))
                    .exists()) {
                return version;
            }
            if (Global.imeCore != null) {
                Global.imeCore.PlGetCangjieVer();
            }
        }
        // Every cid with its files present gets this same value, and updateState compares stored
        // values against it.
        return 20130821;
    }
}
