/*
 * Holds one row of t_datasvs_distribute_para, which links a product code to a service code with a
 * numeric weight, plus a state, a type and two timestamps. The mapper reads and writes it through
 * plain accessors.
 */
package com.quariren.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 产品分布参数
 */
@Table(name = "t_datasvs_distribute_para")
public class DatasvsDistributePara {
    /**
     * The database generates the id on insert; leave it null for new rows.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * 产品代码
     */
    @Column(name = "prod_cd")
    private String prodCd;

    /**
     * 服务代码
     */
    @Column(name = "serve_cd")
    private String serveCd;

    /**
     * 分布权重
     */
    @Column(name = "dist_value")
    private BigDecimal distValue;

    private String state;

    private String type;

    /**
     * The timestamps are plain Date fields; nothing here sets them, so the code that inserts the
     * row or a database default supplies them.
     */
    @Column(name = "create_at")
    private Date createAt;

    @Column(name = "update_at")
    private Date updateAt;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getProdCd() {
        return prodCd;
    }

    public void setProdCd(String prodCd) {
        this.prodCd = prodCd;
    }

    public String getServeCd() {
        return serveCd;
    }

    public void setServeCd(String serveCd) {
        this.serveCd = serveCd;
    }

    /**
     * BigDecimal keeps the weight exact. Compare weights with compareTo, because equals also
     * checks scale: 1.0 and 1.00 are not equal under equals.
     */
    public BigDecimal getDistValue() {
        return distValue;
    }

    public void setDistValue(BigDecimal distValue) {
        this.distValue = distValue;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }
}
