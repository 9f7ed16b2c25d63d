/*
 * Looks up emoji and yan candidates for a keyword through the input core and keeps them as
 * CoreString items. hasCandidates runs the query once while holding a lock on Global.imeCore,
 * fills candidates, and caches whether any were found. Later calls return the cached answer
 * without querying again. getCandidates only returns what that first call produced, so it is null
 * until hasCandidates has run.
 */
package com.baidu.input.ime.voicerecognize;

import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emojis.EmojiCoreStringParser;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.YanLxManager;
import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

public class EmojiYanResolver {

    private final String keyword;

    private CoreString[] candidates;

    /**
     * null means the core has not been queried yet. After the first query it holds whether
     * candidates is non-empty.
     */
    private Boolean cachedResult;

    /**
     * When false, yan ids from the core are ignored and only emoji are kept. The one-argument
     * constructor passes true.
     */
    private final boolean useYan;

    public EmojiYanResolver(String keyword) {
        this(keyword, true);
    }

    public EmojiYanResolver(String keyword, boolean useYan) {
        this.keyword = keyword;
        this.useYan = useYan;
    }

    public boolean hasCandidates() {
        boolean data;
        if (cachedResult != null) {
            data = cachedResult;
        } else {
            // The core fills up to five codes of each kind. Slots left at zero are empty and are
            // skipped in fillCandidates.
            int[] emoji = new int[5];
            int[] yanLx = new int[5];
            synchronized (Global.imeCore) {
                Global.imeCore.PlKeywordFindVoiceLian(keyword, emoji, yanLx);
                fillCandidates(emoji, yanLx);
                cachedResult = !CollectionUtil.isEmpty(candidates);
                data = cachedResult;
            }
        }
        return data;
    }

    private void fillCandidates(int[] emoji, int[] yanLx) {
        List<CoreString> coreStringList = new ArrayList<>();
        if (emoji != null) {
            for (int c : emoji) {
                if (c != 0) {
                    CoreString coreString = resolveEmojiCode(c);
                    if (coreString != null) {
                        coreStringList.add(coreString);
                    }
                }
            }
        }
        if (useYan && yanLx != null) {
            for (int yanId : yanLx) {
                if (yanId != 0) {
                    CoreString yanCoreString = YanLxManager.getInstance().getCellByIndex(yanId);
                    if (yanCoreString != null) {
                        coreStringList.add(yanCoreString);
                    }
                }
            }
        }

        // Candidates keep the core's order, with all emoji first and then the yan cells. Codes
        // that fail to resolve are dropped.
        candidates = new CoreString[coreStringList.size()];
        for (int i = 0; i < candidates.length; i++) {
            candidates[i] = coreStringList.get(i);
        }
    }

    private CoreString resolveEmojiCode(int c) {
        CoreString coreString = null;
        // Only private-use code points are resolved, and any other code returns null. The char
        // cast keeps the low 16 bits of the code.
        if (EmojiPkgManager.isPrivateUseChar(c)) {
            if (AbsEmojiPicsManager.getInstance() != null) {
                coreString = EmojiCoreStringParser.createFromText("" + (char) c);
            }
            // The emoji package manager is used only when the first lookup produced nothing.
            if (coreString == null && Global.emojiPkgManager != null) {
                coreString = Global.emojiPkgManager.findCoreString("" + (char) c);
            }
            if (coreString != null) {
                // Name variant 3 is used when the app type is 2 or the edit is an Mm edit, and
                // variant 1 otherwise. The result overwrites the CoreString's value.
                if (Global.appTypeDetector.getType() == 2 || (Global.imeService != null && Global.imeService.isMmEdit())) {
                    coreString.value = AbsEmojiPicsManager.getInstance().getEmojiName(
                            coreString.index, (byte) 3);
                } else {
                    coreString.value = AbsEmojiPicsManager.getInstance().getEmojiName(
                            coreString.index, (byte) 1);
                }
            }
        }
        return coreString;
    }

    public CoreString[] getCandidates() {
        return candidates;
    }
}
