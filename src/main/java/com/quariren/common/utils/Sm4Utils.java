/*
 * Encrypts text with SM4 through the BouncyCastle provider. The static block registers that
 * provider once per JVM if it is not already present, because the JDK itself offers no SM4 cipher.
 */
package com.quariren.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * 国密SM4 (BouncyCastle): SM4/ECB/PKCS5Padding, the key is given as 32 hex characters (128 bits),
 * the result is lowercase hex.
 */
public class Sm4Utils {

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static String encrypt(String value, String hexKey) throws Exception {
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", BouncyCastleProvider.PROVIDER_NAME);
        // Hex.decode turns 32 hex characters into 16 bytes; a key of any other length makes init
        // reject it.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Hex.decode(hexKey.trim()), "SM4"));
        return Hex.toHexString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }
}
