/*
 * Holds one row of table t_datasvs_order_logt as a mutable bean with the same columns and
 * annotations as DatasvsOrderLog. This class has no transient unitPrice and no equals or hashCode,
 * so two instances are equal only when they are the same object. Every String setter trims its
 * input, while the Integer and Date setters store values as given.
 */
package com.quariren.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Table(name = "t_datasvs_order_logt")
public class DatasvsOrderLogt {
    /**
     * The key comes from the database's auto-increment column, so id is null on a freshly built
     * instance.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;
    /**
     * 客户号
     */
    @Column(name = "merc_id")
    private Integer mercId;
    /**
     * 请求流水
     */
    @Column(name = "req_seq_id")
    private String reqSeqId;
    /**
     * 服务编号
     */
    @Column(name = "prod_cd")
    private String prodCd;
    /**
     * 原始请求参数
     */
    @Column(name = "request_para")
    private String requestPara;
    /**
     * 返回结果
     */
    @Column(name = "respons_data")
    private String responsData;
    private String state;
    /**
     * 扣费
     */
    private Integer fee;
    @Column(name = "is_fee")
    private Integer isFee;
    /**
     * 扣费日志
     */
    @Column(name = "fee_debit_log")
    private String feeDebitLog;
    /**
     * 创建时间
     */
    @Column(name = "create_at")
    private Date createAt;
    /**
     * 返回时间
     */
    @Column(name = "return_at")
    private Date returnAt;
    /**
     * 服务产生时间
     */
    @Column(name = "data_dt")
    private Date dataDt;

    public java.lang.Integer getId() {
        return id;
    }

    public void setId(java.lang.Integer id) {
        this.id = id;
    }

    public java.lang.Integer getMercId() {
        return mercId;
    }

    public void setMercId(java.lang.Integer mercId) {
        this.mercId = mercId;
    }

    public String getReqSeqId() {
        return reqSeqId;
    }

    public void setReqSeqId(String reqSeqId) {
        // Trims surrounding whitespace and leaves null as null; DatasvsOrderLog stores reqSeqId
        // untrimmed, so copying a value between the two classes can change it.
        this.reqSeqId = reqSeqId == null ? null : reqSeqId.trim();
    }

    public String getProdCd() {
        return prodCd;
    }

    public void setProdCd(String prodCd) {
        this.prodCd = prodCd == null ? null : prodCd.trim();
    }

    public String getRequestPara() {
        return requestPara;
    }

    public void setRequestPara(String requestPara) {
        this.requestPara = requestPara == null ? null : requestPara.trim();
    }

    public String getResponsData() {
        return responsData;
    }

    public void setResponsData(String responsData) {
        this.responsData = responsData == null ? null : responsData.trim();
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state == null ? null : state.trim();
    }

    public java.lang.Integer getFee() {
        return fee;
    }

    public void setFee(java.lang.Integer fee) {
        this.fee = fee;
    }

    public java.lang.Integer getIsFee() {
        return isFee;
    }

    public void setIsFee(java.lang.Integer isFee) {
        this.isFee = isFee;
    }

    public String getFeeDebitLog() {
        return feeDebitLog;
    }

    public void setFeeDebitLog(String feeDebitLog) {
        // Trimmed here, though DatasvsOrderLog keeps feeDebitLog exactly as given.
        this.feeDebitLog = feeDebitLog == null ? null : feeDebitLog.trim();
    }

    public Date getCreateAt() {
        return createAt;
    }

    /**
     * The Date is stored and returned by reference, so later changes to that object show through
     * this entity.
     */
    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public Date getReturnAt() {
        return returnAt;
    }

    public void setReturnAt(Date returnAt) {
        this.returnAt = returnAt;
    }

    public Date getDataDt() {
        return dataDt;
    }

    public void setDataDt(Date dataDt) {
        this.dataDt = dataDt;
    }
}
