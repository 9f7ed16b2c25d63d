package com.baidu.util;

import android.util.Base64;

import com.baidu.Base642;

import java.nio.charset.Charset;

/**
 * Base64 without line breaks, on bytes or on text in a given charset.
 */
public class Base64Encoder {

    private static final int NO_WRAP = 2;

    public static byte[] B64Encode(byte[] data) {
        return Base642.encode(data, NO_WRAP);
    }

    public static String B64Encode(String text, String charset) {
        return new String(B64Encode(text.getBytes(Charset.forName(charset))), Charset.forName(charset));
    }

    public static byte[] B64Decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String B64Decode(String text, String charset) {
        return new String(B64Decode(text.getBytes(Charset.forName(charset))), Charset.forName(charset));
    }
}
