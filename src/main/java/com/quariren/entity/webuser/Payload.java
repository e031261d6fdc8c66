package com.quariren.entity.webuser;

import java.util.Date;

import lombok.Data;

/**
 * 解析登录令牌（JWT）得到的内容
 */
@Data
public class Payload<T> {
    /**
     * 令牌ID（jti）
     */
    private String id;

    /**
     * 用户信息
     */
    private T userInfo;

    /**
     * 过期时间
     */
    private Date expiration;
}
