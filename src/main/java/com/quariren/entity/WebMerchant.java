package com.quariren.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商户
 */
@Table(name = "t_web_merchant")
@Data
public class WebMerchant {
    /**
     * 商户ID，新增时由数据库生成
     */
    @Id
    @Column(name = "merc_id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer mercId;

    /**
     * 公司名称
     */
    @Column(name = "company_name")
    private String companyName;

    /**
     * 状态：0 停用
     */
    @Column(name = "state_cd")
    private String stateCd;

    /**
     * 接口加解密密钥（16位）
     */
    @Column(name = "secret_key")
    private String secretKey;

    /**
     * 接口调用IP白名单（JSON数组）
     */
    @Column(name = "ip_list")
    private String ipList;

    /**
     * 余额预警值，记为商户透支额度
     */
    @Column(name = "bal_warn_value")
    private BigDecimal balWarnValue;

    /**
     * 账单邮箱
     */
    @Column(name = "charge_email")
    private String chargeEmail;

    /**
     * 联系人邮箱
     */
    @Column(name = "linkman_email")
    private String linkmanEmail;
}
