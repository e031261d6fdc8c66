/*
 * One monthly statement per row of t_web_merchant_bill: the merchant, state, month, opening
 * balance, month's spending and a JSON breakdown, plus create and update times, with accessors
 * generated by Lombok.
 */
package com.quariren.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商户月账单
 */
@Table(name = "t_web_merchant_bill")
@Data
public class WebMerchantBill {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "merc_id")
    private Integer mercId;

    /**
     * state maps to a column of the same name; its values are not defined here.
     */
    private String state;

    /**
     * 账单月份（生成账单当月的某一天）
     */
    private Date month;

    /**
     * A readable label kept beside month; the two are set independently, and nothing here keeps
     * them consistent.
     */
    @Column(name = "month_desc")
    private String monthDesc;

    /**
     * 月初余额
     */
    @Column(name = "total_amt")
    private BigDecimal totalAmt;

    /**
     * 当月消费
     */
    @Column(name = "spend_amt")
    private BigDecimal spendAmt;

    /**
     * 消费明细（JSON数组：name、cnt、amt）
     */
    @Column(name = "spend_detail")
    private String spendDetail;

    @Column(name = "create_at")
    private Date createAt;

    @Column(name = "update_at")
    private Date updateAt;
}
