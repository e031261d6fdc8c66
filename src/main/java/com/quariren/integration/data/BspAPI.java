package com.quariren.integration.data;

import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Request signing of the data service: the sorted parameters as a query string, signed with
 * HMAC-SHA1 and given as hex.
 */
public class BspAPI {

    /**
     * k1=v1&k2=v2... in the map's key order; a null value is written as empty. With a charset the
     * values are URL-encoded in it, with null they are taken as they are.
     */
    public static String makeQueryString(SortedMap<String, String> params, String charset) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(entry.getKey()).append('=').append(charset == null ? value : URLEncoder.encode(value, charset));
        }
        return sb.toString();
    }

    /**
     * HMAC-SHA1 of data under key, both read in charset, as lowercase hex.
     */
    public static String hmacSHA1(String key, String data, String charset) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(charset), "HmacSHA1"));
        return Hex.encodeHexString(mac.doFinal(data.getBytes(charset)));
    }
}
