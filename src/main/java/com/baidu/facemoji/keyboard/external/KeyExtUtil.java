package com.baidu.facemoji.keyboard.external;

import com.android.inputmethod.keyboard.Key2;

import java.util.ArrayList;
import java.util.List;

final class KeyExtUtil {
    private KeyExtUtil() {
    }

    static List<KeyExt> exchangeKeyList(List<Key2> keys) {
        List<KeyExt> keyExts = new ArrayList<>(keys.size());
        for (Key2 key : keys) {
            keyExts.add(new KeyExt(key));
        }
        return keyExts;
    }
}
