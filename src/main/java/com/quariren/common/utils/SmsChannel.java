/*
 * Sends a text message by posting a form with the configured app key, the mobile, the content and
 * a millisecond timestamp to the configured URL, and returns the response body as a string.
 */
package com.quariren.common.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Component
public class SmsChannel {

    private static final Logger logger = LoggerFactory.getLogger(SmsChannel.class);
    @Value("${sms.channel.ronghe.appkey:#{null}}")
    private String appkey;
    @Value("${sms.channel.ronghe.appsecret:#{null}}")
    private String appsecret;
    @Value("${sms.channel.ronghe.requesturl:#{null}}")
    private String requestUrl;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 发送短信
     */
    public String sendSms(String message, String mobile) {
        MultiValueMap<String, String> requestBody = new LinkedMultiValueMap<>();
        Long timestamp = System.currentTimeMillis();
        requestBody.add("appkey", appkey);
        // The secret itself is not sent: this field carries the MD5 hex of secret, mobile and the
        // same timestamp sent below, joined with no separator; an unset secret enters as the text
        // null.
        requestBody.add("appsecret", MyMD5Util.encrypt(appsecret + mobile + timestamp, "UTF-8"));
        requestBody.add("mobile", mobile);
        requestBody.add("content", message);
        requestBody.add("timestamp", timestamp.toString());
        return restTemplate.postForObject(requestUrl, requestBody, String.class);
    }
}
