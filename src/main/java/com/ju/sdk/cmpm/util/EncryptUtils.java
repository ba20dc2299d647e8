package com.ju.sdk.cmpm.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 设备标识加密
 */
public class EncryptUtils {
    private static final String TAG = "EncryptUtils";

    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";

    /**
     * AES 加密后 Base64; 明文为空或加密失败时返回空串
     */
    public static String aesEncrypt(String content) {
        if (content == null || content.isEmpty()) {
            return "";
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(AES_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            ADLog.e(TAG, "aesEncrypt error: " + e.getMessage());
        }
        return "";
    }
}
