/*
 * Maps one row of t_datasvs_merchprod_price, which pairs a merchant id with a product code,
 * through plain getters and setters that the tk.mybatis mapper reads and fills.
 */
package com.quariren.entity;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 商户产品价格
 */
@Table(name = "t_datasvs_merchprod_price")
public class DatasvaMerchprodPrice {
    /**
     * With the identity strategy, id is left null on insert and the database assigns it.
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
     * 产品代码
     */
    @Column(name = "prod_cd")
    private String prodCd;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMercId() {
        return mercId;
    }

    public void setMercId(Integer mercId) {
        this.mercId = mercId;
    }

    public String getProdCd() {
        return prodCd;
    }

    public void setProdCd(String prodCd) {
        this.prodCd = prodCd;
    }
}
