/*
 * Holds one row of table t_datasvs_order_log as a mutable bean. Annotated fields map to columns,
 * the id comes from the database, and unitPrice is carried alongside but marked transient so it is
 * not stored. Some String setters trim their input, while setReqSeqId and setFeeDebitLog store it
 * as given. equals and hashCode read the same fourteen fields, unitPrice included, so equality
 * depends on field values and changes whenever any setter runs.
 */
package com.quariren.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Binds the class to t_datasvs_order_log; DatasvsOrderLogt maps t_datasvs_order_logt with the same
 * columns but without unitPrice and without value equality.
 */
@Table(name = "t_datasvs_order_log")
public class DatasvsOrderLog {
    /**
     * IDENTITY generation leaves the key to the database's auto-increment column, so id is null on
     * a freshly built instance; equals and hashCode read it, so filling it in later changes the
     * hash.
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
    /**
     * Stored in is_fee, separate from fee; no range is enforced here, so any Integer or null is
     * accepted.
     */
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

    @Transient
    private String unitPrice;

    public String getUnitPrice() {
        return unitPrice;
    }

    /**
     * Returns this so the price can be set in a chain, unlike the void setters that follow.
     */
    public DatasvsOrderLog setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
        return this;
    }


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

    public String getReqSeqId() {
        return reqSeqId;
    }

    /**
     * Stores the value untrimmed, unlike setProdCd and unlike DatasvsOrderLogt.setReqSeqId, so "
     * A1 " and "A1" give unequal logs here.
     */
    public void setReqSeqId(String reqSeqId) {
        this.reqSeqId = reqSeqId;
    }

    public String getProdCd() {
        return prodCd;
    }

    public void setProdCd(String prodCd) {
        // Trims surrounding whitespace; null stays null, and an all-blank string becomes empty
        // rather than null.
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

    public Integer getFee() {
        return fee;
    }

    public void setFee(Integer fee) {
        this.fee = fee;
    }

    public Integer getIsFee() {
        return isFee;
    }

    public void setIsFee(Integer isFee) {
        this.isFee = isFee;
    }

    public String getFeeDebitLog() {
        return feeDebitLog;
    }

    /**
     * Stored as given with no trim, whereas DatasvsOrderLogt trims the same field.
     */
    public void setFeeDebitLog(String feeDebitLog) {
        this.feeDebitLog = feeDebitLog;
    }

    public Date getCreateAt() {
        return createAt;
    }

    /**
     * Keeps the caller's Date instance, and getCreateAt hands back that same instance, so mutating
     * it later alters this entity's equals and hashCode results; returnAt and dataDt behave the
     * same way.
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

    @java.lang.Override
    public boolean equals(final java.lang.Object o) {
        if (o == this) return true;
        if (!(o instanceof DatasvsOrderLog)) return false;
        final DatasvsOrderLog other = (DatasvsOrderLog) o;
        // canEqual lets a subclass that overrides it refuse equality, so a.equals(b) and
        // b.equals(a) give the same answer across the class hierarchy.
        if (!other.canEqual(this)) return false;
        final java.lang.Object this$id = this.getId();
        final java.lang.Object other$id = other.getId();
        // Each field is compared null-safely: two nulls match, a single null fails, and otherwise
        // the field's own equals decides; the first mismatch returns false.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final java.lang.Object this$mercId = this.getMercId();
        final java.lang.Object other$mercId = other.getMercId();
        if (this$mercId == null ? other$mercId != null : !this$mercId.equals(other$mercId)) return false;
        final java.lang.Object this$reqSeqId = this.getReqSeqId();
        final java.lang.Object other$reqSeqId = other.getReqSeqId();
        if (this$reqSeqId == null ? other$reqSeqId != null : !this$reqSeqId.equals(other$reqSeqId)) return false;
        final java.lang.Object this$prodCd = this.getProdCd();
        final java.lang.Object other$prodCd = other.getProdCd();
        if (this$prodCd == null ? other$prodCd != null : !this$prodCd.equals(other$prodCd)) return false;
        final java.lang.Object this$requestPara = this.getRequestPara();
        final java.lang.Object other$requestPara = other.getRequestPara();
        if (this$requestPara == null ? other$requestPara != null : !this$requestPara.equals(other$requestPara))
            return false;
        final java.lang.Object this$responsData = this.getResponsData();
        final java.lang.Object other$responsData = other.getResponsData();
        if (this$responsData == null ? other$responsData != null : !this$responsData.equals(other$responsData))
            return false;
        final java.lang.Object this$state = this.getState();
        final java.lang.Object other$state = other.getState();
        if (this$state == null ? other$state != null : !this$state.equals(other$state)) return false;
        final java.lang.Object this$fee = this.getFee();
        final java.lang.Object other$fee = other.getFee();
        if (this$fee == null ? other$fee != null : !this$fee.equals(other$fee)) return false;
        final java.lang.Object this$isFee = this.getIsFee();
        final java.lang.Object other$isFee = other.getIsFee();
        if (this$isFee == null ? other$isFee != null : !this$isFee.equals(other$isFee)) return false;
        final java.lang.Object this$feeDebitLog = this.getFeeDebitLog();
        final java.lang.Object other$feeDebitLog = other.getFeeDebitLog();
        if (this$feeDebitLog == null ? other$feeDebitLog != null : !this$feeDebitLog.equals(other$feeDebitLog))
            return false;
        final java.lang.Object this$createAt = this.getCreateAt();
        final java.lang.Object other$createAt = other.getCreateAt();
        // Date.equals compares millisecond timestamps, so two distinct Date objects for the same
        // instant match.
        if (this$createAt == null ? other$createAt != null : !this$createAt.equals(other$createAt)) return false;
        final java.lang.Object this$returnAt = this.getReturnAt();
        final java.lang.Object other$returnAt = other.getReturnAt();
        if (this$returnAt == null ? other$returnAt != null : !this$returnAt.equals(other$returnAt)) return false;
        final java.lang.Object this$dataDt = this.getDataDt();
        final java.lang.Object other$dataDt = other.getDataDt();
        if (this$dataDt == null ? other$dataDt != null : !this$dataDt.equals(other$dataDt)) return false;
        final java.lang.Object this$unitPrice = this.getUnitPrice();
        final java.lang.Object other$unitPrice = other.getUnitPrice();
        // unitPrice is compared even though it is never stored, so two logs with identical column
        // values but different unitPrice are unequal.
        if (this$unitPrice == null ? other$unitPrice != null : !this$unitPrice.equals(other$unitPrice)) return false;
        return true;
    }

    protected boolean canEqual(final java.lang.Object other) {
        return other instanceof DatasvsOrderLog;
    }

    @java.lang.Override
    public int hashCode() {
        // Hashes the same fields in the same order as equals, so equal objects share a hash. The
        // result starts at 1, and for each field it is multiplied by 59 and then the field's hash
        // is added, or 43 when the field is null.
        final int PRIME = 59;
        int result = 1;
        final java.lang.Object $id = this.getId();
        // Example: an id of 7 gives 1*59+7 = 66, while a null id gives 1*59+43 = 102; int overflow
        // in later steps simply wraps around.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final java.lang.Object $mercId = this.getMercId();
        result = result * PRIME + ($mercId == null ? 43 : $mercId.hashCode());
        final java.lang.Object $reqSeqId = this.getReqSeqId();
        result = result * PRIME + ($reqSeqId == null ? 43 : $reqSeqId.hashCode());
        final java.lang.Object $prodCd = this.getProdCd();
        result = result * PRIME + ($prodCd == null ? 43 : $prodCd.hashCode());
        final java.lang.Object $requestPara = this.getRequestPara();
        result = result * PRIME + ($requestPara == null ? 43 : $requestPara.hashCode());
        final java.lang.Object $responsData = this.getResponsData();
        result = result * PRIME + ($responsData == null ? 43 : $responsData.hashCode());
        final java.lang.Object $state = this.getState();
        result = result * PRIME + ($state == null ? 43 : $state.hashCode());
        final java.lang.Object $fee = this.getFee();
        result = result * PRIME + ($fee == null ? 43 : $fee.hashCode());
        final java.lang.Object $isFee = this.getIsFee();
        result = result * PRIME + ($isFee == null ? 43 : $isFee.hashCode());
        final java.lang.Object $feeDebitLog = this.getFeeDebitLog();
        result = result * PRIME + ($feeDebitLog == null ? 43 : $feeDebitLog.hashCode());
        final java.lang.Object $createAt = this.getCreateAt();
        result = result * PRIME + ($createAt == null ? 43 : $createAt.hashCode());
        final java.lang.Object $returnAt = this.getReturnAt();
        result = result * PRIME + ($returnAt == null ? 43 : $returnAt.hashCode());
        final java.lang.Object $dataDt = this.getDataDt();
        result = result * PRIME + ($dataDt == null ? 43 : $dataDt.hashCode());
        final java.lang.Object $unitPrice = this.getUnitPrice();
        result = result * PRIME + ($unitPrice == null ? 43 : $unitPrice.hashCode());
        return result;
    }
}
