/*
 * Clipboard module for card content: each method takes its first argument as a string and hands it
 * to ClipUtils with the module context.
 */
package com.baidu.input.ime.searchservice.card.module;

import android.content.Context;

import com.baidu.Arguments;
import com.baidu.Callback2;
import com.baidu.input.ime.front.utils.ClipUtils;

public class PasteBoard extends BaseNativeModule {
    public PasteBoard(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "PasteBoard";
    }

    public void copyText(Callback2<Arguments> callback2) {
        // Needs at least one argument; an empty array throws.
        ClipUtils.copyText(context, Arguments.asString(callback2.getArgs()[0]));
    }

    public void copyImage(Callback2<Arguments> callback2) {
        ClipUtils.copyText(context, Arguments.asString(callback2.getArgs()[0]));
    }
}
