// Stand-in for the cloud SDK's AES helper (com.zalmevik.hitv.hicloud.util.AESUtil): AES/CBC/PKCS5Padding with the
// given key and IV (their UTF-8 bytes), result in Base64.
package com.zalmevik.hitv.hicloud.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Returns null when the text is null or the key or IV is not a valid AES key / 16-byte IV.
	 */
	public String Encrypt(String src, String key, String iv) {
		if (src == null || key == null || iv == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"),
					new IvParameterSpec(iv.getBytes(UTF_8)));
			return Base64.encodeToString(cipher.doFinal(src.getBytes(UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("AESUtil", "Encrypt failed: " + e);
			return null;
		}
	}
}
