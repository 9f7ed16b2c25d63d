/*
 * Encrypts strings and encrypts or decrypts whole files in place with AES. The key in every method
 * is the UTF-8 bytes of the string from DasJniAgent.bzU().dasPubKey(), and an empty key or input
 * makes a method return at once. encryptAes pads the plaintext by hand and returns the ciphertext
 * bytes. The two file methods stream the file through a CipherOutputStream into a sibling ".tmp"
 * file, then delete the original and rename the temp file to its name. Checked failures are
 * printed and turn into a null or false result.
 */
package com.baidu.simeji.common.util;

import android.text.TextUtils;

import com.baidu.ipcs.das.common.DasJniAgent;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypt & Decrypt Utils
 */
public class EncryptUtils {

    /**
     * Data encryption AES algorithm
     *
     * @param data Before being encrypted data
     * @data For any length of data,
     * @return Encrypted byte array data  or  null
     */
    public static byte[] encryptAes(String data) {
        byte[] encrypted = null;
        DasJniAgent agent = DasJniAgent.bzU();
        String appKey = null;
        if (agent != null) {
            appKey = agent.dasPubKey();
        }
        // With no agent, an empty key or empty data, the result is null and no cipher is built.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(data)) {
            return encrypted;
        }
        try {
            byte[] keyBytes = appKey.getBytes("utf-8");
            byte[] clearData = data.getBytes("utf-8");
            // AES accepts only 16, 24 or 32 key bytes; any other length makes init throw
            // InvalidKeyException, which is caught below and yields null.
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            // No cipher padding here because the loop below pads by hand; doFinal needs a whole
            // number of blocks.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            int blockSize = cipher.getBlockSize();
            int len = clearData.length;
            // For AES blockSize is 16: 20 bytes give 20 % 16 = 4, so totalLen = 20 + 12 = 32; an
            // exact 32 bytes still gains a full block, so totalLen = 48.
            int totalLen = (len % blockSize != 0) ? len + (blockSize - (len % blockSize)) : len + blockSize;
            int padlen = totalLen - clearData.length;
            byte[] padContent = new byte[totalLen];
            System.arraycopy(clearData, 0, padContent, 0, clearData.length);
            // Each padding byte holds the pad count (12 in the 20-byte case, 16 in the 32-byte
            // case), the layout that a PKCS5Padding decrypt strips.
            for (int i = 0; i < padlen; i++)
                padContent[clearData.length + i] = (byte) padlen;
            cipher.init(Cipher.ENCRYPT_MODE, key);
            encrypted = cipher.doFinal(padContent);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Runs the same steps as encryptFile in DECRYPT_MODE, so the file must hold a whole number of
     * 16-byte blocks encrypted with the same key.
     */
    public static boolean decryptFile(String file) {
        boolean result = false;
        DasJniAgent agent = DasJniAgent.bzU();
        String appKey = null;
        if (agent != null) {
            appKey = agent.dasPubKey();
        }
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(file)) {
            return result;
        }
        FileInputStream in = null;
        CipherOutputStream cout = null;
        try {
            File f = new File(file);
            // FileOutputStream replaces any file already at this ".tmp" path.
            File tf = new File(file + ".tmp");
            in = new FileInputStream(f);
            byte[] keyBytes = appKey.getBytes("utf-8");
            byte[] buffer = new byte[1024];
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            cout = new CipherOutputStream(new FileOutputStream(tf), cipher);
            int byteRead;
            // The loop stops at end of file, when read returns -1.
            while ((byteRead = in.read(buffer)) > 0)
                cout.write(buffer, 0, byteRead);
            cout.flush();
            // Closing runs the cipher's final step, which writes the last block or strips the
            // padding, so it has to happen before the temp file is renamed.
            cout.close();
            in.close();
            f.delete();
            // The result is true only if the rename succeeds; the return value of delete is
            // ignored, and on a failed rename the processed bytes stay in the ".tmp" file.
            result = tf.renameTo(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // These closes cover the paths where an exception skipped the closes above.
            closeQuietly(in);
            closeQuietly(cout);
        }
        return result;
    }

    /**
     * PKCS5Padding always adds 1 to 16 bytes, so a 100-byte file becomes 112 bytes and a 32-byte
     * file becomes 48.
     */
    public static boolean encryptFile(String file) {
        boolean result = false;
        DasJniAgent agent = DasJniAgent.bzU();
        String appKey = null;
        if (agent != null) {
            appKey = agent.dasPubKey();
        }
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(file)) {
            return result;
        }
        FileInputStream in = null;
        CipherOutputStream cout = null;
        try {
            File f = new File(file);
            File tf = new File(file + ".tmp");
            in = new FileInputStream(f);
            byte[] keyBytes = appKey.getBytes("utf-8");
            byte[] buffer = new byte[1024];
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            cout = new CipherOutputStream(new FileOutputStream(tf), cipher);
            int byteRead;
            while ((byteRead = in.read(buffer)) > 0)
                cout.write(buffer, 0, byteRead);
            cout.flush();
            cout.close();
            in.close();
            f.delete();
            result = tf.renameTo(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(cout);
        }
        return result;
    }

    /**
     * Ignores null and prints an IOException instead of rethrowing it, so a failing close in a
     * finally block cannot replace the method's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
