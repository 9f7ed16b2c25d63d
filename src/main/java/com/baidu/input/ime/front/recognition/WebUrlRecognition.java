/*
 * Finds web addresses with Android's Patterns.WEB_URL and builds WEB_URL symbols from them.
 */
package com.baidu.input.ime.front.recognition;

import android.content.Context;
import android.util.Patterns;

public class WebUrlRecognition extends AbsRegexRecognition {

    public WebUrlRecognition(Context context) {
        super(Patterns.WEB_URL, SymbolData.SymbolType.WEB_URL, 2, context);
    }
    @Override
    protected SymbolData createSymbol(String text, int start, int end) {
        // Only leading non-alphanumeric characters are skipped; the end offset is kept as matched.
        char c = text.charAt(start);
        while (!((c >= '0' && c <= '9' )
                || (c >= 'a' && c <= 'z') || ( c >= 'A' && c <= 'Z'))) {
            ++ start;
            c = text.charAt(start);
        }
        return super.createSymbol(text, start, end);
    }
}
