/*
 * Stored login token with its expiry; the account tests expect expireTime within a minute of the
 * JWT's own expiration, and the row deleted once a request finds it expired.
 */
package com.quariren.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 用户登录令牌，每个用户一条
 */
@Table(name = "t_web_token")
@Data
public class WebToken {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * 用户ID
     */
    @Column(name = "owner_id")
    private Integer ownerId;

    private String token;

    @Column(name = "expire_time")
    private Date expireTime;
}
