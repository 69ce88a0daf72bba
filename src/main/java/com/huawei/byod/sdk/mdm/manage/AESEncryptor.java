/*
 * encryptAndBase64 and decryptAndBase64 are inverses for the same password. Both build the key
 * through cipher(), and the IV travels as the first 16 bytes of the decoded text, so no other
 * state is shared.
 */
package com.huawei.byod.sdk.mdm.manage;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 上报报文的AES加解密：密钥为口令SHA-256的前16字节，AES/CBC/PKCS5Padding，
 * 随机IV放在密文前，整体Base64编码。
 */
public class AESEncryptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** 与资产登记服务约定的口令 */
    private static final String SPES_PWD = "hdms-assets-register";

    public static String getSpesPwd() {
        return SPES_PWD;
    }

    public static String encryptAndBase64(String password, String plainText) throws Exception {
        // A fresh random IV on each call means the same plaintext encrypts to a different string
        // each time.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, password, iv).doFinal(plainText.getBytes(UTF8));
        // Layout is the IV followed by the ciphertext. A 5-byte plaintext pads to 16 cipher bytes,
        // giving 32 bytes, which is 44 Base64 characters.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decryptAndBase64(String password, String base64Text) throws Exception {
        byte[] in = Base64.decode(base64Text, Base64.NO_WRAP);
        // The first 16 decoded bytes are taken as the IV, and the rest as the ciphertext.
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, password, Arrays.copyOf(in, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
    }

    private static Cipher cipher(int mode, String password, byte[] iv) throws Exception {
        // SHA-256 yields 32 bytes, and keeping only 16 makes this AES-128.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes(UTF8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
