/*
 * Holds one row of t_web_product: a product's code and version, display flags, pricing, call
 * limits, the API endpoints and the documentation text shown for it. Lombok @Data generates the
 * getters, setters, equals, hashCode and toString. The persistence annotations name the table and
 * every column whose name differs from its field.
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
 * 产品
 */
@Table(name = "t_web_product")
@Data
public class WebProduct {
    /**
     * IDENTITY leaves the value to the database's auto-increment on insert, so a new product is
     * built with a null id.
     */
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

    /**
     * This flag, isHot and loginShow are strings rather than booleans, so checks must compare the
     * stored text; only state documents a value here.
     */
    @Column(name = "is_show")
    private String isShow;

    /**
     * 状态：1 上架
     */
    private String state;

    /**
     * 产品类型
     */
    private String ptype;

    private String name;

    private String desci;

    private String detal;

    @Column(name = "head_url")
    private String headUrl;

    @Column(name = "bkgroud_url")
    private String bkgroudUrl;

    @Column(name = "use_scope")
    private String useScope;

    @Column(name = "use_method")
    private String useMethod;

    @Column(name = "data_scale")
    private String dataScale;

    @Column(name = "fee_type")
    private String feeType;

    @Column(name = "stand_fee")
    private Integer standFee;

    @Column(name = "interface_type")
    private String interfaceType;

    @Column(name = "categ_name")
    private String categName;

    @Column(name = "is_hot")
    private String isHot;

    @Column(name = "test_api")
    private String testApi;

    @Column(name = "test_cnt")
    private Integer testCnt;

    @Column(name = "free_cnt")
    private Integer freeCnt;

    @Column(name = "pro_api")
    private String proApi;

    @Column(name = "login_show")
    private String loginShow;

    @Column(name = "demo_code")
    private String demoCode;

    @Column(name = "error_code")
    private String errorCode;

    @Column(name = "sign_method")
    private String signMethod;

    @Column(name = "sign_data")
    private String signData;

    @Column(name = "input_exam")
    private String inputExam;

    @Column(name = "input_para")
    private String inputPara;

    @Column(name = "output_para")
    private String outputPara;

    @Column(name = "output_exam")
    private String outputExam;

    /**
     * Both timestamps are plain java.util.Date fields that nothing in this class fills, so whoever
     * writes the row must set them.
     */
    @Column(name = "create_at")
    private Date createAt;

    @Column(name = "update_at")
    private Date updateAt;
}
