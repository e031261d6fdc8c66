/*
 * Creates and loads RSA key pairs stored as Base64 text files. generateKey writes both encodings
 * through writeFile, and getPublicKey and getPrivateKey read them back through readFile, so any
 * change to the file format has to be made on both sides. A missing file, bad Base64 or a key of
 * the wrong type comes out as an exception from the read methods.
 */
package com.quariren.common.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * RSA key files for the JWT: each file holds one key as Base64 text of its standard encoding
 * (public key X.509, private key PKCS#8).
 */
public class RsaUtils {

    /**
     * 从文件中读取公钥
     */
    public static PublicKey getPublicKey(String filename) throws Exception {
        byte[] bytes = readFile(filename);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
    }

    /**
     * 从文件中读取私钥
     */
    public static PrivateKey getPrivateKey(String filename) throws Exception {
        byte[] bytes = readFile(filename);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bytes));
    }

    /**
     * 根据密文生成rsa公钥和私钥, 并写入指定文件
     *
     * @param publicKeyFilename  公钥文件路径
     * @param privateKeyFilename 私钥文件路径
     * @param secret             生成密钥的密文 (seeds the random source)
     * @param keySize            密钥长度
     */
    public static void generateKey(String publicKeyFilename, String privateKeyFilename, String secret, int keySize) throws Exception {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        SecureRandom secureRandom = new SecureRandom(secret.getBytes(StandardCharsets.UTF_8));
        // keySize is in bits, for example 2048; jjwt rejects RSA keys shorter than 2048 bits for
        // the RS256 signing JwtUtils uses.
        keyPairGenerator.initialize(keySize, secureRandom);
        KeyPair keyPair = keyPairGenerator.genKeyPair();
        // The two writes are separate, so if the second write fails, the public key file has
        // already been written.
        writeFile(publicKeyFilename, keyPair.getPublic().getEncoded());
        writeFile(privateKeyFilename, keyPair.getPrivate().getEncoded());
    }

    private static byte[] readFile(String fileName) throws Exception {
        // Trimming removes a trailing newline or spaces that an editor may add, which the strict
        // Base64 decoder would reject.
        String text = new String(Files.readAllBytes(new File(fileName).toPath()), StandardCharsets.UTF_8);
        return Base64.getDecoder().decode(text.trim());
    }

    private static void writeFile(String destPath, byte[] bytes) throws Exception {
        File dest = new File(destPath);
        // getParentFile is null for a bare name such as rsa.pub, and the file then goes into the
        // working directory.
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        // Files.write creates the file or truncates an existing one, so an earlier key file at the
        // same path is replaced.
        Files.write(dest.toPath(), Base64.getEncoder().encode(bytes));
    }
}
