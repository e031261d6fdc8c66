/*
 * One account top-up in t_web_charge_account_log: the merchant, top-up number, method, amount and
 * time, with accessors generated by Lombok.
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
 * 商户充值流水
 */
@Table(name = "t_web_charge_account_log")
@Data
public class WebChargeAccountLog {
    /**
     * The database assigns the id on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * 商户ID
     */
    @Column(name = "merc_id")
    private Integer mercId;

    /**
     * 充值单号
     */
    @Column(name = "charge_num")
    private String chargeNum;

    /**
     * 充值方式
     */
    @Column(name = "charge_way")
    private String chargeWay;

    /**
     * 充值金额，当天计入商户余额
     */
    @Column(name = "charge_fee")
    private BigDecimal chargeFee;

    /**
     * A plain Date that nothing here fills in; the code that inserts the row or a database default
     * sets it.
     */
    @Column(name = "create_at")
    private Date createAt;
}
