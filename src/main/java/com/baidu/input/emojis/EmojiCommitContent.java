/*
 * Holds the IME service read from Global when an instance is constructed.
 */
package com.baidu.input.emojis;

import com.baidu.aiboard.ImeService;
import com.baidu.input.pub.Global;

public class EmojiCommitContent {

    private ImeService imeService;

    EmojiCommitContent() {
        imeService = Global.imeService;
    }
}
