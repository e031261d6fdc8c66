/*
 * Sends a one-time verification code by SMS and records it in the base.sms cache. sendSms picks a
 * template by type and fills in a fresh six-digit code and the expiry minutes. It then sends the
 * text through the channel, logs the request and reply, and checks the reply before caching. When
 * smsLock is set, nothing is generated, sent or logged, and the fixed default code is cached
 * instead.
 */
package com.quariren.service.impl;

import com.quariren.common.utils.NumberUtils;
import com.quariren.common.utils.SmsChannel;
import com.quariren.entity.WebSmsLog;
import com.quariren.integration.data.BaseException;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.stereotype.Service;

@Service
public class SmsService {



    @Autowired
    CacheManager cacheManager;


    /**
     * Used only as the second format argument of each template; this class sets no expiry on the
     * cache entry itself.
     */
    @Value("${system.sms.expire.time}")
    private Integer expireMinutes;

    @Autowired
    private SmsChannel smsChannel;

    @Value("${sms.channel.register.sms.template}")
    private String registerSmsTemplate;

    @Value("${sms.channel.forget.password.sms.template}")
    private String forgetPasswordSmsTemplate;


    @Value("${sms.channel.add.guest.sms.template}")
    private String addGuestSmsTemplate;

    @Value("${sms.channe1.change.phone.sms.template}")
    private String changePhoneSmsTemplate;

    @Value("${system.sms.lock}")
    private Boolean smsLock;


    @Autowired
    SmsLogService smsLogService;

    public void sendSms(String mobile, SMS_TYPE type) {
        String code = "000000";
        String result = null;
        if (!smsLock) {
            code = NumberUtils.generateCode(6);
            String content = "";
            // Each template receives the code first and the minutes second, so its placeholders
            // must follow that order. All four enum constants have a branch, so only a null type
            // reaches the exception.
            if (type == SMS_TYPE.register) {
                content = String.format(registerSmsTemplate, code,  expireMinutes);
            } else if (type == SMS_TYPE.forget_password) {
                content = String.format(forgetPasswordSmsTemplate, code, expireMinutes);
            }else if (type == SMS_TYPE.add_guest) {
                content = String.format(addGuestSmsTemplate, code,expireMinutes);
            } else if (type == SMS_TYPE.change_phone) {
                content = String.format(changePhoneSmsTemplate, code , expireMinutes);
            }else {
                throw new BaseException("短信发送失败");
            }
            // The log row is saved before the reply is checked, so failed sends are recorded too,
            // together with the channel's reply.
            WebSmsLog smsLog = new WebSmsLog();
            smsLog.setCreateAt(new Date());
            smsLog.setMessage(content);
            smsLog.setPhone(mobile);
            result = smsChannel.sendSms(content, mobile);
            smsLog.setReturnData(result);
            smsLogService.addSmsLog(smsLog);
            // Success is judged only by the reply text containing a code field equal to the string
            // 0; any other reply throws after logging.
            if (!result.contains("\"code\":\"0\"")) {
                throw new BaseException("短信发送失败");
            }
        }
        // Key and value are both the code followed by the mobile, e.g. code 123456 and mobile 555
        // give 123456555, so a lookup must rebuild that same pair.
        String cacheKey = code + mobile;
        cacheManager.getCache("base.sms").put(cacheKey, cacheKey);
    }




    public enum SMS_TYPE {
        forget_password,
        register,
        add_guest,
        change_phone
    }


}
