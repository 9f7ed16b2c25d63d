package com.baidu.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the data that the program stores and sends: AES (CBC, the IV ahead of the cipher
 * text) under a fixed key derived from the class name, and RSA under a key pair made at init.
 * Every method answers null when its input is null or the cipher fails.
 */
public class ChiperEncrypt {

    private static final String AES_MODE = "AES/CBC/PKCS5Padding";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    private static final int IV_SIZE = 16;
    private static final int RSA_BITS = 2048;
    private static final int RSA_BLOCK = RSA_BITS / 8;
    private static final int RSA_PLAIN_BLOCK = RSA_BLOCK - 11;

    private SecretKeySpec aesKey;
    private KeyPair rsaKeys;
    private final SecureRandom random = new SecureRandom();

    public void ChiperInit() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(ChiperEncrypt.class.getName().getBytes(StandardCharsets.UTF_8));
            aesKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(RSA_BITS, random);
            rsaKeys = generator.generateKeyPair();
        } catch (Exception e) {
            aesKey = null;
            rsaKeys = null;
        }
    }

    public byte[] AESEncrypt(byte[] data) {
        if (data == null || aesKey == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_SIZE];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = new byte[IV_SIZE + body.length];
            System.arraycopy(iv, 0, out, 0, IV_SIZE);
            System.arraycopy(body, 0, out, IV_SIZE, body.length);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] AESDecrypt(byte[] data) {
        if (data == null || aesKey == null || data.length <= IV_SIZE) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(data, 0, IV_SIZE));
            return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
        } catch (Exception e) {
            return null;
        }
    }

    public byte[] AESB64Encrypt(byte[] data) {
        byte[] encrypted = AESEncrypt(data);
        return encrypted == null ? null : Base64Encoder.B64Encode(encrypted);
    }

    public byte[] AESB64Decrypt(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return AESDecrypt(Base64Encoder.B64Decode(data));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String AESB64Encrypt(String text, String charset) {
        if (text == null) {
            return null;
        }
        byte[] out = AESB64Encrypt(text.getBytes(Charset.forName(charset)));
        return out == null ? null : new String(out, Charset.forName(charset));
    }

    public String AESB64Decrypt(String text, String charset) {
        if (text == null) {
            return null;
        }
        byte[] out = AESB64Decrypt(text.getBytes(Charset.forName(charset)));
        return out == null ? null : new String(out, Charset.forName(charset));
    }

    public byte[] RSAEncrypt(byte[] data) {
        return rsaKeys == null ? null : rsaBlocks(Cipher.ENCRYPT_MODE, rsaKeys.getPublic(), data, RSA_PLAIN_BLOCK);
    }

    public byte[] decryptByRSAPublic(byte[] data) {
        return rsaKeys == null ? null : rsaBlocks(Cipher.DECRYPT_MODE, rsaKeys.getPublic(), data, RSA_BLOCK);
    }

    private static byte[] rsaBlocks(int mode, Key key, byte[] data, int blockSize) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(RSA_MODE);
            cipher.init(mode, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += blockSize) {
                out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
