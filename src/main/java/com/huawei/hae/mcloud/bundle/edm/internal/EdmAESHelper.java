/*
 * Symmetric string encryption keyed by a shared secret string. encrypt draws a fresh random IV,
 * seals the UTF-8 text, prepends the IV and Base64-encodes the result, and decrypt undoes these
 * steps in reverse. Both go through cipher, which derives the AES key from the secret on every
 * call, so the two sides only need to share the secret string.
 */
package com.huawei.hae.mcloud.bundle.edm.internal;

import static com.huawei.hae.mcloud.bundle.edm.EDMConstants.CODE_DECRYPT_FAILED;

import android.util.Base64;

import com.huawei.hae.mcloud.bundle.base.common.BaseException;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密，密钥为EDM令牌带回的secretKey：AES/CBC/PKCS5Padding，AES密钥取secretKey的SHA-256的前16个字节，
 * 随机IV放在密文前，整体按URL安全的Base64（无换行、无填充）编码，可直接用作URL路径段和请求头
 */
public class EdmAESHelper {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int BLOCK = 16;
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private EdmAESHelper() {
    }

    /**
     * A null key (no token fetched) or a missing AES provider throws IllegalStateException.
     */
    public static String encrypt(String key, String text) {
        try {
            byte[] iv = new byte[BLOCK];
            // A new random IV on each call means encrypting the same text twice gives different
            // output.
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(UTF_8));
            // The layout is the IV followed by the ciphertext. For example, 5 bytes of text pad to
            // one 16-byte block, giving 32 bytes, which encode to 43 Base64 characters without
            // padding.
            byte[] out = Arrays.copyOf(iv, BLOCK + sealed.length);
            System.arraycopy(sealed, 0, out, BLOCK, sealed.length);
            return Base64.encodeToString(out, FLAGS);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalStateException("EDM encrypt failed", e);
        }
    }

    /**
     * Text that isn't this scheme's output for the key fails with 14002.
     */
    public static String decrypt(String key, String text) throws BaseException {
        try {
            byte[] in = Base64.decode(text, FLAGS);
            // Input of 16 bytes or fewer holds at most the IV and no ciphertext block, so it is
            // rejected before the cipher runs.
            if (in.length <= BLOCK) {
                throw new BaseException(CODE_DECRYPT_FAILED, "EDM decrypt failed: " + text);
            }
            byte[] iv = Arrays.copyOf(in, BLOCK);
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, BLOCK, in.length - BLOCK), UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new BaseException(CODE_DECRYPT_FAILED, e);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // SHA-256 yields 32 bytes, and keeping the first 16 selects AES-128.
        byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8)), BLOCK);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
