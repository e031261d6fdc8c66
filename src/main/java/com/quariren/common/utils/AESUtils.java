package com.quariren.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption of the fields merchants send encrypted with their secret key.
 * AES/ECB/PKCS5Padding, the key is the UTF-8 bytes of the merchant's key (16 characters), the
 * ciphertext is Base64 text and the plain text is UTF-8.
 */
public class AESUtils {

    public static String Decrypt(String sSrc, String sKey) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(sKey.getBytes(StandardCharsets.UTF_8), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(sSrc.trim()));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
