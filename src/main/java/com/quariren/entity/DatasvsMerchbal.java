/*
 * Maps a merchant balance row of t_datasvs_merchbal. It holds the balance and the overdraft limit
 * as BigDecimal, with the data date and the last update time. Besides plain accessors, isBalEnough
 * checks whether balance plus overdraft covers a requested whole amount. toString prints every
 * field by reflection.
 */
package com.quariren.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 商户余额
 */
@Table(name = "t_datasvs_merchbal")
public class DatasvsMerchbal {
    /**
     * Filled from the database identity column on insert.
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
     * 余额
     */
    @Column(name = "bal_amt")
    private BigDecimal balAmt;

    /**
     * 透支额度
     */
    @Column(name = "overdraft_amt")
    private BigDecimal overdraftAmt;

    /**
     * 数据日期
     */
    @Column(name = "data_dt")
    private Date dataDt;

    /**
     * 更新记录的时间
     */
    @Column(name = "update_at")
    private Date updateAt;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 获取商户ID
     *
     * @return merc_id - 商户ID
     */
    public Integer getMercId() {
        return mercId;
    }

    /**
     * 设置商户ID
     *
     * @param mercId 商户ID
     */
    public void setMercId(Integer mercId) {
        this.mercId = mercId;
    }

    /**
     * 获取余额
     *
     * @return bal_amt - 余额
     */
    public BigDecimal getBalAmt() {
        return balAmt;
    }

    /**
     * 设置余额
     *
     * @param balAmt 余额
     */
    public void setBalAmt(BigDecimal balAmt) {
        this.balAmt = balAmt;
    }

    /**
     * 获取透支额度
     *
     * @return overdraft_amt - 透支额度
     */
    public BigDecimal getOverdraftAmt() {
        return overdraftAmt;
    }

    /**
     * 设置透支额度
     */
    public void setOverdraftAmt(BigDecimal overdraftAmt) {
        this.overdraftAmt = overdraftAmt;
    }

    /**
     * 获取数据日期
     *
     * @return data_dt - 数据日期
     */
    public Date getDataDt() {
        return dataDt;
    }

    /**
     * 设置数据日期
     *
     * @param dataDt 数据日期
     */
    public void setDataDt(Date dataDt) {
        this.dataDt = dataDt;
    }

    /**
     * 获取更新记录的时间
     *
     * @return update_at - 更新记录的时间
     */
    public Date getUpdateAt() {
        return updateAt;
    }

    /**
     * 设置更新记录的时间
     *
     * @param updateAt 更新记录的时间
     */
    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }

    /**
     * 判断余额加透支额度是否足够
     */
    public boolean isBalEnough(int num) {
        // Sums balAmt and overdraftAmt and compares the sum with num, and equality counts as
        // enough. For example, a balance of 50.00 and an overdraft of 30 against num 80 compare
        // 80.00 with 80. compareTo ignores scale, so it returns 0 and the result is true. Both
        // fields must be non-null, because BigDecimal.add throws on null.
        if (balAmt.add(overdraftAmt).compareTo(new BigDecimal(num)) >= 0) {
            return true;
        }

        return false;
    }

    @Override
    public String toString() {
        // Reflection reads the fields directly, so fields added later appear here without changing
        // this method.
        return ReflectionToStringBuilder.toString(this, ToStringStyle.DEFAULT_STYLE);
    }
}
