/*
 * Picks a verification code out of text that contains one of the keywords listed in resources.
 * recognize first requires a keyword, then lets the regex base class collect alphanumeric
 * candidates of 4 to 8 characters. When there are several, it keeps the one next to the keyword,
 * using the separator pattern built in the constructor. createSymbol trims the non-alphanumeric
 * characters that CODE_PATTERN may take in on either side.
 */
package com.baidu.input.ime.front.recognition;

import android.content.Context;

import com.baidu.input.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationRecognition extends AbsRegexRecognition {
    /**
     * A candidate may include one non-alphanumeric character on each side, e.g. " ab12" from "
     * ab12,".
     */
    static final Pattern CODE_PATTERN
            = Pattern.compile("(?:\\b|^|[^0-9a-zA-Z])[0-9a-zA-Z]{4,8}(?:\\b|$|[^0-9a-zA-Z])");

    final String[] keywords;

    final String[] hyphens;

    /**
     * Matches optional spaces, at most one character from the hyphens array, then optional spaces.
     * Each hyphen goes into the character class as written, so entries ":" and "-" give
     * \s*[:-]?\s*.
     */
    final String separatorRegex;

    protected VerificationRecognition(Context context) {
        super(CODE_PATTERN, SymbolData.SymbolType.VERIFICATION, 4, context);
        keywords = mContext.getResources().getStringArray(R.array.front_verification_keywords);
        hyphens = mContext.getResources().getStringArray(R.array.front_verification_hyphens);
        StringBuilder sb = new StringBuilder();
        sb.append("\\s*[");
        for (String hyphen : hyphens) {
            sb.append(hyphen);
        }
        sb.append("]?\\s*");
        separatorRegex = sb.toString();

    }

    @Override
    public boolean match(String text) {
        return false;
    }

    /**
     * Moves start forward and end back past non-alphanumeric characters, so a match " ab12" at
     * 3..8 becomes 4..8.
     */
    @Override
    protected SymbolData createSymbol(String text, int start, int end) {
        char c = text.charAt(start);
        while (!((c >= '0' && c <= '9' )
                || (c >= 'a' && c <= 'z') || ( c >= 'A' && c <= 'Z'))) {
            ++ start;
            c = text.charAt(start);
        }
        c = text.charAt(end - 1);
        while (!((c >= '0' && c <= '9' )
                || (c >= 'a' && c <= 'z') || ( c >= 'A' && c <= 'Z'))) {
            --end;
            c = text.charAt(end - 1);
        }
        return super.createSymbol(text, start, end);
    }

    @Override
    public SymbolData[] recognize(String text) {
        if (isEmpty(text)) {
            return null;
        }
        // The keyword is chosen by array order, not by where it appears, and keyword_pos is its
        // first occurrence. Without a keyword, no regex runs.
        int keyword_index = -1;
        int keyword_pos = -1;
        for (int i = 0; i < keywords.length; i++) {
            keyword_pos = text.indexOf(keywords[i]);
            if (keyword_pos >= 0) {
                keyword_index = i;
                break;
            }
        }
        if (-1 == keyword_pos) {
            return null;
        }
        SymbolData[] datas = super.recognize(text);
        if (datas == null || datas.length == 0) {
            return null;
        }

        // 多个结果时，按“关键词 分隔符 验证码”或“验证码 分隔符 关键词”的模式选取。

        if (1 != datas.length) {
            // The before form is tried first; if it matches anywhere, the first candidate starting
            // at or after the keyword's end wins. For "ab12 KEY: 9f3k" the keyword ends at 8, so
            // 9f3k at 10 is chosen over ab12.
            Pattern before = Pattern.compile(
                    keywords[keyword_index] + separatorRegex + "[0-9a-zA-Z]{4,8}");
            Matcher mb = before.matcher(text);
            if (mb.find()) {
                for (SymbolData data :  datas) {
                    if (data.getStart() >= (keywords[keyword_index].length() + keyword_pos)) {
                        return new SymbolData[] {data};
                    }
                }
            } else {
                Pattern after = Pattern.compile(
                        "[0-9a-zA-Z]{4,8}" + separatorRegex + keywords[keyword_index]);
                Matcher ma = after.matcher(text);
                if (ma.find()) {
                    // Takes the last candidate that ends at or before the keyword start. datas[0]
                    // is the fallback when no rule picks one.
                    for (int i = datas.length - 1; i >= 0; i--) {
                        if (datas[i].getEnd() <= keyword_pos) {
                            return new SymbolData[] {datas[i]};
                        }
                    }
                }
            }
            return new SymbolData[]{datas[0]};
        }
        return datas;
    }


}
