/*
 * Builds the fixed query string of a third-party request model and signs text with HmacSHA1,
 * returning the MAC in Base64.
 */
package com.quariren.common.utils;

import com.quariren.model.thirdapi.BaseReqModel;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * ThirdApiUtils
 * 调用第三方的公共类
 */
public class ThirdApiUtils {

    /**
     * 判断字符串null.
     */
    public static String nullToEmpty(Object o) {
        // Absent values print as nothing rather than as the text null.
        return o == null ? "" : o.toString();
    }

    public static String makeQueryString(BaseReqModel reqModel) {

        // Keys come in a fixed alphabetical order and values are joined without URL encoding; a
        // null field still yields its key, as in name=&phoneNumber=.
        return "bankCardNumber=" + nullToEmpty(reqModel.getBankCardNumber())
                + "&idNumber=" + nullToEmpty(reqModel.getIdNumber())
                + "&mercId=" + nullToEmpty(reqModel.getMercId())
                + "&name=" + nullToEmpty(reqModel.getName())
                + "&phoneNumber=" + nullToEmpty(reqModel.getPhoneNumber())
                + "&prodCd=" + nullToEmpty(reqModel.getProdCd())
                + "&reqSeqId=" + nullToEmpty(reqModel.getReqSeqId());
    }

    private static String encode(byte[] bstr){
        return java.util.Base64.getEncoder().encodeToString(bstr);
    }

    /**
     * HmacSHA1 签名，结果为 Base64 编码
     * @param key
     * @param text
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    public static String hmacSHA1(String key, String text) throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // Key and text are read as UTF-8; the 20-byte SHA-1 MAC becomes 28 Base64 characters, and
        // a null key or text throws NullPointerException.
        return encode(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

}
