// Stand-in for the maker's HTTP library (com.ju.lib.datacommunication): request signing. Parameters are joined
// sorted by key (key=value&...), then MD5-hashed or RSA-encrypted with the project's public key.
package com.ju.lib.datacommunication.network.http.core.signature;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

public class HiCloudKey {
    /** Public half of an RSA pair made for this project (openssl); no stand-in checks the signature, so the private half was not kept. */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC317asryagokUKdyIfZh/AUdQnk/OroUI+RpSD8wpxdGq2exWN4WWOe3XGRCRgmJXM+w7hxSQIWqQ1xoDlweeykfTpEY+yMd7PuiNRx2zEVRNin53qGU8vAczJQSWVx076ZV2zmjnA18ViXkklqgkjfr890Fvkq9hNIh47zJZDXQIDAQAB";
    private static final int MAX_ENCRYPT_BLOCK = 117;

    private static Key sPublicKey;

    public static synchronized Key getPublicKey() {
        if (sPublicKey == null) {
            try {
                byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
                sPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            } catch (Exception e) {
                throw new IllegalStateException("public key", e);
            }
        }
        return sPublicKey;
    }

    /**
     * A copy of the parameters with the encrypted signature added under signName.
     */
    public static Map<String, String> encyptMapRSA(Map<String, String> params, Key key, String signName) {
        Map<String, String> result = new HashMap<>();
        if (params != null) {
            result.putAll(params);
        }
        result.put(signName, encyptRSA(joinSorted(result), key));
        return result;
    }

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
            return "";
        }
    }

    private static String joinSorted(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    private static String encyptRSA(String data, Key key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] input = data.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < input.length; offset += MAX_ENCRYPT_BLOCK) {
                out.write(cipher.doFinal(input, offset, Math.min(MAX_ENCRYPT_BLOCK, input.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
