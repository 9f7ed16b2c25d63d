/*
 * Below API 19, reads colon-separated integer pairs from the "emojis/emoji_mapping" asset into a
 * map once, when the single instance is first created. mapCode returns the mapped value or the
 * code itself, so callers can always route codes through it. The context from the first
 * getInstance call builds the map, and later contexts are ignored.
 */
package com.baidu.input.emotion.data.manager.emoji;

import android.content.Context;

import android.support.v4.util.ArrayMap;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.manager.AssetsManager;

import java.io.ByteArrayInputStream;
import java.util.List;

// Maps emoji codes to their replacement images on older systems.
public class EmojiCompatibility {

    private static volatile EmojiCompatibility instance;

    private ArrayMap<Integer, Integer> codeMapping;

    private EmojiCompatibility(Context context) {
        codeMapping = buildCodeMapping(context);
    }

    public static EmojiCompatibility getInstance(Context context) {
        if (instance == null) {
            synchronized (EmojiCompatibility.class) {
                if (instance == null) {
                    instance = new EmojiCompatibility(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each line is split on ':' and its first two parts become key and value; on API 19 or above,
     * or when the asset has no lines, the mapping stays null.
     */
    private ArrayMap<Integer, Integer> buildCodeMapping(Context context) {
        ArrayMap<Integer, Integer> mapping = null;
        if (!RomUtil.isSdkAtLeast19()) {
            ArrayMap<Integer, Integer> loaded = new ArrayMap<Integer, Integer>();
            byte[] bytes = AssetsManager.readAsset(context, "emojis/emoji_mapping");
            List<String> readLines = FileUtils.readLines(new ByteArrayInputStream(bytes));
            if (!CollectionUtil.isEmpty(readLines)) {
                for (int i = 0; i < readLines.size(); i++) {
                    String[] onceKV = readLines.get(i).split(":");
                    loaded.put(Integer.valueOf(onceKV[0]), Integer.valueOf(onceKV[1]));
                }
                mapping = loaded;
            }
        }
        return mapping;
    }

    public int mapCode(int code) {
        // With mapping {5:7}, mapCode(5) is 7 and mapCode(6) is 6; a null map returns every code
        // unchanged.
        return codeMapping != null && codeMapping.containsKey(code) ? codeMapping.get(code) : code;
    }

    public boolean isMappingEnabled() {
        // Depends only on system level, the same test that decides whether the map is built.
        return !RomUtil.isSdkAtLeast19();
    }
}
