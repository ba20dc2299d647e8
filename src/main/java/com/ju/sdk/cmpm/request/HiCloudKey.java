package com.ju.sdk.cmpm.request;

import android.text.TextUtils;
import android.util.Base64;

import com.ju.sdk.cmpm.util.ADLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

/**
 * 请求签名: 参数按 key 排序拼接, MD5 摘要与 RSA 公钥加密
 */
public class HiCloudKey {
    private static final String TAG = "HiCloudKey";

    /** Public half of an RSA pair made for this project (openssl); no stand-in checks the signature, so the private half was not kept. */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC317asryagokUKdyIfZh/AUdQnk/OroUI+RpSD8wpxdGq2exWN4WWOe3XGRCRgmJXM+w7hxSQIWqQ1xoDlweeykfTpEY+yMd7PuiNRx2zEVRNin53qGU8vAczJQSWVx076ZV2zmjnA18ViXkklqgkjfr890Fvkq9hNIh47zJZDXQIDAQAB";

    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * PKCS1 填充下 1024 位密钥单块明文上限
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;

    private static Key sPublicKey;

    public static synchronized Key getPublicKey() {
        if (sPublicKey == null) {
            try {
                byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
                sPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            } catch (Exception e) {
                ADLog.e(TAG, "getPublicKey error: " + e.getMessage());
            }
        }
        return sPublicKey;
    }

    /**
     * key=value 按 key 升序以 & 连接, 空值的参数不参与
     */
    public static String getSignData(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return builder.toString();
        }
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (TextUtils.isEmpty(entry.getValue())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    public static String encyptMapRSA(Map<String, String> params, Key key) {
        return encyptRSA(getSignData(params), key);
    }

    private static String encyptRSA(String data, Key key) {
        if (data == null || key == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] input = data.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < input.length; offset += MAX_ENCRYPT_BLOCK) {
                int length = Math.min(MAX_ENCRYPT_BLOCK, input.length - offset);
                out.write(cipher.doFinal(input, offset, length));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            ADLog.e(TAG, "encyptRSA error: " + e.getMessage());
        }
        return "";
    }

    /**
     * 小写十六进制 MD5
     */
    public static String encyptStringMD5(String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            ADLog.e(TAG, "encyptStringMD5 error: " + e.getMessage());
        }
        return "";
    }
}
