package com.quariren.thirdapiv2.model;

import com.quariren.model.thirdapi.HandlerStream;
import com.quariren.thirdapiv2.util.CodeGenerator;

import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Base request. Subclasses extend verify and fill the credentials and serial number.
 */
@Getter
@Setter
@ToString
public class SerialReq {

    /**
     * 产品编号
     */
    protected String prodCode;

    /**
     * 用户名
     */
    protected String userName;

    /**
     * 密码
     */
    protected String password;

    /**
     * 商户id
     */
    protected Integer mercId;

    /**
     * 序列号
     */
    protected String serialNum;

    /**
     * 加密方式
     */
    protected String encryMethod;

    /**
     * The result is prefix + the date as yyyyMMdd in the JVM default time zone +
     * CodeGenerator.generate(). A new formatter on each call avoids sharing a SimpleDateFormat
     * across threads.
     */
    public String generate(String prefix) {
        // 创建 DateFormat 对象，指定日期格式为 yyyyMMdd
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // 获取当前日期
        String currentDate = dateFormat.format(new Date());
        return prefix + currentDate + CodeGenerator.generate();
    }

    /**
     * Returns the 32-character lowercase hex MD5 digest of str.
     */
    public static String getMd5Str(String str, String salt) {
        return DigestUtils.md5Hex(str);
    }

    /**
     * Checks stop at the first failure and report its message, mercId before prodCode.
     */
    public HandlerStream<Object> verify() {
        if (mercId == null) {
            return HandlerStream.build(HandlerStream.ErrorCode, "商户id不能为空", null);
        }
        if (StringUtils.isBlank(prodCode)) {
            return HandlerStream.build(HandlerStream.ErrorCode, "产品编号不能为空", null);
        }
        return HandlerStream.build(HandlerStream.SuccessCode, null, null);
    }

}
