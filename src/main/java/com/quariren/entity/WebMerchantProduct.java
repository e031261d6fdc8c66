/*
 * Links a merchant to a product code and version in t_web_merchant_prod, together with its pricing
 * terms, test and free call counts, the agreed unit fee in cents, an opening state and timestamps.
 * Lombok generates the accessors.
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
 * 商户开通的产品及其价格
 */
@Table(name = "t_web_merchant_prod")
@Data
public class WebMerchantProduct {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * 产品编号
     */
    private String pcode;

    /**
     * 产品版本
     */
    private String pversion;

    @Column(name = "merc_id")
    private Integer mercId;

    /**
     * Stored as a String while standFee and dealFee are Integers, so any arithmetic on this value
     * needs parsing first.
     */
    @Column(name = "unit_price")
    private String unitPrice;

    @Column(name = "fee_type")
    private String feeType;

    @Column(name = "stand_fee")
    private Integer standFee;

    /**
     * 测试次数
     */
    @Column(name = "test_cnt")
    private Integer testCnt;

    /**
     * Kept as free text; nothing here restricts its values.
     */
    @Column(name = "test_src")
    private String testSrc;

    @Column(name = "free_cnt")
    private Integer freeCnt;

    /**
     * 成交单价（分）
     */
    @Column(name = "deal_fee")
    private Integer dealFee;

    /**
     * 状态：1 已开通，2 申请中
     */
    @Column(name = "use_state")
    private String useState;

    @Column(name = "create_at")
    private Date createAt;

    @Column(name = "update_at")
    private Date updateAt;
}
