/*
 * String helpers that filter characters, check length limits, test the end of a line and clamp
 * substring bounds. Each helper accepts null or empty text without throwing.
 */
package com.baidu.input.pub;

import android.text.TextUtils;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 字符串工具类
 */
@SuppressWarnings("unused")
public class StringUtil {

    /**
     * 构造方法
     */
    private StringUtil() {

    }

    /**
     * 过滤掉text中所有不可显示的字符
     *
     * @param text 字符串
     * @return text中所有可显示字符
     * @throws PatternSyntaxException 表达式语法异常
     */
    public static String filterPrintable(final String text) throws PatternSyntaxException {
        String result;
        if (TextUtils.isEmpty(text)) {
            result = null;
        } else {
            Pattern.compile("^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}\\d\\u0021-\\u007e\\p{P}\u2018\u2019\u201c\u201d]+$");
            StringBuilder printable = new StringBuilder(text);
            // Walks backwards so a deletion never shifts indexes still to be checked. A character
            // is kept only if it is in ASCII 0x21 to 0x7E, CJK ideographs U+4E00 to U+9FA5,
            // punctuation or curly quotes, so spaces and control characters are removed.
            for (int index = text.length() - 1; index >= 0; index--) {
                if (!Pattern.matches("^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}\\d\\u0021-\\u007e\\p{P}\u2018\u2019\u201c\u201d]+$",
                        String.valueOf(text.charAt(index)))) {
                    printable.deleteCharAt(index);
                }
            }
            result = printable.toString();
        }
        return result;
    }

    /**
     * 以maxLength为上限，对text进行约束
     *
     * @param text      文本
     * @param maxLength 长度上限(0表示不限制)
     * @return 长度未超限时返回text，否则返回null
     */
    public static String limitLength(final String text, final int maxLength) {
        String result;
        // Empty text or a negative limit yields null, and 0 means no limit. For example, "hello"
        // with limit 3 yields null, while with limit 5 it returns "hello".
        if (TextUtils.isEmpty(text) || maxLength < 0) {
            result = null;
        } else if (maxLength == 0 || text.length() <= maxLength) {
            result = text;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * 行尾是否是合法的词
     *
     * @param lineText 要匹配的字符串
     * @return bool 倒数第二个字符是否为数字/字母
     */
    public static boolean endsWithLetterOrDigit(final CharSequence lineText) {
        boolean result = false;
        // Tests the second-to-last character, so "ab\n" gives true because of 'b'. Feature flag 29
        // turns the check off, and text shorter than two characters gives false.
        if (!TextUtils.isEmpty(lineText) && lineText.length() >= 2
                && !Global.featureFlags[29]) {
            char word = lineText.charAt(lineText.length() - 2);

            if ('0' <= word && word <= '9' || 'A' <= word && word <= 'Z'
                    || 'a' <= word && word <= 'z') {
                result = true;
            }
        }
        return result;
    }

    /**
     * 对text进行字串截取
     *
     * @param text  文本
     * @param start 开始位置
     * @param end   结束位置
     * @return 截取的字符串
     */
    public static String safeSubstring(final String text, int start, int end) {
        String result = text;
        if (!TextUtils.isEmpty(result)) {
            // Bounds are clamped into the range 0 to length, with end never below start. So
            // "hello" with -2 and 10 gives "hello", and with 4 and 2 gives "". Null or empty text
            // is returned as given.
            if (start < 0) {
                start = 0;
            }
            if (start > result.length()) {
                start = result.length();
            }
            if (start > end) {
                end = start;
            }
            if (end > result.length()) {
                end = result.length();
            }
            result = result.substring(start, end);
        }
        return result;
    }
}
