/*
 * Row of t_web_user plus three @Transient fields that travel with requests but are never written
 * to the table: the verification code, the captcha token and the role list read from
 * t_web_user_roles. Lombok @Data generates the accessors used by the mapper and the controllers.
 */
package com.quariren.entity.webuser;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

/**
 * 用户
 */
@Table(name = "t_web_user")
@Data
public class WebUser {
    /**
     * 用户ID，注册时由数据库生成
     */
    @Id
    @Column(name = "user_id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer userId;

    @Column(name = "user_name")
    private String userName;

    /**
     * 登录手机号
     */
    private String phone;

    /**
     * BCrypt 密码
     */
    private String password;

    private String email;

    /**
     * 用户类型：0 管理员，1 注册用户，2 子账户
     */
    private String type;

    /**
     * Text like type: the tests create back-office users with type '0' and state '1', and expect
     * registration to store type '1'.
     */
    private String state;

    @Column(name = "role_id")
    private Integer roleId;

    @Column(name = "merc_id")
    private Integer mercId;

    @Column(name = "update_at")
    private Date updateAt;

    /**
     * 短信/图形验证码，不入库
     */
    @Transient
    private String verifycode;

    /**
     * 图形验证码的随机标识，不入库
     */
    @Transient
    private String random;

    /**
     * 角色列表，取自 t_web_user_roles，不入库
     */
    @Transient
    private List<String> roles;
}
