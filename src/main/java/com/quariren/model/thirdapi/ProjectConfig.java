/*
 * Holds fixed string constants for a source identifier, an AES key, two public keys and a private
 * key, exposed as public static finals for other classes to read.
 */
package com.quariren.model.thirdapi;

public class ProjectConfig {

    /**
     * These are compile-time constants, so the compiler copies their values into each class that
     * reads them. Changing one means recompiling those readers too.
     */
    public static final String SOURCEID           = "YOUR_SOURCE_ID";
    public static final String AESKEY             = "YOUR_AES_KEY";                                                                                                                                                                                                                                                                                      // AES密钥

    public static final String PUBLICKEY          = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC/nPZoafqDEEUZGrU+T1cu8eHd1CRKbhMFFzgeHxXFMX2p0vVe/5W+RCu7jdgxuL+o6/9blfXJ4f5JvgJcsPEjyAkRQXBMALJ/Cn/r6CKc3MsKf109J+UK1jzt5MjkMzQiuAWtrbxkPJh6JBRCnMqJRJJ8Wx2etEXoHH6AOuFziwIDAQAB";    // 公钥

    public static final String PRIVATEKEY        = "YOUR_PRIVATE_KEY"; // 私钥

    public static final String SPUBLICKEY        = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC6QnveEWWsMcSufAgOzfLnrUdHmdYdCJ97hv7aIOSrPOg5MhzXIzwdgGtK7uf0dvkoeWleEwBk0RIjT7HkYJxuzz3qH1LwgbZ7FixvhnUOsZTOXs+MXsivRURhRQOUtLvIzfodIw3U1eyTpSDkHUKsPON8d+kvGg2acuNIYhSKPQIDAQAB";
}
