/*
 * Reads candidate strings through CandState and caches them in a SparseArray keyed by absolute
 * index. On a cache miss, loading starts at the missing index. A load from offset 0 outside input
 * mode 2 also refreshes the first committable word, which reset does not clear.
 */
package com.baidu.input.ime.cand.slide;

import android.util.SparseArray;

import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;

public class CoreStringVisitor implements IDataVisitor<CoreString>{
    private final CandState candState;
    private SparseArray<CoreString> cache = new SparseArray<>();
    private CoreString committedWord = new CoreString();

    public CoreStringVisitor(CandState candState) {
        this.candState = candState;
    }

    public int getCount() {
        return candState.getCandCount();
    }

    public CoreString getCoreString(int index) {
        CoreString coreString;
        if (cache.get(index) != null) {
            coreString = cache.get(index);
        } else {
            // Count 0 is passed through as given; the index is then read back from the cache and
            // may still be null.
            loadCandidates(index, 0, true);
            coreString = cache.get(index);
        }
        return coreString;
    }

    /**
     * 从offset起取候选词并写入缓存
     */
    public final int loadCandidates(int offset, int count, boolean isComposing) {
        int ret = 0;
        if (2 == Global.inputMode) {
            ret = candState.fillCandStrings(offset, count);
        } else {
            // On this path ret stays 0.
            candState.fillCandidates(offset, count, isComposing, Global.imeService.inputEventHandler.getInputBarState(), offset == 0);
            if (offset == 0) {
                updateCommittedWord();
            }
        }
        CoreString[] coreStrings = candState.getCandStrings();
        if (!CollectionUtil.isEmpty(coreStrings)) {
            // Element i goes to key offset + i, so three strings loaded at offset 10 fill keys 10,
            // 11 and 12.
            for (int i = 0; i < coreStrings.length; i++) {
                cache.put(offset + i, coreStrings[i]);
            }
        }
        return ret;
    }

    /**
     * 缓存第一个可上屏词
     */
    private void updateCommittedWord() {
        // Reset first so no earlier word remains when no candidate is committable.
        committedWord.reset();
        for (int i = 0; i <= candState.getCount(); i++) {
            CoreString cand = candState.getCandString(i);
            if (cand == null) {
                continue;
            }
            if (cand.isCommittableWord()) {
                committedWord.copy(cand);
                break;
            }
        }
    }

    public CoreString getCommittedWord() {
        return committedWord;
    }

    public void reset() {
        cache.clear();
    }
}
