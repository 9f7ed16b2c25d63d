/*
 * Tracks candidates whose first character code falls in the range 40961 to 53247 (upper bound
 * excluded), looks up their display data in the IME core's idmap cell table, and caches the
 * results by candidate index in one shared singleton. setInput stores the input under key -28 and
 * marks that input mode through firstIndex. resolveCandidate then gives firstIndex, yanLxIndex and
 * secondIndex to resolved candidates in the order they arrive, and rewrites each candidate's value
 * and flags. adjustCandidates moves flag 128 along the visible list and may append the stored
 * input, and getSortedCells returns the other cached entries. reset clears all of this state.
 */
package com.baidu.input.emojis;

import android.text.TextUtils;
import android.util.SparseArray;

import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IdmapCellInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YanLxManager {

    /**
     * Keys are candidate indices; -28 holds the entry from setInput, and resolveCandidate adds the
     * others only when the looked-up value differs from yanValue.
     */
    private SparseArray<CoreString> cache = new SparseArray<>();

    private int firstIndex;
    private int secondIndex;
    private int yanLxIndex;
    /**
     * -1 means nothing is selected; adjustCandidates sets it from the flagged candidate, and
     * getSortedCells leaves that key out.
     */
    private int selectedIndex = -1;

    private String yanValue;

    private String pendingValue;//待展示的数据

    /**
     * The field is volatile so that the double-checked locking in getInstance never hands another
     * thread a half-built instance.
     */
    private static volatile YanLxManager instance;

    private YanLxManager() {
        reset();
    }

    public final static YanLxManager getInstance() {
        if (null == instance) {
            synchronized (YanLxManager.class) {
                if (null == instance) {
                    instance = new YanLxManager();
                }
            }
        }
        return instance;
    }

    public void reset() {
        firstIndex = -1;
        secondIndex = -1;
        selectedIndex = -1;
        cache.clear();
        yanValue = null;
        yanLxIndex = -1;
        pendingValue = null;
    }

    /**
     * Null input is ignored. Setting firstIndex to -28 makes resolveCandidate record the next
     * resolved candidate as yanLxIndex rather than firstIndex.
     */
    public final void setInput(CoreString input) {
        if (null != input) {
            cache.put(-28, input);
            yanValue = input.value;
            firstIndex = -28;
        }
    }

    /**
     * Only the first entry with flag 128 is handled. The flag moves to the next entry when that
     * entry isYanLX, and that entry also loses flag 256; if a yanLx pick is active, the flagged
     * entry shows pendingValue instead. A null list only clears selectedIndex.
     */
    public void adjustCandidates(List<CoreString> list) {
        if (null != list) {
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                if (list.get(i).hasFlag((short) 128)) {
                    list.get(i).removeFlag((short) 128);
                    selectedIndex = list.get(i).index;
                    if (i + 1 < size && list.get(i + 1).isYanLX()) {
                        list.get(i + 1).setFlag((short) 128);
                        list.get(i + 1).removeFlag((short) 256);
                        if (isYanLxSelected()) {
                            list.get(i).value = pendingValue;
                            selectedIndex = yanLxIndex;
                        }
                    }
                    break;
                }
            }
            // The stored input is offered as an extra candidate (index -28, weight 3) until a
            // yanLx pick is recorded.
            if (!TextUtils.isEmpty(yanValue) && !isYanLxSelected()) {
                CoreString yan = new CoreString();
                yan.value = yanValue;
                yan.index = -28;
                yan.mWeight = 3;
                list.add(yan);
            }
        } else {
            selectedIndex = -1;
        }
    }

    /**
     * With fix set, it only looks the candidate up and overwrites its value, leaving the cache and
     * indices untouched. The return value says whether a value was found, either from the cache or
     * from the core.
     */
    public boolean resolveCandidate(CoreString candidate, boolean fix) {
        String value = null;
        boolean ignore = false;
        boolean ret;
        if (fix) {
            value = queryIdmapData(candidate);
            if (null != value) candidate.value = value;
        } else {
            final CoreString exist = cache.get(candidate.index);
            if (null != exist) {
                value = exist.value;
                // A cache hit on the recorded yanLx entry shows yanValue now and keeps the cached
                // value in pendingValue.
                ignore = (yanLxIndex == candidate.index);
                ret = null != value;
            } else {
                value = queryIdmapData(candidate);
                ret = value != null;
                if (ret) {
                    // Slots are filled first come, first served: after setInput the first resolved
                    // candidate becomes yanLxIndex and the next one secondIndex; without setInput
                    // the first becomes firstIndex.
                    if (firstIndex < 0 && firstIndex != -28) {
                        firstIndex = candidate.index;
                    } else if (firstIndex == -28 && yanLxIndex == -1) {
                        yanLxIndex = candidate.index;
                        ignore = true;
                    } else if (secondIndex < 0) {
                        secondIndex = candidate.index;
                    }
                    if (!value.equals(yanValue)) {
                        CoreString cs = new CoreString();
                        cs.copy(candidate);
                        cs.value = value;
                        cache.put(candidate.index, cs);
                    }
                }
            }

            if (ret) {
                if (ignore) {
                    /*
                    * 如果点到严 || (展示的是联想条目 && 选择的是连续联想)：
                    *   pendingValue里面放最终要展示的值，先展示严
                    *
                    * */
                    candidate.value = yanValue;
                    pendingValue = value;
                } else {
                    candidate.value = value;
                    // The secondIndex candidate gets flag 128, and any candidate other than
                    // firstIndex gets flag 256.
                    if (candidate.index == secondIndex) {
                        candidate.setFlag((short) 128);//选中一级联想后，二级联想数据要展示成始联。
                    } else if (candidate.index != firstIndex) {
                        candidate.setFlag((short) 256);
                    }
                }
            }
        }
        return (null != value);
    }

    public CoreString getCellByIndex(int index) {
        CoreString coreString = null;
        // Indices outside 40961 to 53247 (upper bound excluded) return null.
        if (index >= 40961 && index < 53247) {
            final IdmapCellInfo ici = new IdmapCellInfo();
            Global.imeCore.PlIdmapCellGetinfoById(ici, index);
            coreString = new CoreString();
            coreString.index = index;
            coreString.value = ici.data;
            coreString.setFlag((short) 1024);
        }
        return coreString;
    }

    public CoreString[] getSortedCells() {
        CoreString[] cells = null;
        // With zero or one cached entry this returns null. Otherwise it returns the entries in
        // ascending key order, excluding firstIndex and selectedIndex, so the array may be empty.
        if (cache.size() > 1) {
            List<Integer> indexes = new ArrayList<>();
            for (int i = 0; i < cache.size(); i++) {
                int key = cache.keyAt(i);
                if (key != firstIndex && key != selectedIndex) indexes.add(key);
            }
            Collections.sort(indexes);
            cells = new CoreString[indexes.size()];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = cache.get(indexes.get(i));
            }
        }
        return cells;
    }

    private static String queryIdmapData(CoreString cs) {
        // The lookup id is the first UTF-16 unit of the value. The lock on imeCore keeps core
        // lookups from overlapping.
        if (null != cs && cs.isAvailable() && (cs.isYan() || cs.isYanLX())) {
            final int index = getIndex(cs.value);
            if (index >= 40961 && index < 53247) {
                final IdmapCellInfo ici = new IdmapCellInfo();
                synchronized (Global.imeCore) {
                    Global.imeCore.PlIdmapCellGetinfoById(ici, index);
                }
                return ici.data;
            }
        }
        return null;
    }

    private static int getIndex(String s) {
        // A null or empty string gives -1, which fails every range check.
        return TextUtils.isEmpty(s) ? -1 : s.charAt(0) & 0xffff;
    }

    /**
     * This is true only after setInput has run and resolveCandidate has recorded a yanLx
     * candidate.
     */
    public final boolean isYanLxSelected() {
        return (firstIndex == -28 && yanLxIndex != -1);
    }

}
