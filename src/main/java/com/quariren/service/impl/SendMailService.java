/*
 * Sends content by mail through SendEmailUtil, either to the configured nzzn.mile address or to
 * one passed by the caller. Any failure is logged as an error and never rethrown, so callers get
 * no signal that sending failed.
 */
package com.quariren.service.impl;

import com.quariren.common.utils.SendMail.SendEmailUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SendMailService {


    @Value("${nzzn.mile}")
    String mile;

    //log句柄
    private static final Logger logger = LoggerFactory.getLogger(SendMailService.class);

    public void sendMile(String sendContent){
        try {
            //发送邮件到指定邮箱
            SendEmailUtil.sendEmeil(mile,sendContent);
        }catch (Exception e){
            logger.error("发送邮件失败---"+e);
        }
    }
    /**
     * Same as above, with the recipient chosen by the caller.
     */
    public void sendMile(String sendContent,String emile){
        try {
            //发送邮件到指定邮箱
            SendEmailUtil.sendEmeil(emile,sendContent);
        }catch (Exception e){
            logger.error("发送邮件失败"+e);
        }
    }
}
