/*
 * Sends mail through Spring's JavaMailSender in several forms: plain text, HTML, HTML with a fixed
 * attachment or an inline resource, and FreeMarker-rendered bodies. Recipient strings are
 * comma-separated and split into address arrays. The plain-text senders go to a configured list
 * (nzzn.mile), to the caller's list, or to the count list (nzzn.count.mile). Most MIME senders
 * fall back to the count list when the caller's address is empty. Every path uses the static
 * subject unless a subject parameter is given.
 */
package com.quariren.service.impl;

import freemarker.cache.FileTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.MailException;
import org.springframework.mail.MailPreparationException;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.springframework.ui.freemarker.FreeMarkerTemplateUtils;

/**
 * 邮件发送服务
 */
@Service
public class MailService {

    private static final Logger log = LoggerFactory.getLogger(MailService.class);

    /**
     * Every send path creates its message from this one sender and sends through it.
     */
    @Autowired
    //接口 JavaMailSender默认实现类 org.springframework.mail.javamail.JavaMailSenderImpl
    public JavaMailSender mailSender;

    /**
     * 模板文件编码方式
     */
    private static final String DEFAULT_ENCODING = "utf-8";
    /**
     * Freemarker模板相关
     */
    private Configuration mailFreemarkerConfiguration = new Configuration(Configuration.VERSION_2_3_23);
    /**
     * 发送者
     */
    @Value("${spring.mail.username}")
    private String from;

    /**
     * Comma-separated recipient list used by both sendSimpleMail overloads.
     */
    @Value("${nzzn.mile}")
    private String mail;

    /**
     * Comma-separated fallback list for the MIME senders when the caller's address is empty, and
     * the only recipients of sendCountMailTo.
     */
    @Value("${nzzn.count.mile}")
    private String count_mail;


    /**
     * 主题
     */
    private static String  subject = "示例公司";


    /**
     * 带有附件的邮件
     * @param  fileResource
     * @param toEmail
     * @param text
     */
    public void sendWithAsAttachment(FileSystemResource fileResource,String toEmail,String text) {
        MimeMessage message = null;
        try {
            message = mailSender.createMimeMessage();
            // The multipart flag true is required for addAttachment, and the attachment is always
            // named 月度账单.xlsx whatever the resource's own file name.
            MimeMessageHelper helper = new MimeMessageHelper(message, true);
            helper.setTo(toEmail);
            helper.setFrom(from);
            helper.setSubject(subject);
            helper.setText(text);
            helper.addAttachment("月度账单.xlsx", fileResource);
            mailSender.send(message);
        } catch (MessagingException e) {
            // Rethrown unchecked, like a MailException from send, so the caller does not count the mail as sent.
            throw new MailPreparationException(e);
        }
    }







    /**
     * Sends plain text to every address in nzzn.mile under the fixed subject; a MailException from
     * send propagates unchecked to the caller.
     */
    public void sendSimpleMail(String content) throws MailException {
        //邮件内容
        String[] mileList = mail.split(",");

        SimpleMailMessage message = new SimpleMailMessage();
        message.setTo(mileList);
        message.setFrom(from);
        message.setSubject(subject);
        message.setText(content);
        mailSender.send(message);
    }



    /**
     * Same as the one-argument overload, except the subject parameter shadows the static subject
     * field.
     */
    public void sendSimpleMail(String subject,String content) throws MailException {
        //邮件内容
        String[] mileList = mail.split(",");

        SimpleMailMessage message = new SimpleMailMessage();
        message.setTo(mileList);
        message.setFrom(from);
        message.setSubject(subject);
        message.setText(content);
        mailSender.send(message);
    }




    /**
     * Recipients come from the caller, so two addresses separated by a comma become two
     * recipients. There is no fallback here, so a null mile throws on split.
     */
    public void sendMailTo(String mile,String content) {
        //邮件内容
        String[] mileList = mile.split(",");
        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(from);
        message.setTo(mileList);
        message.setSubject(subject);
        message.setText(content);
        mailSender.send(message);
    }


    /**
     * Sends HTML (setText with true) to the caller's list, or to count_mail when that list is null
     * or empty per StringUtils.isEmpty.
     */
    public void sendMimeMailTo(String mail,String content) throws MailException, MessagingException {
        if(StringUtils.isEmpty(mail)){
            mail=count_mail;
        }
        //邮件内容
        log.info("-------------======-from mail address :" + from);
        log.info("----------======---to mail list address :" + mail);
        String[] mileList = mail.split(",");
        MimeMessage  mimeMessage = mailSender.createMimeMessage();
        MimeMessageHelper message = new MimeMessageHelper(mimeMessage, true);
        message.setText(content,true);
        message.setTo(mileList);
        message.setSubject(subject);
        message.setFrom(from);

        log.info("--------------from mail address :" + from);
        log.info("--------------to mail list address :"+mail);
        mailSender.send(mimeMessage);
    }

