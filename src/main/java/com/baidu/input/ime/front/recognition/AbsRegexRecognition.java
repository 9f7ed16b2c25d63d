package com.baidu.input.ime.front.recognition;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the symbols of one type as the matches of a pattern.
 */
public abstract class AbsRegexRecognition {

    protected final Pattern pattern;
    protected final SymbolData.SymbolType type;
    protected final int subType;
    protected final Context mContext;

    protected AbsRegexRecognition(Pattern pattern, SymbolData.SymbolType type, int subType, Context context) {
        this.pattern = pattern;
        this.type = type;
        this.subType = subType;
        this.mContext = context;
    }

    protected static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * True when the pattern occurs anywhere in text.
     */
    public boolean match(String text) {
        return !isEmpty(text) && pattern.matcher(text).find();
    }

    protected SymbolData createSymbol(String text, int start, int end) {
        return new SymbolData(start, end, text.substring(start, end), type, subType);
    }

    /**
     * Every match in text order; null when there is none.
     */
    public SymbolData[] recognize(String text) {
        if (isEmpty(text)) {
            return null;
        }
        List<SymbolData> result = new ArrayList<>();
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            result.add(createSymbol(text, matcher.start(), matcher.end()));
        }
        return result.isEmpty() ? null : result.toArray(new SymbolData[result.size()]);
    }
}
