/*
 * Encodes bytes to Base64 on a single line (NO_WRAP) and decodes them with android.util.Base64's
 * DEFAULT flags.
 */
package com.huawei.hae.mcloud.bundle.base.util;

/**
 * Base64编解码（不换行），交给android.util.Base64
 */
public class Base64 {

    private Base64() {
    }

    public static byte[] encode(byte[] data) {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
