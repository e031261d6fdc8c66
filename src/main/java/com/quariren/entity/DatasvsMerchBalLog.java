package com.quariren.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 商户余额变化日志
 */
@Table(name = "t_datasvs_merchbal_log")
public class DatasvsMerchBalLog {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * 商户ID
     */
    @Column(name = "merc_id")
    private Long mercId;

    /**
     * 本次扣款金额
     */
    @Column(name = "debit_amount")
    private Long debitAmount;

    /**
     * 扣款后金额
     */
    @Column(name = "after_amount")
    private Long afterAmount;

    /**
     * 数量
     */
    private Integer count;

    /**
     * 费用
     */
    private Integer fee;

    /**
     * 返回时间
     */
    @Column(name = "return_at")
    private Date returnAt;

    /**
     * 数据日期
     */
    @Column(name = "data_dt")
    private Date dataDt;

    @Column(name = "log_id")
    private String logId;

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
    public Long getMercId() {
        // The merchant id is Long here but Integer in DatasvsMerchbal, so an id passed between
        // them must fit in an int.
        return mercId;
    }

    /**
     * 设置商户ID
     *
     * @param mercId 商户ID
     */
    public void setMercId(Long mercId) {
        this.mercId = mercId;
    }

    /**
     * 获取本次扣款金额
     *
     * @return debit_amount - 本次扣款金额
     */
    public Long getDebitAmount() {
        // Debit and after amounts are Long, so any fractional part of a BigDecimal balance cannot
        // be recorded here.
        return debitAmount;
    }

    /**
     * 设置本次扣款金额
     *
     * @param debitAmount 本次扣款金额
     */
    public void setDebitAmount(Long debitAmount) {
        this.debitAmount = debitAmount;
    }

    /**
     * 获取扣款后金额
     *
     * @return after_amount - 扣款后金额
     */
    public Long getAfterAmount() {
        return afterAmount;
    }

    /**
     * 设置扣款后金额
     *
     * @param afterAmount 扣款后金额
     */
    public void setAfterAmount(Long afterAmount) {
        this.afterAmount = afterAmount;
    }

    /**
     * 获取数量
     *
     * @return count - 数量
     */
    public Integer getCount() {
        return count;
    }

    /**
     * 设置数量
     *
     * @param count 数量
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * 获取费用
     *
     * @return fee - 费用
     */
    public Integer getFee() {
        return fee;
    }

    /**
     * 设置费用
     *
     * @param fee 费用
     */
    public void setFee(Integer fee) {
        this.fee = fee;
    }

    /**
     * 获取返回时间
     *
     * @return return_at - 返回时间
     */
    public Date getReturnAt() {
        return returnAt;
    }

    /**
     * 设置返回时间
     *
     * @param returnAt 返回时间
     */
    public void setReturnAt(Date returnAt) {
        this.returnAt = returnAt;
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

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }
}
