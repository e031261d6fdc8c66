package com.quariren.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 供应商测试调用日志
 */
@Table(name = "t_datasvs_supplier_logt")
public class DatasvsSupplierLogt {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * 供应商编号
     */
    @Column(name = "supp_id")
    private Integer suppId;

    /**
     * 服务代码
     */
    @Column(name = "serve_cd")
    private String serveCd;

    /**
     * 请求数据
     */
    @Column(name = "request_data")
    private String requestData;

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
     * 费用(分)
     */
    @Column(name = "fee_amt")
    private Integer feeAmt;

    /**
     * 订单日志ID
     */
    private Integer orderid;

    @Column(name = "create_at")
    private Date createAt;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSuppId() {
        return suppId;
    }

    public void setSuppId(Integer suppId) {
        this.suppId = suppId;
    }

    public String getServeCd() {
        return serveCd;
    }

    public void setServeCd(String serveCd) {
        this.serveCd = serveCd;
    }

    public String getRequestData() {
        return requestData;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public String getRequestPara() {
        return requestPara;
    }

    public void setRequestPara(String requestPara) {
        this.requestPara = requestPara;
    }

    public String getResponsData() {
        return responsData;
    }

    public void setResponsData(String responsData) {
        this.responsData = responsData;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getFeeAmt() {
        return feeAmt;
    }

    public void setFeeAmt(Integer feeAmt) {
        this.feeAmt = feeAmt;
    }

    public Integer getOrderid() {
        return orderid;
    }

    public void setOrderid(Integer orderid) {
        this.orderid = orderid;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }
}
