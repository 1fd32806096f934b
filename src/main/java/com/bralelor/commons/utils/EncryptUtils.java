package com.bralelor.commons.utils;

import cn.hutool.crypto.SecureUtil;

import java.nio.charset.StandardCharsets;

/**
 * AES with the key of the system property bralelor.aes.key.
 */
public class EncryptUtils {

    /**
     * Decrypts Base64 AES text into its plain UTF-8 text.
     */
    public static String aesDecrypt(String data) {
        byte[] key = System.getProperty("bralelor.aes.key").getBytes(StandardCharsets.UTF_8);
        return SecureUtil.aes(key).decryptStr(data, StandardCharsets.UTF_8);
    }
}
