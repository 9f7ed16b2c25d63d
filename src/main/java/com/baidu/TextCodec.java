/*
 * Static string codecs. decryptGzip URL-decodes, Base64-decodes and gunzips. The Base64 helpers
 * wrap Base64Encoder, one also URL-encoding the result, and the AES helpers share one lazily
 * initialised ChiperEncrypt. Every public method catches any exception, logs it and returns an
 * empty string instead, so a null input also yields "".
 */
package com.baidu;

import android.util.Base64;
import android.util.Log;

import com.baidu.util.Base64Encoder;
import com.baidu.util.ChiperEncrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

public final class TextCodec {

    private static final String LOG_TAG = TextCodec.class.getSimpleName();

    private static ChiperEncrypt cipher = null;

    private TextCodec() {

    }

    public static String decryptGzip(String src) {
        GZIPInputStream gis = null;
        ByteArrayInputStream bis = null;
        ByteArrayOutputStream bos = null;
        try {
            // Percent escapes are undone before the Base64 decode, which uses Android's default
            // flags.
            byte[] buf = Base64.decode(URLDecoder.decode(src, "UTF-8"), 0);
            // restore the GZIP magic header
            buf[0] = 31;
            buf[1] = -117;
            bis = new ByteArrayInputStream(buf);
            gis = new GZIPInputStream(bis);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n = 0;
            // Copies the inflated data in 1024-byte chunks until read signals end of stream with
            // -1.
            while ((n = gis.read(buffer)) != -1) {
                bos.write(buffer, 0, n);
            }
            // Bytes become text with the platform default charset, as do the getBytes calls below.
            return new String(bos.toByteArray());
        } catch (Exception e) {
            Log.w(LOG_TAG, "decrypGZIP Exception", e);
            return "";
        } finally {
            // Each stream is closed in its own try, so a failing close neither hides the result
            // nor skips the others.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "decrypGZIP close Exception", e);
                }
            }
            if (gis != null) {
                try {
                    gis.close();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "decrypGZIP close Exception", e);
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "decrypGZIP close Exception", e);
                }
            }
        }
    }

    /**
     * 用BASE64编码字符串
     */
    public static String encodeBase64(String src) {
        String dest = "";
        try {
            dest = new String(Base64Encoder.B64Encode(src.getBytes()));
        } catch (Exception e) {
            Log.w(LOG_TAG, "encrypBase64 Exception", e);
        }
        return dest;
    }

    /**
     * 用BASE64编码字符串, 并进行URL转码
     */
    public static String encodeBase64Url(String src) {
        String dest = "";
        try {
            String tem = encodeBase64(src);
            // URL-encoding escapes any characters of the Base64 output that are reserved in URLs.
            dest = URLEncoder.encode(tem, "UTF-8");
        } catch (Exception e) {
            Log.w(LOG_TAG, "encrypBase64WithURLEncode Exception", e);
        }
        return dest;
    }

    /**
     * 用BASE64解码
     */
    public static String decodeBase64(String src) {
        String dest = "";
        try {
            dest = new String(Base64Encoder.B64Decode(src.getBytes()));
        } catch (Exception e) {
            Log.w(LOG_TAG, "decrypBase64 Exception", e);
        }
        return dest;
    }

    /**
     * Synchronized so ChiperInit runs once, on the first AES call, and all threads then share that
     * instance.
     */
    private synchronized static ChiperEncrypt getCipher() {
        if (cipher == null) {
            cipher = new ChiperEncrypt();
            cipher.ChiperInit();
        }
        return cipher;
    }

    public static String encryptAes(String src) {
        try {
            byte[] dest = getCipher().AESB64Encrypt(src.getBytes());
            // A null result from the cipher also produces "".
            if (dest != null) {
                return new String(dest);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "decrypAES Exception", e);
        }
        return "";
    }

    public static String decryptAes(String src) {
        try {
            byte[] dest = getCipher().AESB64Decrypt(src.getBytes());
            if (dest != null) {
                return new String(dest);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "decrypAES Exception", e);
        }
        return "";
    }

}
