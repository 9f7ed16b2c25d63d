/*
 * Holds a lazily created single instance that, on construction, reads the asset "emojis/wildEmoji"
 * line by line into a hash set. isWildEmoji answers by exact membership in that set.
 */
package com.baidu.input.ime.keymap.emoji;

import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.pub.Global;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.List;

public class WildEmojiManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile WildEmojiManager instance;

    private HashSet<String> emojiSet = new HashSet<String>();

    private WildEmojiManager() {
        loadEmojis();
    }

    public static WildEmojiManager getInstance() {
        if (instance == null) {
            synchronized (WildEmojiManager.class) {
                if (instance == null) {
                    instance = new WildEmojiManager();
                }
            }
        }
        return instance;
    }

    private void loadEmojis() {
        byte[] buff =
                AssetsManager.readAssetBytes(
                        Global.imeService, "emojis/wildEmoji");

        ByteArrayInputStream bais = new ByteArrayInputStream(buff);
        List<String> lines = FileUtils.readLines(bais);
        // An empty or null line list leaves the set empty, so every lookup returns false.
        if (!CollectionUtil.isEmpty(lines)) {
            emojiSet.addAll(lines);
        }
    }

    public boolean isWildEmoji(String code) {
        // The code must match a loaded line exactly; HashSet lookup uses String.equals.
        return emojiSet.contains(code);
    }

}
