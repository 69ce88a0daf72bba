/*
 * Encrypts strings with an RSA public key. getRSAEncrypt turns an encoded X.509 key string into a
 * key via getPublicKeyByString, encrypts the UTF-8 bytes with PKCS#1 padding, and encodes the
 * result with the package's Base64 helper. encryptAndURLEncoder adds URL escaping and swallows
 * failures. getDefPubKey supplies one of two built-in key strings, chosen by runtime environment.
 */
package com.huawei.hae.mcloud.bundle.base.util;

import com.huawei.hae.mcloud.bundle.base.common.BaseException;
import com.huawei.hae.mcloud.bundle.log.MLog;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptUtils {
	
    private static final String TAG = "EncUtils";

    private EncryptUtils() {
        // DO NOT instantiate EncryptUtils
    }
	/**
	 * Every failure, including a BaseException from the helpers, is rethrown as a BaseException
	 * with code -1.
	 */
	public static String getRSAEncrypt(String encryptKey, String data) throws BaseException{
		try {
			PublicKey pubKey =  getPublicKeyByString(encryptKey);
			byte[] bytes = data.getBytes("UTF-8");
			byte[] encrypted =  getRSAEncrypt(pubKey,bytes);
			byte[] encoded = Base64.encode(encrypted);
			return new String(encoded,"UTF-8");
		} catch (Exception e) {
			throw new BaseException(-1,e);
		}
	}
	public static byte[] getRSAEncrypt(PublicKey publicKey,byte[] data) throws BaseException{
		byte[] encrypted = null;
		if (publicKey!=null) {
			//加密
			try {
				// PKCS#1 v1.5 padding caps the input at the key length in bytes minus 11, or
				// doFinal fails. The random padding makes the ciphertext differ on each call for
				// the same input.
				Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
                SecureRandom random = new SecureRandom();
                cipher.init(Cipher.ENCRYPT_MODE, publicKey, random);
				encrypted = cipher.doFinal(data);
			} catch (Exception e) {
				throw new BaseException(-1,e);
			}
		}else {
			// A null key yields an empty array instead of an exception.
			return new byte[0];
		}
		return encrypted;
	}

    private static PublicKey getPublicKeyByString(String key) throws BaseException {
		PublicKey publicKey = null;
		try {
			byte[] keyBytes = Base64.decode(key.getBytes("UTF-8"));
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			publicKey = keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			throw new BaseException(-1,e);
		} 
		return publicKey;
	}
	/**
	 * 加密并在URL转义 
	 */
    public static String encryptAndURLEncoder(String key,String msg){
		String result = "";
		try {
			// Base64 output can contain '+', '/' and '=', which URLEncoder escapes. Any failure is
			// logged and the empty initial result is returned.
			result = URLEncoder.encode(getRSAEncrypt(key, msg),"utf-8");
		} catch (Exception e) {
            MLog.w("EncUtilsencryptionParam", e.getMessage(), e);
		}
		return result;
	}
	
	public static String getDefPubKey() {
		String env = AppUtils.getRuntimeEnvironment();
        MLog.i("Login", "EncUtils.getDefPubKey:" + env);
		String rsaKey;
        // Exact, case-sensitive match on "pro"; every other environment, including null, gets the
        // second key.
        if ("pro".equals(env)) {
            rsaKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGZ8X4L60JTz2nhNhJPcnLSguN+mJsm/UOZIU8fKY2OI7K6WRMfNC2U7hStea6uoVPmcAXixMhKm6l3Aa7yK5crxE4rw9NkBmz1JDJa0X0k1yUWucDgz9XxpJsQQ0Alm3hmOSPnZM5ZmcJfm+yEAoc+9fNfZ2FBA3g69vlgWe7YwIDAQAB";
        } else {
            rsaKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDbf3N5eW+PgmaLBvDE23uMjdJW/eTrT8Hrx/fUvPcgeCoGqP8czJkFy2/XtDfWzaQJ1crPZTU/jGPPUIYeG7bWM61UHsMvDFos8F/RJhnreYML52MwRE55aD8AC0UOs0UxGBtT0ByG874qM8nOanN2Homy/hsJjj/HzQZuQ/vWUQIDAQAB";
        }
		return rsaKey;
	}
}