    /**
     * 发送带附件的邮件
     * @param mail
     * @param content
     * @throws MailException
     * @throws MessagingException
     */
    public void sendAccessoryMailTo(String mail,String content) throws MailException, MessagingException {
        // Uses the same fallback as sendMimeMailTo and always adds the fixed attachment read from
        // /docker/var/lib/javademo.rar.
        if(StringUtils.isEmpty(mail)){
            mail=count_mail;
        }
        //邮件内容
        String[] mileList = mail.split(",");
        MimeMessage  mimeMessage = mailSender.createMimeMessage();
        MimeMessageHelper message = new MimeMessageHelper(mimeMessage, true);
        // 邮件正文
        message.setText(content, true);

        // 收信人
        message.setTo(mileList);
        // 主题
        message.setSubject(subject);
        //发件人
        message.setFrom(from);
        // 添加附件
        message.addAttachment("javademo.rar", new File("/docker/var/lib/javademo.rar"));
        mailSender.send(mimeMessage);
    }


    /**
     * Sends plain text to the count_mail list only.
     */
    public void sendCountMailTo(String content) throws MailException {
        //邮件内容
        String[] mileList = count_mail.split(",");

        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(from);
        message.setTo(mileList);
        message.setSubject(subject);
        message.setText(content);
        mailSender.send(message);
    }



    /**
     * rscId must match the cid referenced in the HTML content for the file at rscPath to show in
     * the body. The subject parameter overrides the static one.
     */
    public void sendInlineResourceMail(String to, String subject, String content , String rscPath, String rscId) throws MessagingException {

        String[] mileList = to.split(",");
        MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message, true);
        helper.setFrom(from);
        helper.setTo(mileList);
        helper.setSubject(subject);
        helper.setText(content, true);
        File file = new File(rscPath);

        FileSystemResource res =  new FileSystemResource(file);
        helper.addInline(rscId, res);
        mailSender.send(message);
    }



    /**
     * @param map 通过map对模板变量进行的填充
     * @param ftlName ftl 模板文件名称
     * @return 返回String字符串
     * @throws MessagingException
     * @throws IOException
     */
    public String generateContent(Map map, String ftlName) throws MessagingException, IOException {
        // Templates are loaded by file name from this directory. The loader on the shared
        // Configuration is replaced on every call.
        String path = "/docker/var/lib/";
        /**
         * 获取Freemarker 模板 因为freemarker针对Ftl是通过文件系统来获取的所以需要用TemplateLoader 模板文件加载器
         * FileTemplateLoader是它的一个实现
         */
        TemplateLoader templateLoader = new FileTemplateLoader(new File(path));
        /**
         * setTemplateLoader 用于加载模板文件
         */
        mailFreemarkerConfiguration.setTemplateLoader(templateLoader);
        // Both IO and template errors are rewrapped as MessagingException with distinct messages,
        // so callers handle one checked type.
        try {
            //freemarker  Template模板类
            Template template = mailFreemarkerConfiguration.getTemplate(ftlName, DEFAULT_ENCODING);
            return FreeMarkerTemplateUtils.processTemplateIntoString(template, map);
        } catch (IOException e) {
            throw new MessagingException("FreeMarker模板不存在", e);
        } catch (TemplateException e) {
            throw new MessagingException("FreeMarker处理失败", e);
        }
    }


    public void sendEmailMailTo(String mail, Map map, String ftlName) throws MailException, MessagingException, IOException {

        // The body is rendered before the recipient fallback, so a missing template fails before
        // any message is built.
        String content = generateContent(map,ftlName);
        if(StringUtils.isEmpty(mail)){
            mail=count_mail;
        }
        //邮件内容
        String[] mileList = mail.split(",");
        MimeMessage  mimeMessage = mailSender.createMimeMessage();
        MimeMessageHelper message = new MimeMessageHelper(mimeMessage, true);
        // 邮件正文
        message.setText(content, true);

        // 收信人
        message.setTo(mileList);
        // 主题
        message.setSubject(subject);
        //发件人
        message.setFrom(from);
        // 添加附件
        String path="/docker/var/lib/javademo.rar";
        // Attaches the same javademo.rar file that sendAccessoryMailTo uses.
        message.addAttachment("javademo.rar", new File(path));
        mailSender.send(mimeMessage);
    }



}
