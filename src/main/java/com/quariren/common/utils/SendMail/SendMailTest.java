/*
 * Queues one HTML test mail through the MailSenderPool singleton on a worker thread, then shuts
 * the pool down right after queuing. The local variables repeat the literals passed to MailSender.
 */
package com.quariren.common.utils.SendMail;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SendMailTest {
    @Value("nzzn.mile")
    String emil = null;

    public static void main(String[] args) {
        String fromAliasName = "请接受你的邮件";
        String to = "";
        String subject = "腾讯企业邮箱发信测试";
        String content = "<h1>邮件测试</h1><p style='color:red'>这是邮件内容正文。</p>";
        List<String> attachFileList = new ArrayList<>();
        MailSenderPool pool = MailSenderPool.getInstance();

        pool.sendByThread(new MailSender("请接受你的邮件", "", "腾讯企业邮箱发信测试", "<h1>邮件测试</h1><p style='color:red'>这是邮件内容正文。</p>", attachFileList)).shutDown();
    }
}
