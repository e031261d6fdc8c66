/*
 * Holds a visitor's phone number and state for t_web_guest. Two @Transient fields are left out of
 * mapping, so a single object can bind the submitted form, including the entered code and the
 * captcha key.
 */
package com.quariren.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

/**
 * 潜在用户（游客留下的联系方式）
 */
@Table(name = "t_web_guest")
@Data
public class WebGuest {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String phone;

    /**
     * 状态：1 新增
     */
    private String state;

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
}
